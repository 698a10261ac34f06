package com.telvolio.webapp.commons;

public class Constants {
    /**
     * 扫码类型
     */
    public static int QRCODE_TYPE;

    /**
     * js 控制扫码结果的处理方式
     */
    public static String controlQRCodeResult;

    /**
     * 应用缓存目录, MainApplication.onCreate 中创建
     */
    public static String CACHE_PATH;
}
