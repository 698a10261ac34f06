/*
 * Callback for a tap on the bottom tab that is already selected.
 */
package com.telvolio.webapp.fragment;

/**
 * 底部tab选中时再次点击的回调.
 */
public interface OnTabReselectListener {

    void onTabReselect();
}
