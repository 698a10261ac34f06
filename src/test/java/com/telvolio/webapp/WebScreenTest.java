/*
 * Robolectric tests that drive the main activity's web screen from outside: they call the shadowed
 * WebView's client and chrome callbacks, its long-click listener, touch events, event-bus posts
 * and tab, drawer and menu clicks, then check the bars, dialogs, started intents, clipboard and
 * loaded urls. Each test builds a Screen through open() or directly, which gives the activity, the
 * WebFragment and its LocalBrowser, and most helpers reach the ShadowWebView of that browser. The
 * fields s, a, b and srv carry this state between steps and are reset around every test. Some
 * tests set private fields by reflection so that timers and stored times take effect inside the
 * test. Work the app posts to the main looper only runs when a helper idles it.
 */
package com.telvolio.webapp;

import android.app.Dialog;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.*;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolio.kncdxra.R;
import com.telvolio.webapp.activity.*;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.dialog.*;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.utils.*;

import org.junit.*;
import com.tencent.smtt.sdk.TbsLogReport;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import okhttp3.mockwebserver.*;
import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.PhoneWebView.class)
public class WebScreenTest {
    /**
     * The url passed to every simulated page callback. The X5 test asserts it is the first url the
     * browser loads, so it must equal the home page of the config that Screen.freshConfig()
     * builds.
     */
    private static final String HOME = "https://www.example.com/";
    private Screen s;
    private MainActivity a;
    private LocalBrowser b;
    /**
     * Only longPressImage starts a server, so the field stays null elsewhere and close() checks
     * it.
     */
    private MockWebServer srv;

    @Before
    public void fresh() throws Exception {
        // A test that edits the config calls freshConfig() again itself and edits the returned
        // AppConfig before open(), because the Screen reads it when it is built.
        Screen.freshConfig();
    }

    @After
    public void close() throws Exception {
        // s is null when open() was never called, or when a test closed the screen itself and
        // cleared the field, as loadTimeoutDialogReloads does.
        if (s != null) {
            set(WebFragment.class, s.fragment(), "thread", null);
            s.close();
        }
        if (srv != null) srv.shutdown();
    }

    private void open() {
        // Must come after any config edits, and before any helper that uses a, b or the fragment.
        s = new Screen();
        a = s.activity;
        b = s.browser();
    }

    /**
     * Only valid after open(). The X5 test never sets b and takes its own shadow from the X5 view
     * instead.
     */
    private ShadowWebView sw() {
        return shadowOf(b);
    }

    private void start() {
        // Calls onPageStarted directly on the client the app registered, then idles the looper so
        // that work the fragment posts (bars, loading dialog, toast) is visible to the asserts
        // that follow.
        sw().getWebViewClient().onPageStarted(b, HOME, null);
        Screen.idle();
    }

    private void finish() {
        // Does not idle. The asserts after it read state that onPageFinished sets at once.
        sw().getWebViewClient().onPageFinished(b, HOME);
    }

    private void error(int code) {
        // code is a WebViewClient error code: -2 is ERROR_HOST_LOOKUP and -7 is ERROR_IO. The
        // description "x" is never checked.
        sw().getWebViewClient().onReceivedError(b, code, "x", HOME);
    }

    private <T extends View> T view(int id) {
        // Searches from the fragment's root view, so it finds only ids in the fragment layout.
        // Activity views such as the drawer list use a.findViewById.
        return s.fragment().getRootView().findViewById(id);
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private TextView tab(int i) {
        // Tabs are tagged "tab0", "tab1" and so on. The cast assumes the indicator view is a
        // TextView.
        return (TextView) shadowOf(shadowOf(a.mTabHost).getSpecByTag("tab" + i)).getIndicatorAsView();
    }

    private static int bg(View v) {
        // getCurrent() resolves a state-list background to the drawable for the view's current
        // state, so pressed or selected colours can be read. The cast fails unless that drawable
        // is a ColorDrawable.
        return ((ColorDrawable) v.getBackground().getCurrent()).getColor();
    }

    private static Dialog dlg() {
        // Returns the newest dialog created in this test, or null when none was shown, as
        // pageLifecycle expects on the first start.
        return ShadowDialog.getLatestDialog();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so callers pass the
        // declaring class: WebFragment, Utils, SwipeRefreshLayout or TbsLogReport.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Class<?> c, Object o, String name, Object v) throws Exception {
        // A null target sets a static field, as with Utils.lastFilterTime.
        field(c, name).set(o, v);
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock and runs posts that fall due within ms, for
        // example the 800 ms X5 setup or the bar and drawer animations.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier c) throws InterruptedException {
        // Polls up to 250 times with a 20 ms sleep, about five seconds plus idling time. It idles
        // the looper each round so that results posted back from background threads (image save,
        // QR decoding, the load timer) arrive. If the condition is still false, the test fails.
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
            Screen.idle();
        }
        assertTrue(c.getAsBoolean());
    }

