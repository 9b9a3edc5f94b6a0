/*
 * Shows the page at the KEY_URL address in a WebView, with a progress bar and a load-state overlay
 * on top. initParams reads the title, the URL, and whether the page's own title should replace the
 * action bar title. initView sets up cookies, settings and two clients, then starts loading.
 * MyWebViewClient switches between the loading overlay, the error overlay and the visible page
 * using the shared isError flag. MyChromeClient drives the progress bar and the title. Back steps
 * through the WebView's history before leaving the screen.
 */
package com.smarthome.aoogee.app.ui.general;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.utils.StringUtils;

public class WebActivity extends BaseActivity {


    public static final String KEY_TITLE = "web_title";
    public static final String KEY_URL = "web_url";
    public static final String KEY_SHOW_H5_TITLE = "web_show_h5_title";

    /**
     * Set by onReceivedError and cleared at each page start. onPageFinished reads it so a failed
     * load keeps the error overlay instead of revealing the page.
     */
    private boolean isError = false;
    private MyLoadStateView mMyLoadStateView;
    private MyActionBar mMyActionBar;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String mStrTitle;
    private String mStrUrl;
    private boolean mIsShowH5Title = true;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mStrTitle = bundle.getString(KEY_TITLE);
        mStrUrl = bundle.getString(KEY_URL);
        // Defaults to true when the caller passes nothing, so the page's own title normally
        // replaces the given one.
        mIsShowH5Title = bundle.getBoolean(KEY_SHOW_H5_TITLE,true);
    }

    @Override
    public void viewClickEvent(View v) {
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_web;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        if(null != mSwipeBackPage){
            mSwipeBackPage.setSwipeEdge(50);
        }
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(StringUtils.isEmpty(mStrTitle) ? "示例家居" : mStrTitle);
        mMyLoadStateView = findViewById(R.id.myLoadStateView);
        mMyLoadStateView.setVisibility(View.VISIBLE);
        // The retry callback shows the same load state as at start and reloads the original URL,
        // not the page that failed. It runs only later, after mWebView has been looked up below.
        mMyLoadStateView.setLoadStateLinstener(new MyLoadStateView.OnLoadStateLinstener() {
            @Override
            public void onLoadData() {
                mMyLoadStateView.showLoadStateView(1);
                mWebView.loadUrl(mStrUrl);
            }
        });
        mMyLoadStateView.showLoadStateView(1);

        mWebView = findViewById(R.id.wv_banner);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setMax(100);

        // Starts cookie syncing and removes session cookies, so each visit begins without session
        // cookies from earlier pages.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);

        // Passing true also clears the disk cache, so resources are fetched again rather than
        // reused.
        mWebView.clearCache(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyChromeClient());

        mWebView.loadUrl(mStrUrl);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // "tel" 协议打电话
            if(url.startsWith("tel:")){
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if(url.startsWith("mailto:")){ // "mailto" 发送邮件
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            mWebView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Resets the error flag for each new page, so a page loaded after a retry can be
            // shown.
            isError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides the WebView and shows the overlay in its error state (3). onPageFinished still
            // fires afterwards but leaves this in place.
            mWebView.setVisibility(View.GONE);
            mMyLoadStateView.setVisibility(View.VISIBLE);
            mMyLoadStateView.showLoadStateView(3);
            isError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reveals the page only when no error was reported since the last page start.
            if(!isError){
                mMyLoadStateView.setVisibility(View.GONE);
                if(null != mWebView){
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public class MyChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // When enabled, each title the page reports replaces the action bar title set in
            // initView.
            if(mIsShowH5Title){
                mMyActionBar.setTitle(title);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Goes back within the page history first and leaves the activity only when there is
        // nothing left to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }


}
