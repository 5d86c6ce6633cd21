package com.talveto.penzai.server;

/**
 * Stands in for a file the app posts to its backend (not reachable here): one file part of a
 * multipart request, kept in memory with its bytes.
 */
public final class Upload {
    /** File name as the app sent it; may be empty. */
    public final String fileName;
    public final String contentType;
    public final byte[] bytes;

    public Upload(String fileName, String contentType, byte[] bytes) {
        this.fileName = fileName == null ? "" : fileName;
        this.contentType = contentType == null ? "application/octet-stream" : contentType;
        this.bytes = bytes;
    }

    /** Lower-case extension of the file name with its dot, ".jpg" when it has none. */
    public String extension() {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? ".jpg" : fileName.substring(dot).toLowerCase();
    }
}
