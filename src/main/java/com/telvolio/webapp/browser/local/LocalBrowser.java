/*
 * WebView on the system engine. It turns on JavaScript and DOM storage, forwards page and chrome
 * events to two listeners, shows full-screen video inside an outside FrameLayout, and reports
 * vertical drag distance. File choosing goes through ActivityResult. The listeners and the video
 * container must be set before the first load because the clients call them directly. setBridge
 * supplies the activity and callback that the file chooser needs. Page scripts reach native code
 * through two objects: local_telvolio_obj, which is a Bridge, and local_share_obj, which is a
 * ShareJs.
 */
package com.telvolio.webapp.browser.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.VideoFullViewCallback;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;

/**
 * 系统内核浏览器.
 */
public class LocalBrowser extends WebView {
    /**
     * Request code for file picking. ActivityResult.run ignores results that carry any other code.
     */
    public static final int FILE_CHOOSER_REQUEST = 500;

    private LocalBrowserClientListener clientListener;
    private LocalChromeClientListener chromeClientListener;
    private WebTouchLisetner touchLisetner;
    private VideoFullViewCallback videoFullViewCallback;
    private FrameLayout videoFullView;
    private View customView;
    private Activity activity;
    private WebViewJavaScripteCallback jsCallback;
    /**
     * Holds the first page URL ever loaded. Later page URLs and every javascript: call leave it
     * unchanged.
     */
    private String mOriginalUrl = "";
    /**
     * Y of the last ACTION_DOWN, used as the base for every reported deltaY.
     */
    private float downY;
    /**
     * Public so activity results can be passed to its run() method, which completes a pending file
     * choice.
     */
    public ActivityResult activityResult = new ActivityResult();

    public LocalBrowser(Context context) {
        this(context, null);
    }

    public LocalBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                clientListener.pageBeforeStartListeners(LocalBrowser.this, url);
                // Returning false lets the WebView load the URL itself; the listener only observes
                // it.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                clientListener.pageStartedListener(LocalBrowser.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                clientListener.pageReadyListener(LocalBrowser.this, url);
            }

            //新版 onReceivedError(WebResourceRequest) 对主框架默认转到此方法
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                clientListener.pageErrorListener(LocalBrowser.this, failingUrl, errorCode);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                chromeClientListener.pageProgressListener(LocalBrowser.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                chromeClientListener.receivedTitleListener(LocalBrowser.this, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The view is kept so onHideCustomView can remove it; the callback lets the host
                // hide its bars.
                customView = view;
                videoFullView.addView(view);
                videoFullView.setVisibility(View.VISIBLE);
                if (videoFullViewCallback != null) {
                    videoFullViewCallback.onVideoFullView(true);
                }
            }

            @Override
            public void onHideCustomView() {
                // A hide without an earlier show returns early, so the callback never reports
                // false twice.
                if (customView == null) {
                    return;
                }
                videoFullView.removeView(customView);
                videoFullView.setVisibility(View.GONE);
                customView = null;
                if (videoFullViewCallback != null) {
                    videoFullViewCallback.onVideoFullView(false);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                activityResult.choose(activity, jsCallback, filePathCallback);
                // Returning true takes ownership of filePathCallback, which must then get exactly
                // one onReceiveValue; ActivityResult.run delivers it.
                return true;
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // Example: loading a page URL and then "javascript:f()" keeps the page URL as the
        // original.
        if (mOriginalUrl.isEmpty() && url != null && !url.startsWith("javascript:")) {
            mOriginalUrl = url;
        }
        super.loadUrl(url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchLisetner != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Example: a press at y=400 followed by a move to y=250 reports deltaY -150,
                    // so dragging up is negative.
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchLisetner.onTouchMoveWithCancel(event.getY() - downY, false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchLisetner.onTouchMoveWithCancel(event.getY() - downY, true);
                    break;
            }
        }
        // The event always reaches the WebView, so scrolling works whether or not a listener is
        // set.
        return super.onTouchEvent(event);
    }

    public void setBridge(Activity activity, WebViewJavaScripteCallback callback) {
        this.activity = activity;
        this.jsCallback = callback;
        // X5Browser registers the same name, so a page's scripts work with either engine.
        addJavascriptInterface(new Bridge(activity, this, callback), "local_telvolio_obj");
    }

    public void setJsToNavite(Activity activity, WebJsToNativeCallback callback) {
        addJavascriptInterface(new ShareJs(activity, callback), "local_share_obj");
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        this.videoFullView = videoFullView;
    }

    public void setVideoFullViewCallback(VideoFullViewCallback callback) {
        this.videoFullViewCallback = callback;
    }

    public void setWebTouchLisetner(WebTouchLisetner lisetner) {
        this.touchLisetner = lisetner;
    }

    public void setBrowserLisetner(LocalBrowserClientListener listener) {
        this.clientListener = listener;
    }

    public void setBrowserChromeClientListener(LocalChromeClientListener listener) {
        this.chromeClientListener = listener;
    }

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void postJs(final String js) {
        // Posting moves the load onto the view's thread, so JavaScript bridge threads can call
        // postJs. A javascript: URL runs in the current page.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }

    /**
     * 网页 getInnerShare() 回传分享信息: local_share_obj.getShareInfo(title, content, imgUrl).
     */
    public static class ShareJs {
        private Activity activity;
        private WebJsToNativeCallback callback;

        public ShareJs(Activity activity, WebJsToNativeCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @JavascriptInterface
        public void getShareInfo(final String title, final String content, final String imgUrl) {
            // JavascriptInterface methods run on a background JavaBridge thread, so the callback
            // is moved to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onWebShareInfo(title, content, imgUrl);
                }
            });
        }
    }

    /**
     * <input type=file> 选择文件, 选择结果由 onActivityResult 经 run() 交回网页.
     */
    public static class ActivityResult {
        /**
         * Only one choice can be pending: a second choose replaces the first callback.
         */
        private ValueCallback<Uri[]> filePathCallback;

        public void choose(Activity activity, Object host, ValueCallback<Uri[]> callback) {
            filePathCallback = callback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            Intent chooser = Intent.createChooser(intent, null);
            //由 fragment 发起, 结果才会回到 WebFragment.onActivityResult
            if (host instanceof Fragment) {
                ((Fragment) host).startActivityForResult(chooser, FILE_CHOOSER_REQUEST);
            } else {
                activity.startActivityForResult(chooser, FILE_CHOOSER_REQUEST);
            }
        }

        public void run(int requestCode, int resultCode, Intent data) {
            // Results with other request codes, and results that arrive when nothing is pending,
            // are ignored.
            if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
                return;
            }
            // A cancelled pick or a missing Uri passes null, which tells the WebView that nothing
            // was chosen. Only data.getData() is read, so at most one file is returned.
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            // Cleared so that a repeated result cannot call the same callback twice.
            filePathCallback = null;
        }
    }
}
