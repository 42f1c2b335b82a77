/*
 * Wraps a documents-table row read from a cursor or a parcel, and derives from it the page
 * entries, a base uri and the download state. Pages are stored as a JSON string, parsed on first
 * use and then cached. Static helpers read one row by id, or mark a row downloaded and notify
 * observers. writeToParcel and the parcel constructor must keep the same field order.
 */
package net.cynelin.pagetoflip.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cynelin.pagetoflip.network.zip.DocumentFileSizeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the documents table: a publication with its pages, online under its web path and,
 * once downloaded, unpacked in files/documents/&lt;id&gt;.
 */
public class Document extends Item {
    private final String mWebPath;
    private final String mZipUrl;
    private final String mAccessLevel;
    private final String mPassword;
    private final String mEntityName;
    private final int mTocIndex;
    private final String mProductId;
    /**
     * Raw JSON array of objects with "image" and "thumbnail" keys. It stays unparsed until
     * getPages needs it, so parceling only copies a string.
     */
    private final String mPagesJson;
    /**
     * Stored in SQLite as an integer; any non-zero value counts as downloaded.
     */
    private final boolean mDownloaded;
    private final long mDownloadedDate;
    private final int mSize;
    /**
     * Lazily filled cache, not final because it is set on first use. It is not parceled, so an
     * unparceled copy parses the JSON again.
     */
    private List<Page> mPages;

    /** One page: image and thumbnail file names relative to the document's base uri. */
    public static class Page {
        private final String mImageUri;
        private final String mThumbnailUri;

        /**
         * Package-private: pages are only built from the JSON in getPages.
         */
        Page(String imageUri, String thumbnailUri) {
            mImageUri = imageUri;
            mThumbnailUri = thumbnailUri;
        }

        public String getImageUri() {
            return mImageUri;
        }

        public String getThumbnailUri() {
            return mThumbnailUri;
        }
    }

