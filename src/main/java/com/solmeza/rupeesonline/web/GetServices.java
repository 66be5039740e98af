/*
 * Runs one form-encoded POST per RestCallAsync call on a new thread and hands the outcome to a
 * ServiceEvents on the main thread. StartedRequest runs on the caller's thread before that thread
 * starts. Each request then ends with EndedRequest, followed by Finished with the body text or by
 * FinishedWithException. Calls share only the base URL and the main-thread handler.
 */
package com.solmeza.rupeesonline.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solmeza.rupeesonline.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a request's fields as an HTML form to the base URL + method name, off the main thread,
 * and reports back to its ServiceEvents on the main thread.
 */
public class GetServices {
    private final ServiceEvents events;
    private final String baseUrl;
    /**
     * Bound to the main looper, so callbacks reach the activity's thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GetServices(ServiceEvents events, Context context) {
        this.events = events;
        // Only the base URL string is read from the context; the context itself is not kept.
        this.baseUrl = context.getString(R.string.base_url);
    }

    public void RestCallAsync(final String methodName, Map<?, ?> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Keys and values pass through String.valueOf and URL encoding, so '@' becomes %40, a
        // space becomes '+' and a null value is sent as the text null. Pairs follow the map's
        // iteration order.
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        final byte[] body = form.toString().getBytes("UTF-8");
        // Runs before any network work; an encoding failure above throws out of this method before
        // this line, so no callbacks follow it.
        events.StartedRequest();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The method name is appended directly to the base URL string.
                    final String response = post(baseUrl + methodName, body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            events.EndedRequest();
                            events.Finished(methodName, response);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            events.EndedRequest();
                            events.FinishedWithException(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String post(String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Reading the response throws for error statuses and timeouts, which routes the
            // request to FinishedWithException.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
