/*
 * Process-wide store of request headers: addHeaderField records a name and value, and
 * addPropertiesToConnection copies all of them onto a connection before it is sent.
 */
package net.cynelin.pagetoflip.network;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Header fields sent with every request to the distribution server.
 */
public class HeaderProvider {
    private static final Map<String, String> sHeaders = new HashMap<String, String>();

    public static synchronized void addHeaderField(String name, String value) {
        // A repeated name replaces the earlier value; both methods lock the class, so adding and
        // copying never interleave.
        sHeaders.put(name, value);
    }

    public static synchronized void addPropertiesToConnection(HttpURLConnection connection) {
        for (Map.Entry<String, String> header : sHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }
}
