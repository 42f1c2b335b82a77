/*
 * Adds four menu ids to the base browser menu. Each opens the in-app WebViewBrowser activity on a
 * fixed page, passed under the "WebViewBrowserUrl" extra. Any other id falls through to the base
 * handler.
 */
package net.cynelin.pagetoflip.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import net.cynelin.pagetoflip.R;
import net.cynelin.pagetoflip.WebViewBrowser;

public class BackspinBrowserMenuItemHandler extends BaseBrowserMenuItemHandler {

	public BackspinBrowserMenuItemHandler(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void handleOnClick(int id) {
		Resources resources = getActivity().getResources();
		// Ids are compared with integer resource values, so the first matching branch wins if two
		// resources share a value.
		if (id == resources.getInteger(R.integer.id_fm)) {
			onFmClick(id);
		} else if (id == resources.getInteger(R.integer.id_youtube)) {
			onYoutubeClick(id);
		} else if (id == resources.getInteger(R.integer.id_news)) {
			onNewsClick(id);
		} else if (id == resources.getInteger(R.integer.id_ticker)) {
      onTickerClick(id);
		} else {
			super.handleOnClick(id);
		}
	}

	private void onNewsClick(int id) {
		Resources res = getActivity().getResources();
		// The news and ticker items choose a tablet or phone page from the R.bool.is_tablet
		// resource, which can differ by device configuration.
		String url = res.getBoolean(R.bool.is_tablet) ? 
			"http://portal.example/news/tablet.php" :
			"http://portal.example/news/phone.php";
		Intent i = new Intent(getActivity(), WebViewBrowser.class);
		i.putExtra("WebViewBrowserUrl", url);
		getActivity().startActivity(i);
	}

  private void onTickerClick(int id) {
    Resources res = getActivity().getResources();
    String url = res.getBoolean(R.bool.is_tablet) ? 
                  "http://portal.example/ticker/tablet.php" :
                  "http://portal.example/ticker/phone.php";
    Intent i = new Intent(getActivity(), WebViewBrowser.class);
    i.putExtra("WebViewBrowserUrl", url);
    getActivity().startActivity(i);
  }

	private void onYoutubeClick(int id) {
		// The video and audio items use one address whatever the device.
		String url = "https://www.youtube.com/user/ExampleChannel";
		Intent i = new Intent(getActivity(), WebViewBrowser.class);
		i.putExtra("WebViewBrowserUrl", url);
		getActivity().startActivity(i);
	}

	private void onFmClick(int id) {
		String url = "http://www.mixcloud.com/example_channel/example_show/";
		Intent i = new Intent(getActivity(), WebViewBrowser.class);
		i.putExtra("WebViewBrowserUrl", url);
		getActivity().startActivity(i);
	}

}
