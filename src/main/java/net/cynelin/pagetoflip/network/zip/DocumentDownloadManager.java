/*
 * Downloads and unpacks document zips through one shared instance. download claims the id in sIds,
 * posts a start event, then on its own thread fetches the zip with the app's headers and stored
 * access code, extracts it into the document's directory and records its size. On success or
 * IOException the id is released and a finish or cancel event is posted to the main thread; after
 * an IOException the partial directory is deleted and a toast shown.
 */
package net.cynelin.pagetoflip.network.zip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.cynelin.pagetoflip.PageToFlip;
import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.network.HeaderProvider;
import net.cynelin.pagetoflip.network.HttpResponseException;
import net.cynelin.pagetoflip.network.HttpURLConnectionFactory;

/**
 * Downloads a document's zip on a background thread, unpacks it to files/documents/&lt;id&gt; and
 * marks the document downloaded. The listener hears about it on the main thread, and a failed
 * download tells the user.
 */
public class DocumentDownloadManager {

    public interface OnDownloadStatusListener {
        void onDownloadStarted(long id);
        void onDownloadFinished(long id);
        void onDownloadCancelled(long id);
    }

    private static final DocumentDownloadManager INSTANCE = new DocumentDownloadManager();
    /**
     * Ids now downloading; synchronized because download adds them on the caller's thread and the
     * download threads remove them.
     */
    private static final Set<Long> sIds = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Read once when each event runs, so a listener replaced mid-download still gets the later
     * events.
     */
    private volatile OnDownloadStatusListener mListener;

    public static DocumentDownloadManager getInstance() {
        return INSTANCE;
    }

    public void setOnDownloadStatusListener(OnDownloadStatusListener listener) {
        mListener = listener;
    }

    /** Ids of the running downloads (a copy). */
    public static Set<Long> getIds() {
        synchronized (sIds) {
            // The copy is made under the set's lock, which iterating a synchronized set needs;
            // callers get a snapshot.
            return new HashSet<Long>(sIds);
        }
    }

    /** Opens a connection with the app's headers and, when non-null, the access code. */
    public static HttpURLConnection openConnection(String url, String accessCode) throws IOException {
        HttpURLConnection connection = HttpURLConnectionFactory.createConnection(url);
        HeaderProvider.addPropertiesToConnection(connection);
        // Set after the shared headers, so it replaces any header of the same name; with no stored
        // code none is sent.
        if (accessCode != null) connection.setRequestProperty("X-AccessCode", accessCode);
        return connection;
    }

    /** Starts the download unless this document is already downloading. */
    public void download(Context context, final Document document) {
        final Context appContext = context.getApplicationContext();
        final long id = document.getId();
        // add returns false if the id is already there, so a second request for a downloading
        // document does nothing.
        if (!sIds.add(id)) return;
        // Event codes for tell: 0 started, 1 finished, 2 cancelled after an error.
        tell(appContext, 0, id);
        // Read on the calling thread before the download thread starts; null means no access code
        // header.
        final String accessCode = PreferenceManager.getDefaultSharedPreferences(appContext).getString("net.cynelin.pagetoflip.LOGIN", null);
        new Thread("download-" + id) {
            @Override
            public void run() {
                // For example, id 42 unpacks to files/documents/42 in the app's private files
                // directory.
                File dir = new File(appContext.getFilesDir(), "documents/" + id);
                try {
                    int size = unzip(openConnection(document.getZipUrl(), accessCode), dir);
                    // The document is marked downloaded before its id is released and the finish
                    // event posted, so listeners see the stored state.
                    Document.setDownloaded(appContext, id, size);
                    sIds.remove(id);
                    tell(appContext, 1, id);
                } catch (IOException e) {
                    PageToFlip.onError(e);
                    // Removes whatever was extracted before the failure, so no half-unpacked
                    // document remains.
                    delete(dir);
                    sIds.remove(id);
                    tell(appContext, 2, id);
                }
            }
        }.start();
    }

    private void tell(final Context context, final int what, final long id) {
        // Posting to the main looper lets the toast and listeners touch the UI although tell is
        // called from the download thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The toast shows even when no listener is set.
                if (what == 2) Toast.makeText(context, R.string.browser_download_error_message, Toast.LENGTH_LONG).show();
                OnDownloadStatusListener listener = mListener;
                if (listener == null) return;
                if (what == 0) listener.onDownloadStarted(id);
                else if (what == 1) listener.onDownloadFinished(id);
                else listener.onDownloadCancelled(id);
            }
        });
    }

    /** Unpacks the response into dir (replacing it); returns the zip's size in bytes. */
    private static int unzip(HttpURLConnection connection, File dir) throws IOException {
        try {
            // Any status but 200 becomes an HttpResponseException, which download catches as an
            // IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new HttpResponseException(connection.getResponseCode());
            // Clears earlier contents so files missing from the new zip don't linger.
            delete(dir);
            // The counter sits below the ZipInputStream, so it counts compressed bytes received,
            // not extracted sizes.
            CountingInputStream counter = new CountingInputStream(connection.getInputStream());
            ZipInputStream zip = new ZipInputStream(counter);
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are made per file, as an archive need not list directory
                // entries.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // At the end of the current entry ZipInputStream.read returns -1, which ends
                    // this file's copy.
                    for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            }
            while (counter.read(buffer) > 0) ; // the rest, for the full size
            zip.close();
            // Example: a 5,000,000-byte zip returns 5000000; the long count is narrowed to int
            // here.
            return (int) counter.count;
        } finally {
            // Disconnects whether extraction succeeded or threw.
            connection.disconnect();
        }
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or missing path, ending the recursion; each
        // directory is deleted after its children.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static class CountingInputStream extends java.io.FilterInputStream {
        long count;

        CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            // The single-byte read counts only a real byte, not the -1 at end of stream.
            if (b >= 0) count++;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            // The -1 at end of stream and a 0-byte read add nothing.
            if (n > 0) count += n;
            return n;
        }
    }
}
