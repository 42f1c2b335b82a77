/*
 * Lets the user pick a country from the current zone, then opens the browser on that country's
 * category. onCreateView starts the category loader. onLoadFinished sorts the countries by
 * localized name, restores the saved choice and enables the next button. onNextClick saves the
 * choice; when a common category was loaded, it first loads the chosen category's items, and an
 * empty result opens the common category instead. startCountry then clears the back stack and
 * shows a BrowserFragment, and a zone change in shared preferences reloads the list.
 */
package net.cynelin.pagetoflip;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import net.cynelin.pagetoflip.content.Item;
import net.cynelin.pagetoflip.content.ItemList;
import net.cynelin.pagetoflip.content.support.CategoryLoader;
import net.cynelin.pagetoflip.content.support.SimpleItemLoader;

public class CountryChooserFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ItemList>,
		AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
	@Bind(R.id.country_list)
	ListView mListView;
	@Bind(R.id.next)
	ImageView mNextButton;

	/**
	 * Set in onCreateView before the adapter is attached, so getView always has an inflater.
	 */
	LayoutInflater mInflater;

	/**
	 * Zone whose countries are listed; read from PREFS_ZONE_KEY with 0 when unset, and refreshed
	 * when that preference changes.
	 */
	private int mZone;

	private static final String COMMON_CATEGORY = "common";

	public static final String PREFS_ZONE_KEY = "PREFS_ZONE_KEY";

	public static final String PREFS_DOCUMENTS_COUNTRY_CODE_KEY = "PREFS_DOCUMENTS_COUNTRY_CODE_KEY";

	public static final String PREFS_SHOWN_DOCUMENTS_COUNTRY_CODE_KEY = "PREFS_SHOWN_DOCUMENTS_COUNTRY_CODE_KEY";

	/**
	 * Country chosen by a row click or restored from preferences; while it is null, onNextClick
	 * uses the checked row.
	 */
	Item mCurrentItem;

	/**
	 * The category titled "common", kept out of the list and opened when the chosen country's item
	 * load returns nothing.
	 */
	Item mFallBack;

	BaseAdapter mCountryAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mCountries.size();
		}
		@Override
		public Object getItem(int position)
		{
			return mCountries.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return mCountries.get(position).getId();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, and a new one is inflated only when none is offered for reuse;
			// the row layout's root must be a TextView for the cast below.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.country_chooser_item, parent, false);

			// The item title holds a country code that becomes the Locale region, so a title of
			// "DE" shows as "Germany" in an English locale.
			Item item = mCountries.get(position);

			((TextView)convertView).setText(new Locale("",item.getTitle()).getDisplayCountry());

			return convertView;
		}
	};

	/**
	 * Collator for the default locale, so names sort by language rules rather than by raw
	 * character codes.
	 */
	Collator mCollator = Collator.getInstance();

	/**
	 * Orders items by the same localized country name the rows display, so the list reads
	 * alphabetically on screen.
	 */
	Comparator<? super Item> mCountryComparator = new Comparator<Item>()
	{
		@Override
		public int compare(Item lhs, Item rhs)
		{
			return mCollator.compare(new Locale("",lhs.getTitle()).getDisplayCountry(), new Locale("",rhs.getTitle()).getDisplayCountry());
		}
	};

	/**
	 * Starts empty so the adapter reports zero rows until the first load completes.
	 */
	ItemList mCountries = new ItemList();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		mInflater = inflater;
		View contentView = inflater.inflate(R.layout.country_chooser_fragment, container, false);

		ButterKnife.bind(this, contentView);

		mListView.setAdapter(mCountryAdapter);
		mListView.setOnItemClickListener(this);

		// Read before the loader is restarted, since onCreateLoader builds its query from mZone.
		mZone = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PREFS_ZONE_KEY, 0);

		// Stays disabled until a non-empty country list arrives.
		mNextButton.setEnabled(false);

		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

		// restartLoader rather than initLoader, so a new view always runs a fresh query with the
		// current zone.
		getLoaderManager().restartLoader(R.id.loader_id_category_all_countries, null, this);

		return contentView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Mirrors onCreateView: the loader is destroyed and the listener unregistered, so a
		// destroyed view gets no load results or zone callbacks.
		getLoaderManager().destroyLoader(R.id.loader_id_category_all_countries);

		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public Loader<ItemList> onCreateLoader(int id, Bundle args)
	{
		AsyncTaskLoader<ItemList> loader = null;

		if (id == R.id.loader_id_category_all_countries)
		{
			// Selects the countries of the current zone plus the common category; for zone 2 the
			// arguments are "2" and "common".
			String selection = "style = ? OR title = ?";
			String[] selectionArgs = { String.valueOf(mZone), COMMON_CATEGORY };

			loader = new CategoryLoader(getActivity(), 0L, selection, selectionArgs, null);
		}
		else
		{
			// Any other id is the item load started by onNextClick, which needs mCurrentItem to be
			// set.
			loader = new SimpleItemLoader(getActivity(), mCurrentItem.getId());
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ItemList> loader, ItemList items)
	{
		if (loader.getId() == R.id.loader_id_category_all_countries)
		{
			// The common category is found by title and removed, so only countries remain as rows.
			for (Item item : items)
				if (COMMON_CATEGORY.equals(item.getTitle()))
					mFallBack = item;

			if (mFallBack != null)
				items.remove(mFallBack);

			Collections.sort(items, mCountryComparator);

			mCountries = items;
			mCountryAdapter.notifyDataSetChanged();

			// Restores the country saved by an earlier onNextClick, matched by title.
			String oldKey = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PREFS_DOCUMENTS_COUNTRY_CODE_KEY, null);

			if (oldKey != null)
				for (Item item : items)
					if (oldKey.equals(item.getTitle()))
						mCurrentItem = item;

			if (mCountries.size() > 0)
			{
				// A country that is not in this list (another zone's) is dropped, so the first row
				// is checked instead and onNextClick takes it.
				if (mCountries.indexOf(mCurrentItem) < 0)
					mCurrentItem = null;
				// With a saved country at index 3, row 3 is checked; with none, indexOf gives -1
				// and row 0 is checked.
				mListView.setItemChecked(Math.max(mCountries.indexOf(mCurrentItem), 0), true);

				// Full opacity marks the button as usable; the 0.5 branch below dims it for an
				// empty list.
				mNextButton.animate().alpha(1.f).start();
				mNextButton.setEnabled(true);
			}
			else
			{
				mNextButton.animate().alpha(0.5f).start();
				mNextButton.setEnabled(false);
			}
		}
		else
		{
			// Result of the item load: a country category with no items falls back to the common
			// category.
			if (items == null || items.size() == 0)
			{
				startCountry(mFallBack);
			}
			else
			{
				startCountry(mCurrentItem);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ItemList> loader)
	{
		// nothing to do
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only records the choice; nothing opens until the next button is pressed.
		mCurrentItem = (Item) mCountryAdapter.getItem(position);
	}

	@OnClick(R.id.next)
	public void onNextClick()
	{
		// Without a click or a restored choice, the row checked in onLoadFinished is used.
		if (mCurrentItem == null)
			mCurrentItem = (Item) mCountryAdapter.getItem(mListView.getCheckedItemPosition());

		// Saved so this country is checked again the next time the list loads.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREFS_DOCUMENTS_COUNTRY_CODE_KEY, mCurrentItem.getTitle()).apply();

		// Without a common category there is nothing to fall back to, so the country opens
		// directly without checking its items.
		if (mFallBack == null)
			startCountry(mCurrentItem);
		else
			getLoaderManager().restartLoader(R.id.loader_id_items, null, this);
	}

	private void startCountry(final Item item)
	{
		// Posted to the main thread so the fragment transactions run after the current loader or
		// click callback has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Pops every back-stack entry, so the new home fragment is the only screen left.
				getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				// remove the overlay fragment explicitly after popping the back stack
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.hideAllOverlay);
				getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

				// Records which country's documents are shown, then runs the default-language
				// receiver directly with a null intent.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREFS_SHOWN_DOCUMENTS_COUNTRY_CODE_KEY, item.getTitle()).apply();
				new GenerateDefaultLanguageReceiver().onReceive(getActivity(), null);

				BrowserFragment browserFragment = (BrowserFragment) BrowserFragment.instantiate(getActivity(), BrowserFragment.class.getName());
				browserFragment.setCategoryId(item.getId());

				// The tag is the home id integer resource as text.
				startFragment(browserFragment, false, "" + getActivity().getResources().getInteger(R.integer.id_home));
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only a zone change reloads the list; other keys are ignored.
		if (PREFS_ZONE_KEY.equals(key))
		{
			mZone = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PREFS_ZONE_KEY, 0);
			getLoaderManager().restartLoader(R.id.loader_id_category_all_countries, null, this);
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// As the base fragment, back closes the activity; the method still returns false in every
		// case.
		if ("isBase".equals(getTag()))
			getActivity().finish();

		return false;
	}
}