    private String started() {
        // Pops the next intent started for a result. Each call consumes one, and it throws if none
        // is queued. Explicit intents give their class name; the others give their action, for
        // example ACTION_CHOOSER for a share.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    private String clip() {
        // Reads the text of the first item of the primary clip. It throws if nothing was copied.
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private boolean drawerOpen() {
        DrawerLayout d = a.findViewById(R.id.drawerLayout);
        // Opening the drawer is animated. Advancing the clock and calling computeScroll lets the
        // settle finish before isDrawerOpen is read.
        idleFor(1000);
        d.computeScroll();
        Screen.idle();
        return d.isDrawerOpen(GravityCompat.START);
    }

    private void drag(View v, int action, float y0, float y1) {
        // Sends a DOWN at y0, then the given action at y1, with x fixed at 0. For example, 500 to
        // 300 is a 200 px upward finger move, which the scroll tests expect to hide the bars. The
        // idle lets the hide and show animations end.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y1, 0));
        idleFor(1000);
    }

    private void bars(int nav, int tab) {
        assertEquals(nav, a.mNavigateLayout.getVisibility());
        assertEquals(tab, a.tabhostParent.getVisibility());
    }

    private static byte[] qr(String text) throws Exception {
        // Encodes text into a 200 by 200 module matrix and paints it pixel by pixel in black and
        // white. The PNG quality of 100 is ignored for PNG. Real pixels need the native graphics
        // mode that longPressImage turns on.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) bm.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    private static String qrFile(String text) throws Exception {
        // The file name starts with the text's length, so "hello" gives "5qr.png" and HOME + "qr"
        // (26 chars) gives "26qr.png". Two texts of the same length would share one file.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), text.length() + "qr.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(qr(text));
        }
        return f.getAbsolutePath();
    }

    private Dialog press(String img) {
        return press(WebView.HitTestResult.IMAGE_TYPE, img);
    }

    private Dialog press(int type, String img) {
        // The hit-test result must be set before the press, because the long-click listener reads
        // it. The assert checks that the listener consumed the press; the latest dialog is then
        // the sheet it showed.
        sw().setHitTestResult(ShadowWebView.createHitTestResult(type, img));
        assertTrue(shadowOf(b).getOnLongClickListener().onLongClick(b));
        Screen.idle();
        return dlg();
    }

    /** A long press on an image in a link: the engine answers the app's request for the link. */
    private Dialog linkSheet(String src, String url) {
        // These are static fields, so they stay set for later presses in the same test.
        Screen.PhoneWebView.src = src;
        Screen.PhoneWebView.href = url;
        return press(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, src);
    }

    /** Page lifecycle: start -> bars, loading view; finished -> scripts, refresh done; title of an untitled tab. */
    @Test
    public void pageLifecycle() throws Exception {
        // An empty title on the first bottom item lets tab 0 take the page's title, which the end
        // of this test checks against tab 1's own title "新闻".
        Screen.freshConfig().layoutConfig.getBottomConfig().getItems().get(0).setTitle("");
        open();
        assertFalse(Screen.PhoneWebView.debugging); // a release build: no remote debugging
        // The bars are hidden first, so the asserts can see start() make them visible.
        a.mNavigateLayout.setVisibility(View.GONE);
        a.tabhostParent.setVisibility(View.GONE);
        start();
        bars(View.VISIBLE, View.VISIBLE);
        // The first start after opening shows no loading dialog. The second start, after a
        // finished page, does.
        assertNull(dlg());
        SwipeRefreshLayout r = view(R.id.refreshLayout);
        r.setRefreshing(true);
        finish();
        // On finish, a script reading image urls through local_telvolio_obj is loaded, and the
        // last url is the call to appFinishiLoad.
        assertTrue(sw().getLastLoadedUrl().contains("local_telvolio_obj.readImageUrl"));
        assertEquals("javascript:appFinishiLoad()", s.lastUrl());
        assertFalse(r.isRefreshing());
        start();
        Dialog loading = dlg();
        assertTrue(loading.isShowing());
        finish();
        assertFalse(loading.isShowing());
        sw().getWebChromeClient().onReceivedTitle(b, "Page");
        assertEquals("Page", text(a.title));
        // Switching tabs shows the other tab's configured title. Switching back shows the page
        // title received earlier again.
        a.mTabHost.setCurrentTab(1);
        Screen.idle();
        assertEquals("新闻", text(a.title));
        a.mTabHost.setCurrentTab(0);
        Screen.idle();
        assertEquals("Page", text(a.title));
    }

