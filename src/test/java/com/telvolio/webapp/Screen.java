package com.telvolio.webapp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.fragment.WebFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app started from its launcher activity, as the phone starts it. */
public class Screen {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public Screen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** AppConfig is built once per process: a test that changes it starts from a fresh one. */
    public static AppConfig freshConfig() throws Exception {
        resetConfig();
        return AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    public static void resetConfig() throws Exception {
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public WebFragment fragment() {
        return activity.currentFragment();
    }

    public LocalBrowser browser() {
        return fragment().getLocalBrowser();
    }

    public Bridge bridge() {
        return (Bridge) shadowOf(browser()).getJavascriptInterface("local_telvolio_obj");
    }

    /** What the app last sent to the page (a javascript: url) or loaded. */
    public String lastUrl() {
        idle();
        return shadowOf(browser()).getLastLoadedUrl();
    }

    /** A bridge call as the page makes it: on the web view's "JavaBridge" thread; then the UI thread runs. */
    public static void page(Runnable call) throws Exception {
        HandlerThread t = new HandlerThread("JavaBridge");
        t.start();
        FutureTask<Void> f = new FutureTask<>(call, null);
        new Handler(t.getLooper()).post(f);
        f.get(10, TimeUnit.SECONDS);
        t.quit();
        idle();
    }

    /** The phone's WebView: refuses calls off the UI thread; answers the link of a long-pressed image (src, href); records remote debugging. */
    @Implements(WebView.class)
    public static class PhoneWebView extends ShadowWebView {
        public static String src, href;
        public static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            debugging = on;
        }

        private static void uiThread() {
            if (Looper.myLooper() != Looper.getMainLooper())
                throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
        }

        @Implementation
        protected void loadUrl(String url) {
            uiThread();
            super.loadUrl(url);
        }

        @Implementation
        protected void clearCache(boolean includeDiskFiles) {
            uiThread();
            super.clearCache(includeDiskFiles);
        }

        @Implementation
        protected void requestFocusNodeHref(Message m) {
            m.getData().putString("src", src);
            m.getData().putString("url", href);
            m.sendToTarget();
        }
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
