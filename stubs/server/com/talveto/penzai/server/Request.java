package com.talveto.penzai.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for what the app's backend (not reachable here) receives: one request with its
 * parameters merged from the query string, a url-encoded body and multipart text parts, and the
 * multipart file parts as uploads. "", "null" and a missing key read the same: null.
 */
public final class Request {
    private final Store store;
    private final String method;
    private final String path;
    /** The first value sent under each name, in arrival order. */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();

    Request(Store store, String method, String path, String query, String contentType, byte[] body) {
        this.store = store;
        this.method = method;
        this.path = path;
        parseForm(query);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(body, boundary(contentType));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    public Store store() {
        return store;
    }

    public String method() {
        return method;
    }

    /** The path below /api as the app wrote it. */
    public String path() {
        return path;
    }

    /** First value of the parameter; null when it is missing, "" or "null". */
    public String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    /** The parameter as a whole number (a decimal part is dropped), or the fallback. */
    public int number(String name, int fallback) {
        try {
            return (int) Double.parseDouble(param(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** First value of every parameter, in arrival order. */
    public Map<String, String> paramMap() {
        return new LinkedHashMap<>(params);
    }

    public Upload upload(String field) {
        return uploads.get(field);
    }

    public Collection<Upload> uploads() {
        return uploads.values();
    }

    /** The member whose session is in "sessionId", or null. */
    public JsonObject user() {
        return store.userBySession(param("sessionId"));
    }

    /** Like {@link #user()}, but stops with the failure the app gets for a missing session. */
    public JsonObject requireUser() {
        JsonObject user = user();
        if (user == null) {
            throw new Reply.Stop(Reply.fail(Reply.NO_SESSION));
        }
        return user;
    }

    /** The member whose member id is in the given parameter ("uid", "pid" or "id"), or null. */
    public JsonObject userBy(String name) {
        return store.userByMemberId(param(name));
    }

    private void add(String name, String value) {
        params.putIfAbsent(name, value);
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Url-decodes UTF-8 text, keeping a '%' that is not followed by two hex digits as it is. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
            i += Character.charCount(c);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                return part.substring(9).replace("\"", "");
            }
        }
        return "";
    }

    /** Text parts become parameters; parts with a file name or a non-text type become uploads. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int split = indexOf(body, headEnd, start);
            if (next < 0 || split < 0 || split > next) {
                return;
            }
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : new String(body, start, split - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                } else if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                }
            }
            byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
            if (name != null) {
                if (fileName != null || (type != null && !type.toLowerCase().startsWith("text/"))) {
                    uploads.put(name, new Upload(fileName, type, content));
                } else {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attribute(String header, String key) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
