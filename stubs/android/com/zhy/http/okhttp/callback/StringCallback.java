// Stands in for okhttputils 2.0.x callback.StringCallback.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

/**
 * Receives the body of a request as text, or the failure. Both are called on the main thread.
 */
public abstract class StringCallback {

    /**
     * No answer, an HTTP status from 400 to 599, or a body that could not be read.
     */
    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}
