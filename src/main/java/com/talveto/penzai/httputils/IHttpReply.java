package com.talveto.penzai.httputils;

/**
 * The reply side of a request (IHttpProcess, IHttpStrProcess): the caller is told the raw reply
 * body on the main thread, with the requestId the request was sent with.
 */
public interface IHttpReply {

    /**
     * The reply envelope carried error "0".
     */
    boolean processResponseSucceed(String response, int requestId) throws Exception;

    /**
     * Any other reply, or a transport failure (then the body is a synthetic envelope with a msg).
     */
    boolean processResponseFailed(String response, int requestId) throws Exception;
}
