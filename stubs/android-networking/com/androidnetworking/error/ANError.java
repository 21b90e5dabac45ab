/*
 * Stand-in for the android-networking library (see AndroidNetworking): the failure of a request.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
