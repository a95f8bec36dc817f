package com.tv.artcasttv;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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

    /** Runs step with the feed server down, as when a load fails, then serves again on the same port. */
    public static synchronized void withoutFeeds(Runnable step) {
        String base = startFeeds();
        server.stop();
        try {
            step.run();
        } finally {
            server = FeedServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
        }
    }

    /** Keeps AsyncTask's serial executor busy until the latch is counted down, so tasks queue behind it. */
    public static CountDownLatch holdSerialTasks() {
        CountDownLatch release = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return release;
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

    /** The views of a type under root that match, depth first; a match's own children are not searched. */
    public static <T extends View> List<T> views(View root, Class<T> type, Predicate<T> match) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && match.test(type.cast(root))) {
            out.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type, match));
            }
        }
        return out;
    }
}