    /** Page lifecycle branches: hidden bars, progress bar for progressType "0", a titled tab keeps its title. */
    @Test
    public void pageStartBranches() throws Exception {
        AppConfig c = Screen.freshConfig();
        // With these "0" values the page start hides both bars and uses the progress bar instead
        // of the loading dialog.
        c.progressType = "0";
        c.controlHidenNavBar = "0";
        c.controlHidenTabBar = "0";
        open();
        // A page finishes first, so the next start is one that would show the loading dialog under
        // the default progress type, as in pageLifecycle.
        finish();
        start();
        bars(View.GONE, View.GONE);
        assertNull(dlg());
        ProgressBar p = view(R.id.webProgress);
        sw().getWebChromeClient().onProgressChanged(b, 40);
        assertEquals(View.VISIBLE, p.getVisibility());
        assertEquals(40, p.getProgress());
        sw().getWebChromeClient().onProgressChanged(b, 100);
        sw().getWebChromeClient().onProgressChanged(b, 100);
        // After progress reaches 100, the bar is hidden only once the delayed post runs.
        idleFor(1000);
        assertEquals(View.GONE, p.getVisibility());
        sw().getWebChromeClient().onReceivedTitle(b, "Page");
        // Tab 0 has its own title "首页", so the received page title is not shown.
        assertEquals("首页", text(a.title));
    }

    /** A load error shows the error layout; its button reloads; the reloaded page hides it. */
    @Test
    public void pageErrorShowsErrorLayout() {
        open();
        // With the network up, -2 shows the code and "连接错误" and hides the browser.
        error(-2);
        TextView code = view(R.id.errorCode);
        assertEquals(View.GONE, b.getVisibility());
        assertEquals("错误代码: -2", text(code));
        assertEquals("连接错误", text(view(R.id.error)));
        view(R.id.reload).performClick();
        assertEquals(1, sw().getReloadInvocations());
        // The first onPageFinished after the error keeps the browser hidden. Only the second shows
        // it and hides the error layout.
        finish();
        assertEquals(View.GONE, b.getVisibility());
        finish();
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals(View.GONE, ((View) code.getParent()).getVisibility());
    }

