/*
 * Sets up the app when the process starts. It opens a SQLite database with greenDAO and keeps the
 * filter-IP table's DAO in a static field. It creates a cache folder and publishes its path in
 * Constants.CACHE_PATH. Then it starts the ad download and the filter-IP update service.
 * getServerAPI builds one Retrofit client on first use and shares it across the process; each call
 * supplies its full URL. An interceptor can move every request to another scheme, host and port,
 * chosen at run time by a system property.
 */
package com.telvolio.webapp;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.telvolio.webapp.api.ServerAPI;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.model.IpModelDao;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.utils.SPUtils;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainApplication extends Application {

    /**
     * 过滤ip表
     */
    public static IpModelDao ipDao;

    /**
     * Built on the first getServerAPI call under the class lock, then reused by every later
     * caller.
     */
    private static ServerAPI serverAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper is at version 1 and onUpgrade is empty, so raising the version alone changes
        // no table. onCreate runs only when the database file is first created.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(this, "webapp.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The false argument means a plain CREATE TABLE without IF NOT EXISTS. This works
                // because onCreate runs only for a new file.
                IpModelDao.createTable(new StandardDatabase(db), false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase opens or creates the file on the calling main thread; on the first
        // run this triggers onCreate above. The DaoConfig reads the entity's properties from
        // IpModelDao.class.
        ipDao = new IpModelDao(new DaoConfig(new StandardDatabase(helper.getWritableDatabase()), IpModelDao.class));

        File cacheDir = new File(getCacheDir(), "webapp");
        // mkdirs does nothing when the folder already exists, so the path below is valid on every
        // start.
        cacheDir.mkdirs();
        // Set before the services below start, so any code they run sees the cache path.
        Constants.CACHE_PATH = cacheDir.getAbsolutePath();

        // Runs on every process start, not only on the first launch.
        DownloadAdveService.startDownloadAdve(this);
        // Sends the last saved filter version as the "vno" extra. Before any version is stored,
        // SPUtils returns the default "0".
        startService(new Intent(this, UpdateFilterIpService.class)
                .putExtra("vno", (String) SPUtils.get(this, "filter_vno", "0")));
    }

    /**
     * 接口地址都由 @Url 给出; 设置了系统属性 "webapp.api.host" (如 http://127.0.0.1:12345) 时,
     * 每个请求的 scheme/host/port 换成它
     */
    public static synchronized ServerAPI getServerAPI() {
        // The lazy check is inside a synchronized static method, so two threads cannot each build
        // a client.
        if (serverAPI == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The property is read on every request, so setting or clearing it
                            // takes effect from the next call.
                            String host = System.getProperty("webapp.api.host");
                            if (!TextUtils.isEmpty(host)) {
                                // HttpUrl.get throws IllegalArgumentException for a value that is
                                // not an http or https URL. Only the scheme, host and port are
                                // taken from it; the request keeps its path and query.
                                HttpUrl to = HttpUrl.get(host);
                                HttpUrl url = request.url().newBuilder()
                                        .scheme(to.scheme()).host(to.host()).port(to.port()).build();
                                request = request.newBuilder().url(url).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
            // Retrofit requires a base URL. An absolute @Url replaces it entirely, while a
            // relative one would resolve against it. Gson turns the JSON responses into AdveMode
            // and IpBean.
            serverAPI = new Retrofit.Builder()
                    .baseUrl("http://localhost/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ServerAPI.class);
        }
        return serverAPI;
    }
}
