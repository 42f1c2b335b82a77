package net.cynelin.pagetoflip;

/**
 * One choice of the My Documents sort drop-down: a shown label and the documents column it sorts by.
 */
public class MyDocumentsSortOrderItem
{
	private final String mLabel;
	public final String key;

	public MyDocumentsSortOrderItem(String label, String key)
	{
		mLabel = label;
		this.key = key;
	}

	@Override
	public String toString()
	{
		// The drop-down shows toString, so only the label appears there.
		return mLabel;
	}
}
