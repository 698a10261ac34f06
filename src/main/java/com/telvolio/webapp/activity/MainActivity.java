/*
 * Main screen built from AppConfig. It has a top navigation bar, a drawer menu whose items post a
 * URL or a function flag to EventBus, and a FragmentTabHost that gives each bottom item its own
 * WebFragment. Nav button clicks, back presses, permission results and activity results go to the
 * current tab's fragment. They act on either its system or its X5 browser, as Utils.isLocalWebview
 * decides. Calls from JavaScript arrive on other threads and switch to the UI thread before
 * touching views.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvolio.kncdxra.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.listeners.VideoFullViewCallback;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 主界面: 导航栏, 底部tab(每项一个WebFragment), 左侧菜单.
 */
public class MainActivity extends AppCompatActivity implements VideoFullViewCallback {

    /**
     * Filled in onCreate from the NavBarLeftBtnFunction string, before any page starts.
     */
    public String dynamicLeftNavigation;
    public String dynamicRightNavigation;
    public ImageView mLeftMenu;
    public ImageView share;
    public TextView title;
    public View mNavigateLayout;
    public View barHeight;
    public FragmentTabHost mTabHost;
    public View tabhostParent;
    /**
     * Measured after the first layout by the runnable posted in initTabs; it stays 0 until that
     * has run.
     */
    public int tabHostHeight;
    public boolean touchHide;
    public boolean jsNavCallGone;
    /**
     * Set only by controlBottomTabLayout when fromJs is true: true when JavaScript hid the tab
     * bar, false when it showed it.
     */
    public boolean jsTabCallGone;

