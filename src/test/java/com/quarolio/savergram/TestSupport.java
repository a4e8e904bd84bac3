package com.quarolio.savergram;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * What the tests share: a local HTTP server that serves post pages shaped like the ones the app
 * parses, a wait for the app's background threads, and the rows a realm holds.
 */
public final class TestSupport {
    public static final String OWNER_ID = "5550001";

    private TestSupport() {
    }

    public static final class PostServer implements AutoCloseable {
        private final HttpServer server;
        public final String base;

        public PostServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/p/", exchange -> {
                String post = exchange.getRequestURI().getPath().split("/")[2];
                respond(exchange, page(post).getBytes(UTF_8));
            });
            // Any other path is a picture.
            byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/user_placeholder.png"));
            server.createContext("/", exchange -> respond(exchange, picture));
            server.start();
        }

        private static void respond(HttpExchange exchange, byte[] body) throws IOException {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        /** A link the app accepts: it contains the post prefix and reaches this server. */
        public String link(String post) {
            return base + "/p/" + post + "/?https://www.instagram.com/p/" + post + "/";
        }

        /** A post named "video..." carries two videos; any other post is a photo. */
        private String page(String post) {
            String videos = post.startsWith("video")
                    ? "\"video_url\":\"" + base + "/" + post + "-1.mp4\",\"video_url\":\"" + base + "/" + post + "-2.mp4\"," : "";
            return "<html><head><meta property=\"og:image\" content=\"" + base + "/" + post + ".jpg\">"
                    + "<meta property=\"instapp:owner_user_id\" content=\"" + OWNER_ID + "\"></head><body><script>"
                    + "window._sharedData = {\"caption\":{\"text\":\"Caption of " + post + "\"}," + videos
                    + "\"owner\":{\"id\":\"" + OWNER_ID + "\",\"profile_pic_url\":\"" + base + "/alice.jpg\",\"username\":\"alice\"}};"
                    + "</script></body></html>";
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /**
     * Runs the main looper until the condition holds, while the app's background threads work. The
     * clock moves on too, for the delayed messages of Picasso's dispatcher.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The rows of one realm, in the order they were saved. */
    public static <E extends RealmObject> RealmResults<E> rows(String realm, Class<E> type) {
        return Realm.getInstance(new RealmConfiguration.Builder().name(realm).build()).where(type).findAll().sort("id", Sort.ASCENDING);
    }

    public static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
