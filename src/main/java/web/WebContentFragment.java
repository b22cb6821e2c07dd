/*
 * newInstance stores the URL in the arguments, so it survives fragment recreation. onCreateView
 * builds a WebView with a plain WebViewClient, which loads tapped links inside the view, then
 * loads the URL.
 */
package web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/** Shows the web page at the "url" argument, following its links in place. */
public class WebContentFragment extends Fragment {

    public static WebContentFragment newInstance(String url) {
        WebContentFragment fragment = new WebContentFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        // requireArguments throws if the fragment was created without newInstance. Each new view
        // loads the page again.
        webView.loadUrl(requireArguments().getString("url"));
        return webView;
    }
}
