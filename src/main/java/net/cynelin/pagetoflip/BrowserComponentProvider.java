package net.cynelin.pagetoflip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Makes the adapter and the inner view of a BrowserFragment; injected by Dagger. */
public class BrowserComponentProvider {

    /**
     * Each call makes a new adapter, so every BrowserFragment holds its own items.
     */
    public CategoryDocumentAdapter createAdapter(Context context, long categoryId, Bundle arguments) {
        return new CategoryDocumentAdapter(context);
    }

    /** Inflates the bookcase: background, paged grid, empty placeholder and spinner. */
    public View createInnerView(LayoutInflater inflater, ViewGroup container, long categoryId) {
        // The view is not attached to the container; the caller adds it.
        return inflater.inflate(R.layout.bookcase, container, false);
    }
}
