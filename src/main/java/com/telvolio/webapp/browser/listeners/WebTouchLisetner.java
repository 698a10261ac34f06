/*
 * Called on each drag move, and once more on cancel with cancel set to true.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 网页上下滑动回调, deltaY 为相对按下位置的纵向距离.
 */
public interface WebTouchLisetner {

    void onTouchMoveWithCancel(float deltaY, boolean cancel);
}
