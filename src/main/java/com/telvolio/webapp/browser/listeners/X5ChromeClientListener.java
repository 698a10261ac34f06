/*
 * Receives X5Browser load progress and each page title from its WebChromeClient.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * X5Browser 进度与标题回调.
 */
public interface X5ChromeClientListener {

    void pageProgressListener(X5Browser browser, int progress);

    void receivedTitleListener(X5Browser browser, String title);
}
