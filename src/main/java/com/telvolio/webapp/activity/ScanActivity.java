/*
 * Stand-in for the camera QR scanner screen (the camera is a device). It shows a plain screen
 * and never makes up a result: backing out finishes with RESULT_CANCELED. The scanned-text path
 * is MainActivity.onActivityResult(SCAN_REQUEST, RESULT_OK, data with extra "result").
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("扫一扫");
        tv.setGravity(Gravity.CENTER);
        setContentView(tv);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
