/*
 * Native helpers behind page requests: system share, payment, third-party login, QR scan, cache
 * clearing and push tags. Share and scan start activities for a result and remember the JavaScript
 * callback name in the static qqShareCB or qrCB until the result comes back. Pay, login and setTag
 * report back by running a javascript: URL through postJs on whichever browser type
 * Utils.isLocalWebview selects. Each method that casts the context to Activity needs an Activity
 * context.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.platform.pay.PayPlatform;
import com.platform.signin.SignInPlatform;
import com.telvolio.webapp.activity.ScanActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 分享、支付、登录、扫码、清缓存、推送标签.
 */
public class OverrideUrlUtils {
    public static final int SCAN_REQUEST = 300;
    public static final int SHARE_REQUEST = 400;
    public static final String SCAN_RESULT = "result";
    /**
     * A single static slot, so a second share started before the first returns overwrites the
     * first callback name.
     */
    public static String qqShareCB; //分享结果回调
    /**
     * Set by qrcoderWithCallback and overwritten by each new scan request.
     */
    public static String qrCB; //扫码结果回调

    //系统分享: type 0 文字, 1/2 本地图片
    public static void share(Context context, ShareItem item, int type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (type == 0) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
            // When targetUrl is empty, only the content is sent; otherwise the two are joined with
            // a space, for example content "Hi" and targetUrl "u" give "Hi u".
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(item.targetUrl) ? item.content : item.content + " " + item.targetUrl);
        } else {
            intent.setType("image/*");
            // The authority, the package name plus ".files", must match the app's FileProvider
            // declaration, and imageurl must be a local path that the provider exposes, or
            // getUriForFile throws.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(item.imageurl)));
            // Lets the receiving app read the content URI, which it otherwise couldn't open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Stored before the chooser opens so the callback name is available when the SHARE_REQUEST
        // result arrives.
        qqShareCB = item.callbackMethod;
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, item.title), SHARE_REQUEST);
    }

    public static void pay(Activity activity, ViewGroup webview, PayModel payModel) {
        // The boolean result decides the callback argument.
        boolean paid = PayPlatform.pay(activity, payModel.getPaytype(), payModel.getOrderInfo());
        // With callbackMethod "onPay" and a successful payment, this runs "javascript:onPay('1')";
        // a failure passes '0'.
        postJs(activity, webview, "javascript:" + payModel.getCallbackMethod() + "('" + (paid ? "1" : "0") + "')");
    }

    public static void login(Activity activity, ViewGroup webview, LoginItem loginItem) {
        // A null user means the login failed.
        String user = SignInPlatform.login(activity, loginItem.platform);
        boolean hasCb = !TextUtils.isEmpty(loginItem.callbackMethod);
        if (user == null) {
            // On failure, '0' is sent only when a callback name exists, and forwardurl is skipped.
            if (hasCb) postJs(activity, webview, "javascript:" + loginItem.callbackMethod + "('0')");
            return;
        }
        // The user string is passed quoted as the callback's single argument.
        if (hasCb) postJs(activity, webview, "javascript:" + loginItem.callbackMethod + "('" + user + "')");
        // Loaded only after a successful login, and after the callback has been posted.
        if (!TextUtils.isEmpty(loginItem.forwardurl)) {
            if (Utils.isLocalWebview(activity)) {
                ((LocalBrowser) webview).loadUrl(loginItem.forwardurl);
            } else {
                ((X5Browser) webview).loadUrl(loginItem.forwardurl);
            }
        }
    }

    //扫码, 结果在 MainActivity.onActivityResult
    public static void qrcoderWithCallback(Context context, String cb) {
        // Stored before the scan activity starts so the result handler knows which function to
        // call.
        qrCB = cb;
        ((Activity) context).startActivityForResult(new Intent(context, ScanActivity.class), SCAN_REQUEST);
    }

    public static void cleanCache(final Context context, final ViewGroup webview) {
        //WebView 只能在自己的(UI)线程调用, js 在 JavaBridge 线程
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isLocalWebview(context)) {
                    ((LocalBrowser) webview).clearCache(true);
                } else {
                    ((X5Browser) webview).clearCache(true);
                }
            }
        });
        // Runs on the calling thread, so it can finish before the posted webview cache clear. It
        // empties the app's internal cache directory.
        deleteFiles(context.getCacheDir());
        // The toast is shown whether or not each file delete succeeds; the results of delete are
        // not checked.
        Utils.showToast(context, "清除缓存成功");
    }

    //删除目录下的文件, 目录保留(Constants.CACHE_PATH 要一直存在)
    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or can't be read, so the method
        // just returns.
        if (files == null) return;
        for (File f : files) {
            // Recursion empties subdirectories but leaves them in place, matching the rule that
            // directories are kept.
            if (f.isDirectory()) deleteFiles(f);
            else f.delete();
        }
    }

    public static void setTag(final Activity activity, final ViewGroup webview, final TagPushModel model) {
        // The tag list is copied into a HashSet, which drops duplicates; a null list makes the
        // HashSet constructor throw.
        JPushInterface.setTags(activity, new HashSet<String>(model.getTag()), new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // The JPush result code is passed unquoted as a number, for example
                // "javascript:onTag(0)".
                postJs(activity, webview, "javascript:" + model.getCallbackMethod() + "(" + code + ")");
            }
        });
    }

    /**
     * webview must be the browser type that Utils.isLocalWebview selects, or the cast fails.
     */
    private static void postJs(Context context, ViewGroup webview, String js) {
        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);
        }
    }
}
