/*
 * Dialog fragment that lists the browsers found by Utils.allBrowser, shown by their app labels,
 * and opens the stored url in whichever one is tapped.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.telvolio.webapp.utils.Utils;

import java.util.List;

/**
 * 已安装浏览器列表, 点选后用该浏览器打开 url.
 */
public class BrowserListDialog extends DialogFragment {
    /**
     * Must be set through setUrl before the dialog is shown; the click handler parses it when a
     * browser is picked.
     */
    private String url;

    public BrowserListDialog() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<ResolveInfo> browsers = Utils.allBrowser(getActivity());
        PackageManager pm = getActivity().getPackageManager();
        // Labels are filled in the same order as browsers, so the clicked index "which" maps
        // straight back to the matching ResolveInfo.
        CharSequence[] labels = new CharSequence[browsers.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = browsers.get(i).loadLabel(pm);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择浏览器")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo info = browsers.get(which).activityInfo;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Naming the exact package and activity sends the VIEW intent to the
                        // chosen browser only, instead of letting the system pick a handler.
                        intent.setClassName(info.packageName, info.name);
                        startActivity(intent);
                    }
                })
                .create();
    }
}
