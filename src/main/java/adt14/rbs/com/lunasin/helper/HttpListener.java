/*
 * Callback contract for an HTTP exchange: a string result, an exception, and completion.
 */
package adt14.rbs.com.lunasin.helper;

public interface HttpListener {
    void onResponse(String result);
    void onError(Exception e);
    void onFinish();
}
