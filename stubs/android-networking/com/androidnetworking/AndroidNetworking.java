/*
 * Stand-in for the android-networking library (com.amitshekhar.android:android-networking), which
 * no registry serves. Only the members the app calls are here; the work is done by OkHttp and
 * Gson.
 */
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client = new OkHttpClient();

    /** Keeps the client that every later request is sent through. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Starts a POST request to url. */
    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(client, url);
    }
}
