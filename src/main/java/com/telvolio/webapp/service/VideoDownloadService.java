/*
 * Downloads one advertisement video on the IntentService worker thread and records where it lives.
 * startDownloadVideo packs the URL and a second string into an intent; onHandleIntent unpacks them
 * and downloadFile writes the body to adv_video.mp4 under Constants.CACHE_PATH. On HTTP 200 the
 * file path goes under advName; any other status or any exception removes advName and advObject,
 * the same keys DownloadAdveService uses. The second string is carried through but not used by the
 * download.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadService extends IntentService {
    private static final String ACTION_DOWNLOAD = "com.telvolio.webapp.service.action.DOWNLOAD";
    private static final String URL_PARA = "url";
    private static final String EXTRA_PARAM2 = "com.telvolio.webapp.service.extra.PARAM2";


    public VideoDownloadService() {
        super("VideoDownloadService");
    }


    /**
     * Returns at once; the download happens later on the service's own thread.
     */
    public static void startDownloadVideo(Context context, String url, String param2) {
        Intent intent = new Intent(context, VideoDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(URL_PARA, url);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if (ACTION_DOWNLOAD.equals(action)) {
                final String url = intent.getStringExtra(URL_PARA);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionDownload(url, param2);
            }
        }
    }

    private void handleActionDownload(String url, String param2) {
        // The download runs on the service's worker thread, so the service stays until it ends.
        downloadFile(url);
    }

    private void downloadFile(String downloadUrl) {
        FileOutputStream fos = null;
        // A fixed file name, so each download overwrites the previous video.
        File file = new File(Constants.CACHE_PATH + File.separator, "adv_video.mp4");
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Only a connect timeout of 5000 ms is set; reads use the connection's default.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
                fos = new FileOutputStream(file);
                // A buffer of 1024 * 1020 bytes, flushed after every chunk written.
                byte[] buf = new byte[1024 * 1020];
                int len = 0;
                while ((len = inputStream.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    fos.flush();
                }
                // Streams are closed before the path is stored; the finally block closes them
                // again.
                fos.close();
                inputStream.close();
                connection.disconnect();
                // The path is recorded only after the loop has copied the whole body.
                SPUtils.put(this, "advName", file.getAbsolutePath());
            } else {
                SPUtils.remove(this, "advName");
                SPUtils.remove(this, "advObject");
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL, clears both keys, so no stored path points
            // at an unfinished download.
            e.printStackTrace();
            SPUtils.remove(this, "advName");
            SPUtils.remove(this, "advObject");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
