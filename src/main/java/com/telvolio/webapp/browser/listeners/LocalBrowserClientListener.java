/*
 * Receives LocalBrowser page events from its WebViewClient: a URL about to load, a page start with
 * its favicon, a page finish, and load errors with their code.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * LocalBrowser 页面加载回调.
 */
public interface LocalBrowserClientListener {

    void pageBeforeStartListeners(LocalBrowser browser, String url);

    void pageErrorListener(LocalBrowser browser, String url, int errorCode);

    void pageReadyListener(LocalBrowser browser, String url);

    void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon);
}
