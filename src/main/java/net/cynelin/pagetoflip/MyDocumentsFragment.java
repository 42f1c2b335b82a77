/*
 * Shows downloaded documents and those still downloading in a table, with an empty-state view when
 * there are none. onResume registers this fragment with the adapter and the download manager and
 * starts loader 1. onCreateLoader builds the SQL filter, and onLoadFinished hands the list to
 * updateView. The sort button flips the direction and the drop-down picks a column; both restart
 * the loader with an "order" argument such as "filesize DESC".
 */
package net.cynelin.pagetoflip;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import net.cynelin.pagecurl.ActivityProvider;
import net.cynelin.pagetoflip.clickhandlers.DialogFragmentStarter;
import net.cynelin.pagetoflip.content.ItemList;
import net.cynelin.pagetoflip.content.support.DocumentLoader;
import net.cynelin.pagetoflip.layout.DropDownView;
import net.cynelin.pagetoflip.network.zip.DocumentDownloadManager;

public class MyDocumentsFragment extends BaseFragment implements DocumentDownloadManager.OnDownloadStatusListener, DialogFragmentStarter, ActivityProvider,
		LoaderManager.LoaderCallbacks<ItemList>, DropDownView.ItemChangeListener
{

	private MyDocumentsTableAdapter mAdapter;

	@Bind(R.id.tableView)
	protected MyDocumentsTable mTableView;
	@Bind(R.id.no_documents)
	protected View noDocumentsView;
	@Bind(R.id.sort_order_button)
	protected ImageView mSortOrderButton;
	@Bind(R.id.sort_order_dropdown)
	protected DropDownView mSortOrderDropDown;
	/**
	 * Direction and column are joined by changeSortOrder; they start at ascending by title,
	 * matching the loader's default.
	 */
	String mDirection = "ASC";
	String mOrder = "title";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View innerView = inflater.inflate(R.layout.my_documents, container, false);
		ButterKnife.bind(this, innerView);

		mAdapter = new MyDocumentsTableAdapter(getActivity());
		mTableView.setAdapter(mAdapter);
		// The selected state shows the sort button as active from the start.
		mSortOrderButton.setSelected(true);
		mSortOrderDropDown.setItemChangeListener(this);

		// Each entry pairs a label with the column name that onItemChange puts into the sort
		// order.
		ArrayList<MyDocumentsSortOrderItem> spinnerArray = new ArrayList<>();
		spinnerArray.add(new MyDocumentsSortOrderItem(getString(R.string.mydocuments_sortorder_title), "title"));
		spinnerArray.add(new MyDocumentsSortOrderItem(getString(R.string.mydocuments_sortorder_date), "downloaded_date"));
		spinnerArray.add(new MyDocumentsSortOrderItem(getString(R.string.mydocuments_sortorder_size), "filesize"));
		DropDownView.Adapter spinnerArrayAdapter = new DropDownView.Adapter(getActivity(), R.layout.my_documents_sortorder_spinner_item, R.id.text, spinnerArray);
		mSortOrderDropDown.setAdapter(spinnerArrayAdapter);

		return innerView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mAdapter.setDialogFragmentStarter(this);
		mAdapter.setActivityProvider(this);
		// Registered on each resume so download start and cancel events refresh the rows.
		DocumentDownloadManager.getInstance().setOnDownloadStatusListener(this);

		loadInBackground();
	}

	protected void loadInBackground()
	{
		// initLoader reuses an existing loader with id 1, so a sort order chosen earlier survives
		// a resume.
		getLoaderManager().initLoader(1, null, this);
	}

	protected void changeSortOrder()
	{
		Bundle args = new Bundle();
		args.putString("order", mOrder + " " + mDirection);
		// restartLoader discards the old loader so the new order argument takes effect.
		getLoaderManager().restartLoader(1, args, this);
	}

	protected void updateView(ItemList documents)
	{
		mAdapter.changeDocuments(documents);

		// A null or empty result shows the empty-state view.
		if (documents != null && documents.size() > 0)
		{
			noDocumentsView.setVisibility(View.GONE);
		} else {
			noDocumentsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDownloadStarted(long id)
	{
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadFinished(long id)
	{
	}

	@Override
	public void onDownloadCancelled(long id)
	{
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showDialogFragment(DialogFragment dialogFragment, String tag)
	{
		dialogFragment.show(getFragmentManager(), tag);
	}

	@Override
	public Loader<ItemList> onCreateLoader(int i, Bundle args)
	{
		String selection = "downloaded != 0";
		// Ids of running downloads are added so those rows appear too; ids 5 and 9 give
		// "downloaded != 0 OR _id IN (5,9) ".
		Object[] ids = DocumentDownloadManager.getIds().toArray();

		if (ids.length > 0)
		{
			selection += " OR " + BaseColumns._ID + " IN (";
			for (int j = 0; j < ids.length; j++)
			{
				if (j > 0)
					selection += ",";

				selection += ids[j];
			}
			selection += ") ";
		}

		// The OR part is bracketed, since AND binds tighter than OR in SQL: the private filter
		// applies to downloaded rows and running downloads alike.
		if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).contains("net.cynelin.pagetoflip.LOGIN"))
			selection = "(" + selection + ") AND access_level != 'PRIVATE' ";

		// Ascending title order applies when no sort has been chosen yet.
		String order = args == null ? "title ASC" : args.getString("order", "title ASC");

		return new DocumentLoader(getActivity(), selection, null, order);
	}

	@Override
	public void onLoadFinished(Loader<ItemList> documentLoader, ItemList documents)
	{
		updateView(documents);
	}

	@Override
	public void onLoaderReset(Loader<ItemList> documentLoader)
	{
	}

	@OnClick(R.id.sort_order_button)
	void onSortOrderClick()
	{
		// Toggles between ascending and descending; the column stays as it is.
		if ("ASC".equals(mDirection))
		{
			mDirection = "DESC";
		}
		else
		{
			mDirection = "ASC";
		}

		changeSortOrder();
	}

	@Override
	public void onItemChange(Object item)
	{
		// The item is a MyDocumentsSortOrderItem from the list built in onCreateView.
		mOrder = ((MyDocumentsSortOrderItem) item).key;
		changeSortOrder();
	}
}
