/*
 * Hands out Picasso instances for cover, thumbnail and page images, keeping one per pass in a
 * static map for the life of the process. Each instance gets an extra request handler that reads
 * absolute paths from disk and http(s) URLs over a connection carrying the stored access code.
 * When the instance was made with pass bytes, the handler also takes file: URLs and decrypts every
 * stream it reads.
 */
package com.squareup.picasso;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import net.cynelin.pagetoflip.crypt.CryptUtils;
import net.cynelin.pagetoflip.network.zip.DocumentDownloadManager;

/**
 * Picasso for the documents' images: loads plain absolute paths and http URLs (with the app's
 * headers and access code) and, with pass bytes, also file: URLs, decrypting them with the app's
 * decrypt handler. One Picasso per pass.
 */
public class Pablo {
    /**
     * Keys are the Base64 text of the pass bytes. Every call with null pass bytes shares one
     * instance.
     */
    private static final Map<String, Picasso> sInstances = new HashMap<String, Picasso>();

    /**
     * Synchronized so that two threads can't each build and store a Picasso for the same key in
     * the unsynchronized HashMap.
     */
    public static synchronized Picasso with(Context context, byte[] passBytes) {
        String key = passBytes == null ? "" : Base64.encodeToString(passBytes, Base64.NO_WRAP);
        Picasso picasso = sInstances.get(key);
        if (picasso == null) {
            // The application context is used because the instance stays in the static map.
            // Holding an activity here would keep that activity alive.
            Context appContext = context.getApplicationContext();
            picasso = new Picasso.Builder(appContext).addRequestHandler(new Handler(appContext, passBytes)).build();
            sInstances.put(key, picasso);
        }
        return picasso;
    }

    private static class Handler extends RequestHandler {
        private final Context mContext;
        private final byte[] mPassBytes;

        Handler(Context context, byte[] passBytes) {
            mContext = context;
            mPassBytes = passBytes;
        }

        @Override
        public boolean canHandleRequest(Request request) {
            // A request with no URI gets a scheme that matches no case below, so this handler
            // declines it.
            String scheme = request.uri == null ? "" : request.uri.getScheme();
            // A null scheme means a plain path such as "/data/doc/1.jpg". File URLs are accepted
            // only when there is a pass to decrypt them with.
            return scheme == null || "http".equals(scheme) || "https".equals(scheme)
                    || (mPassBytes != null && "file".equals(scheme));
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            String scheme = request.uri.getScheme();
            InputStream in;
            // Local reads are reported as DISK. Only the network branch below switches this to
            // NETWORK.
            Picasso.LoadedFrom from = Picasso.LoadedFrom.DISK;
            if (scheme == null || "file".equals(scheme)) {
                in = new FileInputStream(request.uri.getPath());
            } else {
                // The access code is read on each load, so a new login applies to the next image
                // without rebuilding the instance.
                String accessCode = PreferenceManager.getDefaultSharedPreferences(mContext).getString("net.cynelin.pagetoflip.LOGIN", null);
                HttpURLConnection connection = DocumentDownloadManager.openConnection(request.uri.toString(), accessCode);
                // Any status other than 200 becomes an IOException, which makes Picasso treat the
                // load as failed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.uri);
                in = connection.getInputStream();
                from = Picasso.LoadedFrom.NETWORK;
            }
            // Decryption wraps both the file stream and the network stream, so encrypted images
            // are read the same way from either source.
            if (mPassBytes != null) in = CryptUtils.getDecryptHandler().decrypt(in, mPassBytes);
            return new Result(in, from);
        }
    }
}
