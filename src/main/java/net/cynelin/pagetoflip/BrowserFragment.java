package net.cynelin.pagetoflip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import javax.inject.Inject;

import net.cynelin.pagecurl.ActivityProvider;
import net.cynelin.pagetoflip.clickhandlers.DialogFragmentStarter;
import net.cynelin.pagetoflip.clickhandlers.FragmentStarter;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.content.Item;
import net.cynelin.pagetoflip.content.ItemList;
import net.cynelin.pagetoflip.content.support.SimpleItemLoader;
import net.cynelin.pagetoflip.layout.SimpleAdapterView;
import net.cynelin.pagetoflip.network.SyncTaskQueue;
import net.cynelin.pagetoflip.network.zip.DocumentDownloadManager;
import net.cynelin.pagetoflip.network.zip.DocumentFileSizeTask;
import net.cynelin.pagetoflip.settings.LanguageSettings;

/**
 * Standard GridBrowser Fragment.<br>
 * <br>
 * Displays a selection of items in an inner view and provides a number of hooks for customisation.
 * <BR>
 * <bR>
 * Essential Customisation points can be set with
 * <ul>
 * <li>{@link #setBackground(int)}(R.drawable.your_bg_art);</li>
 * <li>{@link #setEmptyPlaceholderResourceId(int)}(R.drawable.your_empty_placeholder_art);</li>
 * <li>{@link #setCategoryId(long)}(CATEGORY_TO_DISPLAY_ID);</li>
 * </ul>
 * 
 * <BR>
 * <bR>
 * 
 * Optional Customisation points are
 * <ul>
 * <li>{@link #createInnerView(LayoutInflater, ViewGroup)} Override create the {@link #mContentView}</li>
 * </ul>
 * 
 * */
public class BrowserFragment extends BaseFragment implements DocumentDownloadManager.OnDownloadStatusListener, DialogInterface.OnClickListener, FragmentStarter,
 ActivityProvider, DialogFragmentStarter, LoaderManager.LoaderCallbacks<ItemList>, DocumentFileSizeTask.OnFileSizeListener, SharedPreferences.OnSharedPreferenceChangeListener,
