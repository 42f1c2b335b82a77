/*
 * Loads publication JSON from the configured server as a queueable Tape task. Each execute call
 * starts its own thread, first checks connectivity with a single ping, then opens a connection
 * with the API key in the path and 10-second connect and read timeouts. The whole body goes to
 * onSuccess together with the extras given at creation, and failures go to onError; both are
 * called on that background thread.
 */
package net.cynelin.pagetoflip.network;

import android.os.Build;
import android.os.Bundle;

import com.squareup.tape.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import net.cynelin.pagetoflip.PageToFlip;

public class SyncTask implements Task<SyncTask.Callbacks> {

    public interface Callbacks {
        public void onSuccess(final String json, final Bundle extras);

        public void onError(final Throwable error);
    }

    /**
     * The API key fills %s, and the server base from PageToFlip is prefixed before formatting.
     */
    private static final String SYNC_URL = "/rest/publication/load/%s";

    /**
     * Handed back unchanged to onSuccess; it is null when the no-argument factory is used.
     */
    private final Bundle mExtras;
    private final String mUrl;

    public static SyncTask newInstance() {
        return new SyncTask(PageToFlip.getApiKey(), null);
    }

    public static SyncTask newInstance(final Bundle extras) {
        return new SyncTask(PageToFlip.getApiKey(), extras);
    }

    private SyncTask(final String apiKey, final Bundle extras) {
        mUrl = String.format(PageToFlip.getServer() + SYNC_URL, apiKey);
        mExtras = extras;
    }

    @Override
    public void execute(final Callbacks callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("SyncTask");
                HttpURLConnection connection = null;
                try {
                    if (ping() == false) {
                        // Raised as a timeout so the IOException branch handles it like other
                        // network failures.
                        throw new SocketTimeoutException("can not ping google dns");
                    }

                    connection = HttpURLConnectionFactory.createConnection(mUrl);
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    // Extra request headers come from HeaderProvider before the response is
                    // requested.
                    HeaderProvider.addPropertiesToConnection(connection);

                    final int responseCode = connection.getResponseCode();
                    // Any status other than 200 becomes an HttpResponseException carrying the
                    // code.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new HttpResponseException(responseCode);
                    }

                    final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = null;
                    final StringBuilder response = new StringBuilder();
                    // readLine drops line breaks, so the lines are joined without separators.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    callback.onSuccess(response.toString(), mExtras);
                } catch (HttpResponseException e) {
                    e.printStackTrace();

                    callback.onError(e);

                    // 403 responses reach the callback but are not reported to PageToFlip.onError.
                    if (e.getResponseCode() != HttpURLConnection.HTTP_FORBIDDEN) {
                        PageToFlip.onError(e);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Other I/O failures, including a failed ping and timeouts, only reach the
                    // callback.
                    callback.onError(e);
                } finally {
                    if (connection != null) {
                        // Disconnect runs on success and on failure once a connection exists.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    // Some samsung models and the emulator skip the ping check
    private boolean ping() {
        boolean result = true;

        // Returns true without pinging on that manufacturer's devices other than the two listed
        // models and on emulator hardware; otherwise the result is the ping's exit status, where 0
        // means reachable.
        if (!("samsung".equals(Build.MANUFACTURER)
                && !"GT-I8190N".equals(Build.MODEL) && !"Nexus 10".equals(Build.MODEL))
                && !Build.HARDWARE.contains("goldfish")) {
            Runtime runtime = Runtime.getRuntime();
            try {
                // Blocks this worker thread until the single ping finishes.
                Process ipAddrProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
                int exitValue = ipAddrProcess.waitFor();
                ipAddrProcess.destroy();
                if (exitValue == 0) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (InterruptedException ignore) {
                ignore.printStackTrace();
                result = false;
            } catch (IOException e) {
                // A failed exec is reported with the device build fields for diagnosis.
                PageToFlip.onError(new IOException("Build.MANUFACTUR: "
                        + Build.MANUFACTURER + " Build.MODEL: " + Build.MODEL
                        + " Build.HARDWARE: " + Build.HARDWARE, e));
                result = false;
            }
        }

        return result;
    }
}
