/*
 * Turns a URL string into an unconnected HttpURLConnection.
 */
package net.cynelin.pagetoflip.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens connections through the platform's proxy settings.
 */
public class HttpURLConnectionFactory {

    public static HttpURLConnection createConnection(String url) throws IOException {
        // openConnection does not connect yet, so headers can still be set; a malformed URL throws
        // MalformedURLException.
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
