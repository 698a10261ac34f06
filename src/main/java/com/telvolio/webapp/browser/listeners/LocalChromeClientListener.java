/*
 * Receives LocalBrowser load progress from 0 to 100 and each page title from its WebChromeClient.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * LocalBrowser 进度与标题回调.
 */
public interface LocalChromeClientListener {

    void pageProgressListener(LocalBrowser browser, int progress);

    void receivedTitleListener(LocalBrowser browser, String title);
}
