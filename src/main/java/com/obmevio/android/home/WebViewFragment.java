/*
 * Shows one of a few fixed web pages (terms, privacy policy or password recovery) in a WebView,
 * chosen by the "type" argument. initViews sets up the WebView with JavaScript on and the cache
 * cleared, then reads the type. For a known type it picks the debug or production address from
 * ServiceManager and loads it with a source query parameter. An unknown or missing type loads
 * nothing, and onBack then finishes the whole activity instead of popping the back stack.
 */
package com.obmevio.android.home;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmevio.android.R;
import com.obmevio.android.api.services.ServiceManager;

public class WebViewFragment extends BaseFragment {
    private String pageType;
    private WebView webView;
    private String url = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void initViews(View view) {
        webView = view.findViewById(R.id.webview);
        setupWebView();

        // getArguments must be non-null here. The type is read as a Serializable and cast to
        // String, and null becomes "" because a switch on a null String throws.
        pageType = (String)this.getArguments().getSerializable("type");
        if (pageType == null) {
            pageType = "";
        }

        // There is no default case, so an unrecognised type leaves url empty and the WebView
        // blank.
        switch (pageType) {
            case "Terms of Service":
                this.url = ServiceManager.getInstance().isDebugMode() ? "https://www.test.portal.example/policy/member" : "https://www.portal.example/policy/member";
                this.loadUrl();
                break;
            case "Privacy Policy":
                this.url = ServiceManager.getInstance().isDebugMode() ? "https://www.test.portal.example/policy/privacy" : "https://www.portal.example/policy/privacy";
                this.loadUrl();
                break;
            case "forget_password":
                this.url = ServiceManager.getInstance().isDebugMode() ? "https://member.test.portal.example/site/forgot-password" : "https://member.portal.example/site/forgot-password";
                this.loadUrl();
                break;
        }
    }

    private void loadUrl() {
        // The query is appended with a plain "?", so url must not already carry a query string.
        webView.loadUrl(this.url + "?source=app");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // webview settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        //set javascript client and event listener client
        webView.setWebChromeClient(new WebViewFragment.ChromeClient());
        // This client is replaced two statements later by UrlOverrideClient, which is the one in
        // effect.
        webView.setWebViewClient(new WebViewClient());
        webView.clearCache(true); //clear cache
        webView.setWebViewClient(new WebViewFragment.UrlOverrideClient());
    }

    class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-http(s) schemes fall through to the default handling; http and https links load
            // inside this same WebView and are reported as handled.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onBack() {
        // Mirrors the empty-type case from initViews: with no page type the activity is closed,
        // otherwise the usual back-stack broadcast is sent.
        if (pageType == null || pageType.isEmpty()) {
            getActivity().finish();
        } else {
            super.onBack();
        }
    }
}
