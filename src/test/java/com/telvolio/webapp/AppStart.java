/*
 * Boots the app under Robolectric as a phone launcher would. It resolves the package's launch
 * intent, then builds and sets up that activity. It lets the main looper run for one second, then
 * prints the screen class, the title, each tab label, the current tab tag and the URL that tab's
 * web view last loaded.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): plays the phone's launcher, opens the app's launcher activity from
 * its manifest and prints what the screen shows. Not part of the test run; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The cast needs the manifest's launcher activity to be MainActivity; setup drives it
        // through create, start and resume.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("title: " + activity.title.getText());
        TabHost.TabSpec spec;
        // Tabs are read by the tags "tab0", "tab1" and so on, and the loop stops at the first
        // missing tag, so a gap in numbering hides every later tab.
        for (int i = 0; (spec = shadowOf(activity.mTabHost).getSpecByTag("tab" + i)) != null; i++) {
            System.out.println("tab " + i + ": " + ((TextView) shadowOf(spec).getIndicatorAsView()).getText());
        }
        // This needs each tab's fragment to be added under its tab tag and to be a WebFragment.
        WebFragment fragment = (WebFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.mTabHost.getCurrentTabTag());
        System.out.println("current tab: " + activity.mTabHost.getCurrentTabTag());
        System.out.println("web view loaded: " + shadowOf(fragment.getLocalBrowser()).getLastLoadedUrl());
    }
}
