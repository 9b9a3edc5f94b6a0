/*
 * Bridge object for a WebView's JavaScript: its AndroidShowToast method lets page scripts show the
 * given text as a native toast, posted to the activity's UI thread.
 */
package com.smarthome.aoogee.app.ui.general.javascript;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.io.Serializable;

public class AndroidToastForJs implements Serializable {

    private Activity mActivity;
    private WebView mWebView;
    private final DataChangeListener mListener;

    public AndroidToastForJs(Activity cxt, WebView webview, DataChangeListener listener) {
        mActivity = cxt;
        mWebView = webview;
        mListener = listener;
    }

    /**
     * Only annotated methods are callable from JavaScript; they run on a WebView background
     * thread, hence the post to the UI thread.
     */
    @JavascriptInterface
    public void AndroidShowToast(final String message) {

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BdToastUtil.show(message);
            }
        });
    }
}
