package com.telvolio.webapp;

import android.os.Looper;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.fragment.WebFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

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

    public void close() {
        controller.pause().stop().destroy();
    }
}
