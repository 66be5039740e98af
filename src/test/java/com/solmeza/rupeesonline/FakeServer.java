/*
 * Stands in for the app's server in Robolectric tests, using a JDK HTTP server on localhost at the
 * port of the app's base URL. The path of each post, minus its leading slash, is taken as the
 * method name and its body as a form. Both are recorded at matching list positions, and the canned
 * body set by answer for that method is returned. The static waits drive the main looper so that
 * GetServices callbacks, posted there from its network thread, run during a test.
 */
package com.solmeza.rupeesonline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The app's server for tests, at the base URL's port: records each form post and answers as told. */
public class FakeServer {
    /**
     * Public so that tests can check no request reached the server; synchronized because the
     * server thread appends while the test thread reads.
     */
    public final List<String> methods = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());
    private final HttpServer server;

    public FakeServer() throws Exception {
        // The base URL must name its port; getPort gives -1 otherwise, and the socket address
        // rejects that.
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String method = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            // The form is stored before the method, so once form() sees the method name, its form
            // is already at the same index.
            forms.add(form);
            methods.add(method);
            // A method with no answer gets an empty body with status 200.
            byte[] body = answers.getOrDefault(method, "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public FakeServer answer(String method, String body) {
        answers.put(method, body);
        return this;
    }

    /** The form of the last post of that method. */
    public Map<String, String> form(String method) {
        waitFor(() -> methods.contains(method));
        // lastIndexOf picks the latest post when a method was sent more than once in a test.
        return forms.get(methods.lastIndexOf(method));
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            // Robolectric holds posted main-thread work until the looper is idled; each pass runs
            // that work, and the short sleep gives the network thread time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits until the latest dialog shows that message. */
    public static void waitForDialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
