/*
 * Runs one HTTP exchange and sorts the answer into a result or an error. Transport failures, HTTP
 * error statuses, blank or markup bodies and parser failures each become a ServerError. A good
 * body is returned as it is or passed through ParserRegistry. send wraps the private exchange
 * step, marks the server as reached and passes errors to the request's errorHandler.
 */
package com.talvetro.lib.internal;

import com.talvetro.lib.net.HttpRequest;
import com.talvetro.lib.parse.ParserRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

/** Runs an HttpRequest and turns the answer into a parsed result or a ServerError. */
public class Transmitter {
    /**
     * Shared error instances, returned as they are; send tells the transport failures apart by
     * reference with ==.
     */
    public static final ApiError NETWORK_ERROR = new ApiError(-1, "network error");
    public static final ApiError TIMEOUT = new ApiError(-2, "timeout");
    public static final ApiError INVALID_DATA = new ApiError(-3, "empty answer");
    public static final ApiError PARSE_ERROR = new ApiError(-4, "unreadable answer");
    public static final ApiError HOTSPOT_UNAUTHORIZED = new ApiError(-5, "hotspot login page");

    private final HttpRequest request;

    public Transmitter(HttpRequest request) {
        this.request = request;
    }

    /** The parsed answer (parser id -1: the body text) or a ServerError. */
    public Object send(int parserId) {
        // Every result except the two transport failures counts as reaching the server, including
        // HTTP errors and unreadable bodies.
        Object result = exchange(parserId);
        if (result != NETWORK_ERROR && result != TIMEOUT)
            LibraryImpl.serverReached = true;
        // NETWORK_ERROR and TIMEOUT are ServerErrors too, so the handler hears about them as well.
        if (result instanceof ServerError && request.errorHandler != null)
            request.errorHandler.onServerError((ServerError) result);
        return result;
    }

    private Object exchange(int parserId) {
        int status;
        String body;
        try {
            HttpURLConnection conn = request.open();
            try {
                status = conn.getResponseCode();
                // Statuses of 400 and up are read from the error stream; a 404 with no error
                // stream yields an empty body.
                body = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } catch (SocketTimeoutException e) {
            return TIMEOUT;
        } catch (IOException e) {
            return NETWORK_ERROR;
        }
        // An error body such as {"code":12,"message":"x"} becomes ApiError(12, "x"). Missing
        // fields fall back to the HTTP status and the raw body, and a body that is not JSON (an
        // empty one included) gives ApiError(status, body).
        if (status >= 400) {
            try {
                JSONObject o = new JSONObject(body);
                return new ApiError(o.optInt("code", status), o.optString("message", body));
            } catch (Exception e) {
                return new ApiError(status, body);
            }
        }
        String text = body.trim();
        if (text.length() == 0)
            return INVALID_DATA;
        // A body that starts with "<" is markup, not JSON, and is reported as
        // HOTSPOT_UNAUTHORIZED.
        if (text.startsWith("<"))
            return HOTSPOT_UNAUTHORIZED;
        // Negative parser ids skip parsing and return the body untrimmed.
        if (parserId < 0)
            return body;
        try {
            return ParserRegistry.parse(parserId, body).getResult();
        } catch (Exception e) {
            return PARSE_ERROR;
        }
    }

    /**
     * Reads the stream into memory, closes it and decodes it as UTF-8; a null stream counts as an
     * empty body.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
