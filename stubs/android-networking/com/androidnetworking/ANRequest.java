/*
 * Stand-in for the android-networking library (see AndroidNetworking): a JSON POST sent
 * asynchronously through OkHttp, its reply parsed with Gson and handed to the listener on the
 * main thread.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private final OkHttpClient client;
    private final String url;
    private final String body;

    private ANRequest(OkHttpClient client, String url, String body) {
        this.client = client;
        this.url = url;
        this.body = body;
    }

    /** Sends the request; the reply, parsed into type, or the failure reaches listener. */
    public <T> void getAsObject(final Class<T> type, final ParsedRequestListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody responseBody = response.body()) {
                    // An HTTP error status reaches the listener only as an ANError wrapping this
                    // IOException, with no status code or error body kept, unlike the
                    // android-networking library, whose ANError for an error reply carries the
                    // response's code and body.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    T parsed = GSON.fromJson(responseBody.string(), type);
                    if (parsed == null) throw new IOException("Empty reply");
                    main.post(() -> listener.onResponse(parsed));
                } catch (Exception e) {
                    main.post(() -> listener.onError(new ANError(e)));
                }
            }
        });
    }

    public static class Builder {
        private final OkHttpClient client;
        private final String url;
        private String body = "{}";

        Builder(OkHttpClient client, String url) {
            this.client = client;
            this.url = url;
        }

        /** The object, serialised with Gson, becomes the JSON body. */
        public Builder addApplicationJsonBody(Object object) {
            body = GSON.toJson(object);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, url, body);
        }
    }
}
