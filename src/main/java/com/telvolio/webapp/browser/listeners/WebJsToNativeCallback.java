/*
 * Adds delivery of page share info to the JavaScript callback; ShareJs calls it on the UI thread.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 网页回传分享信息 (getInnerShare 的应答).
 */
public interface WebJsToNativeCallback extends WebViewJavaScripteCallback {

    void onWebShareInfo(String title, String content, String imgUrl);
}
