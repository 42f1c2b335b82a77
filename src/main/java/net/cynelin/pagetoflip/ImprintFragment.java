/*
 * Shows the page at the URL it was given in a full-size web view.
 */
package net.cynelin.pagetoflip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the imprint page in a web view.
 */
public class ImprintFragment extends Fragment {

    /**
     * Must be set before onCreateView, which loads it.
     */
    private String mUrl;

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // With a plain WebViewClient, links open inside this view and are not handed to a browser
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
        return webView;
    }
}
