package com.talveto.penzai.httputils;

import java.util.Map;

/**
 * One request of HttpRequestFacade: the caller names the url and fills the params, and is told the
 * raw reply body on the main thread. The requestId given to the facade is passed back to every
 * method.
 */
public interface IHttpProcess {

    String processUrl(int requestId);

    void processParams(Map<String, Object> params, int requestId);

    /**
     * The reply envelope carried error "0".
     */
    boolean processResponseSucceed(String response, int requestId) throws Exception;

    /**
     * Any other reply, or a transport failure (then the body is a synthetic envelope with a msg).
     */
    boolean processResponseFailed(String response, int requestId) throws Exception;
}
