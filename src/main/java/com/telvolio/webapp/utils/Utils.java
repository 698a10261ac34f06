/*
 * Collects static Android helpers for network state, toasts, installed apps, files, clipboard,
 * device values and window settings. Only filter keeps state: one timestamp shared by every caller
 * in the process. saveCurrentImage and saveUrlImage write into the app cache directory under
 * time-stamped names and report failure as an empty string.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvolio.webapp.app.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Utils {

    /**
     * Elapsed-realtime millis of the last call filter let through; -1 means none yet, so the first
     * call always passes.
     */
    private static long lastFilterTime = -1;

    /**
     * 是否使用系统 WebView (webType 不是 "1")
     */
    public static boolean isLocalWebview(Context context) {
        // Null-safe: a missing webViewType also counts as using the system WebView.
        return !"1".equals(AppConfig.getInstance(context).webViewType);
    }

    /**
     * alpha 为 0-255 的文本, 小于 255 即半透明
     */
    public static boolean isAlpha(String alpha) {
        // Throws NumberFormatException for non-numeric text; "255" gives false, "128" true.
        return Integer.parseInt(alpha) < 255;
    }

    /**
     * 0 无网络, 1 wifi, 2 移动网络, 3 其它
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }

    /**
     * 任意线程可调用
     */
    public static void showToast(final Context context, final String msg) {
        // A Toast must be shown from the main thread, so other threads post the call to the main
        // looper; on it, the toast shows at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: at density 2.0, 10.3 dp gives 20.6 +
        // 0.5 = 21.1, so 21 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 能打开 http 链接的应用
     */
    public static List<ResolveInfo> allBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static boolean isAvilible(Context context, String packageName) {
        return isPkgInstalled(context, packageName);
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            // Flags 0 only tests existence; NameNotFoundException is the sole not-installed
            // signal.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 1 秒内的重复调用返回 true
     */
    public static boolean filter() {
        long now = SystemClock.elapsedRealtime();
        // The window runs from the last accepted call, since a rejected call leaves lastFilterTime
        // alone: calls at 0, 500 and 1200 ms give false, true, false.
        if (lastFilterTime >= 0 && now - lastFilterTime < 1000) {
            return true;
        }
        lastFilterTime = now;
        return false;
    }

    /**
     * 截取 view 存为 png, 返回路径, 失败返回 ""
     */
    public static String saveCurrentImage(View view, Context context) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // ends here with "".
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(context.getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos) ? file.getAbsolutePath() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The bitmap is freed once compress has written it, so only the file path leaves this
            // method.
            bitmap.recycle();
        }
    }

    /**
     * 转义反斜杠、引号与换行, 拼进 js 的单引号字符串时用
     */
    public static String jsString(String text) {
        // Backslashes are doubled first; done later, they would also double the backslashes just
        // put before quotes. Example: it's becomes it\'s. Double quotes are left as they are.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void clipboardManager(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 同步下载图片到缓存目录, 返回路径, 失败返回 ""
     */
    public static String saveUrlImage(Context context, String url) {
        File file = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        // The download runs on the calling thread, which blocks until it ends or fails.
        return download(url, file) ? file.getAbsolutePath() : "";
    }

    static boolean download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            // Only 200 counts; other codes return before the file is opened, so no file is
            // created.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure mid-copy would leave a partial file, so it is deleted before returning
            // false.
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // Without READ_PHONE_STATE getDeviceId throws SecurityException, which ends in "" just
            // like a null id.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void awakeOtherApp(Context context, String packageName) {
        // Null when the package is missing or has no launcher activity; then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static String getWifiName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getSSID();
    }

    /**
     * value 为 0-255
     */
    public static void setScreenBrightness(Activity activity, String value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0-255 onto 0.0-1.0: "51" gives 0.2; non-numeric text throws NumberFormatException.
        lp.screenBrightness = Integer.parseInt(value) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static long getDirectoryLength(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, so such a directory adds 0; files add their
        // length and folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectoryLength(child);
            }
        }
        return size;
    }

    public static int getSysAudio(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_SYSTEM);
    }
}
