/*
 * Runs the ad download, video download and filter-host update services against a local
 * MockWebServer, and checks what they leave in shared preferences, cache files and the IP table.
 * The dispatcher answers paths starting with /f with the current file response and counts them. It
 * answers /api/adve with the ad JSON and any other path with the filter-host JSON, or with 500
 * when the chosen body is null. setUp sets the webapp.api.host property to the server before a
 * fresh AppConfig is built, and picks the DownloadAdveService intent out of the started-service
 * queue.
 */
package com.telvolio.webapp;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.model.IpModel;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.service.VideoDownloadService;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServicesTest.MountedApp.class)
public class ServicesTest {
    public static class MountedApp extends MainApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate so that code sees mounted external storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    private final MockWebServer server = new MockWebServer();
    private Application app;
    private Intent adIntent;
    /**
     * The dispatcher runs on the server's threads, so values it reads or writes are volatile to be
     * seen across threads.
     */
    private volatile String ad, ips, ipPath, base;
    private volatile MockResponse file;
    /**
     * Counts requests for the image or video file.
     */
    private volatile int files;

    @Before
    public void up() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String p = r.getPath();
                if (p.startsWith("/f")) {
                    files++;
                    return file;
                }
                // Records the filter-host request's path so tests can check its vno query.
                if (!p.startsWith("/api/adve")) ipPath = p;
                String body = p.startsWith("/api/adve") ? ad : ips;
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
        // Port 0 lets the system choose a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort();
        // Set before the fresh AppConfig is built and cleared in down(), so no other test sees
        // this server.
        System.setProperty("webapp.api.host", base);
        Screen.freshConfig();
        adIntent = started(DownloadAdveService.class);
    }

    @After
    public void down() throws Exception {
        System.clearProperty("webapp.api.host");
        server.shutdown();
    }

    /**
     * Pops started services until one targets the class. Skipped intents are gone for good, so the
     * order of calls matters.
     */
    private Intent started(Class<?> c) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(c.getName())) return i;
        throw new AssertionError(c.getSimpleName() + " not started");
    }

    /**
     * Polls up to 300 times, 20 ms apart (about 6 s), idling the main looper each round, then
     * asserts the condition.
     */
    private static void until(Callable<Boolean> c) throws Exception {
        for (int n = 0; n < 300 && !c.call(); n++) {
            Screen.idle();
            Thread.sleep(20);
        }
        assertTrue(c.call());
    }

    private String sp(String k) {
        return (String) SPUtils.get(app, k, "");
    }

    private static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static MockResponse body(String s) {
        // A null body makes the connection drop after the request, a network failure rather than
        // an HTTP error.
        return s == null ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : new MockResponse().setBody(s);
    }

    private static <T extends IntentService> T handle(Class<T> c, Intent i) {
        // Runs onHandleIntent synchronously on the test thread.
        return Robolectric.buildIntentService(c, i).create().handleIntent().get();
    }

    private Service runAd(String code, String name, int video, String data) {
        // A null code leaves ad null, so the info request gets a 500.
        ad = code == null ? null : "{\"code\":\"" + code + "\",\"datas\":{\"ad_pic\":\"" + base + "/f\",\"ad_name\":\""
                + name + "\",\"ad_delay_time\":0,\"is_video\":" + video + "}}";
        file = body(data);
        return handle(DownloadAdveService.class, adIntent);
    }

    private static Service stopped(final Service s) throws Exception {
        // Waits until the service has called stopSelf.
        until(() -> shadowOf(s).isStoppedBySelf());
        return s;
    }

    private String runIps(Intent i, String json) throws Exception {
        ips = json;
        // startCommand, then waits for stopSelf so the table is complete before it is read.
        stopped(Robolectric.buildService(UpdateFilterIpService.class, i).create().startCommand(0, 1).get());
        StringBuilder b = new StringBuilder();
        // A fresh config reads the hosts anew and lists them as host:match.
        for (IpModel m : Screen.freshConfig().getFilterIps()) b.append(m.getHots()).append(':').append(m.getMatch()).append(' ');
        return b.toString().trim();
    }

    private static String ip(String host, int op, String match) {
        return "{\"hots\":\"" + host + "\",\"operator\":" + op + ",\"match\":\"" + match + "\"}";
    }

    private static String list(String vno, String... ips) {
        return "{\"datas\":{\"vno\":\"" + vno + "\",\"list\":[" + String.join(",", ips) + "]}}";
    }

    // A new ad's image is saved as <ad_name>.png in the cache dir and the ad is stored
    @Test
    public void newAdImageIsSaved() throws Exception {
        stopped(runAd("200", "spring", 0, "PNGDATA"));
        File f = new File(sp("advName"));
        assertEquals("spring.png", f.getName());
        // Either cache dir is accepted.
        assertTrue(f.getParentFile().equals(app.getExternalCacheDir()) || f.getParentFile().equals(app.getCacheDir()));
        assertEquals("PNGDATA", text(f));
        // The ad is stored as a serialized AdveMode.
        assertEquals("spring", ((AdveMode) ObjectSerializer.deserialize(sp("advObject"))).getDatas().getAd_name());
    }

    // Filter hosts fetched with vno "0" are stored and read back by AppConfig
    @Test
    public void filterHostsAreStored() throws Exception {
        assertEquals("a.com:1 b.com:0", runIps(started(UpdateFilterIpService.class),
                list("5", ip("a.com", 1, "1"), ip("b.com", 1, "0"))));
        // The first fetch sends vno=0.
        assertTrue(ipPath, ipPath.endsWith("vno=0"));
        assertEquals("5", sp("filter_vno"));
    }

    // Ad branches: unchanged ad, failed info request, code "0", failed image download
    @Test
    public void adBranches() throws Exception {
        stopped(runAd("200", "spring", 0, "PNGDATA"));
        String stored = sp("advObject");
        // Same ad_name as the stored ad: the image is not fetched again, so files stays 1.
        stopped(runAd("200", "spring", 0, "OTHER"));
        assertEquals(1, files);
        stopped(runAd(null, "", 0, null));
        // A failed info request leaves the stored ad untouched.
        assertEquals(stored, sp("advObject"));
        stopped(runAd("0", "spring", 0, null));
        // Code "0" clears advObject but keeps advName.
        assertEquals("", sp("advObject"));
        assertNotEquals("", sp("advName"));
        stopped(runAd("200", "summer", 0, null));
        // A new name whose download drops clears both keys; three file requests in all across the
        // five runs.
        assertEquals("", sp("advName") + sp("advObject"));
        assertEquals(3, files);
    }

    // Video ad: VideoDownloadService saves adv_video.mp4; a failed download clears both keys
    @Test
    public void videoAd() throws Exception {
        // Pops the filter service so the next queued service is the one the ad service starts.
        started(UpdateFilterIpService.class);
        runAd("200", "clip", 1, "MP4DATA");
        // The video service is started asynchronously, so the test waits until one is queued.
        until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent v = started(VideoDownloadService.class);
        handle(VideoDownloadService.class, v);
        File f = new File(Constants.CACHE_PATH, "adv_video.mp4");
        // advName holds the video's absolute path under Constants.CACHE_PATH.
        assertEquals(f.getAbsolutePath(), sp("advName"));
        assertEquals("MP4DATA", text(f));
        assertNotEquals("", sp("advObject"));
        file = body(null);
        handle(VideoDownloadService.class, v);
        // After a dropped download both keys end up empty; polled, since the clearing may not
        // happen at once.
        until(() -> sp("advName").isEmpty() && sp("advObject").isEmpty());
        file = new MockResponse().setResponseCode(404);
        handle(VideoDownloadService.class, v);
        // A 404 also leaves advName empty.
        assertEquals("", sp("advName"));
    }

    // Filter host branches: next start sends the stored vno, deletes before inserts in list order, keeps filter_vno; failure changes nothing
    @Test
    public void filterBranches() throws Exception {
        runIps(started(UpdateFilterIpService.class),
                list("5", ip("a.com", 1, "1"), ip("b.com", 1, "0")));
        // A second onCreate queues another update, popped next.
        app.onCreate();
        Intent next = started(UpdateFilterIpService.class);
        // Entries apply in list order: operator 0 deletes the host and 1 inserts it. Deleting
        // a.com, inserting a.com with match 2 and deleting b.com leaves only a.com:2.
        assertEquals("a.com:2", runIps(next,
                list("6", ip("a.com", 0, ""), ip("a.com", 1, "2"), ip("b.com", 0, ""))));
        assertTrue(ipPath, ipPath.endsWith("vno=5"));
        // filter_vno stays "5" although this response carried "6".
        assertEquals("5", sp("filter_vno"));
        // A failed request (500) leaves the table as it was.
        assertEquals("a.com:2", runIps(next, null));
    }
}
