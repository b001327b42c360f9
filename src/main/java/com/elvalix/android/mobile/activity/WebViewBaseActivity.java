/*
 * Shows one web page inside the navigation layout. onCreate takes the URL from an intent extra or
 * a default, inflates the layout into the content holder, sets up the WebView and loads the page.
 * AppWebViewClient keeps link navigation in the same view and shows or hides the progress bar,
 * which AppWebChromeClient updates as the page loads. The back key walks web history while the
 * drawer is closed, and the activity's pause, resume and destroy calls are passed on to the
 * WebView.
 */
package com.elvalix.android.mobile.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elvalix.android.mobile.R;

public abstract class WebViewBaseActivity extends NavBaseActivity {

    /**
     * Intent extra key for the page to load.
     */
    public static final String PARAM_TARGET_URL = "target_url";

    private static final String DEFAULT_TARGET_URL = "https://www.company.example/";

    private static final String LOG_TAG = WebViewBaseActivity.class.getName();
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    private ActionBar mActionBar;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Loaded once in onCreate.
     */
    private String mTargetUrl = DEFAULT_TARGET_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = getIntent().getExtras();
        if (params != null) {
        	// The default is used when the key is missing or holds null.
        	mTargetUrl = params.getString(PARAM_TARGET_URL, DEFAULT_TARGET_URL);
        }

        // The layout goes into the base class's content holder and must be inflated before the
        // findViewById calls below.
        getLayoutInflater().inflate(R.layout.activity_webviewbase, getContentHolder());

        // set up action bar
        mActionBar = this.getSupportActionBar();

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        mWebView = (WebView) findViewById(R.id.webView);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mWebView.setWebViewClient(new AppWebViewClient());
        mWebView.setWebChromeClient(new AppWebChromeClient());
        // JavaScript is on, and both caches are off, so each load is fetched from the network.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(mTargetUrl);

        if (savedInstanceState != null) {
            if (mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
                int selectedTabIndex = savedInstanceState.getInt("selectedTabIndex");
                mActionBar.setSelectedNavigationItem(selectedTabIndex);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // ACTION BAR
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is saved only in list mode.
        if (mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar()
                    .getSelectedNavigationIndex());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
                getSupportActionBar().setSelectedNavigationItem(
                        savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasBeenHandled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With history and a closed drawer, back goes to the previous page; with the
                // drawer open, the base class handles the key instead.
                if (mWebView != null && mWebView.canGoBack()) {
                    if (isNavDrawerOpened()) {
                        hasBeenHandled = super.onKeyDown(keyCode, event);
                    }
                    else {
                        mWebView.goBack();
                        hasBeenHandled = true;
                    }
                }
                else {
                    hasBeenHandled = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                hasBeenHandled = super.onKeyDown(keyCode, event);
                break;
        }

        return hasBeenHandled;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // ACTIVITY LIFECYCLE EVENTS
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the base class has finished.
        mWebView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        // pauseTimers halts timers for all WebViews in the process, not only this one.
        mWebView.pauseTimers();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Resume runs in the reverse order of onPause.
        mWebView.resumeTimers();
        mWebView.onResume();
    }


// =================================================================================================
// PRIVATE CLASSES
// =================================================================================================

    private class AppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Each link opens in this same WebView, and returning true marks the URL as handled
            // here.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden when the page ends, and its value is left at 100.
            mProgressBar.setVisibility(View.GONE);
            mProgressBar.setProgress(100);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
            // Each new page shows the bar again from 0.
            mProgressBar.setProgress(0);

        }
    }

    private class AppWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress runs from 0 to 100 while the page loads.
            mProgressBar.setProgress(progress);
        }
    }

}
