/*
 * EventBus event posted when the first load ends in an error or a timeout; type distinguishes the
 * cases.
 */
package com.telvolio.webapp.modes;

/**
 * EventBus 事件: 首次加载结束(出错或超时)
 */
public class CheckUpdate {
    public int type;

    public CheckUpdate(int type) {
        this.type = type;
    }
}
