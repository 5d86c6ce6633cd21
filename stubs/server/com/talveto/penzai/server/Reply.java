package com.talveto.penzai.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the replies of the app's backend (not reachable here): the JSON envelope
 * {"error":"0","msg":"ok","result":…} the app's request facade splits on, HTML pages and files.
 * Always sent with HTTP 200.
 */
public final class Reply {
    /** Message of every reply that needs a session and got none (the login screen tests for it). */
    public static final String NO_SESSION = "非法请求";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final String contentType;
    private final JsonObject envelope;
    private final byte[] bytes;

    private Reply(String contentType, JsonObject envelope, byte[] bytes) {
        this.contentType = contentType;
        this.envelope = envelope;
        this.bytes = bytes;
    }

    private static Reply envelope(String error, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("msg", msg);
        return new Reply("application/json; charset=utf-8", o, null);
    }

    /** Success without data. */
    public static Reply ok() {
        return envelope("0", "ok");
    }

    /** Success with {@code result} (a JsonElement, a string, a number or any Gson-mappable value). */
    public static Reply ok(Object result) {
        return ok().with("result", result);
    }

    /** Failure with a message the app shows; add a result with {@code with("result", …)}. */
    public static Reply fail(String msg) {
        return envelope("1", msg);
    }

    /** Adds a top-level key beside error, msg and result. Only for JSON replies. */
    public Reply with(String key, Object value) {
        envelope.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return this;
    }

    /** An HTML page with a heading and the given body markup. */
    public static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return new Reply("text/html; charset=utf-8", null, page.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply file(String contentType, byte[] data) {
        return new Reply(contentType, null, data);
    }

    byte[] body() {
        return envelope != null ? GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8) : bytes;
    }

    /** Thrown by a handler to stop with a reply, e.g. {@link Request#requireUser()}. */
    public static final class Stop extends RuntimeException {
        final Reply reply;

        public Stop(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }
}
