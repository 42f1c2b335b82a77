/*
 * Turns an ItemList of documents into table rows showing title, short file size, and either the
 * download date or a downloading note. Each row click builds purchase, download and open handlers
 * for that row's document and runs the open handler. The dialog starter and the activity provider
 * must be set before a row is clicked.
 */
package net.cynelin.pagetoflip;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

import net.cynelin.pagecurl.ActivityProvider;
import net.cynelin.pagetoflip.clickhandlers.DialogFragmentStarter;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentDownloadClickHandler;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentOpenClickHandler;
import net.cynelin.pagetoflip.clickhandlers.OnDocumentPurchaseClickHandler;
import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.content.ItemList;

/**
 * Rows of the My Documents table (title, size, download date); a row click opens its document.
 * A document still downloading shows a note instead of its date.
 */
public class MyDocumentsTableAdapter extends BaseAdapter
{
	/**
	 * Used to inflate rows, format sizes and dates, and build the click handlers.
	 */
	private final Context mContext;
	/**
	 * Never null: changeDocuments swaps a null list for an empty one.
	 */
	private ItemList mDocuments = new ItemList();
	private DialogFragmentStarter mDialogFragmentStarter;
	private ActivityProvider mActivityProvider;

	public MyDocumentsTableAdapter(Context context)
	{
		mContext = context;
	}

	public void setDialogFragmentStarter(DialogFragmentStarter dialogFragmentStarter)
	{
		mDialogFragmentStarter = dialogFragmentStarter;
	}

	public void setActivityProvider(ActivityProvider activityProvider)
	{
		mActivityProvider = activityProvider;
	}

	public void changeDocuments(ItemList documents)
	{
		// Redraws the table with the new list.
		mDocuments = documents != null ? documents : new ItemList();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mDocuments.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDocuments.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return mDocuments.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as is, since every field is set again below.
		View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.my_documents_row, parent, false);
		// The cast requires the list to hold only Document items.
		final Document document = (Document) mDocuments.get(position);
		((TextView) row.findViewById(R.id.title)).setText(document.getTitle());
		((TextView) row.findViewById(R.id.size)).setText(Formatter.formatShortFileSize(mContext, document.getSize()));
		((TextView) row.findViewById(R.id.date)).setText(document.isDownloaded()
				? DateFormat.getDateFormat(mContext).format(new Date(document.getDownloadedDate()))
				: mContext.getString(R.string.mydocs_downloading));
		// The listener is replaced on each bind, so a reused row opens the document it is showing
		// now.
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OnDocumentPurchaseClickHandler purchaseHandler = new OnDocumentPurchaseClickHandler(mContext, mDialogFragmentStarter, document, mActivityProvider);
				OnDocumentDownloadClickHandler downloadHandler = new OnDocumentDownloadClickHandler(mContext, mDialogFragmentStarter, document, mActivityProvider);
				// The open handler gets the purchase and download handlers, so it can ask for
				// either step before opening.
				new OnDocumentOpenClickHandler(mContext, document, mActivityProvider, purchaseHandler, downloadHandler, mDialogFragmentStarter, null, 0).onClick(v);
			}
		});
		return row;
	}
}