    public Document(Cursor c) {
        super(c);
        // Every column is looked up with getColumnIndexOrThrow, so the cursor must come from a
        // query returning the whole documents row; a missing column throws
        // IllegalArgumentException.
        mWebPath = c.getString(c.getColumnIndexOrThrow("web_path"));
        mZipUrl = c.getString(c.getColumnIndexOrThrow("zip_url"));
        mAccessLevel = c.getString(c.getColumnIndexOrThrow("access_level"));
        mPassword = c.getString(c.getColumnIndexOrThrow("password"));
        mEntityName = c.getString(c.getColumnIndexOrThrow("entity_name"));
        mTocIndex = c.getInt(c.getColumnIndexOrThrow("toc_index"));
        mProductId = c.getString(c.getColumnIndexOrThrow("product_id"));
        mPagesJson = c.getString(c.getColumnIndexOrThrow("pages"));
        // SQLite has no boolean type; 0 reads as false and any other value as true.
        mDownloaded = c.getInt(c.getColumnIndexOrThrow("downloaded")) != 0;
        mDownloadedDate = c.getLong(c.getColumnIndexOrThrow("downloaded_date"));
        mSize = c.getInt(c.getColumnIndexOrThrow("filesize"));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after Item's fields.
     * Changing one side without the other shifts every later field.
     */
    private Document(Parcel in) {
        super(in);
        mWebPath = in.readString();
        mZipUrl = in.readString();
        mAccessLevel = in.readString();
        mPassword = in.readString();
        mEntityName = in.readString();
        mTocIndex = in.readInt();
        mProductId = in.readString();
        mPagesJson = in.readString();
        mDownloaded = in.readInt() != 0;
        mDownloadedDate = in.readLong();
        mSize = in.readInt();
    }

    /** The stored document with this id, or null. */
    public static Document get(Context context, long id) {
        // Null columns select all of them, which matches what the constructor reads. The id is
        // bound as a string argument.
        Cursor c = ContentDatabase.getInstance(context).getReadableDatabase().query("documents", null,
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // _id is the primary key, so there is at most one row; if moveToFirst fails, no
            // document has that id.
            return c.moveToFirst() ? new Document(c) : null;
        } finally {
            // Closes the cursor in finally, even when the constructor throws on a missing column.
            c.close();
        }
    }

    /** Marks the document downloaded now with the given size in bytes. */
    public static void setDownloaded(Context context, long id, int filesize) {
        ContentValues values = new ContentValues();
        values.put("downloaded", 1);
        // Wall-clock milliseconds since the epoch.
        values.put("downloaded_date", System.currentTimeMillis());
        values.put("filesize", filesize);
        // An unknown id updates no row, yet observers are still notified below.
        ContentDatabase.getInstance(context).getWritableDatabase().update("documents", values,
                "_id = ?", new String[]{String.valueOf(id)});
        ContentDatabase.notifyChange(context);
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public long getDownloadedDate() {
        return mDownloadedDate;
    }

    /** The stored file size in bytes. */
    public int getSize() {
        return mSize;
    }

    /** Asks the server for the zip's size and reports it to the listener on the main thread. */
    public void getFileSize(Context context, String authorisation, DocumentFileSizeTask.OnFileSizeListener listener) {
        // The task is started and this method returns at once; the size arrives only through the
        // listener.
        new DocumentFileSizeTask(context, mZipUrl, authorisation, listener).execute();
    }

    /** The local folder as a plain path once downloaded, else the web path. */
    public String getBaseUri(Context context) {
        // For document 7, once downloaded, this gives the app's files dir plus "documents/7".
        // Before that it gives the stored web path, which may be empty.
        return mDownloaded ? new File(context.getFilesDir(), "documents/" + getId()).getAbsolutePath() : mWebPath;
    }

    public String getWebPath() {
        return mWebPath;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    public int getPageCount() {
        // The first call triggers the JSON parse in getPages.
        return getPages().size();
    }

    public Page getPage(int index) {
        // index is zero-based; an index outside 0 to getPageCount() - 1 throws
        // IndexOutOfBoundsException.
        return getPages().get(index);
    }

    private List<Page> getPages() {
        if (mPages == null) {
            mPages = new ArrayList<Page>();
            try {
                // A null pages column is parsed as an empty array, giving zero pages.
                JSONArray pages = new JSONArray(mPagesJson == null ? "[]" : mPagesJson);
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject page = pages.getJSONObject(i);
                    // optString returns "" for a missing key, so a page without a thumbnail gets
                    // an empty name rather than null.
                    mPages.add(new Page(page.optString("image"), page.optString("thumbnail")));
                }
            } catch (JSONException e) {
                // Malformed JSON is rethrown unchecked, so getPageCount and getPage declare no
                // checked exception.
                throw new IllegalStateException(e);
            }
        }
        return mPages;
    }

    /** -1 when the document has no table of contents. */
    public int getTocIndex() {
        return mTocIndex;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getEntityName() {
        return mEntityName;
    }

    /** "PUBLIC" or "PRIVATE". */
    public String getAccessLevel() {
        return mAccessLevel;
    }

    /** Non-empty when the document must be bought. */
    public String getProductId() {
        return mProductId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Item's fields go first; super(in) in the parcel constructor reads them from the same
        // position.
        super.writeToParcel(dest, flags);
        dest.writeString(mWebPath);
        dest.writeString(mZipUrl);
        dest.writeString(mAccessLevel);
        dest.writeString(mPassword);
        dest.writeString(mEntityName);
        dest.writeInt(mTocIndex);
        dest.writeString(mProductId);
        dest.writeString(mPagesJson);
        // Parcel has no single-boolean write used here, so the flag travels as 1 or 0 and is read
        // back with != 0.
        dest.writeInt(mDownloaded ? 1 : 0);
        dest.writeLong(mDownloadedDate);
        dest.writeInt(mSize);
    }

    /**
     * Required by Parcelable; lets a Document be passed as an intent extra, as under
     * "DOCUMENT_KEY".
     */
    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
