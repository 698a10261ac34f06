/*
 * Declares methods an implementer receives, mostly with a string value or URL: bar colours, screen
 * orientation, a location result, showing or hiding menus and bars, another browser, refresh,
 * state hiding, history back and fingerprint.
 */
package com.telvolio.webapp.browser.listeners;

public interface WebViewJavaScripteCallback {

    void onSetStateBarColor(String color);

    void onTabBarColor(String color);

    void onCreenOrientation(String value);

     void getLocationResult(String result);

    void controlNavLeftMenu(String value,String url);

    void controlNavRightMenu(String value,String url);

    void controlBottomTabLayout(boolean show,String url);

    void controlNavigatorLayout(String url);

    void controlLeftMenuLayout(String url);

    void onAwakeOtherBrowser(String url);

    void onJsRefreshEnable(String value);

    void onHideState(String value);

    void onHistoryBack();

    void onFingerprint(String value);

}
