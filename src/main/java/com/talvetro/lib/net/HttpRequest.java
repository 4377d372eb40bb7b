/*
 * Holds one request's method, URL, headers, body and timeout, and opens an HttpURLConnection with
 * them. open writes the body before returning, so the caller only reads the answer and
 * disconnects. Transmitter reads the errorHandler field; open does not use it.
 */
package com.talvetro.lib.net;

import android.util.Log;

import com.talvetro.lib.internal.RequestManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP exchange over HttpURLConnection. */
public class HttpRequest {
    public final String method;
    public final String url;
    /**
     * Insertion order is kept, so headers reach the connection in the order they were added.
     */
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public byte[] body;
    public int timeout;
    public RequestManager.ErrorHandler errorHandler;

    public HttpRequest(String method, String url, int timeout) {
        this.method = method;
        this.url = url;
        this.timeout = timeout;
    }

    /** Sends the request; the caller reads the answer and disconnects. */
    public HttpURLConnection open() throws IOException {
        if (NetModule.debug)
            Log.d("HttpRequest", method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // The same timeout, in milliseconds, bounds both connecting and each read.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        for (Map.Entry<String, String> h : headers.entrySet())
            conn.setRequestProperty(h.getKey(), h.getValue());
        // Only a non-null body switches the connection to output; a request without a body sends
        // nothing.
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        return conn;
    }
}
