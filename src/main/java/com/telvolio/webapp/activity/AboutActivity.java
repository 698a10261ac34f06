/*
 * Shows the about screen. The version label comes from the inside_version_code string, and the
 * description text comes from AppConfig.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telvolio.kncdxra.R;
import com.telvolio.webapp.app.AppConfig;

/**
 * 关于: 应用名, 版本, 描述.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.version)).setText("版本: " + getString(R.string.inside_version_code));
        ((TextView) findViewById(R.id.description)).setText(AppConfig.getInstance(this).getDescription());
    }
}
