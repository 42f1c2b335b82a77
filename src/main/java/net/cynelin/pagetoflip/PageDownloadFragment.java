/*
 * Lists a document's pages as "page N" rows. A click copies that page's image on a background
 * thread into files/pages under the app's files folder and reports the result in a toast. The
 * static open method reads any file of a document, from local storage or over the network.
 * SearchFragment also uses it.
 */
package net.cynelin.pagetoflip;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.network.zip.DocumentDownloadManager;

/**
 * Lists the document's pages; a click saves that page's image to the app's files folder
 * (files/pages/<entity name>-<image>).
 */
public class PageDownloadFragment extends ListFragment {

    /**
     * Must be set before the view is created, because onActivityCreated reads its page count.
     */
    private Document mDocument;

    public void setDocument(Document document) {
        mDocument = document;
    }

    /**
     * Opens a file of the document: the local copy once downloaded, else from its web path (with
     * the app's headers and the stored access code).
     */
    static InputStream open(Context context, Document document, String name) throws IOException {
        // The file URI is the document's base URI plus "/" plus the name. For example, a base of
        // "/files/doc7" and a name of "search.xml" give "/files/doc7/search.xml".
        String uri = document.getBaseUri(context) + "/" + name;
        // Only http and https URIs count as network URIs. Anything else is opened as a file path.
        if (!URLUtil.isNetworkUrl(uri)) {
            return new FileInputStream(uri);
        }
        // The stored access code goes with the connection. It is null if the user never logged in.
        String accessCode = PreferenceManager.getDefaultSharedPreferences(context).getString("net.cynelin.pagetoflip.LOGIN", null);
        return DocumentDownloadManager.openConnection(uri, accessCode).getInputStream();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is already built by ListFragment at this point.
        getView().setBackgroundResource(R.color.viewer_overlay_bg);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        for (int i = 0; i < mDocument.getPageCount(); i++) {
            // Rows are numbered from 1, so row 0 reads as page 1.
            adapter.add(getString(R.string.viewer_page_d, i + 1));
        }
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        // The application context is used because the task can finish after the fragment is gone.
        final Context context = getActivity().getApplicationContext();
        final String image = mDocument.getPage(position).getImageUri();
        // For example, entity "mag12" and image "p3.jpg" give files/pages/mag12-p3.jpg.
        final File target = new File(context.getFilesDir(), "pages/" + mDocument.getEntityName() + "-" + image);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The pages folder may not exist yet.
                target.getParentFile().mkdirs();
                try {
                    InputStream in = open(context, mDocument, image);
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream. Each chunk writes only the n bytes
                    // actually read.
                    for (int n = in.read(buffer); n > -1; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    return true;
                } catch (IOException e) {
                    // Any read or write failure is reported as a download error.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                Toast.makeText(context, saved ? context.getString(R.string.viewer_page_saved_s, target.getPath())
                        : context.getString(R.string.browser_download_error_message), Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
