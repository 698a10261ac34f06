/*
 * Exposes native phone features to page script in a WebView. Each @JavascriptInterface method
 * parses the string arguments that script passes in and checks a feature flag from resources or
 * AppConfig. It then acts directly, hands the work to the host screen through
 * WebViewJavaScripteCallback, or defers to OverrideUrlUtils and Utils. Results go back to the page
 * as a "javascript:callbackName(value)" string posted to the ViewGroup, cast to LocalBrowser or
 * X5Browser as Utils.isLocalWebview decides. Methods invoked from script run off the UI thread, so
 * view work is wrapped in webview.post, and callback names for location and phone-state requests
 * are stored in AppConfig before a permission prompt, whose answer arrives outside this object.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.kncdxra.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import java.io.File;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * js调用原生接口类.
 */
public class Bridge {
    /**
     * The host screen; it must be an Activity rather than a plain Context because permission
     * requests, startActivityForResult and dialogs are issued on it.
     */
    public Activity context;
    /**
     * The page view; every method that answers script casts it to LocalBrowser or X5Browser
     * depending on Utils.isLocalWebview, so it must be one of those two classes.
     */
    public ViewGroup webview;
    /**
     * Host-screen handler for layout and device requests; some methods check it for null before
     * use and others call it directly.
     */
    private WebViewJavaScripteCallback jsCallback; //js与原生的交互接口回调

    /**
     * Keeps the three references exactly as given; nothing is validated here.
     */
    public Bridge(Activity context, ViewGroup webview, WebViewJavaScripteCallback uiHandlerInterface) {
        this.context = context;
        this.webview = webview;
        this.jsCallback = uiHandlerInterface;
    }


    @JavascriptInterface
    public void getDescription(String content) {
        // Stores the page's description text in the AppConfig singleton, replacing any earlier
        // value.
        AppConfig.getInstance(context).setDescription(content);
    }

    /**
     * Normalises a charset string sent by the page and saves it in AppConfig: empty input becomes
     * "utf-8", a value containing "charset=" keeps only what follows it, and anything else is
     * stored as is. For "text/html; charset=gbk" the index of "charset=" is 11, adding its length
     * 8 gives 19, and the substring from 19 is "gbk".
     */
    @JavascriptInterface
    public void getCharset(String content) {
        if (TextUtils.isEmpty(content)) {
            content = "utf-8";
        } else if (content.contains("charset=")) {
            String splitStr = "charset=";
            content = content.substring(content.indexOf(splitStr) + splitStr.length());
        }

        AppConfig.getInstance(context).setCharset(content);
    }

