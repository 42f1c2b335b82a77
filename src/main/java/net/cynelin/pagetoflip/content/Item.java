package net.cynelin.pagetoflip.content;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cell of the bookcase: a category or a document.
 */
public abstract class Item implements Parcelable {
    private final long mId;
    private final String mTitle;
    private final String mCoverUri;
    private final int mPosition;

    /** Reads the common columns of a categories or documents row. */
    protected Item(Cursor c) {
        // Both the categories and documents tables have these columns under these names.
        mId = c.getLong(c.getColumnIndexOrThrow("_id"));
        mTitle = c.getString(c.getColumnIndexOrThrow("title"));
        mCoverUri = c.getString(c.getColumnIndexOrThrow("cover"));
        mPosition = c.getInt(c.getColumnIndexOrThrow("position"));
    }

    /** Reads the fields written by {@link #writeToParcel}. */
    protected Item(Parcel in) {
        // Same order as writeToParcel; subclasses read their own fields after these.
        mId = in.readLong();
        mTitle = in.readString();
        mCoverUri = in.readString();
        mPosition = in.readInt();
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /** May be null. */
    public String getCoverUri() {
        return mCoverUri;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses append their fields after these, so this order must match Item(Parcel).
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mCoverUri);
        dest.writeInt(mPosition);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled.
        return 0;
    }
}
