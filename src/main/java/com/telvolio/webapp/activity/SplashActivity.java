/*
 * An activity with no screen logic; its static delayTime starts at 3.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;

/**
 * 启动页: 只保留广告默认停留秒数.
 */
public class SplashActivity extends Activity {

    public static int delayTime = 3;
}
