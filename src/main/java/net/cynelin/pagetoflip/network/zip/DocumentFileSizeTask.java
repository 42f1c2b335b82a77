/*
 * Finds the size of a document's zip without downloading it. execute starts a thread that opens a
 * connection through DocumentDownloadManager.openConnection, sends HEAD and reads Content-Length
 * only on a 200 response. It then posts the result to the main looper, so the listener always runs
 * on the UI thread. Any other response code, or an IOException, reports -1.
 */
package net.cynelin.pagetoflip.network.zip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Asks the server for the size of a document's zip (HEAD, Content-Length) on a background thread
 * and reports it on the main thread; -1 when it could not be found out.
 */
public class DocumentFileSizeTask {

    public interface OnFileSizeListener {
        void onFileSize(int size);
    }

    private final String mUrl;
    private final String mAuthorisation;
    private final OnFileSizeListener mListener;

    public DocumentFileSizeTask(Context context, String url, String authorisation, OnFileSizeListener listener) {
        mUrl = url;
        mAuthorisation = authorisation;
        mListener = listener;
    }

    public void execute() {
        new Thread("filesize") {
            @Override
            public void run() {
                int size = -1;
                try {
                    HttpURLConnection connection = DocumentDownloadManager.openConnection(mUrl, mAuthorisation);
                    connection.setRequestMethod("HEAD");
                    // getContentLength also returns -1 when the header is absent or its value does
                    // not fit in an int, so those cases report -1 too.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) size = connection.getContentLength();
                    connection.disconnect();
                } catch (IOException e) {
                    size = -1;
                }
                // The copy is needed because size is reassigned in the catch, and the anonymous
                // Runnable can only capture an effectively final local.
                final int result = size;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFileSize(result);
                    }
                });
            }
        }.start();
    }
}
