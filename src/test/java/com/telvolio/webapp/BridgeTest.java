/*
 * Robolectric tests that call each Bridge method as page script would and check its effects on a
 * MainActivity built by Screen. Callbacks show up as the last "javascript:" URL the web view
 * loaded, messages as toasts, other apps and share sheets as started intents, and bars, drawer and
 * window settings as view state. Each test starts from fresh config and a new Screen; afterwards
 * the static payment and sign-in stubs and the mock HTTP server are reset. Most helpers idle the
 * main looper before they check anything.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.*;
import android.net.wifi.*;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.*;
import android.widget.*;

import com.platform.pay.PayPlatform;
import com.platform.signin.SignInPlatform;
import com.telvolio.kncdxra.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.OverrideUrlUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.mockwebserver.*;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.Context.*;
import static android.content.Intent.*;
import static android.content.pm.ActivityInfo.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static com.telvolio.webapp.Screen.idle;
import static com.telvolio.webapp.Screen.page;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.PhoneWebView.class)
public class BridgeTest {
    private Screen s;
    private MainActivity a;
    private Bridge b;
    private MockWebServer server;
    /**
     * Last share chooser seen by shared(), kept so tests can hand it a result.
     */
    private Intent chooser;

    @Before
    public void up() throws Exception {
        Screen.freshConfig();
        s = new Screen();
        a = s.activity;
        b = s.bridge();
        // Fixed device id that later getDeviceIdentifier callbacks return, as in imei('860001').
        shadowOf((TelephonyManager) service(TELEPHONY_SERVICE)).setDeviceId("860001");
    }

    @After
    public void down() throws Exception {
        s.close();
        // PayPlatform and SignInPlatform keep static state that tests change, so it is reset to
        // keep it from leaking into the next test.
        PayPlatform.setPaid(false);
        SignInPlatform.setUser(null);
        if (server != null) server.shutdown();
    }

    private void js(String call) {
        // This is an exact match on the single newest load, so a call that loads nothing leaves
        // the previous callback in place.
        assertEquals("javascript:" + call, s.lastUrl());
    }

    private static void toast(String start) {
        // Idles so posted toasts are shown and checks only the opening words. It then resets, so a
        // later check cannot pass on this toast's text.
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(start));
        ShadowToast.reset();
    }

    private String serve(MockResponse r) throws Exception {
        server = new MockWebServer();
        server.enqueue(r);
        // Port 0 takes any free loopback port; the one queued response answers the first request,
        // whatever its path.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/a.png").toString();
    }

    private Intent shared() {
        idle();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Request code and chooser action are joined so one assert checks both; the chooser is
        // stored for receiveResult.
        assertEquals(OverrideUrlUtils.SHARE_REQUEST + ACTION_CHOOSER, r.requestCode + (chooser = r.intent).getAction());
        return chooser.getParcelableExtra(EXTRA_INTENT);
    }

    private String sharedImage() throws Exception {
        Intent i = shared();
        assertEquals("image/*", i.getType());
        // ISO-8859-1 maps each byte to one char, so binary content survives; next() returns the
        // first token without whitespace, which for a PNG begins with its signature bytes.
        return new java.util.Scanner(a.getContentResolver().openInputStream(i.getParcelableExtra(EXTRA_STREAM)), "ISO-8859-1").next();
    }

    private void opened(String pkg, String data, String call) {
        idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        // String.valueOf turns absent data into "null", so the pattern "null" asserts the intent
        // had no data.
        assertTrue(String.valueOf(i.getDataString()).matches(data));
        assertEquals(pkg, i.getPackage());
        if (call != null) js(call);
    }

    private void install(String... pkgs) { // each app: one activity, launcher and http viewer
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        for (String pkg : pkgs) {
            ComponentName c = new ComponentName(pkg, pkg + ".Main");
            // addActivityIfNotPresent keeps a second install of the same package from adding a
            // duplicate activity.
            pm.addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(ACTION_MAIN);
            f.addCategory(CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(c, f);
            f = new IntentFilter(ACTION_VIEW);
            f.addDataScheme("http");
            pm.addIntentFilterForActivity(c, f);
        }
    }

    private static int color(View v) {
        // Fails with ClassCastException unless the background is a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private boolean drawerOpen() {
        DrawerLayout d = a.findViewById(R.id.drawerLayout);
        for (int f = 0; f < 50; f++) { // the host draws no frames: run 1 s of them
            // DrawerLayout moves its drawer inside computeScroll, so each call plus 20 ms of
            // looper time advances the slide.
            d.computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return d.isDrawerOpen(Gravity.START);
    }

    private <T> T service(String name) {
        // Unchecked cast to whatever type the caller assigns the result to.
        return (T) a.getSystemService(name);
    }

    // page meta
    @Test
    public void pageMeta() {
        AppConfig c = AppConfig.getInstance(a);
        b.getDescription("desc");
        b.getCharset("gbk");
        // Both setters store into the shared AppConfig instance, which is read back here.
        assertEquals("desc gbk", c.getDescription() + " " + c.getCharset());
        // A full Content-Type value is cut down to its charset.
        b.getCharset("text/html; charset=gbk");
        assertEquals("gbk", c.getCharset());
        shadowOf(s.browser()).getWebViewClient().onPageFinished(s.browser(), "http://page/");
        b.readImageUrl("http://page/a.jpg");
        // After the page finishes, one read URL leaves exactly that entry in the image list.
        assertEquals("[http://page/a.jpg]", c.getListimg().toString());
        assertEquals(a.getString(R.string.inside_version_code), b.getBuild());
    }

    // share, share result; with no web engine the test sizes the page
    @Test
    public void share() throws Exception {
        // Keys and strings use single quotes, which the bridge's parser accepts.
        b.share("{title:'T',content:'C',targetUrl:'http://u/'}");
        Intent i = shared();
        assertEquals("text/plain T C http://u/", i.getType() + " " + i.getStringExtra(EXTRA_SUBJECT) + " " + i.getStringExtra(EXTRA_TEXT));
        b.shareImage("{title:'T',imageurl:'" + serve(new MockResponse().setBody("IMAGE")) + "'}");
        assertEquals("IMAGE", sharedImage());
        // Without a layout pass the browser is 0x0 and the screenshot fails; setting its right and
        // bottom edges gives it a 300x400 size.
        ReflectionHelpers.setField(s.browser(), "mRight", 300);
        ReflectionHelpers.setField(s.browser(), "mBottom", 400);
        b.shareCutImage("{title:'T',callbackMethod:'ccb'}");
        assertTrue(sharedImage().startsWith("\u0089PNG"));
        // The result comes back through SHARE_REQUEST to the callback named in shareCutImage.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
        js("ccb('1')");
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        js("ccb('0')");
    }

    // share, pay, login: required fields, bad input; no page size yet for the screenshot
    @Test
    public void requiredFields() throws Exception {
        // Each missing field gets its own toast, matched by its opening words.
        b.share("{title:'T'}"); toast("分享内容");
        b.share("{content:'C'}"); toast("分享标题");
        b.shareImage("{title:'T'}"); toast("分享图片");
        // A 404 image URL fails the download, and an image-address toast follows.
        b.shareImage("{imageurl:'" + serve(new MockResponse().setResponseCode(404)) + "'}");
        toast("图片地址有误");
        b.shareCutImage("{title:'T'}"); toast("获取图片失败");
        // None of the failures above started a share chooser.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        b.pay(""); toast("支付所用串不能为空");
        b.pay("{callbackMethod:'c'}"); toast("支付类型");
        b.pay("{paytype:'wx'}"); toast("支付完成之后回调");
        // "[" cannot be parsed, which yields a format toast instead of an exception.
        b.pay("["); toast("支付数据格式");
        b.login("{callbackMethod:'c'}"); toast("登录平台");
        b.login("{platform:'qq'}"); toast("登录成功后跳转地址与");
        b.login("["); toast("登录数据格式");
    }

    // pay and login
    @Test
    public void payAndLogin() {
        String order = "{paytype:'wx',orderInfo:'o1',callbackMethod:'pcb'}";
        // The payment result follows PayPlatform's static paid flag: '0' before setPaid(true), '1'
        // after.
        b.pay(order); js("pcb('0')");
        PayPlatform.setPaid(true);
        b.pay(order); js("pcb('1')");
        b.login("{platform:'qq',callbackMethod:'lcb'}"); js("lcb('0')");
        // With no signed-in user, the forward URL is not loaded.
        b.login("{platform:'qq',forwardurl:'http://f/'}"); assertNotEquals("http://f/", s.lastUrl());
        SignInPlatform.setUser("u1");
        b.login("{platform:'qq',callbackMethod:'lcb'}"); js("lcb('u1')");
        // Once a user is set, callbacks get the user id and forwardurl is loaded.
        b.login("{platform:'qq',forwardurl:'http://f/'}"); assertEquals("http://f/", s.lastUrl());
    }

    // cache, from the page's thread
    @Test
    public void cache() throws Exception {
        page(b::cleanCache); toast("清除缓存成功");
        assertTrue(shadowOf(s.browser()).wasClearCacheCalled());
        File dir = new File(Constants.CACHE_PATH);
        Files.write(new File(dir, "a").toPath(), new byte[3000]);
        Files.write(new File(a.getCacheDir(), "b").toPath(), new byte[1000]);
        // The size covers both Constants.CACHE_PATH and the app cache dir: 3000 + 1000 = 4000
        // bytes, formatted by Formatter.formatFileSize.
        b.getCacheSize("cs"); js("cs('" + Formatter.formatFileSize(a, 4000) + "')");
        b.cleanCache(); assertEquals(0, dir.list().length);
        // A size of 0 shows that cleaning emptied the app cache dir as well as CACHE_PATH.
        b.getCacheSize("cs"); js("cs('" + Formatter.formatFileSize(a, 0) + "')");
    }

    // screen and bars; Robolectric's TabHost keeps only specs: the test puts two tabs in the TabWidget
    @Test
    public void screenAndBars() throws Exception {
        b.setScreenOrientation("2"); assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        b.setScreenOrientation("1"); assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        b.controllNavigateLayout("0");
        // drawerOpen first runs a second of frames, so any drawer motion has ended before the nav
        // checks.
        assertFalse(drawerOpen());
        assertTrue(a.jsNavCallGone && a.mNavigateLayout.getVisibility() == GONE);
        b.controllNavigateLayout("1");
        assertFalse(drawerOpen() || a.jsNavCallGone);
        // A height above 0 shows the bar was laid out again, not just made visible.
        assertTrue(a.mNavigateLayout.isShown() && a.mNavigateLayout.getHeight() > 0);
        page(() -> b.controlBottomTabLayout("0")); assertTrue(a.jsTabCallGone && !a.tabhostParent.isShown());
        page(() -> b.controlBottomTabLayout("1")); assertTrue(a.tabhostParent.isShown());
        page(() -> b.controlLeftMenuLayout("1")); assertTrue(drawerOpen());
        page(() -> b.controlLeftMenuLayout("0")); assertFalse(drawerOpen());
        b.navbarColor("#11acff");
        TabWidget tabs = a.mTabHost.getTabWidget();
        // The indicators are moved off the TabHost into the TabWidget, so the tab bar color has
        // two widget children to color.
        for (int t = 0; t < 2; t++) {
            View v = shadowOf(shadowOf(a.mTabHost).getSpecByTag("tab" + t)).getIndicatorAsView();
            a.mTabHost.removeView(v);
            tabs.addView(v);
        }
        b.tabbarColor("#ff0000");
        b.hideStateBar("0");
        idle();
        assertEquals(0xff11acff, color(a.mNavigateLayout));
        for (int t = 0; t < 2; t++) assertEquals(0xffff0000, color(tabs.getChildAt(t)));
        assertFalse(a.barHeight.isShown());
        // Hiding the state bar leaves exactly SYSTEM_UI_FLAG_FULLSCREEN on the decor view.
        assertEquals(SYSTEM_UI_FLAG_FULLSCREEN, a.getWindow().getDecorView().getSystemUiVisibility());
        b.hideStateBar("1");
        b.ctrlNavLeftBtnFun("3", null);
        b.ctrlNavRightBtnFun("7", null);
        b.setBrightness("51");
        idle();
        assertTrue(a.barHeight.isShown() && a.mLeftMenu.isShown() && a.share.isShown());
        // Nav button codes pick drawables: left "3" shows js_clear and right "7" shows js_refresh,
        // and each code is kept in dynamicLeftNavigation or dynamicRightNavigation.
        assertEquals("3" + R.drawable.js_clear, a.dynamicLeftNavigation + shadowOf(a.mLeftMenu.getDrawable()).getCreatedFromResId());
        assertEquals("7" + R.drawable.js_refresh, a.dynamicRightNavigation + shadowOf(a.share.getDrawable()).getCreatedFromResId());
        // 51 / 255 = 0.2 window brightness.
        assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        View refresh = s.fragment().getView().findViewById(R.id.refreshLayout);
        // "0" turns pull-to-refresh off on the fragment's refresh layout and "1" turns it back on.
        page(() -> b.downRefresh("0")); assertFalse(refresh.isEnabled());
        page(() -> b.downRefresh("1")); assertTrue(refresh.isEnabled());
    }

    // screen and bars: bad values, empty nav codes, nav bar toggle, AppConfig switches
    @Test
    public void barsIgnoreBadValues() {
        int nav = color(a.mNavigateLayout);
        // A color without '#' and one with eight hex digits both leave the nav bar color as it
        // was.
        b.navbarColor("11acff");
        b.navbarColor("#11acff00");
        // An empty code or an unknown one such as "12" hides that nav button, and an empty layout
        // value hides the whole nav bar.
        b.ctrlNavLeftBtnFun("", null);
        b.ctrlNavRightBtnFun("12", null);
        b.controllNavigateLayout("");
        idle();
        assertEquals(nav, color(a.mNavigateLayout));
        assertFalse(a.mLeftMenu.isShown() || a.share.isShown() || a.mNavigateLayout.isShown());
        assertTrue(a.jsNavCallGone);
        // Non-numeric brightness gets a parameter-error toast instead of throwing.
        b.setBrightness("abc"); toast("参数错误");
        AppConfig c = AppConfig.getInstance(a);
        // With these AppConfig switches off, the brightness and refresh calls below change
        // nothing.
        c.isBrightness = false;
        c.isRefresh = false;
        b.setBrightness("51");
        b.downRefresh("0");
        idle();
        assertNotEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(s.fragment().getView().findViewById(R.id.refreshLayout).isEnabled());
    }

    public static class Off extends Activity { // its resources: one bool false (a feature off)
        /**
         * Static so off() can pick the resource before each call; getResources builds a fresh
         * wrapper each time, so the newest value is read.
         */
        static int bool;

        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    // Only the chosen id reads false; every other bool keeps its real value.
                    return id != bool && super.getBoolean(id);
                }
            };
        }
    }

    /**
     * Each switch's call must end in the not-enabled toast.
     */
    private void off(int bool, Runnable call) {
        Off.bool = bool;
        call.run();
        toast("您没有开通此功能哦");
    }

    // each resource switch off -> its toast, nothing done
    @Test
    public void switchesOff() {
        // The Bridge gets the Off activity but the real Screen's browser and fragment, so the
        // checks at the end show the main screen was left untouched.
        Bridge o = new Bridge(Robolectric.buildActivity(Off.class).create().get(), s.browser(), s.fragment());
        String page = s.lastUrl();
        off(R.bool.is_js_screen, () -> o.setScreenOrientation("2"));
        off(R.bool.is_browser, () -> o.awakeOtherWebview("http://x/"));
        off(R.bool.is_nav, () -> o.controllNavigateLayout("0"));
        // The nav feature switch and the script switch both gate this call; either one off blocks
        // it.
        off(R.bool.is_js_navigator, () -> o.controllNavigateLayout("0"));
        off(R.bool.is_js_BottomTab, () -> o.controlBottomTabLayout("0"));
        off(R.bool.is_left_menu, () -> o.controlLeftMenuLayout("1"));
        off(R.bool.is_js_LeftMenu, () -> o.controlLeftMenuLayout("1"));
        off(R.bool.is_imei, () -> o.getDeviceIdentifier("i"));
        // The SSID switch has its own toast, so it is checked outside off().
        Off.bool = R.bool.is_ssid;
        o.getWifiSSID("w"); toast("请开启获取wifi名称权限");
        assertFalse(drawerOpen());
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertTrue(a.mNavigateLayout.isShown() && a.tabhostParent.isShown());
        // No dialog and no permission request mean the device-id call stopped before asking.
        assertTrue(ShadowDialog.getLatestDialog() == null && shadowOf(a).getLastRequestedPermission() == null);
        assertEquals(page, s.lastUrl());
    }

    // clipboard
    @Test
    public void clipboard() {
        ClipboardManager cm = service(CLIPBOARD_SERVICE);
        b.copyText("a"); assertEquals("a", cm.getPrimaryClip().getItemAt(0).getText());
        b.copyUrlToClipboard(); toast("复制成功!");
        assertEquals(a.getString(R.string.mainUrl), cm.getPrimaryClip().getItemAt(0).getText());
        ClipData clip = ClipData.newPlainText("l", "a");
        clip.addItem(new ClipData.Item("it's"));
        cm.setPrimaryClip(clip);
        // Every clip item is passed, each escaped for a single-quoted JS string, so it's becomes
        // it\'s.
        b.getClipboardText("cb"); js("cb('a','it\\'s')");
        cm.clearPrimaryClip();
        // An empty clipboard makes no callback, so the last load is still the earlier cb call.
        b.getClipboardText("cb2"); js("cb('a','it\\'s')");
    }

    // device, READ_PHONE_STATE granted; a playable notification sound, ring volume up
    @Test
    public void device() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) service(WIFI_SERVICE)).setConnectionInfo(wifi);
        b.getWifiSSID("w"); js("w('home');");
        // Only the single quote is escaped; the double quotes stay literal inside the
        // single-quoted argument.
        shadowOf(wifi).setSSID("it's\");x(\"");
        b.getWifiSSID("w"); js("w('it\\'s\");x(\"');");
        b.netWorkState("n"); js("n(2)"); // Robolectric's phone is on a mobile network
        shadowOf((ConnectivityManager) service(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A null active network maps to 0.
        b.netWorkState("n"); js("n(0)");
        AudioManager am = service(AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0);
        b.getVolume("v"); js("v('3')");
        // "0.5" sets half the maximum system volume; "-1" and "x" are ignored, so that half
        // setting stands.
        b.setVolume("0.5");
        b.setVolume("-1");
        b.setVolume("x");
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 2, am.getStreamVolume(AudioManager.STREAM_SYSTEM));
        // A 1000 ms duration lets the shadow MediaPlayer prepare and start the sound; the create
        // listener captures its shadow so its state can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] ring = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, sp) -> ring[0] = sp);
        am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        b.msgRing(); assertEquals(ShadowMediaPlayer.State.STARTED, ring[0].getState());
        // With the permission granted, the id comes back at once.
        shadowOf(a.getApplication()).grantPermissions(READ_PHONE_STATE);
        b.getDeviceIdentifier("imei"); js("imei('860001')");
    }

    // device: READ_PHONE_STATE asked (140), answered on grant; asked before -> settings dialog
    @Test
    public void deviceIdentifierAsksPermission() {
        b.getDeviceIdentifier("imei");
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(140 + READ_PHONE_STATE, r.requestCode + r.requestedPermissions[0]);
        // A denied result makes no callback; a grant sent to the same request code calls back with
        // the id.
        a.onRequestPermissionsResult(140, r.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(s.lastUrl().contains("imei"));
        shadowOf(a.getApplication()).grantPermissions(READ_PHONE_STATE);
        a.onRequestPermissionsResult(140, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        js("imei('860001')");
        shadowOf(a.getApplication()).denyPermissions(READ_PHONE_STATE);
        b.getDeviceIdentifier("imei");
        // The dialog's positive button starts the app-details settings screen for this package,
        // for a result.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("1400 " + android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + a.getPackageName(),
                f.requestCode + " " + f.intent.getAction() + " " + f.intent.getData());
    }

    // other apps and browsers
    @Test
    public void otherApps() {
        // Before any install: not installed, no such browser, and checkWX and checkZFB report 0.
        b.appInstalled("com.x.app"); js("onAppInstalled(\"0\")");
        b.openBrowser("com.x.app", "http://o/"); toast("未安装指定浏览器");
        b.checkWX("w"); js("w(0);");
        b.checkZFB("z"); js("z(0);");
        install("com.x.app");
        // With a browser installed, the bridge shows a list dialog; picking item 0 opens the URL
        // with no package set.
        b.awakeOtherWebview("http://aw/");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        opened(null, "http://aw/", null);
        // These two packages are the ones checkWX and checkZFB look for.
        install("com.tencent.mm", "com.eg.android.AlipayGphone");
        b.appInstalled("com.x.app"); js("onAppInstalled(\"1\")");
        b.checkWX("w"); js("w(1);");
        b.checkZFB("z"); js("z(1);");
        b.openApp("com.x.app", "oa"); js("oa(0);");
        assertEquals("com.x.app.Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // For this app's own package no callback is made, so the last load is still oa(0);.
        b.openApp(a.getPackageName(), "oa2"); js("oa(0);");
        // An unknown package calls back with 1 and starts nothing.
        b.openApp("com.none", "oa2"); js("oa2(1);");
        assertNull(shadowOf(a).getNextStartedActivity());
        b.openBrowser("com.x.app", "http://o/");
        Intent i = shadowOf(a).getNextStartedActivity();
        // Now that the package is installed, openBrowser targets its activity explicitly.
        assertEquals(ACTION_VIEW + " http://o/ com.x.app.Main", i.getAction() + " " + i.getData() + " " + i.getComponent().getClassName());
    }

    // the four maps
    @Test
    public void maps() {
        String gd = "com.autonavi.minimap", gg = "com.google.android.apps.maps";
        // With no map app installed, checks, opens and navigation all call back with 0 and start
        // nothing.
        b.checkBDMap("c"); js("c(0);");
        b.openGDMap("g"); js("g(0)");
        b.navGGMap("1", "2", "3", "4", "n"); js("n(0)");
        assertNull(shadowOf(a).getNextStartedActivity());
        // Installs all four map packages, so each check now reports 1.
        install("com.baidu.BaiduMap", gd, gg, "com.tencent.map");
        b.checkBDMap("c1"); js("c1(1);");
        b.checkGDMap("c2"); js("c2(1);");
        b.checkGGMap("c3"); js("c3(1);");
        b.checkTXMap("c4"); js("c4(1);");
        b.openBDMap(); opened(null, "baidumap://map/", null);
        b.navBDMap("1", "2", "3", "4", "n"); js("n(1)");
        // The map intents are matched by their data: coordinates go in as given, start "1","2" and
        // destination "3","4".
        b.openGDMap("g"); opened(gd, "androidamap://showTraffic.*", "g(1)");
        b.navGDMap("1", "2", "3", "4", "n");
        opened(gd, "amapuri:.*slat=1&slon=2.*dlat=3&dlon=4.*", "n(1)");
        // The GG open intent carries no data, hence the "null" pattern.
        b.openGGMap("g2"); opened(gg, "null", "g2(1)");
        b.navGGMap("1", "2", "3", "4", "n2"); opened(gg, "http://maps.google.com.*saddr=1,2&daddr=3,4.*", "n2(1)");
        b.openTXMap("t"); opened(null, "qqmap://map/", "t(1);");
        b.navTXMap("1", "2", "3", "4", "n3");
        opened(null, "qqmap:.*fromcoord=1,2.*tocoord=3,4.*", "n3(1);");
        // An empty argument makes no callback, so the last load is still n3(1);.
        b.checkBDMap("");
        b.navGDMap("1", "2", "", "4", "n4");
        js("n3(1);");
    }
}