SyncTaskQueue.OnErrorSyncListener {
    protected Context mContext;

    public static final String SAVE_STATE_CATEGORY_ID = "SAVE_STATE_CATEGORY_ID";

    /** Reference to the base view depending on the subclass.*/
    protected View mContentView;
    /** Reference to the {@link SimpleAdapterView} shown in the fragment*/
    protected SimpleAdapterView mGridView;
    /** Reference to the Background if any set.*/
    protected ImageView mBackground;
    /** Reference to the Background placeholder. */
    protected View mPlaceHolder;
    /** Reference to the Empty placeholder if any set.*/
    protected ImageView mEmptyPlaceholder;

    /** The caller can set a resId to a drawable to be used when there are no categories / existing docs.*/
    protected int mEP_resId;
    /** The caller can set a resId to a drawable to be used as a background*/
    protected int mBg_resId;

    /**
     * Defaults to 0 until set; restored from the saved state in onCreate.
     */
    protected long mCategoryId;
    
    /** Top margin in pixels as assigned with #setMarginTop(int) <code>Integer.MIN_VALUE</code> to apply no value at all. */
    protected int mMarginTop = Integer.MIN_VALUE;
	protected CategoryDocumentAdapter mAdapter;
    protected SharedPreferences prefs;
    /** Spinner view indicating loading or background tasks. */
    protected View spinner;
    protected boolean mRefreshOnRotationChange = true;

    /**
     * A download dialog requested in onActivityResult is kept in these three fields and shown in
     * onResume, when the fragment can commit transactions again. All three must be non-null for it
     * to be shown.
     */
    protected String storedDialogClass;
    protected Bundle storedArguments;
    protected String storedTag;
    @Inject
    BrowserComponentProvider mBrowserComponentProvider;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCategoryId = savedInstanceState.getLong(SAVE_STATE_CATEGORY_ID);
        }
        ((Application)(getActivity().getApplication())).inject(this);
        createAdapter(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context ctx = getActivity();//ctx is for the layout stuff which is attached to our current activity.
        mContext = getActivity().getApplicationContext();


        // A retained content view is reused when mRefreshOnRotationChange is false; it may still
        // hang on its old parent and has to be detached before being returned again.
        if(mContentView == null){
            mContentView = createInnerView(inflater, container);
        } else {//if savedViewState exists, we are still attached to a parent, so remove ourselves before returning.
            ((ViewGroup)(mContentView.getParent())).removeView(mContentView);
        }
        mGridView = (SimpleAdapterView) mContentView.findViewById(R.id.GridView01);

        mBackground = (ImageView) mContentView.findViewById(R.id.background);
        // Resource ids of 0 or below are treated as "not set" and leave the layout's own image.
        if(mBg_resId > 0) mBackground.setImageResource(mBg_resId);
        
        mEmptyPlaceholder = (ImageView) mContentView.findViewById(R.id.empty_placeholder);
        if(mEP_resId > 0) mEmptyPlaceholder.setImageResource(mEP_resId);

        mPlaceHolder = mContentView.findViewById(R.id.placeholder);
        if (mMarginTop > Integer.MIN_VALUE) {
            ViewGroup.LayoutParams lp = mPlaceHolder.getLayoutParams();
            lp.height = mMarginTop;
            mPlaceHolder.setLayoutParams(lp);
        }

        spinner = mContentView.findViewById(R.id.progressBar1);
        spinner.setVisibility(View.VISIBLE);
        // The spinner stays visible until updateView receives the first loaded list.
        mGridView.setAdapter(mAdapter);

        // Assigned here because onResume registers the listener on prefs and would fail if the
        // view was never created.
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mContentView;
    }

    /** Creates the adapter and adds the fragment arguments for subclassing */
    protected void createAdapter(Context savedViewContext) {
        // Created only once; later calls keep the existing adapter and ignore the new context.
        if(mAdapter == null)mAdapter = mBrowserComponentProvider.createAdapter(savedViewContext, mCategoryId, getArguments());
    }

    /**
     * Creates and inflates the new content view instance.
     * Subclasses have to override this method if they
     * provide a custom inner layout.
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param container The ViewGroup which is right above the level of this fragments inner view.
     * @return the inflated content view.
     */
    protected View createInnerView(LayoutInflater inflater, ViewGroup container) {
        return mBrowserComponentProvider.createInnerView(inflater, container, mCategoryId);

    }
    
    /** 
     * Controls which categories {@link Item}s are displayed.
     * @param id the category id to be displayed.
     */
    public void setCategoryId(long id) {
        mCategoryId = id;
        //only reload if the adapter already exists
        if(mAdapter != null) loadInBackground();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        DocumentDownloadManager.getInstance().setOnDownloadStatusListener(this);
        SyncTaskQueue.getInstance().setOnErrorSyncListener(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Loading in onResume only happens once a language selection has been stored; changes
        // while resumed are handled by onSharedPreferenceChanged.
        if(prefs.contains("net.cynelin.pagetoflip.enabled_languages")) loadInBackground();

        if((storedDialogClass != null) && (storedArguments != null) && (storedTag != null)) {
            DialogFragment df = (DialogFragment) Fragment.instantiate(mContext, storedDialogClass, storedArguments);
            showDialogFragment(df, storedTag);
            storedDialogClass=null;storedArguments=null;storedTag=null;
        }
        // The adapter is reattached to this fragment on every resume so its callbacks point at the
        // current instance.
        mAdapter.setFragmentStarter(this);
        mAdapter.setActivityProvider(this);
        mAdapter.setDialogFragmentStarter(this);
        }
    
    @Override
    public void onPause() {
        super.onPause();
        // The download, sync and preference listeners set in onResume are removed.
        DocumentDownloadManager.getInstance().setOnDownloadStatusListener(null);
        SyncTaskQueue.getInstance().setOnErrorSyncListener(null);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("net.cynelin.pagetoflip.enabled_languages".equals(key))loadInBackground();
    }

    protected void loadInBackground() {
        if(getActivity() == null)return;
        // Loader id 0 is restarted so a changed category or language selection replaces the
        // previous results.
        getLoaderManager().restartLoader(0, null, this);
    }
    
    protected void updateView(ItemList categories){
        mAdapter.changeItems(categories);
        spinner.setVisibility(View.GONE);
        // The empty placeholder shows only for a list with no items.
        if(mEmptyPlaceholder != null) mEmptyPlaceholder.setVisibility(categories.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void onDownloadStarted(long id) {
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }


    public void onDownloadFinished(long id) {
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }


    public void onDownloadCancelled(long id) {
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
    }


    public void onClick(DialogInterface dialog, int which) {
        startFragment(new MyDocumentsFragment(), true);
    }

    @Override
    public void showDialogFragment(DialogFragment dialogFragment, String tag) {
        dialogFragment.show(getFragmentManager(), tag);
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == Activity.RESULT_OK){
            mAdapter.notifyDataSetChanged();
            // The request code is used as the item id to look up the item that started the
            // activity.
            Item item = mAdapter.getItemForId(requestCode);
            // A downloaded document only queries its file size, and onFileSize hides the spinner
            // again; otherwise a download dialog is queued for onResume.
            if( item != null && (item instanceof Document)){
                if(((Document)item).isDownloaded()){
                    spinner.setVisibility(View.VISIBLE);
                    String authorisation =  PreferenceManager.getDefaultSharedPreferences(mContext).getString("net.cynelin.pagetoflip.LOGIN", null);
                    ((Document)item).getFileSize(mContext, authorisation, this);
                } else {
                    Bundle args = new Bundle();
                    args.putParcelable("DOCUMENT_KEY", item);
                    storedDialogClass = DownloadDialogFragment.class.getName();
                    storedArguments = args;
                    storedTag = "DIALOG_DOWNLOAD";
                }

            }
        }
        
    }

    @Override
    public Loader<ItemList> onCreateLoader(int id, Bundle args) {
        return createDefaultLoader(getActivity(), mCategoryId);
    }
    public static Loader<ItemList> createDefaultLoader(Context context, long category){
        // Null means no language filter at all. Otherwise the list ends with '', so rows with an
        // empty language always match and an empty array still gives valid SQL. Example: {"de",
        // "en_US"} gives language IN ( 'de', 'en_US', '' ).
        String[] enabledLocalesString = LanguageSettings.getEnabledLanguages(context);
        String selection = null;
        if(enabledLocalesString != null){
            selection = "language IN ( ";
            for(String langCountryCode : enabledLocalesString){
                if(!TextUtils.isEmpty(langCountryCode))selection += " '"+langCountryCode+ "', ";
            }
            selection += " '' ) ";
        }
       // The same selection string is passed for both selection parameters.
       return new SimpleItemLoader(context, category, new DocumentsFirstComparator(), selection, selection);
    }

    @Override
    public void onLoadFinished(Loader<ItemList> itemListLoader, ItemList itemList) {
        updateView(itemList);
    }

    @Override
    public void onLoaderReset(Loader<ItemList> itemListLoader) {
    }

    public void setEmptyPlaceholderResourceId(int resId) {
        mEP_resId = resId;
        if(mEmptyPlaceholder != null) mEmptyPlaceholder.setImageResource(resId);
    }
    
    public void setBackground(int resId) {
        mBg_resId = resId;
        if(mBackground != null) mBackground.setImageResource(resId);
    }

    public void setMarginTop(int px) {
        mMarginTop = px;
        if (mPlaceHolder != null) {
            ViewGroup.LayoutParams lp = mPlaceHolder.getLayoutParams();
            lp.height = mMarginTop;
            mPlaceHolder.setLayoutParams(lp);
        }
    }

    /** Invalidates the content view so it gets created new when {@link android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)} is called.
     *
     * @param truth Enables the behavior if set to <code>true</code>.
     */
    public void setRefreshOnRotationChange(boolean truth) {
        mRefreshOnRotationChange = truth;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view makes the next onCreateView inflate a fresh one; keeping it lets
        // onCreateView reuse it.
        if (mRefreshOnRotationChange) mContentView = null;
    }

    @Override
    public void onFileSize(int size) {
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable error) {
        PageToFlip.onError(error);
        // Sync errors may arrive off the main thread, so the dialog is posted to the UI thread. It
        // is only shown when nothing has loaded, so existing content is not covered by an error.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mAdapter.getCount() == 0) {
                    SyncErrorDialogFragment df = (SyncErrorDialogFragment) SyncErrorDialogFragment.instantiate(getActivity(), SyncErrorDialogFragment.class.getName());
                    df.show(getFragmentManager(), SyncErrorDialogFragment.class.getName());
                }
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate, so the category survives recreation even though it is set from
        // outside.
        outState.putLong(SAVE_STATE_CATEGORY_ID, mCategoryId);
        super.onSaveInstanceState(outState);
    }
}
