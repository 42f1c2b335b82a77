/*
 * Holds one page bookmark: its page number, date, title, thumbnail image URI and the Document it
 * belongs to. It is built from a provider cursor row read through the static projection, from a
 * Bundle, or from a Parcel that wraps that Bundle. toBundle writes the same keys that the Bundle
 * constructor reads, so a parcel round trip keeps every field. delete removes the matching
 * provider row by document id and page number.
 */
package net.cynelin.pagetoflip.bookmark;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cynelin.pagecurl.HashCodeBuilder;
import net.cynelin.pagetoflip.content.Document;

public class Bookmark implements Parcelable {

    public static final String KEY = "Bookmark.KEY";
    /**
     * Column order for provider queries. The cursor constructor finds each column's index by its
     * position in this array, so it can only read a cursor that was queried with this same
     * projection, as BookmarkLoader does.
     */
    public static String[] projection = new String[]{BookmarkProvider.KEY_DOCUMENT_ID, BookmarkProvider.KEY_PAGE_NUMBER, BookmarkProvider.KEY_DATE, BookmarkProvider.KEY_TITLE, BookmarkProvider.KEY_IMAGE_URI};
    public final int pageNumber;
    public final Date date;
    public final String title;
    public final String imageUri;
    public Document document;

    /**
     * Builds a lookup key only: date, title and imageUri stay null. This is enough for equals and
     * contains, which compare only document id and page number.
     */
    public Bookmark(Context context, long documentId, int pageNumber) {
        this.pageNumber = pageNumber;
        this.document = Document.get(context, documentId);
        this.date = null;
        this.title = null;
        this.imageUri = null;
    }

    /**
     * The parcel holds a single Bundle, the one written by writeToParcel.
     */
    public Bookmark(Parcel parcel) {
        this(parcel.readBundle());
    }

    public Bookmark(Bundle bundle) {
        this.pageNumber = bundle.getInt(BookmarkProvider.KEY_PAGE_NUMBER);
        this.date = (Date) bundle.getSerializable(BookmarkProvider.KEY_DATE);
        this.title = bundle.getString(BookmarkProvider.KEY_TITLE);
        this.imageUri = bundle.getString(BookmarkProvider.KEY_IMAGE_URI);
        // The "DOCUMENT_KEY" key must match the one used in toBundle, or the document comes back
        // null.
        this.document = bundle.getParcelable("DOCUMENT_KEY");
    }

    public Bookmark(Context context, Cursor cursor) {
        List<String> projectionAsList = Arrays.asList(projection);
        int indexDocumentId = projectionAsList.indexOf(BookmarkProvider.KEY_DOCUMENT_ID);
        int indexPageNumber = projectionAsList.indexOf(BookmarkProvider.KEY_PAGE_NUMBER);
        int indexDate = projectionAsList.indexOf(BookmarkProvider.KEY_DATE);
        int indexTitle = projectionAsList.indexOf(BookmarkProvider.KEY_TITLE);
        int indexImageUri = projectionAsList.indexOf(BookmarkProvider.KEY_IMAGE_URI);
        long documentId = cursor.getLong(indexDocumentId);
        this.pageNumber = cursor.getInt(indexPageNumber);
        // The date column holds epoch milliseconds; BookmarkPageNumberController stores
        // System.currentTimeMillis() there.
        this.date = new Date(cursor.getLong(indexDate));
        this.title = cursor.getString(indexTitle);
        this.imageUri = cursor.getString(indexImageUri);
        this.document = Document.get(context, documentId);
    }

    /**
     * Hash and equality use only document id and page number, the same pair as the table's primary
     * key, so date and title do not affect matching. A bookmark whose document is gone matches only
     * others without a document.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(pageNumber).append(document == null ? 0 : document.getId()).toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Bookmark) {
            Document other = ((Bookmark) o).document;
            return (document == null ? other == null : other != null && other.getId() == document.getId()) && pageNumber == ((Bookmark) o).pageNumber;
        } else {
            // Here o is not a Bookmark, so Object.equals compares identity and returns false.
            return super.equals(o);
        }
    }

    public void delete(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        // The authority is the package name plus ".bookmarks", the same one BookmarkProvider
        // builds its base URI from.
        String providerName = context.getPackageName() + ".bookmarks";

        Uri baseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(providerName).build();
        // Values are inlined into the WHERE clause, and document must be non-null, or getId
        // throws. For example, document 7 and page 3 give "documentId = 7 AND pageNumber = 3".
        String selection = BookmarkProvider.KEY_DOCUMENT_ID + " = " + document.getId() + " AND " + BookmarkProvider.KEY_PAGE_NUMBER + " = " + pageNumber;
        contentResolver.delete(baseUri, selection, null);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(BookmarkProvider.KEY_PAGE_NUMBER, pageNumber);
        bundle.putString(BookmarkProvider.KEY_IMAGE_URI, imageUri);
        bundle.putString(BookmarkProvider.KEY_TITLE, title);
        // Date is Serializable, which is why it goes into the bundle as a serializable and is cast
        // back in the Bundle constructor.
        bundle.putSerializable(BookmarkProvider.KEY_DATE, date);
        bundle.putParcelable("DOCUMENT_KEY", document);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(toBundle());
    }

    public static final Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator<Bookmark>() {
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };
}
