/*
 * Receives X5Browser page events: a URL about to load, a page start with its favicon, a page
 * finish, and load errors with their code.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * X5Browser 页面加载回调.
 */
public interface X5BrowserClientListener {

    void pageBeforeStartListeners(X5Browser browser, String url);

    void pageErrorListener(X5Browser browser, String url, int errorCode);

    void pageReadyListener(X5Browser browser, String url);

    void pageStartedListener(X5Browser browser, String url, Bitmap favicon);
}
