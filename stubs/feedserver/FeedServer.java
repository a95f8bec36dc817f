/*
 * Stand-in for the app's feed server: an HTTP server on 127.0.0.1 that serves a small sample
 * catalogue from the XML files in data/ (feeds_carousel.php, feeds_category.php, getframes.php,
 * audio_feed.php and the category, slideshow and highlight feeds they link), computes
 * getsearchresults.php?term= from the channel feeds, answers any .png/.jpg/.jpeg path with a
 * generated 64x64 PNG and .mp3/.mp4 paths with a few bytes. "{{base}}" in the data is replaced by
 * this server's base URL. Requests are answered by path alone, whatever host they name, so with
 * http.proxyHost=127.0.0.1 and http.proxyPort set to this port the catalogue's other hosts
 * (http://media-host.example/large/..., http://frames.example/frames/...) are served here too.
 * The data folder is the system property artcast.feed.data, else stubs/feedserver/data.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedServer {

    private static final Map<String, String> FEEDS = Map.of(
            "/feeds_carousel.php", "carousel.xml",
            "/feeds_category.php", "category.xml",
            "/getframes.php", "frames.xml",
            "/audio_feed.php", "audio.xml");

    private final HttpServer server;
    private final Path data;

    private FeedServer(HttpServer server, Path data) {
        this.server = server;
        this.data = data;
    }

    public static FeedServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            FeedServer feeds = new FeedServer(server,
                    Paths.get(System.getProperty("artcast.feed.data", "stubs/feedserver/data")).toAbsolutePath().normalize());
            server.createContext("/", feeds::handle);
            server.start();
            return feeds;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        FeedServer feeds = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(feeds.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String lower = path.toLowerCase(Locale.ROOT);
        Path file = path.endsWith(".xml") ? data.resolve(path.substring(1)).normalize() : null;
        if (FEEDS.containsKey(path)) {
            send(exchange, "text/xml; charset=utf-8", fill(Files.readString(data.resolve(FEEDS.get(path)))));
        } else if (path.equals("/getsearchresults.php")) {
            send(exchange, "text/xml; charset=utf-8", fill(search(term(exchange.getRequestURI().getRawQuery()))));
        } else if (file != null && file.startsWith(data) && Files.isRegularFile(file)) {
            send(exchange, "text/xml; charset=utf-8", fill(Files.readString(file)));
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            send(exchange, "image/png", png(path));
        } else if (lower.endsWith(".mp3") || lower.endsWith(".mp4")) {
            send(exchange, lower.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", new byte[16]);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] fill(String xml) {
        return xml.replace("{{base}}", baseUrl()).getBytes(StandardCharsets.UTF_8);
    }

    private static String term(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("term=")) {
                    return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    // Items of every category feed (data/feeds) and of the carousel whose title or summary holds
    // the term, ignoring case, each id once, as one channel.
    private String search(String term) throws IOException {
        List<Path> channels;
        try (Stream<Path> feeds = Files.list(data.resolve("feeds"))) {
            channels = feeds.sorted().collect(Collectors.toCollection(ArrayList::new));
        }
        channels.add(data.resolve("carousel.xml"));
        String wanted = term.toLowerCase(Locale.ROOT);
        Set<String> ids = new HashSet<>();
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            for (Path channel : channels) {
                NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(channel.toFile()).getElementsByTagName("item");
                for (int i = 0; i < items.getLength(); i++) {
                    Element item = (Element) items.item(i);
                    if ((text(item, "title").toLowerCase(Locale.ROOT).contains(wanted)
                            || text(item, "summary").toLowerCase(Locale.ROOT).contains(wanted))
                            && ids.add(text(item, "id"))) {
                        StringWriter xml = new StringWriter();
                        transformer.transform(new DOMSource(item), new StreamResult(xml));
                        out.append(xml).append('\n');
                    }
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return out.append("</channel>\n</rss>\n").toString();
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }

    // A solid colour picked from the path, so each image URL gets its own picture.
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = path.hashCode() & 0xffffff;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
