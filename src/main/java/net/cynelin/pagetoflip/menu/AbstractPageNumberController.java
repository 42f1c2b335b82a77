package net.cynelin.pagetoflip.menu;

import android.content.Context;

/**
 * Base of the navigator's page number controllers: knows the document whose page numbers it
 * selects and whom to tell about selection changes.
 */
public abstract class AbstractPageNumberController implements Navigator.PageNumberController {

    protected final Context mContext;
    /**
     * 0 until setDocumentId is called.
     */
    protected long mDocumentId;
    /**
     * Null until a listener is set, so it must be checked before it is told.
     */
    protected OnPageNumberSelectionChangeListener mOnPageNumberSelectionChangeListener;

    public AbstractPageNumberController(Context context) {
        mContext = context;
    }

    public void setDocumentId(long documentId) {
        mDocumentId = documentId;
    }

    @Override
    public abstract boolean isPageNumberSelected(int pageNumber);

    @Override
    public abstract void changePageNumberSelection(int pageNumber, boolean isPageNumberSelected);

    @Override
    public void setOnPageNumberSelectionChangeListener(OnPageNumberSelectionChangeListener listener) {
        mOnPageNumberSelectionChangeListener = listener;
    }
}
