/*
 * IOException that carries the HTTP status code, so IOException handlers catch it and can still
 * read the code.
 */
package net.cynelin.pagetoflip.network;

import java.io.IOException;

/**
 * An HTTP status other than 200.
 */
public class HttpResponseException extends IOException {
    private final int mResponseCode;

    public HttpResponseException(int responseCode) {
        // The message is, for example, "HTTP 404".
        super("HTTP " + responseCode);
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
