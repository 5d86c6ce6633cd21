package com.talveto.penzai.httputils;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

/**
 * Posts a form body that the caller has written out itself ("a=1&b=2"), sent as it is. The reply
 * is handled as in HttpRequestFacade.
 */
public class HttpRequestPostString {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public static void requestHttpPostStr(Context context, IHttpStrProcess process) {
        // Only one request is sent per call, so the id handed back to every IHttpStrProcess method
        // is always 0.
        int requestId = 0;
        StringBuffer postStr = new StringBuffer();
        // The body is written before the url is asked for, and it is posted exactly as written.
        process.processPostStrs(postStr, requestId);
        Request request = new Request.Builder()
                .url(process.processUrl(requestId))
                .post(RequestBody.create(FORM, postStr.toString()))
                .build();
        HttpRequestFacade.enqueue(context, null, request, true, process, requestId);
    }
}
