package com.sybera.acm.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.sybera.acm.BuildConfig;
import com.sybera.acm.R;

/**
 * ACM about info
 */

public final class ACMAboutFragment extends Fragment {

    private WebView aboutAcmWebView;
    private View progressContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragView = inflater.inflate(R.layout.fragment_acm_about, container, false);

        progressContainer = fragView.findViewById(R.id.progressContainer);
        // The progress view is shown before loading starts so that it covers the whole first load.
        showProgress();

        aboutAcmWebView = fragView.findViewById(R.id.aboutAcmWebView);
        aboutAcmWebView.getSettings().setJavaScriptEnabled(true);

        aboutAcmWebView.setWebViewClient(new ACMAboutWebviewClient());

        aboutAcmWebView.loadUrl(BuildConfig.ACM_ABOUT_WEB_URL);

        return fragView;

    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        aboutAcmWebView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Pages whose host is exactly the about page's host stay inside this WebView. Any other host, or
     * a URL with no host at all, goes to whatever external activity handles ACTION_VIEW.
     */
    private class ACMAboutWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (Uri.parse(BuildConfig.ACM_ABOUT_WEB_URL).getHost().equals(Uri.parse(url).getHost())) {
                // This is my web site, so do not override; let my WebView load the page
                return false;
            }
            // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs after every finished page, not only the first one. Setting the same
            // visibility again changes nothing.
            hideProgress();
            showWebView();
        }
    }
}
