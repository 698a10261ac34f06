/*
 * Drives the main screen's JavaScript bridge for QR scanning, location, fingerprint and push
 * registration, and checks what comes back to the page. Each test opens a Screen and calls a
 * Bridge method directly. It then plays the device's side through Robolectric shadows: activity
 * results, simulated locations, the fingerprint manager and toasts. The answer is read from the
 * last javascript: URL the browser loaded. setUp rebuilds AppConfig and clears JPushInterface's
 * static alias and tags, and tearDown closes any opened screen.
 */
package com.telvolio.webapp;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.telvolio.kncdxra.R;
import com.telvolio.webapp.activity.ScanActivity;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.utils.OverrideUrlUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** QR, push, location, fingerprint: the page's call to the device and back. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        Screen.freshConfig();
        // These are static, so without clearing they would hold the previous test's values.
        JPushInterface.alias = null;
        JPushInterface.tags = null;
    }

    @After
    public void tearDown() {
        // screen stays null when a test fails before open() is reached.
        if (screen != null) screen.close();
    }

    private Screen open() {
        // Stored in the field so tearDown can close it.
        return screen = new Screen();
    }

    private ShadowActivity act() {
        return shadowOf(screen.activity);
    }

    /**
     * Takes the pending startActivityForResult, checks that it targets ScanActivity with
     * SCAN_REQUEST, and feeds back the result code and the "result" extra. The request is
     * consumed, so each bridge scan call must be followed by one scan().
     */
    private void scan(int rc, String text) {
        ShadowActivity.IntentForResult started = act().getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(OverrideUrlUtils.SCAN_REQUEST, started.requestCode);
        act().receiveResult(started.intent, rc, new Intent().putExtra("result", text));
        // The result is handled on the main looper, so it is idled before the page's URL is read.
        Screen.idle();
    }

    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix is stamped with the current time so it counts as fresh.
        l.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(l);
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Expects javascript:cb('json'). "javascript:" is 11 characters, and "(" plus "'" make 13, so
     * for cb "onLoc" the JSON starts at 5 + 13 = 18 and ends before the trailing "')".
     */
    private void assertFix(String cb, double lat, double lon) throws Exception {
        String js = screen.lastUrl();
        assertTrue(js, js.startsWith("javascript:" + cb + "('") && js.endsWith("')"));
        JSONObject o = new JSONObject(js.substring(cb.length() + 13, js.length() - 2));
        assertEquals(lat, o.getDouble("Latitude"), 1e-9);
        assertEquals(lon, o.getDouble("Longitude"), 1e-9);
        // The listener is removed once a fix has been delivered, so later fixes reach no callback.
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    private ShadowFingerprintManager finger(Screen s0, boolean hardware, int enrolled) {
        // Reaches the shadow of the activity's own FingerprintManager, so the settings apply to
        // what the bridge queries.
        ShadowFingerprintManager s = Shadow.extract((FingerprintManager) s0.activity.getSystemService(Context.FINGERPRINT_SERVICE));
        s.setIsHardwareDetected(hardware);
        s.setDefaultFingerprints(enrolled);
        return s;
    }

    private void toast(String text) {
        // Toasts may be posted to the main looper, so it is idled before the latest toast is read.
        Screen.idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test // QR: quotes and line breaks reach the callback whole
    public void scannedTextGoesToCallback() {
        open().bridge().qrcoder("", "onScan");
        scan(RESULT_OK, "Joe's\\Cafe\r\n1");
        // The scanned value is Joe's, a backslash, Cafe, CR, LF and 1. The quote becomes \', the
        // backslash \\, and CR and LF become \r and \n, so the single-quoted JS argument stays
        // intact.
        assertEquals("javascript:onScan('Joe\\'s\\\\Cafe\\r\\n1')", screen.lastUrl());
    }

    @Test // QR: no callback -> http opens, other text in a dialog; cancel; switch off
    public void scanWithoutCallbackOpensOrShows() {
        open().bridge().qrcoder("", "onScan");
        // Consumes the first scan so the calls below start without a callback.
        scan(RESULT_OK, "first");
        screen.bridge().qrcoderWithCallback("");
        scan(RESULT_OK, "http://127.0.0.1/scanned");
        // Without a callback, text starting with http is loaded as a page.
        assertEquals("http://127.0.0.1/scanned", screen.lastUrl());
        screen.bridge().qrcoderWithCallback("");
        scan(RESULT_OK, "plain text");
        Dialog shown = ShadowDialog.getLatestDialog();
        // Other text is shown in a dialog's tvContent view.
        assertEquals("plain text", ((TextView) shown.findViewById(R.id.tvContent)).getText().toString());
        assertTrue(shown.isShowing());
        screen.bridge().qrcoderWithCallback("");
        scan(RESULT_CANCELED, "none");
        // A cancelled scan loads nothing and opens no new dialog.
        assertEquals("http://127.0.0.1/scanned", screen.lastUrl());
        assertSame(shown, ShadowDialog.getLatestDialog());
        AppConfig.getInstance(app).isQRCode = false;
        screen.bridge().qrcoder("", "onScan");
        // With isQRCode off, the call only toasts and starts no scanner.
        toast("您没有开通扫一扫功能哦!");
        assertNull(act().getNextStartedActivityForResult());
    }

    @Test // location
    public void locationFixGoesToCallback() throws Exception {
        // Granted up front, so getLocation starts listening at once.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        open().bridge().getLocation("onLoc");
        fix(31.5, 121.25);
        assertFix("onLoc", 31.5, 121.25);
    }

    @Test // location: no permission -> request 130; denied -> nothing; granted -> the fix
    public void locationAsksPermissionFirst() throws Exception {
        open().bridge().getLocation("onLoc");
        ShadowActivity.PermissionsRequest req = act().getLastRequestedPermission();
        // Without the permission, the bridge asks for it with request code 130.
        assertEquals(130, req.requestCode);
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION), Arrays.asList(req.requestedPermissions));
        String[] p = {ACCESS_FINE_LOCATION};
        // -1 is PERMISSION_DENIED; a fix arriving after the denial must not reach onLoc.
        screen.activity.onRequestPermissionsResult(130, p, new int[]{-1});
        fix(1, 2);
        String before = screen.lastUrl();
        assertFalse(before, before.startsWith("javascript:onLoc"));
        screen.bridge().getLocation("onLoc"); // denied for good -> settings
        // A second call after the denial shows a dialog with this message in place of a new
        // request.
        assertEquals("需要您开启定位权限!", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // 0 is PERMISSION_GRANTED; the granted result starts listening, and the next fix reaches
        // the callback.
        screen.activity.onRequestPermissionsResult(130, p, new int[]{0});
        fix(-33.75, 151.5);
        assertFix("onLoc", -33.75, 151.5);
    }

    @Test // fingerprint
    public void fingerprintMatchAnswersOne() {
        ShadowFingerprintManager f = finger(open(), true, 1);
        screen.bridge().fingerprint("onFp");
        // The prompt toast appears as soon as authentication starts.
        toast("请按下指纹按钮识别");
        f.authenticationSucceeds();
        // A match answers "1", in double quotes.
        assertEquals("javascript:onFp(\"1\")", screen.lastUrl());
    }

    @Test // fingerprint: no hardware / none enrolled -> "0"; misses counted down to "0"
    public void fingerprintUnavailableOrMissed() {
        finger(open(), false, 1);
        screen.bridge().fingerprint("noHw");
        // Without hardware, "0" is sent at once.
        assertEquals("javascript:noHw(\"0\")", screen.lastUrl());
        finger(screen, true, 0);
        screen.bridge().fingerprint("noFinger");
        // With hardware but nothing enrolled, "0" is also sent at once.
        assertEquals("javascript:noFinger(\"0\")", screen.lastUrl());
        ShadowFingerprintManager f = finger(screen, true, 1);
        screen.bridge().fingerprint("onFp");
        f.authenticationFails();
        // Each miss toasts the attempts left: three tries, so 2 and then 1.
        toast("还可以尝试2次");
        f.authenticationFails();
        toast("还可以尝试1次");
        // Misses before the limit send nothing to the page; the last URL is still noFinger's.
        assertEquals("javascript:noFinger(\"0\")", screen.lastUrl());
        f.authenticationFails();
        // The third miss answers "0" to this call's callback.
        assertEquals("javascript:onFp(\"0\")", screen.lastUrl());
    }

    @Test // push
    public void pushKeepsAliasAndTags() {
        open().bridge().registerPush("user7");
        assertEquals("user7", JPushInterface.alias);
        screen.bridge().registerPushTag("{\"tag\":[\"a\",\"b\"],\"callbackMethod\":\"onTag\"}");
        // Success calls back with an unquoted 0.
        assertEquals("javascript:onTag(0)", screen.lastUrl());
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), JPushInterface.tags);
    }

    @Test // push: empty alias, missing tags / callback, bad json -> nothing kept, toasts
    public void pushChecksItsInput() {
        open().bridge().registerPush("user7");
        screen.bridge().registerPush("");
        // An empty alias is ignored and the earlier one kept.
        assertEquals("user7", JPushInterface.alias);
        // An empty tag array, a missing callbackMethod and malformed JSON each only toast; tags
        // stay null and onTag is never called.
        screen.bridge().registerPushTag("{\"tag\":[],\"callbackMethod\":\"onTag\"}");
        toast("至少添加一个Tag");
        screen.bridge().registerPushTag("{\"tag\":[\"a\"]}");
        toast("请添加回调方法");
        screen.bridge().registerPushTag("{tag:");
        toast("数据格式错误");
        assertNull(JPushInterface.tags);
        assertFalse(screen.lastUrl().contains("onTag"));
    }
}
