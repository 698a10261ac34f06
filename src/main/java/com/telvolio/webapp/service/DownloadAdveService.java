/*
 * Fetches advertisement info in a background service and caches the ad picture for later display.
 * startDownloadAdve picks a cache directory into the static imageCachePath and starts the service.
 * onHandleIntent restores the last stored ad from preferences, then handleActionDownload requests
 * new info asynchronously. When the ad name differs, the new ad is saved under advObject, the old
 * image is deleted, and downloadAdve fetches the picture on its own thread and records the file
 * path under advName. Video ads are handed to VideoDownloadService instead.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.kncdxra.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadAdveService extends IntentService {

    private static final String ACTION_DOWNLOAD = "com.telvolio.democollections.service";

    /**
     * Shared by the static starter and the instance download, so startDownloadAdve must run before
     * downloadAdve reads it.
     */
    private static String imageCachePath;
    private Context context;
    /**
     * Ad restored from preferences before the request; it stays null when nothing is stored or
     * deserialization fails, and then any new ad counts as changed.
     */
    private AdveMode old_AdveMode;

    public DownloadAdveService() {
        super("DownloadAdveService");
    }

    /**
     * Starts this service to fetch and download the advertisement, provided a
     * cache directory exists and external storage is mounted.
     *
     * @see IntentService
     */
    public static void startDownloadAdve(Context context) {
        // The external cache directory is preferred; the internal cache is the fallback when
        // external storage gives none.
        imageCachePath = context.getExternalCacheDir() == null ? null
                : context.getExternalCacheDir().getAbsolutePath();
        if (imageCachePath == null) {
            imageCachePath = context.getCacheDir().getAbsolutePath();
            if (TextUtils.isEmpty(imageCachePath)) {
                return;
            }

        }
        // Even with an internal cache path, the service is started only when external storage
        // reports the "mounted" state.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            Intent intent = new Intent(context, DownloadAdveService.class);
            intent.setAction(ACTION_DOWNLOAD);
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.d("onHandlerIntent(Intent intent" + Thread.currentThread().getId());
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                // The empty-string default means no saved ad, so deserialization is skipped and
                // old_AdveMode keeps its previous value.
                String ser = (String) SPUtils.get(context, "advObject", "");
                if (!TextUtils.isEmpty(ser)) {
                    try {
                        old_AdveMode = (AdveMode) ObjectSerializer.deserialize(ser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handleActionDownload();
            }
        }

    }

    /**
     * Requests the advertisement info and starts downloading it when it has
     * changed.
     */
    private void handleActionDownload() {
        if (Utils.isNetworkAvailable(context) == 0)
            return;
        ServerAPI serverAPI = MainApplication.getServerAPI();

        // Only queues the request; onHandleIntent returns at once and the result arrives later in
        // the callback.
        Call<AdveMode> updateModeCall = serverAPI.getAdvInfo(context.getResources().getString(R.string.api_adve));

        updateModeCall.enqueue(new Callback<AdveMode>() {
            @Override
            public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                AdveMode adveMode = response.body();
                if (adveMode == null) {
                    stopSelf();
                } else {
                    if ("200".equals(adveMode.getCode())) {
                        String oldName = "";
                        if (!TextUtils.isEmpty(adveMode.getDatas().getAd_pic())) {
                            if (old_AdveMode != null) {
                                String newName = adveMode.getDatas().getAd_name();
                                oldName = old_AdveMode.getDatas().getAd_name();
                                // An unchanged ad name means the cached picture is current, so
                                // nothing is stored or downloaded.
                                if (newName.equals(oldName)) {
                                    stopSelf();
                                    return;
                                }
                            }
                            try {
                                // The serialized form goes into advObject before the picture is
                                // fetched; downloadAdve removes it again when that fetch fails.
                                String serialize = ObjectSerializer.serialize(adveMode);
                                if (adveMode.getDatas().getAd_delay_time() <= 0)
                                    adveMode.getDatas().setAd_delay_time(SplashActivity.delayTime);
                                SPUtils.put(context, "advObject", serialize);
                                if (!TextUtils.isEmpty(oldName)) {
                                    // The old picture is looked up in the external cache as the
                                    // previous name plus ".png", and deleted only when its
                                    // canonical path lies inside that directory.
                                    File file = new File(context.getExternalCacheDir().getAbsolutePath() + File.separator + oldName + ".png");
                                    if (file.exists() && isWithin(context.getExternalCacheDir(), file)) {
                                        file.delete();
                                    }
                                }
                                if (adveMode.getDatas().getIs_video() == 1) {
                                    // Video ads skip the picture thread; the second argument is
                                    // passed empty.
                                    VideoDownloadService.startDownloadVideo(context, adveMode.getDatas().getAd_pic(), "");
                                    return;
                                }
                                // The download runs on a plain thread rather than in this
                                // callback, which Retrofit by default delivers on the main thread.
                                new Thread(new DownloadAdvRunnable(adveMode.getDatas().getAd_pic(),
                                        adveMode.getDatas().getAd_name()+".png")).start();

                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }

                    }
                    // Code "0" clears the stored ad; codes other than "200" and "0" leave
                    // preferences unchanged.
                    if ("0".equals(adveMode.getCode())) {
                        SPUtils.remove(context, "advObject");
                        stopSelf();
                    }

                }
            }

            @Override
            public void onFailure(Call<AdveMode> call, Throwable t) {
                stopSelf();
            }
        });

    }

    /**
     * Saves the picture under imageCachePath with the given name and stores its absolute path
     * under advName on success.
     */
    void downloadAdve(String path, String name) {
        File file = new File(imageCachePath, name);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The name comes from server data; a name such as "../x.png" resolves outside the
            // cache, so both keys are dropped and nothing is written.
            if (!isWithin(new File(imageCachePath), file)) {
                SPUtils.remove(context, "advName");
                SPUtils.remove(context, "advObject");
                stopSelf();
                return;
            }
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // Only a read timeout of 3000 ms is set; the connect attempt uses the connection's
            // default.
            conn.setReadTimeout(3 * 1000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Any other status writes no file and clears both stored keys, as a failure does.
            if (code == 200) {
                is = conn.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buff = new byte[1024 * 4];
                int len = 0;
                while ((len = is.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
                // The absolute path is stored only after the whole body has been written and
                // flushed.
                SPUtils.put(context, "advName", file.getAbsolutePath());
            } else {
                SPUtils.remove(context, "advName");
                SPUtils.remove(context, "advObject");
            }
            stopSelf();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            SPUtils.remove(context, "advName");
            SPUtils.remove(context, "advObject");
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            SPUtils.remove(context, "advName");
            SPUtils.remove(context, "advObject");
            file.delete();
            stopSelf();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Compares canonical paths, which resolve ".." and links. With base "/data/cache", basePath
     * becomes "/data/cache/", so "/data/cache/a.png" passes while "/data/cache2/a.png" fails;
     * without the added separator the second would match too.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * An inner class, so each runnable calls downloadAdve on the service instance that created it.
     */
    class DownloadAdvRunnable implements Runnable {
        private String url;
        private String name;

        public DownloadAdvRunnable(String url, String name) {
            this.url = url;
            this.name = name;
        }

        @Override
        public void run() {
            DownloadAdveService.this.downloadAdve(url, name);
        }
    }
}
