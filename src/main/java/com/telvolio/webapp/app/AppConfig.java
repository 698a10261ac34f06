/*
 * Builds, once per process, a singleton of app-wide settings read from Android resources on the
 * first getInstance call. The private constructor fills the public fields through a fixed sequence
 * of init helpers. Each helper reads bool, string, color or integer resources; some of them are
 * looked up by name through ResourcesUtil, so they may be absent. A missing or empty value falls
 * back to a default such as "0", "255" or -1. The bottom menu step parses a layout config, drops
 * incomplete tab items and, when no usable tab remains or the menu is off, falls back to a single
 * untitled tab on the main URL. Callback strings, description and charset can be set afterwards,
 * and the IP filter list is loaded lazily from the database.
 */
package com.telvolio.webapp.app;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.telvolio.kncdxra.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.db.model.IpModel;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.UiUtils;
import com.telvolio.webapp.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {

    public static final String mAnds = "0";

    public static final String move = "1";

    public static final String over = "2";

    /**
     * Written once under the class lock in getInstance; volatile, so a thread passing the unlocked
     * first check sees a fully constructed object.
     */
    private static volatile AppConfig instance;

    public static final String JPUSH_TYPE = "1";

    public static final String MI_PUSH_TYPE = "2";

    public static final String HM_PUSH_TYPE = "3";

    /**
     * 左侧菜单布局是否显示
     */
    public boolean isLeftMenu;

    /**
     * 左侧布局加载模式
     */
    public String leftMenuType;

    /**
     * 是否自动清除缓存
     */
    public boolean isAutoClearCache;

    /**
     * 开启缓存文件自动清理的限制大小
     */
    public int cacheLimitSize = 100;

    /**
     * 允许下拉刷新
     */
    public boolean isRefresh;

    /**
     * 是否开启重力感应
     */
    public boolean isBrightness;

    /**
     * 是否启用推送
     */
    public boolean isPush;

    /**
     * 启用推送的类型
     */
    public String pushType;

    /**
     * 是否启用标签推送
     */
    public boolean isPushTag;


    /**
     * 是否显示加载hud
     */
    public boolean isLoading;

    /**
     * hud 加载的Gif  前提是 isLoading = true
     */
    public String loadGifName;

    /**
     * 导航栏背景颜色透明度
     */
    public String navBarAlpha;

    /**
     * 底部菜单背景颜色透明度
     */
    public String tabBarAlpha;

    /**
     * 底部灰色线条颜色
     */
    public int bottomDrivideColor;

    /**
     * 分享功能
     */
    public boolean isShare;

    /**
     * 扫码功能
     */
    public boolean isQRCode;

    /**
     * 左侧菜单背景图
     */
    public int leftMenuBgImage;

    /**
     * 自定义Tab　和　控制栏　自动隐藏
     */
    public boolean slideHideNavWithTabLayout = false;

    /**
     * pull.xml底部布局配置
     */
    public LayoutConfig layoutConfig;

    /**
     * 是否启用导航
     */
    public boolean isNav;

    /**
     * 标题是否显示
     */
    public boolean isShowNavTitle = true;

    /**
     * 导航颜色
     */
    public int mNavColor;

    /**
     * 状态栏背景颜色
     */
    public int stateColor;

    /**
     * 状态栏文字颜色
     */
    public int stateTextColor;

    /**
     * 底部自定义icon 是否加载
     */
    public boolean isBottomMenu;

    /**
     * 控制底部tabbar隐藏
     */
    public String controlHidenTabBar;

    /**
     * 控制导航栏隐藏
     */
    public String controlHidenNavBar;

    /**
     * wap H5 地理位置 json回调
     */
    public String callbackLocation;

    /**
     * wap H5 电话状态 json回调
     */
    public String callbackPhoneState;

    /**
     * 应用描述
     */
    public String description = "";

    /**
     * 字符编码
     */
    public String charset = "utf-8";


    /**
     * 启动图片列表
     */
    public ArrayList<String> listimg;


    /**
     * 二维码扫描后回调的地址
     */
    public String qrCallback = null;


    /**
     * 过滤的ip列表
     */
    public List<IpModel> filterIps;

    /**
     * 是否清除应用缓存
     */
    public boolean isCacheClear;

    /**
     * 缓存清理的定时器启动时间
     */
    public long cacheClearTiming;

    /**
     * 导航栏左右按钮图标
     */
    public Map<String, Integer> navLRIcons = new HashMap<>();

    /**
     * 加载进度条类型
     */
    public String progressType;

    /**
     * 应用打开时，加载的页面类型
     */
    public String webViewType;

    /**
     * 应用退出类型
     */
    public String exitType;

    private Resources getResources(Context context) {
        return context.getResources();
    }

    /**
     * Settings read through R constants exist in every build, while those looked up by name
     * through ResourcesUtil may be absent, so they are only read when the returned id is positive.
     */
    private AppConfig(Context context) {
        /**
         * 是否显示左侧布局
         */
        isLeftMenu = getResources(context).getBoolean(R.bool.is_left_menu);

        /**
         * 左侧布局加载模式
         */
        leftMenuType = getResources(context).getString(R.string.left_menu_type);

        if (TextUtils.isEmpty(leftMenuType)) {
            leftMenuType = "0";
        }


        isLoading = getResources(context).getBoolean(R.bool.is_loading);

        // loadGifName stays null unless the loading hud is enabled.
        if (isLoading) {
            loadGifName = getResources(context).getString(R.string.load_animation);
        }

        /**
         * 导航栏背景颜色透明度
         */
        navBarAlpha = initColorAlpha(context, R.string.NavBarAlpha);


        /**
         * 底部菜单背景颜色透明度
         */
        tabBarAlpha = initColorAlpha(context, R.string.TabbarAlpha);


        /**
         * 底部控制 各值 配置
         */
        initBottomMenu(context);

        /**
         * 初始化导航栏 配置
         */
        initNavigation(context);

        /**
         * 初始化应用记载应用业务的加载方式
         */
        initProgressType(context);
        /**
         * 初始化应用打开时加载的页面类型
         */
        initBrowserType(context);
        /**
         * 初始化应用退出类型
         */
        initAppExitType(context);

        /**
         * 初始化 导航 左右 icon 图片
         */
        initNavLRIcons();

        /**
         * 初始化应用缓存
         */
        initClearCache(context);

        /**
         * 初始化应用推送
         */
        initPush(context);

        /**
         * 是否启用上拉隐藏 导航和Tab
         */
        int id = ResourcesUtil.getBooleanId(context, "SlideHideNavWithTabLayout");
        // A missing SlideHideNavWithTabLayout resource leaves the field at its false default.
        if (id > 0) {
            slideHideNavWithTabLayout = getResources(context).getBoolean(id);
        }

        /**
         * 重力感应
         */
        id = ResourcesUtil.getBooleanId(context, "IsBrightness");
        if (id > 0) {
            isBrightness = true;
        }


        isRefresh = getResources(context).getBoolean(R.bool.is_Refresh);
    }


    /**
     * cacheClearTiming ends as -1 whenever clearing is off, the timing resource is absent or its
     * value is empty; otherwise it is the parsed number, so "3600" gives 3600.
     */
    private void initClearCache(Context context) {
        /**
         * 清除应用缓存
         */
        int id = ResourcesUtil.getBooleanId(context, "is_clear_cache");
        if (id > 0) {
            isCacheClear = getResources(context).getBoolean(id);
        }

        if (isCacheClear) {
            id = ResourcesUtil.getStringId(context, "cache_clear_timing");
            if (id > 0) {
                String value = getResources(context).getString(id);
                if (TextUtils.isEmpty(value)) {
                    cacheClearTiming = -1;
                } else {
                    cacheClearTiming = Long.parseLong(value);
                }
            } else {
                cacheClearTiming = -1;
            }
        } else {
            cacheClearTiming = -1;
        }


        /**
         * 是否自动清除缓存
         */
        id = ResourcesUtil.getBooleanId(context, "IsAutoClearCache");
        if (id > 0) {
            isAutoClearCache = getResources(context).getBoolean(id);
        }

        // cacheLimitSize keeps its default of 100 if auto clearing is off, or if the resource is
        // absent, empty or not an integer; "50" gives 50.
        if (isAutoClearCache) {
            /**
             * 开启缓存文件自动清理的限制大小
             */
            id = ResourcesUtil.getStringId(context, "CacheLimitSize");
            if (id > 0) {
                String cacheSizeString = getResources(context).getString(id);
                if (!TextUtils.isEmpty(cacheSizeString)) {
                    try {
                        cacheLimitSize = Integer.parseInt(cacheSizeString);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 初始化推送功能
     *
     * @param context
     */
    private void initPush(Context context) {
        // isPushTag and pushType are only read when push is enabled; otherwise they keep false and
        // null.
        isPush = getResources(context).getBoolean(R.bool.is_push_message);
        if (isPush) {
            isPushTag = getResources(context).getBoolean(R.bool.is_tag_push);
            pushType = getResources(context).getString(R.string.push_type);
        }
    }


    /**
     * 透明度
     *
     * @param context
     */
    private String initColorAlpha(Context context, int id) {
        // Turns a 0 to 1 opacity string into a 0 to 255 alpha string: "0.5" gives (int)(255 * 0.5)
        // = "127" and "0" gives "0". An empty, unparseable or out-of-range value such as "1.5"
        // gives "255", fully opaque.
        String apiString = getResources(context).getString(id);
        int value = 255;
        if (TextUtils.isEmpty(apiString)) {
            apiString = value + "";
        } else {
            try {
                float alpha = Float.parseFloat(apiString);
                if (alpha < 0 || alpha > 1) {
                    apiString = value + "";
                } else {
                    apiString = ((int) (value * alpha)) + "";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                apiString = value + "";
            }
        }
        return apiString;
    }


    /**
     * 初始化底部菜单
     *
     * @param context
     */
    private void initBottomMenu(Context context) {
        /**
         * 底部控制 各值 配置 解析pull。xml
         */
        layoutConfig = UiUtils.pullXML(context);
        /**
         * 用来控制底部菜单是否显示
         */
        isBottomMenu = getResources(context).getBoolean(R.bool.is_bottom_menu);

        /**
         * 初始化自定义底部菜单
         */
        checkBottomItem();
        // checkBottomItem runs first, so a list emptied by its filtering also takes this fallback.
        // The fallback is one untitled, forced item on mainUrl, and isBottomMenu is cleared so
        // later code treats the custom tab bar as off.
        if (!isBottomMenu || (layoutConfig != null && layoutConfig.getBottomConfig().getItems().isEmpty())) {
            List<LayoutItem> layoutItemList = new ArrayList<>();
            LayoutItem layoutItem = new LayoutItem();
            layoutItem.setMainUrl(getResources(context).getString(R.string.mainUrl));
            layoutItem.setTitle("");
            layoutItemList.add(layoutItem);
            layoutItem.setForce(true);
            layoutConfig.getBottomConfig().setItems(layoutItemList);
            isBottomMenu = false;
        } else if (isBottomMenu && layoutConfig != null && !layoutConfig.getBottomConfig().getItems().isEmpty()) {
            int index = layoutConfig.getBottomConfig().getDefIndex();
            LayoutItem item;
            // A default index past the last item falls back to the first; with three items and
            // defIndex 5, item 0 is chosen.
            if (index <= (layoutConfig.getBottomConfig().getItems().size() - 1)) {
                item = layoutConfig.getBottomConfig().getItems().get(index);
            } else {
                item = layoutConfig.getBottomConfig().getItems().get(0);
            }
            // Only the chosen default tab has its URL replaced by mainUrl; the other tabs keep
            // their own.
            item.setMainUrl(getResources(context).getString(R.string.mainUrl));
        }

        /**
         * 控制上拉隐藏 底部Tab
         */
        controlHidenTabBar = getResources(context).getString(R.string.controlHidenTabBar);

        /**
         * 底部分割线颜色
         */
        bottomDrivideColor = ContextCompat.getColor(context, R.color.TabBarLineColor);
    }


    /**
     * 解析底部菜单 item
     */
    private void checkBottomItem() {
        // Removes, in place, each item lacking a URL, a normal icon or a pressed icon. It only
        // acts when the menu is on and items exist, so it must run after isBottomMenu is read.
        // Example: with [bad, good], i = 0 removes bad, i-- makes i -1, and the loop increment
        // revisits index 0, which now holds good.
        if (isBottomMenu && layoutConfig != null && !layoutConfig.getBottomConfig().getItems().isEmpty()) {
            List<LayoutItem> temp = layoutConfig.getBottomConfig().getItems();
            for (int i = 0; i < temp.size(); i++) {
                LayoutItem item = temp.get(i);
                if (TextUtils.isEmpty(item.getUrl()) || TextUtils.isEmpty(item.getIconNormal()) ||
                        TextUtils.isEmpty(item.getIconPress())) {
                    layoutConfig.getBottomConfig().getItems().remove(i);
                    // 删除后下一项移到当前下标
                    i--;
                }
            }
        }
    }


    /**
     * 初始化导航栏
     *
     * @param context
     */
    private void initNavigation(Context context) {


        /**
         * 是否启用导航
         */
        isNav = getResources(context).getBoolean(R.bool.is_nav);

        /**
         * 导航标题显示
         */
        isShowNavTitle = getResources(context).getBoolean(R.bool.isNavTitle);

        /**
         * 导航颜色
         */
        if (isNav) {
            // Only one colour group is read: the nav colour when navigation is on, otherwise the
            // status bar background and text colour. The unread fields stay 0.
            mNavColor = ContextCompat.getColor(context, R.color.nav_color);
        } else {
            /**
             * 状态栏背景颜色
             */
            stateColor = ContextCompat.getColor(context, R.color.StatusBarColor);
            /**
             * 状态栏文字颜色
             */
            stateTextColor = getResources(context).getInteger(R.integer.stateBarTextColor);
        }


        /**
         * 控制上拉隐藏 导航栏
         */
        controlHidenNavBar = getResources(context).getString(R.string.controlHidenNavBar);


        /**
         * 分享功能
         */
        isShare = getResources(context).getBoolean(R.bool.is_share);

        /**
         *  扫码功能
         */
        isQRCode = getResources(context).getBoolean(R.bool.is_qrcode);

        /**
         * 左侧菜单背景图
         */
        leftMenuBgImage = ResourcesUtil.getMipmapId(context, getResources(context).getString(R.string.LeftBGImage));


    }


    /**
     * 初始化加载的类型
     *
     * @param context
     */
    private void initProgressType(Context context) {
        int loadtype = ResourcesUtil.getStringId(context, "loadType");
        // A missing loadType string resource (id 0) gives progress type "1".
        if (loadtype != 0) {
            progressType = getResources(context).getString(loadtype);
        } else {
            progressType = "1";
        }
    }


    /**
     * 应用打开时 加载的页面类型
     *
     * @param context
     */
    private void initBrowserType(Context context) {
        webViewType = ResourcesUtil.getStringById(context, ResourcesUtil.getStringId(context, "webType"));
        // An empty or missing webType value gives "0".
        if (TextUtils.isEmpty(webViewType)) {
            webViewType = "0";
        }
    }


    /**
     * 应用退出的类型
     *
     * @param context
     */
    private void initAppExitType(Context context) {
        int exitTypId = ResourcesUtil.getStringId(context, "exit_type");
        // A missing resource (id 0) or an empty value both give exit type "0".
        if (exitTypId <= 0) {
            exitType = "0";
        } else {
            exitType = getResources(context).getString(exitTypId);
            if (TextUtils.isEmpty(exitType)) {
                exitType = "0";
            }
        }
    }


    /**
     * Only the first caller's context is used to build the settings; later callers get the same
     * object and their context is ignored. The second null check inside the lock stops two threads
     * that both passed the first check from building two instances.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context);
                }
            }
        }
        return instance;
    }


    public void setCallbackPhoneState(String callbackPhoneState) {
        this.callbackPhoneState = callbackPhoneState;
    }


    public String getCallbackLocation() {
        return callbackLocation;
    }

    public String getCallbackPhoneState() {
        return callbackPhoneState;
    }

    public String getDescription() {
        return description;
    }

    public String getCharset() {
        return charset;
    }

    public void setCallbackLocation(String callbackLocation) {
        this.callbackLocation = callbackLocation;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }


    public ArrayList<String> getListimg() {
        return listimg;
    }

    /**
     * The list is cached after the first load from MainApplication.ipDao returns non-null. If
     * loading throws, null is returned and filterIps stays unset, so the next call tries again.
     */
    public List<IpModel> getFilterIps() {
        if (filterIps != null) {
            return filterIps;
        }
        try {
            filterIps = MainApplication.ipDao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return filterIps;
    }


    /**
     * Maps the string keys "0" to "9" to built-in drawable ids for the navigation bar's left and
     * right button icons.
     */
    private void initNavLRIcons() {
        navLRIcons.put("0", R.drawable.js_share);
        navLRIcons.put("1", R.drawable.js_qr);
        navLRIcons.put("2", R.drawable.js_about);
        navLRIcons.put("3", R.drawable.js_clear);
        navLRIcons.put("4", R.drawable.js_link);
        navLRIcons.put("5", R.drawable.js_go);
        navLRIcons.put("6", R.drawable.js_back);
        navLRIcons.put("7", R.drawable.js_refresh);
        navLRIcons.put("8", R.drawable.js_close);
        navLRIcons.put("9", R.drawable.js_slide);

    }


}
