package com.talveto.penzai.httputils;

/**
 * Like IHttpProcess, but the caller writes the whole form body itself (see HttpRequestPostString).
 */
public interface IHttpStrProcess {

    String processUrl(int requestId);

    void processPostStrs(StringBuffer postStr, int requestId);

    boolean processResponseSucceed(String response, int requestId) throws Exception;

    boolean processResponseFailed(String response, int requestId) throws Exception;
}
