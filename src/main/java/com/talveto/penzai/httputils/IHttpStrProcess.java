package com.talveto.penzai.httputils;

/**
 * Like IHttpProcess, but the caller writes the whole form body itself (see HttpRequestPostString).
 */
public interface IHttpStrProcess extends IHttpReply {

    String processUrl(int requestId);

    /**
     * Appends the whole form body, already encoded, as "a=1&b=2"; it is posted as it is.
     */
    void processPostStrs(StringBuffer postStr, int requestId);
}
