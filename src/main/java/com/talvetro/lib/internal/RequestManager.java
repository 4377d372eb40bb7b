/*
 * Turns a method, URL, params and flag bits into an HttpRequest, runs it on a shared pool of
 * daemon threads and posts the outcome to the main thread. request and upload both go through
 * builder, which takes the token, User-Agent and error handler from the current LibraryImpl, so a
 * library must exist first. createRequest applies the flags; send hands the request to Transmitter
 * and routes a ServerError result to onFailed and anything else to onSuccess.
 */
package com.talvetro.lib.internal;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.lib.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Builds and sends API requests. Flags: 1 = signed with the access token, 256 = SDK User-Agent,
 * 4096 = params in a form body (else in the query), 65536 = values sent unencoded.
 */
public final class RequestManager {
    public interface Authorizer {
        String getAccessToken();
    }

    public interface HeaderProvider {
        String getUserAgent();
    }

    public interface ErrorHandler {
        void onServerError(ServerError error);
    }

    public static final class Config {
        /**
         * Given to each HttpRequest as its timeout; DEFAULT_CONFIG is shared, so a change made
         * through getDefaultConfig affects every later request.
         */
        public int timeout = 10000;
    }

    /**
     * The cached pool starts a thread per concurrent task and reuses idle ones; daemon threads do
     * not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "dgc-request");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Config DEFAULT_CONFIG = new Config();

    private RequestManager() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static Config getDefaultConfig() {
        return DEFAULT_CONFIG;
    }

    static Handler mainHandler() {
        // Makes a new Handler on each call; all of them post to the same main looper.
        return new Handler(Looper.getMainLooper());
    }

    private static Builder builder(String method, String url, Map<String, Object> params, int flags) {
        LibraryImpl lib = LibraryImpl.getLibrary();
        // One LibraryImpl fills all three roles; with no library, buildUrl fails for any relative
        // path.
        return new Builder().setMethod(method).setUrl(Builder.buildUrl(url, flags)).setFlags(flags).setParams(params)
                .setAuthorizer(lib).setHeaderProvider(lib).setErrorHandler(lib);
    }

    public static void request(String method, String url, Map<String, Object> params, int flags, int parserId,
            ResponseListener listener) {
        send(builder(method, url, params, flags).build().createRequest(DEFAULT_CONFIG), parserId, listener);
    }

    /** Sends data as the raw body (Content-Type mime); the params go in the query. */
    public static void upload(String mime, byte[] data, String url, int flags, Map<String, Object> params,
            ResponseListener listener) {
        // Clearing 4096 keeps params in the query so the raw bytes own the body: flags 4352 become
        // 256.
        HttpRequest request = builder("POST", url, params, flags & ~4096).build().createRequest(DEFAULT_CONFIG);
        request.headers.put("Content-Type", mime);
        request.body = data;
        send(request, -1, listener);
    }

    private static void send(final HttpRequest request, final int parserId, final ResponseListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                // Runs on a pool thread; when listener is null the request is still sent and the
                // result is dropped.
                final Object result = new Transmitter(request).send(parserId);
                if (listener != null)
                    mainHandler().post(new Runnable() {
                        @Override public void run() {
                            // Any ServerError, ApiError included, counts as a failure.
                            if (result instanceof ServerError)
                                listener.onFailed((ServerError) result);
                            else
                                listener.onSuccess(result);
                        }
                    });
            }
        });
    }

    public static final class Builder {
        private String method = "GET";
        private String url;
        private int flags;
        private Map<String, Object> params;
        private Authorizer authorizer;
        private HeaderProvider headerProvider;
        private ErrorHandler errorHandler;

        /** An absolute url stays as it is; a path is taken relative to the API host. */
        public static String buildUrl(String path, int flags) {
            return path.startsWith("http:") || path.startsWith("https:") ? path : LibraryImpl.getLibrary().getApiHost() + path;
        }

        public Builder setMethod(String method) {
            // Locale.US avoids locale-dependent case mapping, and upper case lets the GET test in
            // createRequest match "get" too.
            this.method = method.toUpperCase(Locale.US);
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder setAuthorizer(Authorizer authorizer) {
            this.authorizer = authorizer;
            return this;
        }

        public Builder setHeaderProvider(HeaderProvider headerProvider) {
            this.headerProvider = headerProvider;
            return this;
        }

        public Builder setErrorHandler(ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public Builder build() {
            return this;
        }

        public HttpRequest createRequest(Config config) {
            StringBuilder query = new StringBuilder();
            // Params are encoded in the map's iteration order.
            if (params != null)
                for (Map.Entry<String, Object> e : params.entrySet())
                    append(query, e.getKey(), e.getValue());
            // The token goes last, only with flag 1, an authorizer and a non-null token.
            if ((flags & 1) != 0 && authorizer != null && authorizer.getAccessToken() != null)
                append(query, "access_token", authorizer.getAccessToken());
            // GET never gets a body, even with 4096 set, so its params fall back to the query.
            boolean inBody = (flags & 4096) != 0 && !"GET".equals(method);
            String target = inBody || query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
            HttpRequest request = new HttpRequest(method, target, config.timeout);
            if (inBody) {
                request.headers.put("Content-Type", "application/x-www-form-urlencoded");
                // With 4096 on a POST and no params, this is an empty body sent with the form
                // type.
                request.body = query.toString().getBytes(StandardCharsets.UTF_8);
            }
            if ((flags & 256) != 0 && headerProvider != null)
                request.headers.put("User-Agent", headerProvider.getUserAgent());
            request.errorHandler = errorHandler;
            return request;
        }

        private void append(StringBuilder query, String key, Object value) {
            if (query.length() > 0)
                query.append('&');
            // A null value becomes the text null through String.valueOf.
            query.append(encode(key)).append('=').append(encode(String.valueOf(value)));
        }

        private String encode(String s) {
            try {
                // With 65536 set, keys and values go out raw, so they must not contain & or =;
                // UTF-8 is always supported, so the catch does not run.
                return (flags & 65536) != 0 ? s : URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