    /** Load and refresh branches: error -7, no network (error text, toast on start and on pull, no reload). */
    @Test
    public void errorCodesAndNoNetwork() {
        open();
        error(-7);
        assertEquals("网络连接超时", text(view(R.id.error)));
        // No active network makes the same -2 show "网络错误" instead.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        error(-2);
        assertEquals("网络错误", text(view(R.id.error)));
        a.mNavigateLayout.setVisibility(View.GONE);
        // While offline, start only toasts and leaves the nav bar gone. A pull to refresh toasts
        // too and does not reload.
        start();
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.mNavigateLayout.getVisibility());
        ShadowToast.reset();
        s.fragment().onRefresh(null);
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sw().getReloadInvocations());
    }

    /** is_timeout -> "数据加载失败" dialog whose button reloads; the 70/100 limits; none at 100. */
    @Test
    public void loadTimeoutDialogReloads() throws Exception {
        open();
        WebFragment f = s.fragment();
        set(WebFragment.class, f, "loadingTime_70", 0);
        start();
        await(() -> dlg() instanceof CustomDialog);
        Dialog d = dlg();
        assertEquals("数据加载失败", text(d.findViewById(R.id.tvContent)));
        d.findViewById(R.id.btnOk).performClick();
        assertEquals(1, sw().getReloadInvocations());
        assertFalse(d.isShowing());
        set(WebFragment.class, f, "loadingTime_70", 99);
        set(WebFragment.class, f, "loadingTime_100", 0);
        sw().getWebChromeClient().onProgressChanged(b, 100);
        start(); // a new page after a finished one
        sw().getWebChromeClient().onProgressChanged(b, 80);
        await(() -> dlg() instanceof CustomDialog && dlg() != d);
        set(WebFragment.class, f, "loadingTime_100", 3);
        // With limit 3, progress 100 arrives first. After the timer thread ends, the latest dialog
        // is the loading dialog from this start, not a CustomDialog. The thread field may already
        // be null when the thread is done.
        start();
        sw().getWebChromeClient().onProgressChanged(b, 100);
        Thread t = (Thread) field(WebFragment.class, "thread").get(f);
        if (t != null) t.join();
        Screen.idle();
        assertFalse(dlg() instanceof CustomDialog);
        start(); // leaving the screen while loading stops the timer
        t = (Thread) field(WebFragment.class, "thread").get(f);
        s.close();
        // Cleared so that close() does not close the screen a second time. The join is bounded, so
        // a timer that never stops fails the assert rather than hanging.
        s = null;
        t.join(2000);
        assertFalse(t.isAlive());
    }

    /** Page lifecycle with webType "1": the X5 browser is set up after 800 ms, loads the page, runs its lifecycle. */
    @Test
    public void x5BrowserRunsThePage() throws Exception {
        Screen.freshConfig().webViewType = "1";
        //the X5 SDK reports no event (its report goes to an outside host)
        set(TbsLogReport.class, TbsLogReport.getInstance(RuntimeEnvironment.getApplication()), "c", new java.util.HashMap<>());
        // open() is not used, because b and sw() refer to the LocalBrowser. The X5 WebView is
        // reached through getView().
        s = new Screen();
        a = s.activity;
        // The X5 browser is set up only after this 800 ms delay.
        idleFor(800);
        X5Browser x = s.fragment().getX5Browser();
        WebView w = (WebView) x.getView();
        ShadowWebView sx = shadowOf(w);
        assertEquals(View.VISIBLE, x.getVisibility());
        assertEquals(HOME, sx.getLastLoadedUrl());
        assertNotNull(sx.getJavascriptInterface("local_telvolio_obj"));
        a.mNavigateLayout.setVisibility(View.GONE);
        sx.getWebViewClient().onPageStarted(w, HOME, null);
        bars(View.VISIBLE, View.VISIBLE);
        sx.getWebViewClient().onPageFinished(w, HOME);
        // For this browser the finish script is run through evaluateJavascript, not loadUrl.
        assertEquals("javascript:appFinishiLoad()", sx.getLastEvaluatedJavascript());
        sx.getWebViewClient().onReceivedError(w, -2, "x", HOME);
        assertEquals(View.GONE, x.getVisibility());
        assertEquals("错误代码: -2", text(view(R.id.errorCode)));
        view(R.id.reload).performClick();
        assertEquals(1, sx.getReloadInvocations());
        drag(w, MotionEvent.ACTION_MOVE, 500, 300);
        assertTrue(a.touchHide);
    }

    /** Pull to refresh reloads; reselecting the tab goes back to its url; back walks history. */
    @Test
    public void pullReselectAndBack() throws Exception {
        open();
        View r = view(R.id.refreshLayout);
        assertTrue(r.isEnabled());
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener").get(r)).onRefresh();
        assertEquals(1, sw().getReloadInvocations());
        b.loadUrl(HOME + "other");
        // Clicking the current tab loads the tab's own url again.
        tab(0).performClick();
        assertEquals(HOME, s.lastUrl());
        // With two history entries, the first back goes back once. The second back finds no
        // history left and finishes the activity.
        sw().pushEntryToHistory("a");
        sw().pushEntryToHistory("b");
        a.onBackPressed();
        assertEquals(1, sw().getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Nav buttons: before any page starts, the left button runs its code (9: menu); the right one (no code) pops the action menu. */
    @Test
    public void navButtons() {
        open();
        // Before any page starts, the left button runs its configured code 9, which opens the
        // drawer.
        a.mLeftMenu.performClick();
        assertTrue(drawerOpen());
        a.share.performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        ((ListView) p.getContentView()).performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_CHOOSER, started());
        assertFalse(p.isShowing());
        // The second press reuses p, so the share button must show the same PopupWindow instance
        // again. Item 1 starts the scan screen.
        a.share.performClick();
        ((ListView) p.getContentView()).performItemClick(null, 1, 1);
        assertEquals(ScanActivity.class.getName(), started());
    }

    /** Nav buttons: function codes 0-8 of getFunction (0: the page's share info is shared). */
    @Test
    public void functionCodes() {
        open();
        WebFragment f = s.fragment();
        f.getFunction("0");
        assertEquals("javascript:getInnerShare()", s.lastUrl());
        ((LocalBrowser.ShareJs) sw().getJavascriptInterface("local_share_obj")).getShareInfo("T", "C", HOME + "i.png");
        Screen.idle();
        assertEquals(Intent.ACTION_CHOOSER, started());
        f.getFunction("1");
        assertEquals(ScanActivity.class.getName(), started());
        f.getFunction("2");
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        f.getFunction("3");
        assertTrue(sw().wasClearCacheCalled());
        f.getFunction("4");
        Screen.idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("browserListDialog") instanceof BrowserListDialog);
        // Two history entries give codes 6 and 5 a target. The asserts expect one back and one
        // forward between them.
        sw().pushEntryToHistory("a");
        sw().pushEntryToHistory("b");
        f.getFunction("6");
        f.getFunction("5");
        assertEquals(1, sw().getGoBackInvocations());
        assertEquals(1, sw().getGoForwardInvocations());
        f.getFunction("7");
        assertEquals(1, sw().getReloadInvocations());
        f.getFunction("8");
        assertTrue(a.isFinishing());
    }

    /** Long press on an image -> bottom sheet; save, copy, QR (url / text), link actions, cancel. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressImage() throws Exception {
        srv = new MockWebServer();
        // A single PNG of a QR code is queued, and only the save action below fetches img. The
        // server binds to the loopback address on any free port.
        srv.enqueue(new MockResponse().setBody(new Buffer().write(qr("x"))));
        srv.start(InetAddress.getByName("127.0.0.1"), 0);
        String img = srv.url("/a.png").toString();
        open();
        Dialog d = press(img);
        assertTrue(d instanceof BottomSheetDialog && d.isShowing());
        d.findViewById(R.id.copyImageUrl).performClick();
        assertEquals(img, clip());
        assertFalse(d.isShowing());
        press(img).findViewById(R.id.saveImage).performClick();
        // The save runs off the main thread, so the test waits for the MediaStore insert, then
        // expects a media-scan broadcast.
        await(() -> !shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // A QR code holding a url loads it in the browser. One holding plain text shows it in a
        // CustomDialog.
        press(qrFile(HOME + "qr")).findViewById(R.id.qrCode).performClick();
        await(() -> (HOME + "qr").equals(sw().getLastLoadedUrl()));
        press(qrFile("hello")).findViewById(R.id.qrCode).performClick();
        await(() -> dlg() instanceof CustomDialog);
        assertEquals("hello", text(dlg().findViewById(R.id.tvContent)));
        // Pressing an image inside a link also shows the link section of the sheet, with copy-url
        // and open-in-browser actions.
        d = linkSheet(img, HOME + "link");
        assertEquals(View.VISIBLE, d.findViewById(R.id.srcImageLayout).getVisibility());
        d.findViewById(R.id.copyUrl).performClick();
        assertEquals(HOME + "link", clip());
        linkSheet(img, HOME + "link").findViewById(R.id.openBrowser).performClick();
        assertEquals(HOME + "link", shadowOf(a).getNextStartedActivity().getDataString());
        d = press(img);
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing());
        // An unknown hit type is not consumed and shows nothing, so the latest dialog is still d.
        sw().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(s.fragment().onLongClick(b));
        assertSame(d, dlg());
    }

    /** Drawer items (url, action flag) and a share result -> qqShareCB('1'/'0'). */
    @Test
    public void drawerItems() throws Exception {
        open();
        ListView l = a.findViewById(R.id.leftMenuList);
        // Item 0 loads its url and item 6 reloads the page.
        l.performItemClick(null, 0, 0);
        assertEquals(HOME + "left", s.lastUrl());
        l.performItemClick(null, 6, 6);
        assertEquals(1, sw().getReloadInvocations());
        set(Utils.class, null, "lastFilterTime", -1L);
        l.performItemClick(null, 3, 3);
        Intent share = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The callback name set here is used in the javascript call: a result of RESULT_OK gives
        // cb('1') and RESULT_CANCELED gives cb('0').
        OverrideUrlUtils.qqShareCB = "cb";
        shadowOf(a).receiveResult(share, MainActivity.RESULT_OK, null);
        assertEquals("javascript:cb('1')", s.lastUrl());
        shadowOf(a).receiveResult(share, MainActivity.RESULT_CANCELED, null);
        assertEquals("javascript:cb('0')", s.lastUrl());
    }

    /** Every event of onEventMainThread. */
    @Test
    public void eventBusEvents() throws Exception {
        open();
        EventBus e = EventBus.getDefault();
        // "splashOk1" shows a dialog.
        e.post("splashOk1");
        assertTrue(dlg().isShowing());
        e.post("clearCache");
        assertTrue(sw().wasClearCacheCalled());
        set(Utils.class, null, "lastFilterTime", -1L);
        e.post("qrzxing");
        assertEquals(ScanActivity.class.getName(), started());
        set(Utils.class, null, "lastFilterTime", -1L);
        e.post("share");
        assertEquals(Intent.ACTION_CHOOSER, started());
        sw().pushEntryToHistory("a");
        sw().pushEntryToHistory("b");
        e.post("goBack");
        e.post("goForward");
        assertEquals(1, sw().getGoBackInvocations());
        assertEquals(1, sw().getGoForwardInvocations());
        e.post("reload");
        assertEquals(1, sw().getReloadInvocations());
        // A post that is a url loads that url.
        e.post(HOME + "x");
        assertEquals(HOME + "x", s.lastUrl());
        OverrideUrlUtils.qqShareCB = "";
        e.post("shareSuccess");
        assertEquals(HOME + "x", s.lastUrl());
    }

    /** Scrolling hides and shows the bars; small drags and cancels do not; jsNavCallGone stops it. */
    @Test
    public void scrollHidesBars() {
        open();
        // A 200 px upward drag hides both bars and sets touchHide.
        drag(b, MotionEvent.ACTION_MOVE, 500, 300);
        bars(View.GONE, View.GONE);
        assertTrue(a.touchHide);
        start();
        // The start brings the bars back, and after 100 ms both have a laid-out height before the
        // downward drag shows them again.
        idleFor(100);
        assertTrue(a.mNavigateLayout.getHeight() > 0 && a.tabhostParent.getHeight() > 0);
        drag(b, MotionEvent.ACTION_MOVE, 300, 500);
        bars(View.VISIBLE, View.VISIBLE);
        // A 100 px drag followed by a cancel leaves touchHide false.
        drag(b, MotionEvent.ACTION_MOVE, 500, 400);
        drag(b, MotionEvent.ACTION_CANCEL, 500, 300);
        assertFalse(a.touchHide);
        // The bridge call with "0" sets jsNavCallGone. After that, an upward drag no longer hides
        // the bars.
        s.bridge().controllNavigateLayout("0");
        Screen.idle();
        assertTrue(a.jsNavCallGone);
        drag(b, MotionEvent.ACTION_MOVE, 500, 300);
        assertFalse(a.touchHide);
        assertEquals(View.VISIBLE, a.tabhostParent.getVisibility());
    }

    /** layout_config's menu styles reach the tab bar and the drawer; TabbarAlpha still applies. */
    @Test
    public void menuStyles() throws Exception {
        // "128" is 0x80, the alpha byte the asserts expect on the tab backgrounds.
        Screen.freshConfig().tabBarAlpha = "128";
        open();
        assertEquals(0xFF3F51B5, tab(0).getCurrentTextColor());
        assertEquals(0x80F5F5F5, bg(tab(0)));
        a.mTabHost.setCurrentTab(1);
        Screen.idle();
        // After tab 1 is selected, tab 0 shows the unselected colour and background, and tab 1
        // gets the selected background. Both keep alpha 0x80.
        assertEquals(0xFF757575, tab(0).getCurrentTextColor());
        assertEquals(0x80FFFFFF, bg(tab(0)));
        assertEquals(0x80F5F5F5, bg(tab(1)));
        assertEquals(12f, tab(0).getTextSize(), 0);
        assertEquals(50, a.mTabHost.getTabWidget().getLayoutParams().height);
        assertEquals(0xFFDDDDDD, bg(a.findViewById(R.id.tabLine)));
        ListView l = a.findViewById(R.id.leftMenuList);
        TextView item = (TextView) l.getAdapter().getView(0, null, l);
        assertEquals(0xFF333333, item.getCurrentTextColor());
        assertEquals(16f, item.getTextSize(), 0);
        // Pressing the item switches both its text colour and its background, through the
        // state-list resolution in bg().
        item.setPressed(true);
        assertEquals(0xFF3F51B5, item.getCurrentTextColor());
        assertEquals(0xFFE0E0E0, bg(item));
        // Checks divider colour and height in one sum. 0xFFDDDDDD with a height of 1 meets it.
        assertEquals(0xFFDDDDDD + 1, ((ColorDrawable) l.getDivider()).getColor() + l.getDividerHeight());
    }
}