    /**
     * js调用原生  分享功能
     *
     * @param params
     */
    @JavascriptInterface
    public void share(String params) {

        // Gson returns null for a null or empty string, so the field access below throws and lands
        // in the catch with the format-error toast, the same as malformed JSON does.
        Gson gson = new Gson();
        final ShareItem shareItem;
        try {
            shareItem = gson.fromJson(params, ShareItem.class);
            // Content is checked before title, so when both are missing only the content message
            // appears.
            if (shareItem.content == null || shareItem.content.equals("")) {
                Utils.showToast(context, "分享内容不能为空！");
            } else {
                if (shareItem.title == null || shareItem.title.equals("")) {
                    Utils.showToast(context, "分享标题不能为空！");
                } else {
                    // Sharing opens UI, so it is posted to the view's thread; mode 0 marks this
                    // plain share path, against 1 for the image path and 2 for the view-image path
                    // below.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.share(context, shareItem, 0);
                        }
                    });

                }
            }
        } catch (Exception e) {
            Utils.showToast(context, "分享数据格式错误！");
        }
    }

    /**
     * js调用原生  图片分享功能
     *
     * @param params
     */
    @JavascriptInterface
    public void shareImage(String params) {

        Gson gson = new Gson();
        final ShareItem shareItem;
        try {
            shareItem = gson.fromJson(params, ShareItem.class);
            if (shareItem.imageurl == null || shareItem.imageurl.equals("")) {
                Utils.showToast(context, "分享图片不能为空！");
            } else {//下载图片链接，分享
                // Utils.saveUrlImage runs here on the bridge thread before anything is posted; an
                // empty return is treated as failure, and on success the local result replaces the
                // remote URL in the item.
                String image = Utils.saveUrlImage(context, shareItem.imageurl);
                if (!image.equals("")) {
                    shareItem.imageurl = image;
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.share(context, shareItem, 1);
                        }
                    });
                } else {
                    Utils.showToast(context, "图片地址有误，请重新尝试！");
                }

            }
        } catch (Exception e) {
            Utils.showToast(context, "分享数据格式错误！");
        }
    }

    /**
     * js调用原生  截图分享功能
     *
     * @param params
     */
    @JavascriptInterface
    public void shareCutImage(String params) {

        Gson gson = new Gson();
        final ShareItem shareItem;
        try {
            shareItem = gson.fromJson(params, ShareItem.class);

            // No field of the parsed item is checked, so an item with no title or content still
            // proceeds; the image taken from the current view replaces imageurl before sharing in
            // mode 2. A null parse result still reaches the catch, but only after the image has
            // been saved.
            String image = Utils.saveCurrentImage(webview, context);
            if (!image.equals("")) {
                shareItem.imageurl = image;
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        OverrideUrlUtils.share(context, shareItem, 2);
                    }
                });
            } else {
                Utils.showToast(context, "获取图片失败，请重新尝试！");
            }

        } catch (Exception e) {
            Utils.showToast(context, "分享数据格式错误！");
        }
    }


    /**
     * js调用原生 ，支付功能
     *
     * @param payParams
     */
    @JavascriptInterface
    public void pay(String payParams) {
        try {

            // An empty string is rejected before parsing; after parsing, the pay type is required,
            // then the callback name, and only then is OverrideUrlUtils.pay called, directly on
            // the bridge thread rather than posted as login does.
            if (payParams == null || payParams.equals("")) {
                Utils.showToast(context, "支付所用串不能为空（具体生成方式请参考相关平台的技术文档！");
            } else {
                Gson gson = new Gson();
                PayModel payModel = gson.fromJson(payParams, PayModel.class);

                if (payModel.getPaytype() == null || payModel.getPaytype().equals("")) {
                    Utils.showToast(context, "支付类型不能为空！");
                } else {
                    if (payModel.getCallbackMethod() == null || payModel.getCallbackMethod().equals("")) {
                        Utils.showToast(context, "支付完成之后回调方法不能为空！");
                    } else {//调起支付
                        OverrideUrlUtils.pay(context, webview, payModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(context, "支付数据格式错误！");
        }
    }

    /**
     * js 调用原生 登录功能
     */
    @JavascriptInterface
    public void login(String loginStr) {
        Gson gson = new Gson();
        try {
            // Declared final so the posted Runnable can capture it.
            final LoginItem loginItem = gson.fromJson(loginStr, LoginItem.class);
            if (loginItem.platform == null || loginItem.platform.equals("")) {
                Utils.showToast(context, "登录平台不能为空！");
            } else {
                // Requires at least one way to finish: a forward URL or a script callback name;
                // the request is refused only when both are null or empty.
                if ((loginItem.forwardurl == null || loginItem.forwardurl.equals("")) &&
                        (loginItem.callbackMethod == null || loginItem.callbackMethod.equals(""))) {
                    Utils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                } else {//调起登录
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.login(context, webview, loginItem);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(context, "登录数据格式错误！");
        }
    }


    /**
     * js 调用二维码识别功能  (带返回值/增加了回调)
     */
    @JavascriptInterface
    public void qrcoder(String control, String cb) {
        // With scanning disabled in AppConfig the call stops at a toast and the static fields
        // below are left untouched.
        if (!AppConfig.getInstance(context).isQRCode) {
            Utils.showToast(context, "您没有开通扫一扫功能哦!");
        } else {
            // These are static fields shared with the scan flow; an empty control leaves the
            // previous controlQRCodeResult in place rather than clearing it, and the callback name
            // is stored in AppConfig before the scanner is opened.
            Constants.QRCODE_TYPE = 0;
            if (!TextUtils.isEmpty(control)) {
                Constants.controlQRCodeResult = control;
            }
            AppConfig.getInstance(context).qrCallback = cb;
            OverrideUrlUtils.qrcoderWithCallback(context, cb);
        }

    }


    /**
     * js 调用二维码识别功能
     */
    @JavascriptInterface
    public void qrcoderWithCallback(String control) {

        // Same set-up as qrcoder but without the AppConfig feature check, and no callback name is
        // passed on.
        Constants.QRCODE_TYPE = 0;
        if (!TextUtils.isEmpty(control)) {
            Constants.controlQRCodeResult = control;
        }

        OverrideUrlUtils.qrcoderWithCallback(context, null);
    }


    /**
     * js 调用清理缓存方法
     */
    @JavascriptInterface
    public void cleanCache() {
        OverrideUrlUtils.cleanCache(context, webview);
    }

    /**
     * 返回当前build值
     *
     * @return
     */
    @JavascriptInterface
    public String getBuild() {
        // Returns the build label from string resources; as a return value it reaches script
        // directly, with no callback needed.
        return context.getResources().getString(R.string.inside_version_code);
    }

    /**
     * 动态设置屏幕方向
     *
     * @param orentation
     */
    @JavascriptInterface
    public void setScreenOrientation(String orentation) {
        // The resource flag gates the feature; with it on, an empty value or a missing handler
        // makes the call a silent no-op.
        if (context.getResources().getBoolean(R.bool.is_js_screen)) {//判断是否开启了动态设置屏幕方向权限
            if (!TextUtils.isEmpty(orentation) && jsCallback != null) {
                jsCallback.onCreenOrientation(orentation);
            }
        } else {
            Utils.showToast(context, "您没有开通此功能哦");
        }
    }

    /**
     * 唤醒其他浏览器
     *
     * @param intenturl
     */
    @JavascriptInterface
    public void awakeOtherWebview(String intenturl) {
        // Unlike most methods here, the URL is not checked for emptiness before it is forwarded.
        if (!context.getResources().getBoolean(R.bool.is_browser)) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            if (jsCallback != null)
                jsCallback.onAwakeOtherBrowser(intenturl);
        }

    }

    /**
     * 动态设置导航是否显示
     *
     * @param flag
     */
    @JavascriptInterface
    public void controllNavigateLayout(String flag) {
        // Both the navigation bar and its script control must be enabled; either flag off gives
        // the toast.
        if (!context.getResources().getBoolean(R.bool.is_nav) || !context.getResources().getBoolean(R.bool.is_js_navigator)) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            if (jsCallback != null) {
                jsCallback.controlNavigatorLayout(flag);
            }
        }
    }

    /**
     * 动态设置底部标签是否显示
     *
     * @param flag
     */
    @JavascriptInterface
    public void controlBottomTabLayout(String flag) {
        if (!context.getResources().getBoolean(R.bool.is_js_BottomTab)) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            if (jsCallback != null) {
                // The first argument is always true from this entry point; only the page's flag
                // string varies.
                jsCallback.controlBottomTabLayout(true, flag);
            }
        }
    }


    /**
     * 动态关闭开启侧滑菜单
     *
     * @param flag
     */
    @JavascriptInterface
    public void controlLeftMenuLayout(String flag) {
        // Same two-flag rule as the navigation bar: the side menu and its script control must both
        // be on.
        if (!context.getResources().getBoolean(R.bool.is_left_menu)
                || !context.getResources().getBoolean(R.bool.is_js_LeftMenu)) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            if (jsCallback != null) {
                jsCallback.controlLeftMenuLayout(flag);
            }
        }
    }

    /**
     * 复制当前页面URL到剪切板
     */
    @JavascriptInterface
    public void copyUrlToClipboard() {
        // Reading the URL is posted to the view thread because view methods must be called on the
        // UI thread; the browser type decides which cast applies.
        if (Utils.isLocalWebview(context)) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(context, ((LocalBrowser) webview).getUrl());
                }
            });
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(context, ((X5Browser) webview).getUrl());
                }
            });
        }


        // The toast is shown at once, before the posted copy has run, so it does not confirm that
        // the copy happened.
        Toast.makeText(context, "复制成功!", Toast.LENGTH_SHORT).show();
    }

    /**
     * 复制任意内容到剪切板
     */
    @JavascriptInterface
    public void copyText(String content) {
        // Runs on the bridge thread without posting; the text goes to the clipboard exactly as
        // passed.
        Utils.clipboardManager(context, content);
    }

    /**
     * 获取手机IMEI码
     */
    @JavascriptInterface
    public void getDeviceIdentifier(String optionName) {

        // The resource flag gates IMEI access; the callback name is stored in AppConfig first so
        // it is still known when the permission answer comes back through the activity.
        if (!context.getResources().getBoolean(R.bool.is_imei)) {
            Utils.showToast(context, "您没有开通此功能哦");
        } else {
            AppConfig.getInstance(context).setCallbackPhoneState(optionName);
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//判断是否有权限
                // A stored value under "permisson_phone_state" means a request has already been
                // made at least once.
                String isHasRequestPhoneStatusPermission = (String) SPUtils.get(context, "permisson_phone_state", "");
                // If a request was made before and the system says no rationale is due, the system
                // prompt will no longer appear, so a dialog offers to open this app's settings
                // page instead, using request code 1400.
                if (!TextUtils.isEmpty(isHasRequestPhoneStatusPermission) && !ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE)) {
                    new AlertDialog.Builder(context)
                            .setMessage("需要您开启电话权限!")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);
                                    context.startActivityForResult(intent, 1400);
                                }
                            })
                            .create().show();
                } else {
                    // Otherwise the first request is recorded and the system prompt is shown with
                    // request code 140; the marker is written once and never reset here.
                    if (TextUtils.isEmpty(isHasRequestPhoneStatusPermission)) {
                        SPUtils.put(context, "permisson_phone_state", "1");
                    }
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            140);
                }
            } else {//如果有权限，直接获取
                // With permission held, the IMEI goes straight back as a single-quoted argument,
                // e.g. a callback named onImei gives "javascript:onImei('<imei>')".
                String imei = Utils.getIMEI(context);
                String str = "javascript:" + optionName + "('" + imei + "')";
                if (Utils.isLocalWebview(context)) {
                    ((LocalBrowser) webview).postJs(str);
                } else {
                    ((X5Browser) webview).postJs(str);
                }
            }
        }
    }

    /**
     * 注册推送，与网页同步推送服务
     *
     * @param username
     */
    @JavascriptInterface
    public void registerPush(final String username) {
        // An empty user name is ignored; otherwise it becomes the JPush alias, and the result code
        // is only logged, never returned to the page.
        if (TextUtils.isEmpty(username)) return;
        try {
            JPushInterface.setAlias(context, username, new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    Log.d("browser", "gotResult: " + code + "-----" + alias + "----");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用，注册tag，前端可以根据tag推送信息
     *
     * @param json json格式，包含回调方法不为空，tag不为空数组
     */
    @JavascriptInterface
    public void registerPushTag(String json) {
        // Checks run in order: feature flag, non-empty tag collection, then callback name; each
        // failure shows its own toast and returns before OverrideUrlUtils.setTag.
        if (!context.getResources().getBoolean(R.bool.is_tag_push)) {
            Utils.showToast(context, "您没有开通此功能！");
            return;
        }
        Gson gson = new Gson();
        try {
            TagPushModel tagPushModel = gson.fromJson(json, TagPushModel.class);
            if (tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0) {
                Utils.showToast(context, "至少添加一个Tag");
                return;
            }

            if (TextUtils.isEmpty(tagPushModel.getCallbackMethod())) {
                Utils.showToast(context, "请添加回调方法");
                return;
            }
            OverrideUrlUtils.setTag(context, webview, tagPushModel);

        } catch (Exception e) {
            // Malformed JSON and a null parse result both end here.
            Utils.showToast(context, "数据格式错误");
        }
    }

    /**
     * 获取当前用户的位置信息
     *
     * @param locationStr
     */
    @JavascriptInterface
    public void getLocation(String locationStr) {
        // Unlike the other gated features, a disabled flag returns silently with no toast.
        if (!context.getResources().getBoolean(R.bool.is_location)) {
            return;
        }
        // Stored before the permission check so the name survives a trip through the permission
        // prompt or the settings screen.
        AppConfig.getInstance(context).setCallbackLocation(locationStr);

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {//判断是否有权限
            // The marker under "permission_location_ley" plays the same role as the phone-state
            // marker: present means a request was already made.
            String isHasRequestLocationPermission = (String) SPUtils.get(context, "permission_location_ley", "");
            if (!TextUtils.isEmpty(isHasRequestLocationPermission) && !ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Same flow as the IMEI request: a repeat request with no rationale due leads to
                // the settings dialog with request code 1300; otherwise the marker is written and
                // the system prompt is shown with code 130.
                new AlertDialog.Builder(context)
                        .setMessage("需要您开启定位权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivityForResult(intent, 1300);
                            }
                        })
                        .create().show();
            } else {
                if (TextUtils.isEmpty(isHasRequestLocationPermission)) {
                    SPUtils.put(context, "permission_location_ley", "1");
                }
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        130);
            }
        } else {//如果有权限，直接获取
            // With permission already granted, the handler is asked for the location directly with
            // the same callback name; this call assumes a non-null handler.
            jsCallback.getLocationResult(locationStr);
        }
    }

    /**
     * js调用，添加图片到集合
     *
     * @param imgUrl 图片链接
     */
    @JavascriptInterface
    public void readImageUrl(String imgUrl) {
        // Each URL is appended to the shared image collection in AppConfig; nothing here clears it
        // or filters repeats.
        AppConfig.getInstance(context).getListimg().add(imgUrl);
    }

    /**
     * js获取左导航按钮，执行点击方法
     *
     * @param operator
     * @param isShow
     */
    @JavascriptInterface
    public void ctrlNavLeftBtnFun(String operator, String isShow) {
        // Both strings are forwarded unparsed; no feature flag or null check on the handler guards
        // this path, and the same holds for the right button.
        jsCallback.controlNavLeftMenu(operator, isShow);
    }

    /**
     * js获取右导航按钮，执行点击方法
     *
     * @param operator
     * @param isShow
     */
    @JavascriptInterface
    public void ctrlNavRightBtnFun(String operator, String isShow) {
        jsCallback.controlNavRightMenu(operator, isShow);
    }

    /**
     * 指纹识别
     */
    @JavascriptInterface
    public void fingerprint(String callback) {
        // Forwarded as is; the handler decides how and when the named callback is answered.
        jsCallback.onFingerprint(callback);
    }

    /**
     * 检测app是否安装
     */
    @JavascriptInterface
    public void appInstalled(String appPkgName) {
        //判断包名为空！
        if (TextUtils.isEmpty(appPkgName)) return;
        //安装
        if (Utils.isPkgInstalled(context, appPkgName)) {
            //1
            String str = "javascript:onAppInstalled(\"1\")";
            // The reply always goes to the fixed page function onAppInstalled, with "1" when the
            // package is present and "0" otherwise, both as quoted strings; an empty name gets no
            // reply.
            if (Utils.isLocalWebview(context)) {
                ((LocalBrowser) webview).postJs(str);
            } else {
                ((X5Browser) webview).postJs(str);
            }
        } else {
            //0
            String str = "javascript:onAppInstalled(\"0\")";
            if (Utils.isLocalWebview(context)) {
                ((LocalBrowser) webview).postJs(str);
            } else {
                ((X5Browser) webview).postJs(str);
            }
        }
    }

    /**
     * 判断是否安装
     */
    @JavascriptInterface
    public void openApp(String packageName, String callBack) {
        // Asking to open this app itself, or passing no name, returns without any callback.
        if (TextUtils.isEmpty(packageName) || context.getPackageName().equals(packageName)) {
            return;

        }
        //0  安装
        String result = "";
        //安装
        if (Utils.isPkgInstalled(context, packageName)) {
            Utils.awakeOtherApp(context, packageName);
            // The codes here run opposite to the check methods: "0" means installed and launched,
            // "1" means not installed, and the value is sent unquoted so the page receives a
            // number.
            result = "0";
        } else {
            //未安装
            result = "1";
        }
        String str = "javascript:" + callBack + "(" + result + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }

    }


    /**
     * 获取wifi 名字
     *
     * @param cb 获取的wifi名字回调方法
     */
    @JavascriptInterface
    public void getWifiSSID(String cb) {
        if (!context.getResources().getBoolean(R.bool.is_ssid)) {
            Toast.makeText(context, "请开启获取wifi名称权限", Toast.LENGTH_SHORT).show();
        } else {
            String wifiName = Utils.getWifiName(context);
            // Surrounding double quotes are stripped first, so a name reported with quotes around
            // Home becomes Home, then Utils.jsString prepares it for the single-quoted argument.
            String str = "javascript:" + cb + "('" + Utils.jsString(wifiName.replaceAll("^\"|\"$", "")) + "');";
            if (Utils.isLocalWebview(context)) {
                ((LocalBrowser) webview).postJs(str);
            } else {
                ((X5Browser) webview).postJs(str);
            }
        }
    }

    /**
     * 设置屏幕亮度
     */
    @JavascriptInterface
    public void setBrightness(final String value) {
        // Three gates run before posting: the AppConfig switch, a non-empty value, and a
        // digits-only match.
        if (!AppConfig.getInstance(context).isBrightness) return;
        if (TextUtils.isEmpty(value)) return;

        // "[0-9]*" used with matches() needs the whole string to be digits, so "128" passes while
        // "12.5", "-1" and " 128" fail; empty input was already rejected above.
        Pattern numberPattern = Pattern.compile("[0-9]*");
        Matcher m = numberPattern.matcher(value);
        if (!m.matches()) {
            Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The change is posted to the view's thread, and the digit string is passed on without
        // conversion.
        webview.post(new Runnable() {
            @Override
            public void run() {
                Utils.setScreenBrightness(context, value);
            }
        });
    }


    /**
     * 设置顶部导航栏颜色与文字颜色
     *
     * @param navbarColor 例如：#11acff
     */
    @JavascriptInterface
    public void navbarColor(String navbarColor) {

        // Accepts any string that starts with "#" and has at most 7 characters, so "#11acff" and
        // "#fff" pass and "#11acff80" is dropped; the characters after "#" are not checked.
        if (!TextUtils.isEmpty(navbarColor)
                && navbarColor.startsWith("#")
                && navbarColor.length() <= 7) {
            jsCallback.onSetStateBarColor(navbarColor);
        }
    }

    /**
     * 设置底部tab栏颜色与文字颜色
     *
     * @param tabbarColor 例如：#ffffff
     */
    @JavascriptInterface
    public void tabbarColor(String tabbarColor) {

        // Same test as navbarColor, forwarded to the tab-bar handler.
        if ((!TextUtils.isEmpty(tabbarColor)) && (tabbarColor.startsWith("#")) && (tabbarColor.length() <= 7)) {
            jsCallback.onTabBarColor(tabbarColor);
        }
    }


    /**
     * 隐藏状态栏
     *
     * @param hideState 隐藏标志
     */
    @JavascriptInterface
    public void hideStateBar(String hideState) {
        // The flag string is forwarded unparsed to the handler.
        jsCallback.onHideState(hideState);
    }

    /**
     * 获取剪切板上复制的文本
     */
    @JavascriptInterface
    public void getClipboardText(String callback) {
        //通过系统服务得到剪切板
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each clipboard item becomes one single-quoted argument, joined by commas, so two items a
        // and b give "javascript:callback('a','b')".
        StringBuilder clipboardBuff = new StringBuilder();
        if (cm != null) {
            //获取剪切板主数据
            ClipData primaryClip = cm.getPrimaryClip();
            if (primaryClip != null) {
                //遍历复制的数据
                for (int i = 0; i < primaryClip.getItemCount(); i++) {
                    //获得item视图
                    ClipData.Item item = primaryClip.getItemAt(i);
                    clipboardBuff.append("'");
                    // 转义反斜杠、引号与换行，避免破坏js字符串
                    String text = Utils.jsString(item.getText().toString());
                    clipboardBuff.append(text);
                    clipboardBuff.append("'");
                    // The comma goes only between items, never after the last one.
                    if (i < primaryClip.getItemCount() - 1) {
                        clipboardBuff.append(",");
                    }
                }
                // A missing clipboard service or no primary clip means no callback at all; a clip
                // with zero items calls the callback with no arguments.
                String str = "javascript:" + callback + "(" + clipboardBuff.toString()
                        + ")";
                if (Utils.isLocalWebview(context)) {
                    ((LocalBrowser) webview).postJs(str);
                } else {
                    ((X5Browser) webview).postJs(str);
                }
            }
        }

    }

    /**
     * 获取APP缓存大小
     *
     * @param callback 回调
     */
    @JavascriptInterface
    public void getCacheSize(String callback) {
        // Measures only the app's internal cache directory; Formatter turns the byte count into a
        // short localized text that is sent as a quoted string.
        File cacheDir = context.getCacheDir();
        long dirSize = Utils.getDirectoryLength(cacheDir);
        String size = Formatter.formatFileSize(context, dirSize);
        String str = "javascript:" + callback + "('" + size + "')";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 获取系统音量
     */
    @JavascriptInterface
    public void getVolume(String callback) {
        // The integer from Utils.getSysAudio is sent as a quoted string, not a number.
        int sysVolume = Utils.getSysAudio(context);
        String str = "javascript:" + callback + "('" + sysVolume + "')";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 设置系统音量
     */
    @JavascriptInterface
    public void setVolume(String percent) {

        if (TextUtils.isEmpty(percent)) {
            return;
        }
        // Empty, negative or unparsable input returns without changing anything.
        float per = 0;
        try {
            per = Float.parseFloat(percent);
            if (per < 0) {
                return;
            }

        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);    //音频管理器
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // The value is read as a fraction of the system stream's maximum: with a maximum of 7,
        // "0.5" gives 3.5, truncated to index 3, and "1" gives 7.
        int index = (int) (maxVolume * per);
        // FLAG_SHOW_UI makes the system show its volume panel with the change.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, index, AudioManager.FLAG_SHOW_UI);
    }


    @JavascriptInterface
    public void msgRing() {
        // Plays the device's default notification sound; the application context is used for the
        // lookup.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        rt.play();
    }


    /*************
     * 地图导航接口 *
     *************/

    /**
     * 百度地图是否安装
     *
     * @param callback 回调方法
     */
    @JavascriptInterface
    public void checkBDMap(String callback) {
        // Each check method sends "1" when its hard-coded package is installed and "0" otherwise,
        // unquoted, and returns early when no callback name is given.
        if (TextUtils.isEmpty(callback)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.baidu.BaiduMap")) {
            ret = "1";
        }
        String str = "javascript:" + callback + "(" + ret + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    @JavascriptInterface
    public void openBDMap() {
        Intent intent = new Intent();
        // An intent carrying only the scheme URI and no action is started, with no installed check
        // first, unlike the other map methods.
        intent.setData(Uri.parse("baidumap://map/"));
        context.startActivity(intent);
    }

    /**
     * 百度地图导航
     *
     * @param startlatitude 出发地纬度
     * @param startlontitude 出发地经度
     * @param endlatitude 目的地纬度
     * @param endlontitude 目的地经度
     * @param callbackMethod 回调方法：导航后，返回值：1，成功，0失败
     */
    @JavascriptInterface
    public void navBDMap(String startlatitude, String startlontitude, String endlatitude, String endlontitude, String callbackMethod) {
        // All four coordinates must be non-empty; the callback name is not checked.
        if (TextUtils.isEmpty(startlatitude) ||
                TextUtils.isEmpty(startlontitude) ||
                TextUtils.isEmpty(endlatitude) ||
                TextUtils.isEmpty(endlontitude)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.baidu.BaiduMap")) {
            // Coordinates are inserted as sent, latitude before longitude in each pair, e.g. a
            // start of 39.9 and 116.4 gives "origin=latlng:39.9,116.4".
            String fromUrl = "baidumap://map/direction?"
                    + "origin=latlng:"
                    + startlatitude + ","//出发地纬度值
                    + startlontitude
                    + "|name=出发地&destination=latlng:"
                    + endlatitude + "," //目的地纬度值
                    + endlontitude
                    + "|name=目的地&mode=driving&coord_type=gcj02";
            // Instead of an intent, the page itself is told to navigate to the scheme URL, so
            // opening the app depends on how the browser handles that URL.
            String str = "javascript:location.href=" + "'" + fromUrl + "'";

            if (Utils.isLocalWebview(context)) {
                ((LocalBrowser) webview).postJs(str);
            } else {
                ((X5Browser) webview).postJs(str);
            }
            // Set once the script is posted, so "1" means the app was found and navigation was
            // requested, not that the app opened.
            ret = "1";
        }

        String str2 = "javascript:" + callbackMethod + "(" + ret + ")";

        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str2);
        } else {
            ((X5Browser) webview).postJs(str2);
        }
    }

    /**
     * 高德地图是否安装
     *
     * @param callback 回调方法
     */
    @JavascriptInterface
    public void checkGDMap(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.autonavi.minimap")) {
            ret = "1";
        }

        String str = "javascript:" + callback + "(" + ret + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 打开高德地图
     *
     * @param callbackMethod 打开回调方法：1成功，0失败
     */
    @JavascriptInterface
    public void openGDMap(String callbackMethod) {
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.autonavi.minimap")) {
            // A fixed URI is used; nothing passed in by the page affects what is opened.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("androidamap://showTraffic?sourceApplication=softname&amp;poiid=BGVIS1&amp;lat=36.2&amp;lon=116.1&amp;level=10&amp;dev=0"));
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
            ret = "1";
        }
        String str = "javascript:" + callbackMethod + "(" + ret + ")";

        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }

    }

    /**
     * 高德地图导航
     *
     * @param slat 出发地纬度
     * @param slon 出发地经度
     * @param dlat 目的地纬度
     * @param dlon 目的地经度
     */
    @JavascriptInterface
    public void navGDMap(String slat, String slon, String dlat, String dlon, String callbackMethod) {
        if (TextUtils.isEmpty(slat) ||
                TextUtils.isEmpty(slon) ||
                TextUtils.isEmpty(dlat) ||
                TextUtils.isEmpty(dlon)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.autonavi.minimap")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.autonavi.minimap");
            // Start and end coordinates go into slat/slon and dlat/dlon in the order received.
            String navigationUrl = "amapuri://route/plan/?sid=BGVIS1&slat=" + slat + "&slon=" + slon + "&sname=起点&did=BGVIS2&dlat=" + dlat + "&dlon=" + dlon + "&dname=终点&dev=0&t=0";
            intent.setData(Uri.parse(navigationUrl));
            context.startActivity(intent);
            ret = "1";
        }

        String str = "javascript:" + callbackMethod + "(" + ret + ")";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * google地图是否安装
     *
     * @param callback 回调方法
     */
    @JavascriptInterface
    public void checkGGMap(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.google.android.apps.maps")) {
            ret = "1";
        }

        String str = "javascript:" + callback + "(" + ret + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 打开谷歌地图
     *
     * @param callbackMethod 打开回调方法：1成功，0失败
     */
    @JavascriptInterface
    public void openGGMap(String callbackMethod) {
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.google.android.apps.maps")) {

            // Only the package is set and no data URI is attached.
            Intent i = new Intent("android.intent.action.VIEW");
            i.setPackage("com.google.android.apps.maps");
            context.startActivity(i);
            ret = "1";
        }
        String str = "javascript:" + callbackMethod + "(" + ret + ")";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * google地图导航
     *
     * @param startlatitude  出发地维度
     * @param startlontitude 出发地经度
     * @param endlatitude    目的地维度
     * @param endlontitude   目的地经度
     * @param callbackMethod 回调方法：成功1，失败0
     */
    @JavascriptInterface
    public void navGGMap(String startlatitude, String startlontitude, String endlatitude, String endlontitude, String callbackMethod) {
        if (TextUtils.isEmpty(startlatitude) ||
                TextUtils.isEmpty(startlontitude) ||
                TextUtils.isEmpty(endlatitude) ||
                TextUtils.isEmpty(endlontitude)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.google.android.apps.maps")) {
            // saddr and daddr each take "lat,lon" as sent, and the intent is limited to the map
            // package.
            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?" + "saddr=" + startlatitude + "," + startlontitude + "&daddr=" + endlatitude + "," + endlontitude + "&mode=walking&sensor=false");
            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            navigation.setPackage("com.google.android.apps.maps");
            context.startActivity(navigation);
            ret = "1";
        }

        String str = "javascript:" + callbackMethod + "(" + ret + ")";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 腾讯地图是否安装
     *
     * @param callback 回调方法
     */
    @JavascriptInterface
    public void checkTXMap(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.tencent.map")) {
            ret = "1";
        }

        String str = "javascript:" + callback + "(" + ret + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 打开腾讯地图
     *
     * @param callbackMethod 打开回调方法：成功1，失败0
     */
    @JavascriptInterface
    public void openTXMap(String callbackMethod) {
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.tencent.map")) {
            // ret is set before startActivity, and the intent names no package, so the system
            // picks whichever app handles the scheme.
            ret = "1";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("qqmap://map/"));
            context.startActivity(intent);
        }

        String str = "javascript:" + callbackMethod + "(" + ret + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 腾讯地图导航
     *
     * @param startlatitude  出发地维度
     * @param startlontitude 出发地经度
     * @param endlatitude    目的地维度
     * @param endlontitude   目的地经度
     * @param callbackMethod 回调方法：成功1，失败0
     */
    @JavascriptInterface
    public void navTXMap(String startlatitude, String startlontitude, String endlatitude, String endlontitude, String callbackMethod) {
        if (TextUtils.isEmpty(startlatitude) ||
                TextUtils.isEmpty(startlontitude) ||
                TextUtils.isEmpty(endlatitude) ||
                TextUtils.isEmpty(endlontitude)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.tencent.map")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // fromcoord and tocoord each take "lat,lon" in the order received.
            String navi = "qqmap://map/routeplan?type=drive&from=起点&fromcoord=" + startlatitude + "," + startlontitude + "&to=终点&tocoord=" + endlatitude + "," + endlontitude + "&policy=0&referer=myapp";
            intent.setData(Uri.parse(navi));
            context.startActivity(intent);
            ret = "1";
        }

        String str = "javascript:" + callbackMethod + "(" + ret + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 微信是否安装
     *
     * @param callback 回调方法
     */
    @JavascriptInterface
    public void checkWX(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.tencent.mm")) {
            ret = "1";
        }

        String str = "javascript:" + callback + "(" + ret + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 支付宝是否安装
     *
     * @param callback 回调方法
     */
    @JavascriptInterface
    public void checkZFB(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String ret = "0";
        if (Utils.isPkgInstalled(context, "com.eg.android.AlipayGphone")) {
            ret = "1";
        }

        String str = "javascript:" + callback + "(" + ret + ");";
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(str);
        } else {
            ((X5Browser) webview).postJs(str);
        }
    }

    /**
     * 上拉下拉刷新设置（有验证与支持设置）
     *
     * @param enable 滑动刷新开关
     */
    @JavascriptInterface
    public void downRefresh(String enable) {
        // Requires the AppConfig refresh switch and a non-empty value; the value goes to the
        // handler unparsed.
        if (AppConfig.getInstance(context).isRefresh && !TextUtils.isEmpty(enable)) {
            jsCallback.onJsRefreshEnable(enable);
        }
    }

    /**
     * 判断网络状态
     *
     * @param callbackMethod 回调方法
     */
    @JavascriptInterface
    public void netWorkState(String callbackMethod) {
        if (!TextUtils.isEmpty(callbackMethod)) {

            // The integer from Utils.isNetworkAvailable is sent unquoted, so the page gets a
            // number.
            int netType = Utils.isNetworkAvailable(context);
            String str = "javascript:" + callbackMethod + "(" + netType + ")";
            if (Utils.isLocalWebview(context)) {
                ((LocalBrowser) webview).postJs(str);
            } else {
                ((X5Browser) webview).postJs(str);
            }

        }
    }

    /**
     * Opens a URL in a named app: that app's launcher activity, found through
     * getLaunchIntentForPackage and resolveActivity, becomes the explicit target of an ACTION_VIEW
     * intent for the URL. Any exception, including the one raised when the package has no launch
     * entry, is printed and swallowed, and the page gets no reply.
     */
    @JavascriptInterface
    public void openBrowser(String appPkg, String appUrl){
        if (TextUtils.isEmpty(appPkg) || TextUtils.isEmpty(appUrl)){
            return;
        }

        try {
            if (Utils.isPkgInstalled(context, appPkg)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appUrl));
                PackageManager pm = context.getPackageManager();
                Intent temp = pm .getLaunchIntentForPackage(appPkg);
                ComponentName cn = temp.resolveActivity( pm);
                String className = cn .getClassName();
                L.d(className);
                intent.setClassName(appPkg, className);
                context.startActivity( intent);
            } else {
                // A missing package only shows a toast; nothing is sent back to the page.
                Toast.makeText(context, "未安装指定浏览器" , Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
