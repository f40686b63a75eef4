/*
 * Runs one local HTTP server per test. The handler runs on the server's own threads while tests
 * fill answers and read requests from the test thread, so both are concurrent collections. Static
 * helpers build a day's calendar JSON, cut the network and pump the main looper for the
 * asynchronous calls the tests wait on.
 */
package org.velvetra.e.dailymissal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The tests' calendar API: a JDK HttpServer on 127.0.0.1 that answers each path with its JSON (404
 * otherwise) and records the requests. The app reaches it through calendar.api.url.
 */
class TestApi implements AutoCloseable {
    final Map<String, String> answers = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    TestApi() throws IOException {
        // Port 0 lets the system pick a free port. Backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read in full before answering. It is left off the recorded line when
            // empty, so a GET is recorded as "GET /path".
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
            String json = answers.get(path);
            // A path with no answer gets "{}" with status 404. The JSON content type is sent
            // either way.
            byte[] bytes = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(json == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Set after start so url() reports the bound port. close() clears it, so no later test
        // reads a stopped server's URL.
        System.setProperty("calendar.api.url", url());
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Titles are joined by commas, and each gets colour green and rank ferial. For example, day(d,
     * "ordinary", 2, "monday", "A", "B") gives a celebrations array of two objects. The values are
     * inserted as given.
     */
    static String day(String date, String season, int week, String weekday, String... titles) {
        StringBuilder celebrations = new StringBuilder();
        for (String title : titles) {
            celebrations.append(celebrations.length() == 0 ? "" : ",")
                    .append("{\"title\":\"").append(title).append("\",\"colour\":\"green\",\"rank\":\"ferial\"}");
        }
        return "{\"date\":\"" + date + "\",\"season\":\"" + season + "\",\"season_week\":" + week
                + ",\"weekday\":\"" + weekday + "\",\"celebrations\":[" + celebrations + "]}";
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the connectivity manager report no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, where Retrofit's callbacks arrive, until done or about five seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep, about five seconds. This never fails by itself; the
        // caller's assertions decide.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs callbacks that arrived in the last sleep, or after the condition
        // became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
        System.clearProperty("calendar.api.url");
    }
}
