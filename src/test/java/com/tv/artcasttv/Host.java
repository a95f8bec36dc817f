package com.tv.artcasttv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

/**
 * The host's part for tests and the start example: the feed server stand-in on loopback, the app
 * pointed at it by its setting (and every other http host of the catalogue through it as a
 * proxy), and a main looper that runs while the app's background reads finish.
 */
public final class Host {
    private static FeedServer server;

    private Host() {
    }

    public static synchronized String startFeeds() {
        if (server == null) {
            server = FeedServer.start(0);
            String base = server.baseUrl();
            System.setProperty("artcast.feed.server", base);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", base.substring(base.lastIndexOf(':') + 1));
        }
        return server.baseUrl();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
