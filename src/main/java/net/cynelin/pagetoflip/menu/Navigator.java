/*
 * Shows a page navigator with arrow buttons and two page-number labels, and slides it out of view
 * after a quiet period. Arrow clicks go to the OnPageChangeClickListener, which reports back
 * through onPageChanged. Label clicks toggle selection through the optional PageNumberController,
 * which calls onPageNumberSelectionChange in return. A delayed message on a background
 * HandlerThread drives the hide timer, while text, visibility and selection changes are posted to
 * a main-thread Handler, whichever thread calls in. Clicks and touches restart the timer.
 */
package net.cynelin.pagetoflip.menu;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;

import net.cynelin.pagecurl.OnPageChangeClickListener;
import net.cynelin.pagecurl.OnPageChangedListener;
import net.cynelin.pagetoflip.viewer.R;

public class Navigator extends RelativeLayout implements View.OnClickListener, OnPageChangedListener, View.OnTouchListener,
        OnPageNumberSelectionChangeListener {

    /**
     * Optional source of per-page selection state, keyed by the zero-based page index stored in
     * each label's tag; it notifies the navigator when selection changes.
     */
    interface PageNumberController {
        boolean isPageNumberSelected(int pageNumber);

        void changePageNumberSelection(int pageNumber, boolean isPageNumberSelected);

        void setOnPageNumberSelectionChangeListener(OnPageNumberSelectionChangeListener listener);
    }

    /**
     * Runs the hide timer on the background looper; the weak reference lets the navigator be
     * collected while a hide message is still queued.
     */
    static class AsyncHandler extends Handler {

        final WeakReference<Navigator> reference;

        AsyncHandler(Navigator navigator, HandlerThread handlerThread) {
            super(handlerThread.getLooper());
            reference = new WeakReference<Navigator>(navigator);
        }

        public void startTimer() {
            // Message code 0 is the only one used, so stopTimer removes every pending hide.
            sendEmptyMessageDelayed(0, HIDE_DELAY);
        }

        public void stopTimer() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Navigator navigator = reference.get();
            if (navigator != null) {
                // Runs on the background thread; hide only posts the visibility change to the main
                // thread.
                navigator.hide();
            }
        }
    }

    /**
     * Milliseconds of inactivity before hiding, i.e. five seconds.
     */
    protected static final int HIDE_DELAY = 5000;

    private OnPageChangeClickListener mOnPageChangeClickListener;
    private TextView mLeftPage, mRightPage;
    /**
     * Last visibility passed to setVisibility; it starts at 0, which equals VISIBLE, so a first
     * request to show is ignored.
     */
    private int mVisibility;
    protected AsyncHandler asyncHandler;
    protected Handler mainThreadHandler;
    boolean mNormalMenu;
    private PageNumberController mPageNumberController;

    public Navigator(final Context context) {
        super(context);
        init(context);
    }

    public Navigator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Navigator(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // Each navigator starts its own thread for the hide timer; onDetachedFromWindow quits it.
        HandlerThread handlerThread = new HandlerThread("NavigatorThread");
        handlerThread.start();
        asyncHandler = new AsyncHandler(this, handlerThread);
        mainThreadHandler = new Handler(Looper.getMainLooper());

        // The resource flag picks the layout variant: when true, the first and last arrows are
        // hidden and the placeholder takes their space.
        mNormalMenu = getResources().getBoolean(R.bool.P2f_menu_normal);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, so the content is added once, explicitly, below.
        View contentView = inflater.inflate(R.layout.page_navigator, this, false);
        View leftArrow = contentView.findViewById(R.id.left_arrow);
        View rightArrow = contentView.findViewById(R.id.right_arrow);
        View firstArrow = contentView.findViewById(R.id.first_arrow);
        View lastArrow = contentView.findViewById(R.id.last_arrow);
        View placeholder = contentView.findViewById(R.id.placeholder);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        firstArrow.setOnClickListener(this);
        lastArrow.setOnClickListener(this);
        mLeftPage = (TextView) contentView.findViewById(R.id.left_page);
        mRightPage = (TextView) contentView.findViewById(R.id.right_page);
        mLeftPage.setOnClickListener(this);
        mRightPage.setOnClickListener(this);

        if (mNormalMenu) {
            firstArrow.setVisibility(View.GONE);
            lastArrow.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        } else {
            firstArrow.setVisibility(View.VISIBLE);
            lastArrow.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        }
        addView(contentView);
        // The countdown starts at construction, so the navigator hides five seconds later unless a
        // click or touch resets it.
        asyncHandler.startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Quitting the looper drops any queued hide message and ends the thread.
        asyncHandler.getLooper().quit();
    }

    @Override
    public void onClick(View v) {
        // Arrow clicks assume setOnPageChangeClickListener was called first.
        if (v.getId() == R.id.left_arrow) {
            mOnPageChangeClickListener.onLeftClick();
        } else if (v.getId() == R.id.right_arrow) {
            mOnPageChangeClickListener.onRightClick();
        } else if (v.getId() == R.id.first_arrow) {
            mOnPageChangeClickListener.onFirstClick();
        } else if (v.getId() == R.id.last_arrow) {
            mOnPageChangeClickListener.onLastClick();
        } else if (v == mLeftPage) {
            if (mPageNumberController != null) {
                // The tag holds the zero-based index set by setPageNumber; the requested state is
                // the opposite of the label's current one, and the controller reports back through
                // onPageNumberSelectionChange.
                mPageNumberController.changePageNumberSelection((Integer) mLeftPage.getTag(), !mLeftPage.isSelected());
            }
        } else if (v == mRightPage) {
            if (mPageNumberController != null) {
                mPageNumberController.changePageNumberSelection((Integer) mRightPage.getTag(), !mRightPage.isSelected());
            }
        }
        // Removing the pending message before queuing a new one restarts the full delay; otherwise
        // an earlier message would still hide the view early.
        asyncHandler.stopTimer();
        asyncHandler.startTimer();
    }

    public void setOnPageChangeClickListener(OnPageChangeClickListener onPageChangeClickListener) {
        mOnPageChangeClickListener = onPageChangeClickListener;
        // Registers for page changes so the labels follow the pages the listener moves to; the
        // listener must not be null.
        mOnPageChangeClickListener.setOnPageChangedListener(this);
    }

    @Override
    public void onPageChanged(int leftIndex, int rightIndex) {
        setPageNumber(mLeftPage, leftIndex);
        setPageNumber(mRightPage, rightIndex);
        // Selection is refreshed after the new tags are set, since it looks the pages up by tag.
        onPageNumberSelectionChange();
    }

    @Override
    public void onPageNumberSelectionChange() {
        // Posted behind the text updates on the same main-thread queue, and does nothing without a
        // controller.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageNumberController != null) {
                    mLeftPage.setSelected(mPageNumberController.isPageNumberSelected((Integer) mLeftPage.getTag()));
                    mRightPage.setSelected(mPageNumberController.isPageNumberSelected((Integer) mRightPage.getTag()));
                }
            }
        });
    }

    private void setPageNumber(TextView textView, int pageNumber) {
        // Integer.MIN_VALUE means there is no page on this side and hides the label; any other
        // value shows it.
        if (pageNumber > Integer.MIN_VALUE) {
            changeViewVisibility(textView, VISIBLE);
        } else {
            changeViewVisibility(textView, GONE);
        }
        // The tag is set directly, not posted, so click and selection lookups see the new index at
        // once.
        textView.setTag(pageNumber);
        // Negative indices, including that sentinel, show no text; otherwise the display is
        // one-based, e.g. index 4 shows 5.
        if (pageNumber < 0) {
            setViewText(textView, "");
        } else {
            setViewText(textView, "" + (pageNumber + 1));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the first pointer down and last pointer up matter: the navigator stays shown while
        // a finger is down, and the countdown restarts when it lifts.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            show();
            asyncHandler.stopTimer();
            break;
        case MotionEvent.ACTION_UP:
            asyncHandler.startTimer();
            break;
        default:
            break;
        }
        // Returning false does not consume the event, so the touched view still handles it.
        return false;
    }

    public void show() {
        changeViewVisibility(this, VISIBLE);
    }

    public void hide() {
        changeViewVisibility(this, GONE);
    }

    private void changeViewVisibility(final View view, final int visibility) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    private void setViewText(final TextView textView, final String text) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
                // A label is clickable only when it has text and a controller exists to toggle its
                // selection.
                textView.setEnabled(!TextUtils.isEmpty(text) && mPageNumberController != null);
            }
        });
    }

    /**
     * Replaces the platform visibility change with a slide: the view's real visibility is left as
     * is and only translationY moves.
     */
    @Override
    public void setVisibility(int visibility) {
        if (mVisibility != visibility) {
            mVisibility = visibility;

            int from = 0;
            if (visibility == VISIBLE) {
                // Showing slides from its own height down to offset 0, and hiding goes from 0 to
                // its height; the duration is the pixel distance in milliseconds, e.g. a 120-pixel
                // view animates in 120 ms.
                from = getHeight();
            }
            int to = 0;
            if (visibility == VISIBLE) {
                to = 0;
            } else {
                to = getHeight();
            }
            ObjectAnimator animY = ObjectAnimator.ofFloat(this, "translationY", from, to);
            animY.setDuration(Math.abs(to - from));
            animY.start();
        }
    }

    public void setPageNumberController(PageNumberController pageNumberController) {
        // Passing null removes the controller, which turns off selection toggling and refresh.
        mPageNumberController = pageNumberController;
        if (mPageNumberController != null) {
            mPageNumberController.setOnPageNumberSelectionChangeListener(this);
        }
    }
}
