/*
 * Untitled-window dialog built from the dialog_custom layout, with an optional title, a content
 * line and cancel and OK buttons. The view references are looked up once in the constructor, and
 * later show(...) calls only change the texts.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvolio.kncdxra.R;

/**
 * 提示框: 标题(可无)、内容、取消与确定按钮.
 */
public class CustomDialog extends Dialog {
    private TextView tvContent;
    private Button btnCancel;
    private Button btnOk;

    /**
     * Delegates with an empty title, which hides the title view. The texts are set only after the
     * delegate has found the views.
     */
    public CustomDialog(Context context, String content, String cancelText, String okText, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        this(context, "", cancelListener, okListener);
        setTexts(content, cancelText, okText);
    }

    /**
     * The title view is hidden whenever the title is null or empty.
     */
    public CustomDialog(Context context, String title, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        super(context);
        // Must come before setContentView; Android rejects window feature requests after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        if (cancelListener == null) {//未设置取消事件时只关闭
            cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            };
        }
        btnCancel.setOnClickListener(cancelListener);
        // The OK listener is attached as given; if it should close the dialog, it has to call
        // dismiss itself.
        btnOk.setOnClickListener(okListener);
    }

    @Override
    public void hide() {
        // Hiding is turned into dismissing, so a hidden dialog is torn down rather than kept for
        // reuse.
        dismiss();
    }

    /**
     * Sets all three texts on the views found in the constructor, then shows the dialog.
     */
    public void show(String content, String cancelText, String okText) {
        setTexts(content, cancelText, okText);
        show();
    }

    private void setTexts(String content, String cancelText, String okText) {
        tvContent.setText(content);
        btnCancel.setText(cancelText);
        btnOk.setText(okText);
    }
}
