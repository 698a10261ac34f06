/*
 * Checks how AppConfig is built from resources, how the layout XML is parsed, and how the started
 * main screen looks, all under Robolectric. setUp drops the cached AppConfig singleton and builds
 * a new one, so a test that mutates the config or its item lists cannot leak into the next. The
 * first three tests read that config as the shipped resources give it, then with resources
 * overridden through a ContextWrapper, then after corrupting bottom items and calling the private
 * checkBottomItem by reflection. The last two parse the XML directly and drive MainActivity
 * through the Screen helper.
 */
package com.telvolio.webapp;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.telvolio.kncdxra.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.db.model.IpModel;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Without this reset, getInstance would keep returning the instance an earlier test
        // changed.
        Screen.freshConfig();
    }

    /** The configuration as the shipped resources say, and the filter hosts from the DAO. */
    @Test
    public void configFromShippedResources() {
        AppConfig config = AppConfig.getInstance(app);
        // Alphas are kept as decimal strings on a 0 to 255 scale.
        assertEquals("255", config.navBarAlpha);
        assertEquals("255", config.tabBarAlpha);
        assertTrue(config.isBottomMenu && config.isNav && config.isLeftMenu);
        List<LayoutItem> items = config.layoutConfig.getBottomConfig().getItems();
        assertEquals(3, items.size());
        assertEquals(app.getString(R.string.mainUrl), items.get(0).getMainUrl());
        // Only the first bottom item carries mainUrl; the others leave it null.
        assertNull(items.get(1).getMainUrl());
        assertEquals(app.getColor(R.color.nav_color), config.mNavColor);
        assertEquals(0, config.stateColor);
        assertEquals("1", config.progressType);
        assertEquals("0", config.webViewType);
        assertEquals("0", config.exitType);
        // The map is keyed by strings, so the key must be "9" and not the integer 9.
        assertEquals(Integer.valueOf(R.drawable.js_slide), config.navLRIcons.get("9"));
        assertTrue(config.slideHideNavWithTabLayout && config.isBrightness);
        assertEquals(-1, config.cacheClearTiming);

        // Filter hosts are read from MainApplication.ipDao when getFilterIps is called, so a row
        // inserted after the config was built still shows up.
        IpModel row = new IpModel();
        row.setHots("ads.example");
        MainApplication.ipDao.insert(row);
        assertEquals("ads.example", config.getFilterIps().get(0).getHots());
    }

    /** Configuration branches: alphas out of range or parsed, the menu turned off gives one forced item. */
    @Test
    public void alphasAndForcedItemFromOtherResources() throws Exception {
        // setUp already cached a config built from the plain app, so it must be cleared again or
        // getInstance would ignore the wrapper below.
        Screen.resetConfig();
        AppConfig config = AppConfig.getInstance(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources base = app.getResources();
                // The copy shares the real assets, metrics and configuration, so every lookup not
                // overridden below returns the shipped value.
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public CharSequence getText(int id) {
                        if (id == R.string.NavBarAlpha) return "0.5";
                        if (id == R.string.TabbarAlpha) return "2";
                        return super.getText(id);
                    }

                    @Override
                    public boolean getBoolean(int id) {
                        // Only is_bottom_menu is forced false; every other boolean passes through.
                        return id != R.bool.is_bottom_menu && super.getBoolean(id);
                    }
                };
            }
        });
        // A fractional alpha is scaled: 0.5 times 255 is 127.5, kept as "127".
        assertEquals("127", config.navBarAlpha);
        // A value above 1, here "2", falls back to full opacity, "255".
        assertEquals("255", config.tabBarAlpha);
        assertFalse(config.isBottomMenu);
        List<LayoutItem> items = config.layoutConfig.getBottomConfig().getItems();
        // With the bottom menu off, the three items are replaced by one forced item that still
        // carries mainUrl.
        assertEquals(1, items.size());
        assertTrue(items.get(0).isForce());
        assertEquals(app.getString(R.string.mainUrl), items.get(0).getMainUrl());
    }

    /** Configuration branch: bottom items lacking a url or an icon are dropped, neighbours kept. */
    @Test
    public void itemsLackingUrlOrIconsAreDropped() throws Exception {
        // This is the config setUp built, so its item list can be corrupted freely.
        AppConfig config = AppConfig.getInstance(app);
        List<LayoutItem> items = config.layoutConfig.getBottomConfig().getItems();
        items.get(0).setUrl("");
        items.get(1).setIconPress(null);
        java.lang.reflect.Method check = AppConfig.class.getDeclaredMethod("checkBottomItem");
        check.setAccessible(true);
        // checkBottomItem filters the list in place, so the items reference held here sees the
        // result.
        check.invoke(config);
        // Items 0 and 1 are removed and only the third survives, which shows a bad item does not
        // take its neighbours with it.
        assertEquals(1, items.size());
        assertEquals("https://www.example.com/me", items.get(0).getUrl());
    }

    /** res/xml/layout_config.xml read into bottom and left items and config values. */
    @Test
    public void pullXmlReadsLayoutConfig() {
        // pullXML reads the XML on its own, without going through AppConfig.
        LayoutConfig config = UiUtils.pullXML(app);
        LayoutConfig.BottomConfig bottom = config.getBottomConfig();
        assertEquals(0, bottom.getDefIndex());
        assertEquals("50", bottom.getViewHeight());
        assertEquals(3, bottom.getItems().size());
        LayoutItem news = bottom.getItems().get(1);
        assertEquals("新闻", news.getTitle());
        assertEquals("https://www.example.com/news", news.getUrl());
        assertEquals("tab_news_normal", news.getIconNormal());
        assertEquals("tab_news_press", news.getIconPress());
        List<LayoutItem> left = config.getLeftConfig().getItems();
        assertEquals(7, left.size());
        assertEquals("https://www.example.com/left", left.get(0).getUrl());
        // A left item can carry a function flag in place of a URL.
        assertEquals("clearCache", left.get(1).getFunctionFlag());
        assertEquals("16", config.getLeftConfig().getTextSize());
    }

    /** The start: one tab per bottom item, mainUrl loaded, title, nav icons and the bridge. */
    @Test
    public void startShowsTabsAndLoadsMainUrl() {
        // Screen runs MainActivity through its full start lifecycle and then idles the main
        // looper.
        Screen screen = new Screen();
        try {
            assertEquals("tab0", screen.activity.mTabHost.getCurrentTabTag());
            for (int i = 0; i < 3; i++) {
                assertNotNull(shadowOf(screen.activity.mTabHost).getSpecByTag("tab" + i));
            }
            // No spec beyond tab2 exists, so there is exactly one tab per bottom item.
            assertNull(shadowOf(screen.activity.mTabHost).getSpecByTag("tab3"));
            assertEquals("https://www.example.com/", screen.lastUrl());
            assertEquals("首页", screen.activity.title.getText().toString());
            assertIcon(R.mipmap.nav_left, screen.activity.mLeftMenu.getDrawable());
            assertIcon(R.mipmap.nav_right, screen.activity.share.getDrawable());
            assertTrue(screen.bridge() instanceof Bridge);
            // Switching tabs changes the current fragment, and lastUrl then reads that fragment's
            // browser.
            screen.activity.mTabHost.setCurrentTab(1);
            Screen.idle();
            assertEquals("https://www.example.com/news", screen.lastUrl());
            assertEquals("新闻", screen.activity.title.getText().toString());
        } finally {
            // Closing inside finally destroys the activity even when an assertion fails.
            screen.close();
        }
    }

    /**
     * Compares the resource id the drawable was created from, not its pixels.
     */
    private static void assertIcon(int id, Drawable drawable) {
        assertEquals(id, shadowOf(drawable).getCreatedFromResId());
    }
}
