/*
 * Downloads an image on a new thread into the app's external files directory, or the internal
 * cache directory when that is unavailable, and reports the saved path to the listener.
 */
package com.telvolio.webapp.utils;

import android.content.Context;

import java.io.File;

/**
 * 在新线程中下载图片, 成功后在该线程回调文件路径
 */
public class DownPicUtil {

    public interface DownFinishListener {
        void getDownPath(String s);
    }

    public static void downPic(final Context context, final String url, final DownFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getExternalFilesDir returns null when shared storage is unavailable, hence the
                // fallback to internal cache.
                File dir = context.getExternalFilesDir(null);
                if (dir == null) {
                    dir = context.getCacheDir();
                }
                // Named by the current time in milliseconds, for example 1700000000000.jpg.
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                if (Utils.download(url, file)) {
                    // Called on the download thread, so a listener that touches views must post
                    // back to the UI thread itself.
                    listener.getDownPath(file.getAbsolutePath());
                } else {
                    // On failure, only a log line is written; the listener is not called.
                    L.e("downPic failed: " + url);
                }
            }
        }).start();
    }
}
