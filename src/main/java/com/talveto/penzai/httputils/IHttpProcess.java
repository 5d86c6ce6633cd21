package com.talveto.penzai.httputils;

import java.util.Map;

/**
 * One request of HttpRequestFacade: the caller names the url and fills the params, and is told the
 * raw reply body on the main thread. The requestId given to the facade is passed back to every
 * method.
 */
public interface IHttpProcess extends IHttpReply {

    /**
     * Full url of the request with this id.
     */
    String processUrl(int requestId);

    /**
     * Fills the given map with this request's params.
     */
    void processParams(Map<String, Object> params, int requestId);
}
