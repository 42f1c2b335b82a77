/*
 * Shows one document page by page, using the document read from the intent. It wires a Navigator
 * whose clicks arrive in onLeftClick, onRightClick, onFirstClick and onLastClick. The page-number
 * controller and the menu item handler are built by reflection from class names in string
 * resources. Every page change goes through setPage, which clamps the index, loads the page image
 * through Pablo with the document's pass bytes, informs the page-changed listener and pops every
 * overlay fragment. The index lives in mPage and is saved across recreation.
 */
package net.cynelin.pagetoflip.viewer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Pablo;

import net.cynelin.pagecurl.ChangeSideListener;
import net.cynelin.pagecurl.OnPageChangeClickListener;
import net.cynelin.pagecurl.OnPageChangedListener;
import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.crypt.CryptUtils;
import net.cynelin.pagetoflip.menu.AbstractMenuItemHandler;
import net.cynelin.pagetoflip.menu.AbstractPageNumberController;
import net.cynelin.pagetoflip.menu.Navigator;

/**
 * Shows the document of extra "DOCUMENT_KEY" one page at a time, starting at extra "PAGE_KEY".
 * A plain page image stands in for the page-curl view; the navigator turns pages and the viewer
 * menu shows its fragments in the overlay container.
 */
public class ViewerActivity extends FragmentActivity implements OnPageChangeClickListener, ChangeSideListener {

    private Document mDocument;
    private ImageView mPageView;
    private OnPageChangedListener mOnPageChangedListener;
    /**
     * Zero-based; setPage keeps it between 0 and pageCount - 1, or at 0 for a document without
     * pages.
     */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.curl_activity);
        mDocument = getIntent().getParcelableExtra("DOCUMENT_KEY");
        mPageView = (ImageView) findViewById(R.id.curl_view);
        Navigator navigator = (Navigator) findViewById(R.id.navigator);
        // A touch on the page brings the navigator back.
        mPageView.setOnTouchListener(navigator);
        navigator.setOnPageChangeClickListener(this);
        try {
            String controllerClass = getString(R.string.navi_page_number_controller);
            // A controller is built only for a non-empty class name, and that class needs a public
            // constructor taking a Context.
            if (!TextUtils.isEmpty(controllerClass)) {
                AbstractPageNumberController controller = (AbstractPageNumberController) Class.forName(controllerClass)
                        .getConstructor(Context.class).newInstance(this);
                controller.setDocumentId(mDocument.getId());
                navigator.setPageNumberController(controller);
            }
            // The handler class needs a (ChangeSideListener, Bundle) constructor; it receives this
            // activity and all of the intent's extras.
            AbstractMenuItemHandler handler = (AbstractMenuItemHandler) Class.forName(getString(R.string.menu_item_handler))
                    .getConstructor(ChangeSideListener.class, Bundle.class).newInstance(this, getIntent().getExtras());
            handler.attach(this, (ViewGroup) findViewById(R.id.menuView));
        } catch (ReflectiveOperationException e) {
            // A missing class, a missing constructor or a failing constructor ends onCreate with
            // an unchecked exception, so a wrong resource value crashes the viewer at start.
            throw new IllegalStateException(e);
        }
        // A saved state wins over the intent, so after a rotation the viewer shows the current
        // page rather than the starting one.
        setPage(savedInstanceState != null ? savedInstanceState.getInt("PAGE_KEY")
                : getIntent().getIntExtra("PAGE_KEY", 0));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PAGE_KEY", mPage);
    }

    /**
     * Shows the page (clamped to the document) and closes any overlay.
     */
    @Override
    public void setPage(int page) {
        // Example: with 4 pages, setPage(5) shows index 3 and setPage(-1) shows index 0, so
        // onLeftClick on the first page simply reloads it.
        mPage = Math.max(0, Math.min(page, mDocument.getPageCount() - 1));
        Pablo.with(this, CryptUtils.getDocumentPassBytes(this, mDocument))
                .load(mDocument.getBaseUri(this) + "/" + mDocument.getPage(mPage).getImageUri()).into(mPageView);
        // One page at a time: no right page.
        mOnPageChangedListener.onPageChanged(mPage, Integer.MIN_VALUE);
        // A null name with POP_BACK_STACK_INCLUSIVE clears the whole back stack, closing every
        // overlay the menu opened.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onLeftClick() {
        setPage(mPage - 1);
    }

    @Override
    public void onRightClick() {
        setPage(mPage + 1);
    }

    @Override
    public void onFirstClick() {
        setPage(0);
    }

    @Override
    public void onLastClick() {
        setPage(mDocument.getPageCount() - 1);
    }

    @Override
    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Only with no overlay open does back leave the viewer with RESULT_OK; with an overlay
        // open, super.onBackPressed just pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
