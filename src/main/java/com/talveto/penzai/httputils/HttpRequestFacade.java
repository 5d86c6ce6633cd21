package com.talveto.penzai.httputils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the requests of the app. The request runs in the background on one shared client; the
 * reply is handed to the caller on the main thread: processResponseSucceed when the JSON envelope
 * carries error "0", processResponseFailed for anything else, always with the raw body.
 * <p>
 * method: "GET" (params in the query string), "POST" (form body) or "POST_FILE" (multipart, File
 * values become file parts named by their key). A null value is left out, any other value is sent
 * as String.valueOf(value).
 */
public class HttpRequestFacade {
    private static final String TAG = "HttpRequestFacade";

    /** 网络请求失败时交给 processResponseFailed 的内容 */
    static final String NETWORK_ERROR = "{\"error\":\"-1\",\"msg\":\"网络连接失败，请检查网络\"}";

    /**
     * One client for all requests, so connections and threads are shared.
     */
    private static final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper, so replies always run on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void requestHttp(Context context, IHttpProcess process, int requestId, String method, boolean showDialog) {
        request(context, null, process, requestId, method, showDialog);
    }

    /**
     * Same as the Context form; the replies are dropped once the fragment is no longer added.
     */
    public static void requestHttp(Fragment fragment, IHttpProcess process, int requestId, String method, boolean showDialog) {
        // getActivity may be null once detached; then no dialog is shown.
        request(fragment.getActivity(), fragment, process, requestId, method, showDialog);
    }

    private static void request(Context context, Fragment fragment, IHttpProcess process, int requestId,
                                String method, boolean showDialog) {
        String url = process.processUrl(requestId);
        Map<String, Object> params = new LinkedHashMap<>();
        // A LinkedHashMap keeps params in the order processParams puts them, which is the order
        // they are sent.
        process.processParams(params, requestId);

        Request.Builder builder = new Request.Builder();
        if ("GET".equals(method)) {
            // url must be a full http or https address; HttpUrl.parse returns null otherwise.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            builder.url(urlBuilder.build());
        } else if ("POST_FILE".equals(method)) {
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    // Guessed from the file name, e.g. "a.png" gives image/png; unknown names fall
                    // back to octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    RequestBody fileBody = RequestBody.create(
                            MediaType.parse(type != null ? type : "application/octet-stream"), file);
                    multipart.addFormDataPart(entry.getKey(), file.getName(), fileBody);
                } else if (value != null) {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
            builder.url(url).post(multipart.build());
        } else {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            builder.url(url).post(form.build());
        }

        enqueue(context, fragment, builder.build(), showDialog, process, requestId);
    }

    /**
     * Runs the request in the background and hands the reply to the main thread. With showDialog
     * a progress dialog is shown on the activity until the reply arrives.
     */
    static void enqueue(Context context, final Fragment fragment, Request request, boolean showDialog,
                        final IHttpReply reply, final int requestId) {
        final ProgressDialog dialog;
        // A dialog needs a live activity window; other contexts get none.
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.show();
        } else {
            dialog = null;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.w(TAG, "request failed: " + request.urlString(), e);
                // The caller gets the NETWORK_ERROR envelope, so its handler can read error "-1"
                // like any server reply.
                deliver(false, NETWORK_ERROR);
            }

            @Override
            public void onResponse(Response response) {
                String body;
                try {
                    // string() reads the whole body into memory and closes it.
                    body = response.body().string();
                } catch (IOException e) {
                    Log.w(TAG, "reading reply failed: " + response.request().urlString(), e);
                    deliver(false, NETWORK_ERROR);
                    return;
                }
                // A non-2xx status counts as failed even if the body says error "0".
                deliver(response.isSuccessful() && isSucceed(body), body);
            }

            private void deliver(final boolean succeed, final String body) {
                // OkHttp calls back on a background thread, so delivery moves to the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the fragment check, so the dialog closes even when the
                        // reply is dropped.
                        if (dialog != null && dialog.isShowing()) {
                            try {
                                // Throws IllegalArgumentException when the activity's window is
                                // already gone.
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                // 窗口已关闭
                            }
                        }
                        if (fragment != null && !fragment.isAdded()) {
                            return;
                        }
                        // Exceptions from handlers are caught and logged so one bad reply cannot
                        // crash the app.
                        try {
                            if (succeed) {
                                reply.processResponseSucceed(body, requestId);
                            } else {
                                reply.processResponseFailed(body, requestId);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "reply handler failed", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * 返回内容是否为成功：JSON 对象且 error 为 "0"
     */
    private static boolean isSucceed(String body) {
        // Example: {"error":0} and {"error":"0"} both succeed; "00", a missing key or a non-object
        // body fail.
        return "0".equals(GsonJsonUtil.optString(GsonJsonUtil.optJsonObject(GsonJsonUtil.parse(body)).get("error")));
    }
}
