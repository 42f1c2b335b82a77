/*
 * Handles the side menu while a document is open. The document is read from the arguments bundle
 * under "DOCUMENT_KEY", and its properties decide which items shouldShow allows. Clicks either
 * move the viewer through the ChangeSideListener (table of contents) or open fragments such as
 * thumbnails, search, downloads and bookmarks. The handler also listens to those fragments: a
 * picked thumbnail sets the listener's page, and a finished search stores its query and hit count,
 * then refreshes the menu. The stored count feeds the search badge in createItem, and the query
 * fills in the next search fragment.
 */
package net.cynelin.pagetoflip.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.cynelin.pagecurl.ChangeSideListener;
import net.cynelin.pagetoflip.Application;
import net.cynelin.pagetoflip.ArticlesFragment;
import net.cynelin.pagetoflip.CategoryBrowser;
import net.cynelin.pagetoflip.PageDownloadFragment;
import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.SearchFragment;
import net.cynelin.pagetoflip.ThumbnailsFragment;
import net.cynelin.pagetoflip.TutorialFragment;
import net.cynelin.pagetoflip.bookmark.BookmarkViewerFragment;
import net.cynelin.pagetoflip.content.Document;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseMenuItemHandler extends AbstractMenuItemHandler implements
    ThumbnailsFragment.OnThumbnailClickListener, SearchFragment.OnSearchListener {

  protected Document mDocument;
  /**
   * Last search query, used to fill in the next search fragment. It is null until the first
   * search.
   */
  private String mSearchText;
  /**
   * Hit count of the last search, shown as the search item's badge. It is 0 until onSearched runs.
   */
  private int mSearchCount;

  public BaseMenuItemHandler(ChangeSideListener listener, Bundle arguments) {
    super(listener, arguments);
    mDocument = arguments.getParcelable("DOCUMENT_KEY");
  }

  @Override
  protected void createItem(CustomMenuItem customMenuItem, int id, int imgResId, String title) {
    super.createItem(customMenuItem, id, imgResId, title);
    Resources resources = mContext.getResources();
    if (id == resources.getInteger(R.integer.id_shop)) {
      JSONArray hotSpots;
      try {
        hotSpots = new JSONArray(PreferenceManager
            .getDefaultSharedPreferences(mContext)
            .getString("HOT_SPOT_ARTICLE_SP_KEY", "[]"));
      } catch (JSONException e) {
        hotSpots = new JSONArray();
      }
      if (hotSpots.length() > 0) {
        customMenuItem.setCounter(hotSpots.length());
      }
    }
    if (id == resources.getInteger(R.integer.id_search)) {
      customMenuItem.setCounter(mSearchCount);
    }
  }

  @Override
  protected boolean shouldShow(int id) {
    boolean show = true;
    Resources resources = mContext.getResources();
    if (id == resources.getInteger(R.integer.id_shop)) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
      String json = prefs.getString("HOT_SPOT_ARTICLE_SP_KEY", "[]");
      // Same rule as the browser menu: only a stored JSON string longer than the empty "[]" shows
      // the shop.
      show = json == null ? false : json.length() > 2;
    } else if (id == resources.getInteger(R.integer.id_toc)) {
      // A table-of-contents index of -1 means the document has none.
      show = mDocument.getTocIndex() > -1;
    } else if (id == resources.getInteger(R.integer.id_download)) {
      // Download is offered only for documents with a web path and no password.
      show = !TextUtils.isEmpty(mDocument.getWebPath()) && 
        TextUtils.isEmpty(mDocument.getPassword());
    } else if (id == resources.getInteger(R.integer.id_search)) {
      String baseUri = mDocument.getBaseUri(mContext);
      // Search needs a search.xml beside the document. For example, base "/data/doc" checks the
      // file "/data/doc/search.xml", while an http or https base is accepted without any check.
      String searchUri = baseUri + "/search.xml";
      show = URLUtil.isNetworkUrl(searchUri) || (new File(searchUri).exists());
    } else if (id == resources.getInteger(R.integer.id_bookmark)) {
			// Any id not named in these branches stays visible.
			show = !TextUtils.isEmpty(resources.getString(R.string.navi_page_number_controller));
		}
    return show;
  }

  @Override
  public void handleOnClick(int id) {
    Resources res = mContext.getResources();
    if (id == res.getInteger(R.integer.id_home)) {
      onHomeClick();
    } else if (id == res.getInteger(R.integer.id_thumbs)) {
      onThumbsClicked();
    } else if (id == res.getInteger(R.integer.id_shop)) {
      onShopClicked();
    } else if (id == res.getInteger(R.integer.id_toc)) {
      onTocClicked();
    } else if (id == res.getInteger(R.integer.id_download)) {
      onDownloadClicked();
    } else if (id == res.getInteger(R.integer.id_tutorial)) {
      onTutorialClicked();
    } else if (id == res.getInteger(R.integer.id_search)) {
      onSearchClicked();
    } else if (id == res.getInteger(R.integer.id_share)) {
      onShareClicked();
    } else if (id == res.getInteger(R.integer.id_bookmark)) {
			onBookmarkClicked();
		}
  }
  
  private void onBookmarkClicked() {
		final Bundle arguments = new Bundle();
		// The bookmark viewer is told which document to use through the "documentId" argument.
		arguments.putLong("documentId", mDocument.getId());
		BookmarkViewerFragment f = (BookmarkViewerFragment) BookmarkViewerFragment
				.instantiate(getActivity(),
						BookmarkViewerFragment.class.getName(), arguments);
		f.setListener(this);
		startFragment(f, true, null);
	}
  
  private void onSearchClicked() {
    SearchFragment fragment = new SearchFragment();
    fragment.setOnThumbnailClickListener(this);
    fragment.setDocument(mDocument);
    // An empty or null previous query is not passed on, so the fragment keeps its own default.
    if (!TextUtils.isEmpty(mSearchText)) {
      fragment.setSearchText(mSearchText);
    }
    fragment.setOnSearchListener(this);
    startFragment(fragment, true, null);
  }

  private void onTutorialClicked() {
    TutorialFragment fragment = new TutorialFragment();
    startFragment(fragment, true, null);
  }

  private void onDownloadClicked() {
    PageDownloadFragment fragment = new PageDownloadFragment();
    fragment.setDocument(mDocument);
    startFragment(fragment, true, null);
  }

  private void onTocClicked() {
    // The table of contents is a page of the document itself, so this only moves the viewer there
    // and opens no fragment.
    getListener().setPage(mDocument.getTocIndex());
  }

  private void onShopClicked() {
    ArticlesFragment fragment = new ArticlesFragment();
    startFragment(fragment, true, null);
  }

  protected void onThumbsClicked() {
    ThumbnailsFragment fragment = new ThumbnailsFragment();
    fragment.setDocument(mDocument);
    fragment.setOnThumbnailClickListener(this);
    startFragment(fragment, true, null);
  }

  protected void onHomeClick() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      Intent i = new Intent(activity, CategoryBrowser.class);
      // CLEAR_TOP brings an existing CategoryBrowser to the front and removes activities above it.
      // The current activity is also finished, so Back does not return to the document.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(i);
      activity.finish();
    }
  }

  protected void onShareClicked() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      Resources res = activity.getResources();
      String entityName = mDocument.getEntityName();
      // The share text is the sharing_url format string filled with the document's entity name.
      String text = res.getString(R.string.sharing_url, entityName);
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_TEXT, text);
      // Private documents are offered only to email apps, while others are sent to any plain-text
      // target.
      if ("PRIVATE".equals(mDocument.getAccessLevel())) {
        sendIntent.setType("message/rfc822");
        activity.startActivity(createEmailOnlyChooserIntent(sendIntent,
            mContext.getString(R.string.menu_share)));
      } else {
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
      }
      // Each share is logged as an analytics event whose action is the document title.
      Map<String, String> event = new HitBuilders.EventBuilder()
          .setCategory("Share Document")
          .setAction(mDocument.getTitle())
          .build();
      ((Application) getActivity().getApplication()).getTracker().send(event);
    }
  }

  // offers only apps that can handle mailto links
  private Intent createEmailOnlyChooserIntent(Intent source,
      CharSequence chooserTitle) {
    // Each mail app found gets its own copy of the share intent, locked to its package.
    Stack<Intent> intents = new Stack<Intent>();
    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
        "info@mail.example", null));
    List<ResolveInfo> activities = mContext.getPackageManager()
        .queryIntentActivities(i, 0);
    for (ResolveInfo ri : activities) {
      Intent target = new Intent(source);
      target.setPackage(ri.activityInfo.packageName);
      intents.add(target);
    }
    Intent chooserIntent;
    if (!intents.isEmpty()) {
      // The first copy becomes the chooser's main target and the rest go in as extra initial
      // choices. For example, three mail apps give one target plus two extras. When none are
      // found, the chooser falls back to the original intent.
      chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
          intents.toArray(new Parcelable[intents.size()]));
    } else {
      chooserIntent = Intent.createChooser(source, chooserTitle);
    }
    return chooserIntent;
  }

  @Override
  public void onThumbnailClick(int page) {
    // Picking a thumbnail or a search result sends the viewer straight to that page.
    getListener().setPage(page);
  }

  @Override
  public void onSearched(String searchText, int searchCount) {
    mSearchText = searchText;
    mSearchCount = searchCount;
    // The menu is refreshed after storing the values, so createItem can show the new count.
    mMenuAnimator.refresh();
  }
}