    private AppConfig mAppConfig;
    private DrawerLayout drawerLayout;
    /**
     * Index i holds the indicator view of tab i, which matches bottom item i, so updateTabIcons
     * can pair them by position.
     */
    private List<TextView> tabViews = new ArrayList<>();
    /**
     * The nav bar and tab bar visibility saved on entering video full screen, then restored on
     * leaving it. Both start as VISIBLE.
     */
    private int navVisibility = View.VISIBLE;
    private int tabVisibility = View.VISIBLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppConfig = AppConfig.getInstance(this);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        barHeight = findViewById(R.id.barHeight);
        mNavigateLayout = findViewById(R.id.navigateLayout);
        mLeftMenu = findViewById(R.id.ivOpenLeft);
        share = findViewById(R.id.share);
        title = findViewById(R.id.title);
        tabhostParent = findViewById(R.id.tabhostParent);
        mTabHost = findViewById(R.id.tabHost);
        dynamicLeftNavigation = getString(R.string.NavBarLeftBtnFunction);//页面开始前左按钮已有功能码
        // initTabs runs last because updateTabIcons writes the selected item's title into the
        // title view found above.
        initNavigation();
        initLeftMenu();
        initTabs();
    }

    private void initNavigation() {
        //沉浸状态栏, barHeight 占位并着色
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the status bar is translucent, so the content draws under it. barHeight
            // is sized to the system status_bar_height dimension to keep the content below it; if
            // that id is not found, the layout height stays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                barHeight.getLayoutParams().height = getResources().getDimensionPixelSize(id);
            }
        }
        // The strip uses the navigation color when the nav bar is shown, otherwise stateColor.
        barHeight.setBackgroundColor(mAppConfig.isNav ? mAppConfig.mNavColor : mAppConfig.stateColor);
        mNavigateLayout.setVisibility(mAppConfig.isNav ? View.VISIBLE : View.GONE);
        // navBarAlpha is parsed as a decimal int and shifted into the top byte in place of
        // mNavColor's alpha. For example, "128" with 0xFF3366CC gives 0x803366CC. Text that is not
        // an integer throws NumberFormatException.
        mNavigateLayout.setBackgroundColor((Integer.parseInt(mAppConfig.navBarAlpha) << 24) | (mAppConfig.mNavColor & 0xFFFFFF));
        if (!mAppConfig.isShowNavTitle) {
            title.setVisibility(View.GONE);
        }
        // Both buttons share one listener that passes the clicked view to the current fragment,
        // which tells them apart. Nothing happens while no fragment is attached.
        View.OnClickListener navClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebFragment fragment = currentFragment();
                if (fragment != null) {
                    fragment.onClick(view);
                }
            }
        };
        mLeftMenu.setOnClickListener(navClick);
        share.setOnClickListener(navClick);
    }

    private void initLeftMenu() {
        if (!mAppConfig.isLeftMenu) {
            // Locking the drawer closed stops swipe gestures. openLeftMenu and closeLeftMenu check
            // the same flag.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        final LayoutConfig.LeftConfig left = mAppConfig.layoutConfig.getLeftConfig();
        final List<LayoutItem> items = left.getItems();
        List<String> titles = new ArrayList<>();
        for (LayoutItem item : items) {
            titles.add(item.getTitle());
        }
        ListView leftMenuList = findViewById(R.id.leftMenuList);
        // leftMenuBgImage is a resource id; 0 or below means no background.
        if (mAppConfig.leftMenuBgImage > 0) {
            leftMenuList.setBackgroundResource(mAppConfig.leftMenuBgImage);
        }
        if (!TextUtils.isEmpty(left.getDivider())) {
            // Color.parseColor throws IllegalArgumentException for an unknown color string. A set
            // divider always gets a height of 1 pixel.
            leftMenuList.setDivider(new ColorDrawable(Color.parseColor(left.getDivider())));
            leftMenuList.setDividerHeight(1);
        }
        leftMenuList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView itemView = (TextView) super.getView(position, convertView, parent);
                // Every row is restyled on each getView because rows may be recycled. By default
                // the text is black, the pressed background is light gray and the normal
                // background is transparent.
                itemView.setTextColor(textColors(android.R.attr.state_pressed, color(left.getTextNormalColor(), Color.BLACK), color(left.getTextPressColor(), Color.BLACK)));
                itemView.setBackground(backgrounds(android.R.attr.state_pressed, color(left.getItemNormalColor(), Color.TRANSPARENT), color(left.getItemPressColor(), Color.LTGRAY)));
                if (!TextUtils.isEmpty(left.getTextSize())) {
                    // setTextSize(float) takes the value as sp.
                    itemView.setTextSize(Float.parseFloat(left.getTextSize()));
                }
                return itemView;
            }
        });
        leftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match items because titles were built from the same list in order.
                // Subscribers receive the function flag when it is set, otherwise the item's URL.
                closeLeftMenu();
                LayoutItem item = items.get(position);
                EventBus.getDefault().post(TextUtils.isEmpty(item.getFunctionFlag()) ? item.getUrl() : item.getFunctionFlag());
            }
        });
    }

    private void initTabs() {
        // setup must come before any addTab; realtabcontent is the container that holds each tab's
        // fragment.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        LayoutConfig.BottomConfig bottom = mAppConfig.layoutConfig.getBottomConfig();
        List<LayoutItem> items = bottom.getItems();
        int defIndex = bottom.getDefIndex();
        //TabbarAlpha 作用于各tab的背景色
        int alpha = Integer.parseInt(mAppConfig.tabBarAlpha) << 24;
        // tabBarAlpha becomes the alpha byte of both background colors, and the RGB comes from the
        // config or white. For example, "0" makes both backgrounds fully transparent.
        int itemNormal = alpha | (color(bottom.getItemNormalColor(), Color.WHITE) & 0xFFFFFF);
        int itemPress = alpha | (color(bottom.getItemPressColor(), Color.WHITE) & 0xFFFFFF);
        // A selected tab's text uses the press color, defaulting to the navigation color; an
        // unselected tab's text defaults to gray.
        ColorStateList tabTextColors = textColors(android.R.attr.state_selected, color(bottom.getTextNormalColor(), Color.GRAY), color(bottom.getTextPressColor(), mAppConfig.mNavColor));
        if (defIndex < 0 || defIndex >= items.size()) {
            // A negative or too-large defIndex falls back to the first tab.
            defIndex = 0;
        }
        for (int i = 0; i < items.size(); i++) {
            LayoutItem item = items.get(i);
            String itemTitle = item.getTitle() == null ? "" : item.getTitle();
            Bundle bundle = new Bundle();
            // Only the default tab's fragment receives isFirstLoad as true.
            bundle.putBoolean("isFirstLoad", i == defIndex);
            bundle.putString("titleText", itemTitle);
            // mainUrl is used when it is non-empty; otherwise the item's url is used.
            bundle.putString("url", TextUtils.isEmpty(item.getMainUrl()) ? item.getUrl() : item.getMainUrl());
            bundle.putInt("tab_index", i);
            TextView tabView = new TextView(this);
            tabView.setText(itemTitle);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextColor(tabTextColors);
            tabView.setBackground(backgrounds(android.R.attr.state_selected, itemNormal, itemPress));
            if (!TextUtils.isEmpty(bottom.getItemTextSize())) {
                tabView.setTextSize(Float.parseFloat(bottom.getItemTextSize()));
            }
            tabViews.add(tabView);
            // The tag "tab"+i is what currentFragment looks up through the fragment manager.
            mTabHost.addTab(mTabHost.newTabSpec("tab" + i).setIndicator(tabView), WebFragment.class, bundle);
            //tabView 即 TabWidget 的第 i 个 tab view, 替换其点击: 再次点击当前tab回调 onTabReselect
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tab that is already selected asks its fragment to handle the
                    // reselect. Tapping any other tab switches to it, which fires onTabChanged.
                    if (mTabHost.getCurrentTab() == index) {
                        WebFragment fragment = currentFragment();
                        if (fragment != null) {
                            fragment.onTabReselect();
                        }
                    } else {
                        mTabHost.setCurrentTab(index);
                    }
                }
            });
        }
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateTabIcons();
            }
        });
        // The first addTab already made tab 0 current, and setCurrentTab on the current index
        // fires no change event. So with defIndex 0 the listener stays silent, and the explicit
        // updateTabIcons call is needed.
        mTabHost.setCurrentTab(defIndex);
        updateTabIcons();
        // The tabs and fragments are built even when the bottom menu is hidden.
        tabhostParent.setVisibility(mAppConfig.isBottomMenu ? View.VISIBLE : View.GONE);
        findViewById(R.id.tabLine).setBackgroundColor(mAppConfig.bottomDrivideColor);
        if (!TextUtils.isEmpty(bottom.getViewHeight())) {
            // viewHeight is in dp and converted to pixels by Utils.dip2px.
            mTabHost.getTabWidget().getLayoutParams().height = Utils.dip2px(this, Float.parseFloat(bottom.getViewHeight()));
        }
        tabhostParent.post(new Runnable() {
            @Override
            public void run() {
                // The post runs after the next layout pass, when the height is known. If the bar
                // is GONE, the height is 0.
                tabHostHeight = tabhostParent.getHeight();
            }
        });
    }

    //选中的tab用按下图标, 导航栏显示其标题
    private void updateTabIcons() {
        List<LayoutItem> items = mAppConfig.layoutConfig.getBottomConfig().getItems();
        // Tab indexes match item indexes, so the navigation title follows the selected item.
        title.setText(items.get(mTabHost.getCurrentTab()).getTitle());
        for (int i = 0; i < tabViews.size(); i++) {
            boolean selected = i == mTabHost.getCurrentTab();
            String icon = selected ? items.get(i).getIconPress() : items.get(i).getIconNormal();
            // Icon names are resolved to mipmap ids. An empty name gives 0, which removes the top
            // drawable.
            int iconId = TextUtils.isEmpty(icon) ? 0 : ResourcesUtil.getMipmapId(this, icon);
            tabViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
            tabViews.get(i).setSelected(selected);
        }
    }

    //layout_config 中的颜色, 未配置时用 def
    private static int color(String value, int def) {
        // parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws on unknown text.
        return TextUtils.isEmpty(value) ? def : Color.parseColor(value);
    }

    //state(选中/按下)时 press 色, 否则 normal 色
    private static ColorStateList textColors(int state, int normal, int press) {
        // A ColorStateList uses the first entry that matches, and the empty state set matches
        // every state, so it must come last. Example: a selected tab matches {state_selected} and
        // gets the press color.
        return new ColorStateList(new int[][]{{state}, {}}, new int[]{press, normal});
    }

    /**
     * The same first-match rule applies here: the default drawable is added after the
     * state-specific one.
     */
    private static StateListDrawable backgrounds(int state, int normal, int press) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{state}, new ColorDrawable(press));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }

    public WebFragment currentFragment() {
        // Returns null until the current tab's fragment is attached.
        return (WebFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    private void postJs(WebFragment fragment, String js) {
        // Sends the script to whichever browser is active, using the same test as onBackPressed.
        if (Utils.isLocalWebview(this)) {
            fragment.getLocalBrowser().postJs(js);
        } else {
            fragment.getX5Browser().postJs(js);
        }
    }

    /**
     * 控制底部栏: "0" 隐藏, 其它显示
     */
    public void controlBottomTabLayout(final boolean fromJs, final String flag) {
        runOnUiThread(new Runnable() {//js 在 JavaBridge 线程调用
            @Override
            public void run() {
                // Only "0" hides the bar; any other value, including null, shows it.
                tabhostParent.setVisibility("0".equals(flag) ? View.GONE : View.VISIBLE);
                if (fromJs) {
                    jsTabCallGone = "0".equals(flag);
                }
            }
        });
    }

    public void openLeftMenu() {
        // Does nothing when the left menu is disabled, in line with the drawer locked in
        // initLeftMenu.
        if (mAppConfig.isLeftMenu) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    public void closeLeftMenu() {
        if (mAppConfig.isLeftMenu) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            });
        }
    }

    public void quit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: first close an open drawer, then go back in the current
        // page's history, and only then take the default action, which finishes the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        WebFragment fragment = currentFragment();
        if (fragment != null && fragment.canGoback()) {
            if (Utils.isLocalWebview(this)) {
                fragment.getLocalBrowser().goBack();
            } else {
                fragment.getX5Browser().goBack();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WebFragment fragment = currentFragment();
        // Only the first permission's grant is checked. An empty result array, which comes from a
        // cancelled request, is ignored.
        if (fragment == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == 130) {//定位
            fragment.getLocationResult(mAppConfig.getCallbackLocation());
        } else if (requestCode == 140) {//电话状态
            // Calls the configured JavaScript function with the IMEI as a single-quoted string
            // argument, for example callbackName('value').
            postJs(fragment, "javascript:" + mAppConfig.getCallbackPhoneState() + "('" + Utils.getIMEI(this) + "')");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for a successful scan that carries data. The text is found under SCAN_RESULT.
        if (requestCode == OverrideUrlUtils.SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra(OverrideUrlUtils.SCAN_RESULT);
            WebFragment fragment = currentFragment();
            if (!TextUtils.isEmpty(OverrideUrlUtils.qrCB)) {
                // When a JavaScript callback name was stored in qrCB, the page gets the text
                // escaped by Utils.jsString; otherwise the fragment handles it natively.
                postJs(fragment, "javascript:" + OverrideUrlUtils.qrCB + "('" + Utils.jsString(text) + "')");
            } else {
                fragment.getResult(text);
            }
        } else if (requestCode == OverrideUrlUtils.SHARE_REQUEST) {
            // Any result code other than RESULT_OK counts as a failed share.
            EventBus.getDefault().post(resultCode == RESULT_OK ? "shareSuccess" : "shareLose");
        }
    }

    /**
     * 视频全屏时隐藏导航栏和底部栏, 退出时还原
     */
    @Override
    public void onVideoFullView(boolean full) {
        if (full) {
            // The bars' visibility is saved only on entering full screen. Leaving restores their
            // earlier state, so a tab bar hidden by JavaScript stays hidden.
            navVisibility = mNavigateLayout.getVisibility();
            tabVisibility = tabhostParent.getVisibility();
        }
        mNavigateLayout.setVisibility(full ? View.GONE : navVisibility);
        tabhostParent.setVisibility(full ? View.GONE : tabVisibility);
    }
}
