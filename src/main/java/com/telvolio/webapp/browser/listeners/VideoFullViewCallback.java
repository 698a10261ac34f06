/*
 * Receives true on entering video full screen and false on leaving it.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 视频全屏切换回调.
 */
public interface VideoFullViewCallback {

    void onVideoFullView(boolean full);
}
