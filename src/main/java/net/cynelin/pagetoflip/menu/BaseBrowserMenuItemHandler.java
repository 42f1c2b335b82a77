/*
 * Handles the side menu of the browser screen, outside any document. shouldShow hides items whose
 * backing data or text resource is empty, and createItem adds a badge with the stored hot-spot
 * article count to the shop item. handleOnClick sends each known id to a handler. Most handlers
 * open a fragment through startFragment, tagged with the id as a string, and some then set a
 * screen name on the application's analytics tracker. startFirstFragment shows the home screen,
 * and startTutorialFragment opens the tutorial as an overlay.
 */
package net.cynelin.pagetoflip.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import net.cynelin.pagetoflip.Application;
import net.cynelin.pagetoflip.ArticlesActivity;
import net.cynelin.pagetoflip.BrowserFragment;
import net.cynelin.pagetoflip.ImprintFragment;
import net.cynelin.pagetoflip.MyDocumentsFragment;
import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.TutorialFragment;
import net.cynelin.pagetoflip.bookmark.BookmarkFragment;
import net.cynelin.pagetoflip.settings.SettingsFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseBrowserMenuItemHandler extends AbstractBrowserMenuItemHandler {

  public BaseBrowserMenuItemHandler(FragmentActivity activity) {
    super(activity);
  }

  @Override
  protected boolean shouldShow(int id) {
    boolean show = false;
    Resources resources = getActivity().getResources();
    if (id == resources.getInteger(R.integer.id_shop)) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      String json = prefs.getString("HOT_SPOT_ARTICLE_SP_KEY", "[]");
      // The stored value is a JSON array string whose default "[]" has length 2. So an empty or
      // missing list hides the shop, while "[5]" shows it.
      show = json != null && json.length() > 2;
    } else if (id == resources.getInteger(R.integer.id_share)) {
      // The share and bookmark items appear only when their text resource is non-empty.
      show = !TextUtils.isEmpty(resources.getString(R.string.app_sharing_text));
    } else if (id == resources.getInteger(R.integer.id_bookmark)) {
      show = !TextUtils.isEmpty(resources.getString(R.string.navi_page_number_controller));
    } else {
      show = true;
    }
    return show;
  }

  @Override
  protected void createItem(CustomMenuItem customMenuItem, int id,
      int imgResId, String title) {
    super.createItem(customMenuItem, id, imgResId, title);
    if (id == getActivity().getResources().getInteger(R.integer.id_shop)) {
      JSONArray hotSpots;
      // Stored JSON that fails to parse counts as an empty list, so the item just gets no badge
      // instead of failing.
      try {
        hotSpots = new JSONArray(PreferenceManager.getDefaultSharedPreferences(getActivity())
            .getString("HOT_SPOT_ARTICLE_SP_KEY", "[]"));
      } catch (JSONException e) {
        hotSpots = new JSONArray();
      }
      // No badge is set for zero articles.
      if (hotSpots.length() > 0) {
        customMenuItem.setCounter(hotSpots.length());
      }
    }
  }

  @Override
  public void handleOnClick(int id) {
    Resources resources = getActivity().getResources();
    // Ids that match no branch are ignored.
    if (id == resources.getInteger(R.integer.id_home)) {
      onHomeClick(id);
    } else if (id == resources.getInteger(R.integer.id_shop)) {
      onShopClick(id);
    } else if (id == resources.getInteger(R.integer.id_documents)) {
      onDocumentsClick(id);
    } else if (id == resources.getInteger(R.integer.id_tutorial)) {
      onTutorialClick(id);
    } else if (id == resources.getInteger(R.integer.id_imprint)) {
      onImprintClick(id);
    } else if (id == resources.getInteger(R.integer.id_share)) {
			onShareClick(id);
    } else if (id == resources.getInteger(R.integer.id_settings)) {
      onSettingsClick(id);
    } else if (id == resources.getInteger(R.integer.id_bookmark)) {
			onBookmarkClick(id);
		}
  }

  private void onBookmarkClick(int id) {
		BookmarkFragment fragment = new BookmarkFragment();
		// The id, turned into a string, serves as the fragment tag.
		startFragment(fragment, true, id+"");
	}

  protected void onShareClick(int id) {
		FragmentActivity activity = getActivity();
		String text = activity.getResources().getString(
				R.string.app_sharing_text);
		String subject = activity.getResources().getString(
        R.string.app_sharing_subject);
		// Plain-text share intent carrying the configured subject and text, started directly with
		// no chooser.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		activity.startActivity(sendIntent);
    ((Application) getActivity().getApplication()).getTracker().setScreenName("App Sharing");
	}

  @Override
  public void startFirstFragment() {
    // 0 stands in as the id here, so the home fragment's tag is "0".
    onHomeClick(0);
  }

  protected void onSettingsClick(int id) {
    SettingsFragment fragment = new SettingsFragment();
    startFragment(fragment, true, id+"");
    ((Application) getActivity().getApplication()).getTracker().setScreenName("Settings");
  }

  protected void onImprintClick(int id) {
    ImprintFragment fragment = new ImprintFragment();
    // The imprint page address comes from a string resource, so it can vary by locale or
    // configuration.
    fragment.setUrl(getActivity().getString(R.string.impressum_url));
    startFragment(fragment, true, id+"");
    ((Application) getActivity().getApplication()).getTracker().setScreenName("Imprint");
  }

  protected void onTutorialClick(int id) {
    startTutorialFragment();
  }

  protected void onDocumentsClick(int id) {
    MyDocumentsFragment fragment = new MyDocumentsFragment();
    startFragment(fragment, true, id+"");
    ((Application) getActivity().getApplication()).getTracker().setScreenName("My Documents");
  }

  protected void onShopClick(int id) {
    Intent intent = new Intent(getActivity(), ArticlesActivity.class);
    getActivity().startActivity(intent);
  }

  protected void onHomeClick(int id) {
    // Popping the whole back stack, the first entry included, leaves nothing earlier to return to
    // from home.
    getActivity().getSupportFragmentManager()
        .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    startFragment(BrowserFragment.instantiate(getActivity(), 
        BrowserFragment.class.getName()), false, id+"");
  }

  public void startTutorialFragment() {
    TutorialFragment tutorial = new TutorialFragment();
    FragmentTransaction transaction = getActivity()
        .getSupportFragmentManager().beginTransaction();
    // The tutorial replaces the overlay container instead of the main content, under the back
    // stack name "OVERLAY", so Back can remove it.
    transaction.replace(R.id.hideHeaderOverlay, tutorial);
    transaction.addToBackStack("OVERLAY");
    // Unlike commit, commitAllowingStateLoss does not throw after the activity has saved its
    // state, but the change may be lost if that state is restored.
    transaction.commitAllowingStateLoss();
  }
}
