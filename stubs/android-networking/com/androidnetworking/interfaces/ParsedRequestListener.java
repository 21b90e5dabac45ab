/*
 * Stand-in for the android-networking library (see AndroidNetworking): receives a request's
 * parsed reply or its failure, on the main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface ParsedRequestListener<T> {
    void onResponse(T response);

    void onError(ANError anError);
}
