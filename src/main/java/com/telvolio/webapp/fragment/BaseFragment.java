/*
 * Base for this app's fragments. It prepares the shared app config, the top-right popup menu
 * entries and an optional loading dialog during attach and create. onAttach must fill mAppConfig
 * before onCreate reads isLoading; the fragment lifecycle guarantees that order. Subclasses supply
 * initData and the two initView forms and may override onClick, which does nothing here.
 */
package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.modes.NavMenuConfig;

/**
 * Fragment 基类.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View mRootView;
    protected AppConfig mAppConfig;
    protected Context context;
    protected Dialog loadingView;//加载hud, isLoading 关闭时为 null
    protected NavMenuConfig mNavMenuConfig;//导航右侧弹出菜单

    @Override
    public void onAttach(Context context) {
        //先于 super: 子类的 onAttach(Activity) 由 super 调用
        this.context = context;
        // Fetched on every attach, so a re-attached fragment reads the current config flags.
        mAppConfig = AppConfig.getInstance(context);
        // A new config is created on each attach, so re-attaching doesn't duplicate the menu
        // entries.
        mNavMenuConfig = new NavMenuConfig();
        // Entries are added in a fixed order, share first (id 100) and then scan (id 200), so menu
        // position follows this order when both flags are on.
        if (mAppConfig.isShare) {
            mNavMenuConfig.getNavigtionMenu().add(new NavMenuConfig.NavigtionMenu(100, "分享"));
        }
        if (mAppConfig.isQRCode) {
            mNavMenuConfig.getNavigtionMenu().add(new NavMenuConfig.NavigtionMenu(200, "扫一扫"));
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on mAppConfig, which onAttach has already set. When isLoading is false,
        // loadingView stays null and callers must check for that.
        if (mAppConfig.isLoading) {
            loadingView = new Dialog(context);
            loadingView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingView.setContentView(new ProgressBar(context));
            // The spinner dialog can't be closed by tapping outside it.
            loadingView.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Only the exact value "1" selects the non-local webview; any other value, including null,
     * counts as local.
     */
    protected boolean isLocalWebview() {
        return !"1".equals(mAppConfig.webViewType);
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initView(View v);

    @Override
    public void onClick(View v) {
    }
}
