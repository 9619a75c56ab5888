// Stand-in for the Fast Android Networking library (not served by the registry): only what this app calls.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.jacksonandroidnetworking.JacksonParserFactory;

import java.io.IOException;
import java.net.URI;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AndroidNetworking {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The factory is ignored here, unlike the library, which uses it to parse answers into
     * objects; this stub only hands back strings.
     */
    public static void setParserFactory(JacksonParserFactory factory) {
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /**
     * Where a request really goes. When the system property "smartee.server" is set (for example
     * "http://127.0.0.1:18080"), its scheme://host:port replaces the URL's own, keeping the URL's
     * path and query; unset, the URL is returned as written. Read at each call.
     */
    public static String serverUrl(String url) {
        // Not a library method: this is the stub's own routing, also used by WebSocketClient.
        String server = System.getProperty("smartee.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI target = URI.create(server);
        URI original = URI.create(url);
        String path = original.getRawPath() == null ? "" : original.getRawPath();
        String query = original.getRawQuery() == null ? "" : "?" + original.getRawQuery();
        return target.getScheme() + "://" + target.getRawAuthority() + path + query;
    }

    /** A form POST: collects the body fields, then sends them with OkHttp. */
    public static class PostRequest {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        PostRequest(String url) {
            this.url = url;
        }

        /** A null value is sent as an empty string. */
        public PostRequest addBodyParameter(String key, String value) {
            form.add(key, value == null ? "" : value);
            return this;
        }

        /**
         * Ignored here; the library uses the priority to order queued requests.
         */
        public PostRequest setPriority(Priority priority) {
            return this;
        }

        public PostRequest build() {
            return this;
        }

        /**
         * Sends the request off the main thread. The listener is called on the main thread:
         * onResponse with the body for a 2xx answer, otherwise onError with the answer's body as
         * error body, or with a null error body when no answer came.
         */
        public void getAsString(StringRequestListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            Request request = new Request.Builder().url(serverUrl(url)).post(form.build()).build();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> listener.onError(new ANError(null)));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String body;
                    try (ResponseBody responseBody = response.body()) {
                        body = responseBody == null ? "" : responseBody.string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    if (response.isSuccessful()) {
                        main.post(() -> listener.onResponse(body));
                    } else {
                        main.post(() -> listener.onError(new ANError(body)));
                    }
                }
            });
        }
    }
}
