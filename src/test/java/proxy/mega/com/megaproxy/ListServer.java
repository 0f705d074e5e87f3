/*
 * Starts an HTTP server on a free loopback port and points the app at it through the proxylist.url
 * system property. Its handler runs on the server's own thread while the test thread reads asked.
 * That is why asked is a CopyOnWriteArrayList, and the order of its names shows which file the app
 * asked for first. waitFor lets the app's main-thread callbacks run while a test waits on a
 * condition.
 */
package proxy.mega.com.megaproxy;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The list server of a test, on 127.0.0.1: it answers each file name with its JSON body, or with
 * the status code given instead of one (404 when the name is missing), and notes each name asked.
 */
final class ListServer {

    final List<String> asked = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    ListServer(Map<String, String> files) throws IOException {
        // Port 0 lets the system pick a free port, which is read back after start().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The regex removes everything up to the last slash, so "/files/mt.txt" becomes
            // "mt.txt".
            String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
            asked.add(name);
            String body = files.getOrDefault(name, "404");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Each map value must either start with "[" or be a whole number. For example "500" is
            // sent with status 500 and also as the body "500", and a missing name sends "404" with
            // status 404.
            exchange.sendResponseHeaders(body.startsWith("[") ? 200 : Integer.parseInt(body), bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Set for every new server. The app in the test process should be built only after this so
        // that it uses this port.
        System.setProperty("proxylist.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper, as Android does, until done holds or 20 s have passed. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
