// Stands in for okhttputils 2.0.x: GET requests on the served okhttp 2.7.5.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

/**
 * {@code OkHttpUtils.get().url(url).build().execute(callback)} sends the GET off the main thread
 * and hands the result to the callback on the main thread.
 */
public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only GET with a bare URL is offered. The library's post and other builders, and its params,
     * headers and tags, are absent here.
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {

        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    public static class RequestCall {

        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final StringCallback callback) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request failed, IOException e) {
                    sendError(callback, e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        if (response.code() >= 400 && response.code() <= 599) {
                            response.body().close();
                            sendError(callback, new IOException("HTTP " + response.code()));
                            return;
                        }
                        final String body = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body);
                            }
                        });
                    } catch (IOException e) {
                        sendError(callback, e);
                    }
                }
            });
        }

        private void sendError(final StringCallback callback, final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(request, e);
                }
            });
        }
    }
}
