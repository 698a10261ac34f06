/*
 * Tencent X5 WebView with the same outward behavior as LocalBrowser. It turns on JavaScript and
 * DOM storage, forwards page and chrome events to two listeners, and shows full-screen video
 * inside an outside FrameLayout. It also reuses LocalBrowser's ActivityResult, its ShareJs and the
 * same JavaScript object names, so pages and activity results behave the same on both engines.
 * Listeners and the video container must be set before loading because the clients call them
 * directly. setBridge supplies the activity and callback that the file chooser uses.
 */
package com.telvolio.webapp.browser.x5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 腾讯 X5 内核浏览器 (X5 不可用时 SDK 自动使用系统 WebView).
 */
public class X5Browser extends WebView {
    private X5BrowserClientListener clientListener;
    private X5ChromeClientListener chromeClientListener;
    private FrameLayout videoFullView;
    private View customView;
    private Activity activity;
    private WebViewJavaScripteCallback jsCallback;
    /**
     * Holds the first page URL ever loaded; javascript: calls never change it.
     */
    private String mOriginalUrl = "";
    private float downY;
    /**
     * Shares LocalBrowser's class, so file picks use the same FILE_CHOOSER_REQUEST code.
     */
    public LocalBrowser.ActivityResult activityResult = new LocalBrowser.ActivityResult();

    public X5Browser(Context context) {
        this(context, null);
    }

    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                clientListener.pageBeforeStartListeners(X5Browser.this, url);
                // Returning false lets X5 load the URL itself; the listener only observes it.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                clientListener.pageStartedListener(X5Browser.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                clientListener.pageReadyListener(X5Browser.this, url);
            }

            //新版 onReceivedError(WebResourceRequest) 对主框架默认转到此方法
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                clientListener.pageErrorListener(X5Browser.this, failingUrl, errorCode);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                chromeClientListener.pageProgressListener(X5Browser.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                chromeClientListener.receivedTitleListener(X5Browser.this, title);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // The view is kept so onHideCustomView can remove it from the container.
                customView = view;
                videoFullView.addView(view);
                videoFullView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // A hide without an earlier show returns early.
                if (customView == null) {
                    return;
                }
                videoFullView.removeView(customView);
                videoFullView.setVisibility(View.GONE);
                customView = null;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                activityResult.choose(activity, jsCallback, filePathCallback);
                // Returning true takes ownership of filePathCallback; ActivityResult.run calls it
                // once with the chosen file or null.
                return true;
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // Example: a page URL followed by "javascript:f()" keeps the page URL as the original.
        if (mOriginalUrl.isEmpty() && url != null && !url.startsWith("javascript:")) {
            mOriginalUrl = url;
        }
        super.loadUrl(url);
    }

    public void setBridge(Activity activity, WebViewJavaScripteCallback callback) {
        this.activity = activity;
        this.jsCallback = callback;
        // Same interface name as in LocalBrowser, so scripts do not depend on the engine.
        addJavascriptInterface(new Bridge(activity, this, callback), "local_telvolio_obj");
    }

    public void setJsToNavite(Activity activity, WebJsToNativeCallback callback) {
        addJavascriptInterface(new LocalBrowser.ShareJs(activity, callback), "local_share_obj");
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.videoFullView = videoFullView;
    }

    //X5 的 setOnTouchListener 设在内核视图 getView() 上
    public void setWebTouchLisetner(final WebTouchLisetner lisetner) {
        // Unlike LocalBrowser, this always installs a listener. Calling it again replaces the
        // earlier one.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: a press at y=400 and a move to y=250 report deltaY -150.
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lisetner.onTouchMoveWithCancel(event.getY() - downY, false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        lisetner.onTouchMoveWithCancel(event.getY() - downY, true);
                        break;
                }
                // Returning false lets the X5 view handle the event too, so scrolling keeps
                // working.
                return false;
            }
        });
    }

    public void setBrowserLisetner(X5BrowserClientListener listener) {
        this.clientListener = listener;
    }

    public void setBrowserChromeClientListener(X5ChromeClientListener listener) {
        this.chromeClientListener = listener;
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void postJs(final String js) {
        // Posting moves the script onto the view's thread, so callers on JavaScript bridge threads
        // can use it.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }
}
