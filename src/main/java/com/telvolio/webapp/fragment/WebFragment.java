/*
 * Shows one tab's web page in either a LocalBrowser or an X5Browser, with most methods choosing
 * the branch through isLocalWebview(). It turns JavaScript bridge calls, EventBus string commands,
 * navigation-bar buttons, pull-to-refresh and long presses into actions on that browser or on the
 * hosting MainActivity. The page lifecycle callbacks drive shared state. pageStartedListener
 * resets the button function codes, may show the loading dialog and starts LoadThread. The
 * progress callbacks feed loadProgress, and pageReadyListener or pageErrorListener end the load.
 * LoadThread polls loadProgress once a second and, once the configured limits pass, has
 * mLoadhandler show a reload dialog. Results go back to the page as "javascript:" URLs that name a
 * callback the page supplied.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.MainThread;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jsyh.fingerpirnt.FingerprintIdentify;
import com.jsyh.fingerpirnt.base.BaseFingerprint;
import com.telvolio.kncdxra.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.AnimatorUtils;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.momo.zxing.utils.LongClickImage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/*
 * def:首页Fragment
 */
public class WebFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnTabReselectListener, View.OnLongClickListener,LongClickImage.LongClickResult, WebJsToNativeCallback, OnRefreshListener, WebTouchLisetner {

    /**
     * x5Browser
     */
    public X5Browser x5Browser;
    /**
     * Only the browser matching isLocalWebview() is ever set up. x5Browser is assigned 800 ms
     * after initWebview runs, so it stays null until then.
     */
    private LocalBrowser localBrowser;
    /**
     * Stays true until the first page finishes, fails or times out. At that point CheckUpdate(1)
     * is posted and the flag is cleared, so the post happens once. While the flag is true,
     * pageStartedListener skips the loading dialog, which the splashOk1 and guideOk1 events show
     * instead.
     */
    private boolean isFirstLoad = true;
    private String titleText = "";//顶部导航标题栏的显示内容
    /**
     * Set to false when the arguments carry no title. The tab then shows the page's own title in
     * MainActivity's title bar, both as titles arrive and again on resume.
     */
    private boolean isTitle = true;//判断是否开启顶部标题栏的显示内容
    private MainActivity mMainActivity;//MainActivity
    private BottomSheetDialog bottomSheetDialog;//长按弹出样式
    private String url;//WebView 加载的url
    private LinearLayout errorLayout;//网络错误布局
    /**
     * Index into mAppConfig.layoutConfig's bottom items. onTabReselect uses it to look up this
     * tab's URLs.
     */
    private int index;//当前fragment对应的底部tab位置
    private ViewStub mErrorStub;
    private CustomDialog qrDialog;
    private ProgressBar webProgress;//顶部webview加载loading条
    private FingerprintIdentify mFingerprintIdentify;
    private SmartRefreshLayout mRefreshLayout;
    private ClassicsHeader header;
    private List<ResolveInfo> browserList;
    /**
     * Chosen once in onCreateView from webViewType and the tab bar alpha. A reused root view keeps
     * the first choice.
     */
    private int rootLayoutId;
    private ActionMenuPopuWindow popuWindow;
    /**
     * Set by onRefresh and onTabReselect, and cleared in pageReadyListener. While it is true,
     * pageStartedListener does not show the loading dialog.
     */
    private boolean isPullRefreshAction;////加载界面是否是下拉刷新动作.下拉刷新不显示dialog
    /**
     * 腾讯地图定位
     */
    private TencentLocationManager mLocationManager;
    /**
     * Name of the page's JavaScript function that the location listener calls with a JSON string
     * once a fix arrives.
     */
    private String callbackLocation;
    /**
     * leftBtnFunction and rightBtnFunction hold the codes that onClick passes to getFunction.
     * Every page start resets them from resources, and controlNavLeftMenu or controlNavRightMenu
     * can override them.
     */
    private String leftBtnFunction;
    private String rightBtnFunction;

    //开始加载后开启计时线程
    private volatile LoadThread thread;
    /**
     * Seconds LoadThread allows for progress to reach 70, and (next field) to reach 100, before it
     * reports a failed load. initView reads both from string resources and uses default_time when
     * a resource is empty.
     */
    private int loadingTime_70;
    private int loadingTime_100;
    private CustomDialog customDialog = null;
    private int default_time = 20;//单位(s)
    /**
     * Last value shown in the top progress bar. A value of 100 tells the next progress callback to
     * hide the bar and reset this to 0.
     */
    private int webProgressPer = 0;
    /**
     * Set by pageErrorListener. The local ready callback keeps the browser hidden while it is set,
     * then clears it for the next load.
     */
    boolean webError = false;//是否是网络或其他错误加载没有成功

    /**
     * Builds the fragment without arguments, so onCreate keeps the field defaults: isFirstLoad
     * true, titleText empty with isTitle still true, and url null.
     */
    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /**
     * Forwards the layer type with a null Paint. On the X5 path this needs x5Browser, which exists
     * only after the delayed setup in initWebview.
     */
    public void setBrowserLayerType(int type) {
        if (Utils.isLocalWebview(getContext())) {
            localBrowser.setLayerType(type, null);
        } else {
            x5Browser.setLayerType(type, null);
        }
    }

    /**
     * The cast means the host must be a MainActivity. Any other activity fails here with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;
    }

    /**
     * Registers with EventBus so onEventMainThread receives string commands; onDestroy
     * unregisters. An empty title argument switches the tab to showing page titles.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            if (TextUtils.isEmpty(titleText)) {
                isTitle = false;
            }
            url = bundle.getString("url");
            index = bundle.getInt("tab_index");
        }
    }

    /**
     * The root view is inflated once and reused on later calls. Because a view may have only one
     * parent, it is detached from its previous container before being returned. A transparent tab
     * bar together with a navigation bar selects the "full" layouts, and webViewType "1" selects
     * the X5 variants. initView runs only on the first inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            if (Utils.isAlpha(mAppConfig.tabBarAlpha) && mAppConfig.isNav) {
                if ("1".equals(mAppConfig.webViewType)) {
                    rootLayoutId = R.layout.fragment_x5_web_full;
                } else {
                    rootLayoutId = R.layout.fragment_local_web_full;
                }
            } else {
                if ("1".equals(mAppConfig.webViewType)) {
                    rootLayoutId = R.layout.fragment_x5_web;
                } else {
                    rootLayoutId = R.layout.fragment_local_web;
                }
            }
            mRootView = inflater.inflate(rootLayoutId, container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    /**
     * Hides any loading dialog left over, resumes whichever browser exists, and then reapplies the
     * per-tab navigation bar state.
     */
    @Override
    public void onResume() {
        super.onResume();
        L.e("momo","WebFragment : onResume()执行完毕");
        if(loadingView!=null){
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onResume();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onResume();
            }
        }
        //actionbar动态变化
        if (!TextUtils.isEmpty(((MainActivity) getActivity()).dynamicLeftNavigation)) {
            // A left-button code that a page set on the activity takes precedence over this tab's
            // stored code.
            leftBtnFunction = ((MainActivity) getActivity()).dynamicLeftNavigation;
        }
        // Puts back the last page title for tabs that have no fixed title, since another tab may
        // have changed the shared title view.
        if (!isTitle) {//无标题的tab重新选中时显示网页标题
            ((MainActivity) getActivity()).title.setText(titleText);
        }
        if (mAppConfig.isNav) {
            // getMipmapId returns a value above 0 only when a mipmap with the name from the
            // LeftBtn or RightBtn string exists. Otherwise the button keeps its current icon.
            if (ResourcesUtil.getMipmapId(getContext(), getString(R.string.LeftBtn)) > 0) {
                if (((MainActivity) getActivity()).mLeftMenu != null) {
                    int leftId = ResourcesUtil.getMipmapId(getContext(), getString(R.string.LeftBtn));
                    ((MainActivity) getActivity()).mLeftMenu.setImageResource(leftId);
                }
            }
            if (ResourcesUtil.getMipmapId(getActivity(), getString(R.string.RightBtn)) > 0) {
                if (((MainActivity) getActivity()).share != null) {
                    int rightId = ResourcesUtil.getMipmapId(getActivity(), getString(R.string.RightBtn));
                    ((MainActivity) getActivity()).share.setImageResource(rightId);
                }
            }
        }
    }

    /**
     * Besides pausing the browser, this cancels any running fingerprint identification, so a scan
     * does not continue while the tab is in the background.
     */
    @Override
    public void onPause() {
        if(loadingView!=null){
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onPause();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onPause();
            }
        }
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        // super.onPause runs last so the dialog and browser are paused while the fragment is still
        // in its resumed state.
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The loading dialog is dismissed before the view goes away, so it does not outlive the
        // views it covers.
        if(loadingView!=null){
            loadingView.dismiss();
        }
        super.onDestroyView();
    }

    //释放资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if still registered, so a repeated destroy does not call unregister on
        // a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mLocationManager != null) {
            // Stops location updates that getLocationResult started but that never delivered a
            // successful fix.
            mLocationManager.removeUpdates(listener);
        }
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        // Nulling thread ends LoadThread at its next loop check. Removing any pending message 1
        // keeps the "数据加载失败" dialog from appearing after the fragment is destroyed.
        TimingStop();
        mLoadhandler.removeMessages(1);
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.destroy();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.destroy();
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initView(View v) {
        // Example: a resource value of "15" gives 15 seconds, and an empty value gives
        // default_time, which is 20. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException here.
        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_70))) {
            loadingTime_70 = default_time;
        } else {
            loadingTime_70 = Integer.parseInt(getResources().getString(R.string.loadingTime_70));
        }
        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_100))) {
            loadingTime_100 = default_time;
        } else {
            loadingTime_100 = Integer.parseInt(getResources().getString(R.string.loadingTime_100));
        }
        // The error stub is inflated only when a load first fails, in pageErrorListener.
        mErrorStub = v.findViewById(R.id.vsErrorLayout);
        webProgress = v.findViewById(R.id.webProgress);
        webProgress.setMax(100);
        mRefreshLayout = v.findViewById(R.id.refreshLayout);
        header = v.findViewById(R.id.header);
        header.setPrimaryColor(Color.WHITE);
        // The initial refresh setting comes from config. onJsRefreshEnable can change it, and
        // every page start restores the config value.
        mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        //x5Browser
        initWebview(v);
        //腾讯定位
        if (getResources().getBoolean(R.bool.is_location)) {
            mLocationManager = TencentLocationManager.getInstance(getActivity());
        }
        // Remote WebView debugging is switched on only for packages built with the debuggable
        // flag, on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19 && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {//可调试的包才可断点调试 chrome://inspect/#devices
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void initWebview(View v) {
        // The local browser is wired to this fragment as bridge and JS callback, and it starts
        // loading url straight away.
        if (isLocalWebview()) {//Webview初始化
            localBrowser = v.findViewById(R.id.localBrowser);
            localBrowser.setBridge(getActivity(), this);
            localBrowser.setJsToNavite(getActivity(), this);
            localBrowser.setVerticalScrollBarEnabled(false);
            localBrowser.setVideoFullView(getActivity().findViewById(R.id.frameLayout));
            localBrowser.setVideoFullViewCallback(mMainActivity);
            initLocalBrowserLinstener();
            localBrowser.loadUrl(url);
        } else {
            // The X5 browser is set up 800 ms later through a Handler on the current thread. Until
            // that runnable runs, x5Browser is null and no page loads.
            long delayTime = 800;
            //延迟初始化x5内核浏览器
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    x5Browser = v.findViewById(R.id.browser);
                    x5Browser.setVisibility(View.VISIBLE);
                    x5Browser.setBridge(getActivity(), WebFragment.this);
                    x5Browser.setJsToNavite(getActivity(), WebFragment.this);
                    x5Browser.getView().setVerticalScrollBarEnabled(false);
                    x5Browser.setVideoFullView(getActivity().findViewById(R.id.frameLayout));
                    x5BrowserListener();
                    x5Browser.loadUrl(url);
                }
            }, delayTime);
        }

    }

    private void x5BrowserListener() {
        // Touch moves reach onTouchMoveWithCancel only when slideHideNavWithTabLayout is set.
        if (mAppConfig.slideHideNavWithTabLayout) {
            x5Browser.setWebTouchLisetner(this);
        }
        x5Browser.setBrowserLisetner(new X5BrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(X5Browser browser, String url) {

            }

            // Ends a failed load. It counts as the first-load event, clears the loading UI, hides
            // the browser and shows the error layout with the code and a reason.
            @Override
            public void pageErrorListener(X5Browser browser, String url, int errorCode) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if(loadingView!=null){
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);
                x5Browser.setVisibility(View.GONE);
                webError = true;
                // A ViewStub can be inflated only once, so later errors reuse errorLayout. The
                // reload button routes to onClick's R.id.reload case.
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView error = errorLayout.findViewById(R.id.error);
                TextView errorCodeTv = errorLayout.findViewById(R.id.errorCode);
                errorCodeTv.setText("错误代码: " + errorCode);
                // A value of 0 from isNetworkAvailable gives "网络错误". Otherwise error code -7 gives
                // the timeout text and any other code gives "连接错误". For example, code -2 with a
                // network available shows "连接错误".
                if (Utils.isNetworkAvailable(getContext()) == 0) {
                    error.setText("网络错误");
                } else {
                    if (errorCode == -7) {
                        error.setText("网络连接超时");
                    } else {
                        error.setText("连接错误");
                    }
                }
            }

            // Ends a successful load. It collects image sources, fires the first-load event,
            // closes refresh and loading UI, and notifies the page.
            @Override
            public void pageReadyListener(X5Browser browser, String url) {
                //提取网页里面的jpg图片链接数据
                mAppConfig.listimg = new ArrayList<>();
                // listimg is replaced with an empty list first. The injected script then passes
                // each img element's src to the bridge's readImageUrl.
                browser.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++) "
                        + " {" + "javascript:local_telvolio_obj.readImageUrl(objs[i].src); " + " }" + "})()");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                // The dialog is dismissed only while the fragment is resumed. onPause and onResume
                // already dismiss it otherwise.
                if(loadingView!=null&&isResumed()){
                    loadingView.dismiss();
                }
                // Calls the page's own appFinishiLoad function to tell it loading is done.
                browser.evaluateJavascript("javascript:appFinishiLoad()" ,null);
            }

            // Runs at each page start. The nav button codes are reset from resources and copied
            // into MainActivity, so overrides made by a previous page do not carry over.
            @Override
            public void pageStartedListener(X5Browser browser, String url, Bitmap favicon) {
                //每次加载页面是动态修改按钮样式
                leftBtnFunction = getResources().getString(R.string.NavBarLeftBtnFunction);
                ((MainActivity) getActivity()).dynamicLeftNavigation = leftBtnFunction;
                rightBtnFunction = getResources().getString(R.string.NavBarRightBtnFunction);
                ((MainActivity) getActivity()).dynamicRightNavigation = rightBtnFunction;
                mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh);
                // With no network the start only shows a toast and closes the refresh header.
                // Navigation bar changes, the loading dialog and the timer are all skipped.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    //按照配置显示或者隐藏actionBar
                    if (mAppConfig.isNav && mAppConfig.controlHidenNavBar.equals("0")) {
                        ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                    } else if (mAppConfig.isNav && mAppConfig.controlHidenNavBar.equals("1")) {
                        ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                    }
                    // controlHidenTabBar "0" passes "0" to the activity, and any other value
                    // passes "1".
                    if (mAppConfig.isBottomMenu && mAppConfig.controlHidenTabBar.equals("0")) {
                        mMainActivity.controlBottomTabLayout(false, "0");
                    } else if (mAppConfig.isBottomMenu) {
                        mMainActivity.controlBottomTabLayout(false, "1");
                    }
                    // The loading dialog appears only for style "1", and not for pull refreshes,
                    // tab reselects or the first load.
                    if (loadingView != null && !isPullRefreshAction && !isFirstLoad && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {//显示loading01 Dialog
                        loadingView.show();
                    }
                    // is_timeout turns on the LoadThread watchdog for this load. A new start()
                    // replaces any timer that is still running.
                    if (getResources().getBoolean(R.bool.is_timeout)) {
                        start();
                    }
                }
                // On the X5 path the browser is made visible again here, at the start of the next
                // load after an error.
                if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    x5Browser.setVisibility(View.VISIBLE);
                }
            }

        });
        x5Browser.setBrowserChromeClientListener(new X5ChromeClientListener() {

            // Feeds loadProgress to LoadThread. For bar style "0", a callback that finds
            // webProgressPer already at 100 schedules the bar to hide 800 ms later and resets it
            // to 0. For example, reports of 30, 100, 100 show 30, then 100, and the third report
            // hides the bar. Any other report updates the bar.
            @Override
            public void pageProgressListener(X5Browser browser, int progress) {
                loadProgress = progress;
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0")) {
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0")) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            // The page title replaces the tab title only for tabs without a fixed title.
            @Override
            public void receivedTitleListener(X5Browser browser, String title) {
                if (!isTitle) {
                    titleText = title;
                    ((MainActivity) getActivity()).title.setText(titleText);
                }
            }
        });
        x5Browser.setOnLongClickListener(this);
    }

    private void initLocalBrowserLinstener() {
        if (mAppConfig.slideHideNavWithTabLayout) {
            localBrowser.setWebTouchLisetner(this);
        }
        // Mirrors the X5 listeners. The difference is that the browser is made visible again in
        // the ready callback, controlled by webError, rather than at page start.
        localBrowser.setBrowserLisetner(new LocalBrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(LocalBrowser browser, String url) {

            }

            @Override
            public void pageErrorListener(LocalBrowser browser, String url, int errorCode) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if(loadingView!=null){
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);
                // The browser stays hidden until a later ready callback runs while webError is
                // false.
                localBrowser.setVisibility(View.GONE);
                webError = true;
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView error = errorLayout.findViewById(R.id.error);
                TextView errorCodeTv = errorLayout.findViewById(R.id.errorCode);
                errorCodeTv.setText("错误代码: " + errorCode);
                if (Utils.isNetworkAvailable(getContext()) == 0) {
                    error.setText("网络错误");
                } else {
                    if (errorCode == -7) {
                        error.setText("网络连接超时");
                    } else {
                        error.setText("连接错误");
                    }
                }
            }

            @Override
            public void pageReadyListener(LocalBrowser browser, String url) {
                //提取网页里面的jpg图片链接数据
                mAppConfig.listimg = new ArrayList<>();
                browser.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); " + "for(var i=0;i<objs.length;i++) "
                        + " {" + "javascript:local_telvolio_obj.readImageUrl(objs[i].src); " + " }" + "})()");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                if(loadingView!=null&&isResumed()){
                    loadingView.dismiss();
                }
                // After a failed load, its own ready callback leaves the error layout showing and
                // only clears webError. The next successful load then hides the error layout and
                // shows the browser.
                if (!webError) {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    localBrowser.setVisibility(View.VISIBLE);
                }
                webError = false;
                // appFinishiLoad is sent through loadUrl on the view's message queue, after the
                // image-collecting script.
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.loadUrl("javascript:appFinishiLoad()");
                    }
                });
            }

            @Override
            public void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon) {
                //每次加载页面是动态修改按钮样式
                leftBtnFunction = getResources().getString(R.string.NavBarLeftBtnFunction);
                ((MainActivity) getActivity()).dynamicLeftNavigation = leftBtnFunction;
                rightBtnFunction = getResources().getString(R.string.NavBarRightBtnFunction);
                ((MainActivity) getActivity()).dynamicRightNavigation = rightBtnFunction;
                mRefreshLayout.setEnableRefresh(mAppConfig.isRefresh);
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    //按照配置显示或者隐藏actionBar
                    if (mAppConfig.isNav && mAppConfig.controlHidenNavBar.equals("0")) {
                        ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                    } else if (mAppConfig.isNav && mAppConfig.controlHidenNavBar.equals("1")) {
                        ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                    }
                    if (mAppConfig.isBottomMenu && mAppConfig.controlHidenTabBar.equals("0")) {
                        mMainActivity.controlBottomTabLayout(false, "0");
                    } else if (mAppConfig.isBottomMenu) {
                        mMainActivity.controlBottomTabLayout(false, "1");
                    }
                    if (loadingView != null && !isPullRefreshAction && !isFirstLoad && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {//显示loading01 Dialog
                        loadingView.show();
                        Log.e("tag","------------");
                    }
                    if (getResources().getBoolean(R.bool.is_timeout)) {
                        start();
                    }
                }

            }
        });

        localBrowser.setBrowserChromeClientListener(new LocalChromeClientListener() {
            @Override
            public void pageProgressListener(LocalBrowser browser, int progress) {
                // Same progress handling as the X5 listener: loadProgress feeds LoadThread, and a
                // webProgressPer of 100 makes the next callback hide the bar after 800 ms.
                loadProgress = progress;
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0")) {
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("0")) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(LocalBrowser browser, String title) {
                if (!isTitle) {
                    titleText = title;
                    ((MainActivity) getActivity()).title.setText(titleText);
                }
            }
        });

        // Long presses on the page go to onLongClick, which decides whether to show the image
        // sheet.
        localBrowser.setOnLongClickListener(this);


    }

    /**
     * 开启计时线程
     */
    private void start() {
        // Counters are reset before the new thread starts. Assigning thread makes any earlier
        // LoadThread leave its loop at its next check, because the loop runs only while the field
        // still refers to it.
        timer = 0;
        loadProgress = 0;
        thread = new LoadThread();
        thread.start();
    }

    /**
     * 停止计时
     */
    private void TimingStop() {
        // Does not interrupt the thread. The loop ends on its next check after its current
        // one-second sleep.
        timer = 0;
        thread = null;
    }

    /**
     * 二维码扫码回调
     *
     * @param content
     */
    private void codeResult(String content) {
        // Any text starting with "http", including "https", opens in the current browser. Anything
        // else is shown in a dialog whose confirm button only hides it.
        if (content.startsWith("http")) {
            if (isLocalWebview()) {
                localBrowser.loadUrl(content);
            } else {
                x5Browser.loadUrl(content);
            }
        } else {
            qrDialog = new CustomDialog(getContext(), content, "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qrDialog.hide();
                }
            });
            qrDialog.show();
        }
    }

    /**
     * @param type 长按的命中类型(5 长按图片, 7/8 长按带链接的图片)
     */
    private void showWindow(final int type, final String srcContent, final String linkContent) {
        // type 5 is an image and type 8 an image with a link (the handler's case 6 passes 8). Rows
        // are shown or hidden per type, and the QR row is hidden when is_qrcode is off.
        bottomSheetDialog = new BottomSheetDialog(context);
        View bottomView = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(bottomView);
        if (type == 5 && !context.getResources().getBoolean(R.bool.is_qrcode)) {
            bottomView.findViewById(R.id.qrCode).setVisibility(View.GONE);
        }
        if(type == 8){
            bottomView.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            if (!context.getResources().getBoolean(R.bool.is_qrcode)) {
                bottomView.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        if(type == 7){
            bottomView.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            bottomView.findViewById(R.id.type1).setVisibility(View.GONE);
        }
        // The argument order is link first, then image source, matching BottomSheetItemClick's url
        // and imgUrl fields.
        BottomSheetItemClick sheetItemClick = new BottomSheetItemClick(linkContent, srcContent);
        bottomView.findViewById(R.id.cancel).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.copyImageUrl).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.copyUrl).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.openBrowser).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.saveImage).setOnClickListener(sheetItemClick);
        bottomView.findViewById(R.id.qrCode).setOnClickListener(sheetItemClick);
        // Once shown, the sheet is forced into the expanded state so every row is visible without
        // dragging.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //解决BottomSheetDialog完全展开
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(android.support.design.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    /**
     * Receives the decoded QR text from LongClickImage and handles it like any scan result.
     */
    @Override
    public void getResult(String scanResult) {
        codeResult(scanResult);
    }

    //分享界面回传
    @Override
    public void onWebShareInfo(String shareTitle, String content, String imgUrl) {
        // When all three share fields are present, the page's current URL is shared with them.
        // Otherwise getShare builds the share from the page title and a screenshot.
        if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(imgUrl)) {
            String url;
            if (isLocalWebview()) {
                url = localBrowser.getUrl();
            } else {
                url = x5Browser.getUrl();
            }
            ShareItem shareItem = new ShareItem(shareTitle, content, imgUrl, url, "");
            OverrideUrlUtils.share(context, shareItem,0);

        }else{
            getShare();
        }
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * The bars are not moved while a JS call has hidden them or when the gesture was cancelled. A
     * deltaY below -150 hides them once, by 45dp for the nav bar and by tabHostHeight for the tab
     * bar, and sets touchHide. A deltaY above 150 shows them again. For example, -200 hides, 100
     * does nothing, and 200 shows only if they are hidden.
     */
    @Override
    public void onTouchMoveWithCancel(float deltaY, boolean cancel) {//当前fragment隐藏actionbar
        if (mMainActivity.jsTabCallGone||mMainActivity.jsNavCallGone) {
            return;
        }
        if (cancel) {
            return;
        }
        if (deltaY < -150 && !mMainActivity.touchHide) {//下拉动作需隐藏actionbar
            mMainActivity.touchHide = true;
            if (mAppConfig.isNav) {
                int navigateHeight = Utils.dip2px(getContext(), 45);
                AnimatorUtils.viewHide(mMainActivity.mNavigateLayout, mRootView, navigateHeight);
            }
            if (mAppConfig.isBottomMenu) {
                int tabHostHeight = mMainActivity.tabHostHeight;
                AnimatorUtils.viewHide(mMainActivity.tabhostParent, mRootView, tabHostHeight);
            }
            // Re-layout lets the root view take the space freed by the hidden bars.
            mRootView.requestLayout();
        }
        if (deltaY>150&&mMainActivity.touchHide){//上拉动作需要显示actionbar
            mMainActivity.touchHide = false;
            if(mAppConfig.isNav){
                int navigateHeight = Utils.dip2px(getContext(),45);
                AnimatorUtils.viewShow(mMainActivity.mNavigateLayout, navigateHeight);
            }
            if(mAppConfig.isBottomMenu){
                int tabHostHeight = mMainActivity.tabHostHeight;
                AnimatorUtils.viewShow(mMainActivity.tabhostParent, tabHostHeight);
            }
        }
    }

    /**
     * 获取x5Browser
     *
     * @return
     */
    public X5Browser getX5Browser() {
        return x5Browser;
    }

    public LocalBrowser getLocalBrowser() {
        return localBrowser;
    }

    /**
     * Runs loadUrl on the view's message queue, so callers on other threads can use it, such as
     * the fingerprint callbacks. It does nothing if the local browser was never created.
     */
    public void localBrowserPost(final String js) {
        if (localBrowser != null) {
            localBrowser.post(new Runnable() {
                @Override
                public void run() {
                    localBrowser.loadUrl(js);
                }
            });
        }
    }

    public void x5BrowserPost(final String js) {
        if (x5Browser != null) {
            x5Browser.post(new Runnable() {
                @Override
                public void run() {
                    x5Browser.loadUrl(js);
                }
            });
        }
    }

    /**
     * Forwards results to the browser's activityResult, which handles results such as a file
     * chooser the page started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isLocalWebview()) {
            localBrowser.activityResult.run(requestCode, resultCode, data);
        } else {
            x5Browser.activityResult.run(requestCode, resultCode, data);
        }
    }

    /*下拉刷新*/
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // With no network the header is closed at once. Otherwise the reload is marked as a pull
        // refresh so no loading dialog appears.
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "暂无网络");
            mRefreshLayout.finishRefresh(true);
        } else {
            isPullRefreshAction = true;
            if(isLocalWebview()){
                if(localBrowser!=null)
                    localBrowser.reload();
            }else{
                if(x5Browser!=null)
                    x5Browser.reload();
            }
        }
    }

    /**
     * 选中时再次点击会回调onTabReselect()
     */
    @Override
    public void onTabReselect() {
        // Does nothing before the active browser exists, which covers the first 800 ms of the X5
        // path.
        if (isLocalWebview()) {
            if(localBrowser==null)
                return;
        } else {
            if (x5Browser == null) {
                return;
            }
        }
        String currentUrl = "";
        if (isLocalWebview()) {
            currentUrl = localBrowser.getUrl();
        } else {
            currentUrl = x5Browser.getUrl();
        }
        // A non-empty mainUrl switches url to the item's getUrl and is then cleared, so the switch
        // happens only once.
        if (!TextUtils.isEmpty(mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getMainUrl())) {
            url = mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).getUrl();
            mAppConfig.layoutConfig.getBottomConfig().getItems().get(index).setMainUrl("");
        }
        if (isLocalWebview()) {
            // Reloads the tab's url only if the page has moved away from the browser's original
            // URL. A reselect on the starting page leaves it alone.
            if (!TextUtils.isEmpty(currentUrl) && !localBrowser.getmOriginalUrl().equals(currentUrl)) {
                isPullRefreshAction = true;
                localBrowser.loadUrl(url);
            }
        } else {
            if (!TextUtils.isEmpty(currentUrl) && !x5Browser.getmOriginalUrl().equals(currentUrl)) {
                isPullRefreshAction = true;
                x5Browser.loadUrl(url);
            }
        }
    }

    /*按钮点击事件*/
    @Override
    public void onClick(View view) {
        // The reload button exists only after a load error has inflated the error layout.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.reload:
                if(isLocalWebview()){
                    localBrowser.reload();
                }else{
                    x5Browser.reload();
                }
                break;
            case R.id.ivOpenLeft:
                getFunction(leftBtnFunction);
                break;
            case R.id.share:
                // The right button runs its function code if it has one. Otherwise it shows the
                // action menu, which is created once and reused.
                if (!TextUtils.isEmpty(rightBtnFunction)) {
                    getFunction(rightBtnFunction);
                } else {//无右侧功能码时弹出菜单
                    if (popuWindow == null) popuWindow = new ActionMenuPopuWindow(context, mNavMenuConfig, this);
                    popuWindow.showAsDropDown(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * ActionMenu点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Menu item ids are 100 for share and 200 for scan, and other ids only close the menu.
        // mNavMenuConfig is the same list that fed the popup.
        final NavMenuConfig.NavigtionMenu itemData = mNavMenuConfig.getNavigtionMenu().get(position);
        //添加自定义动作
        switch (itemData.getId()) {
            case 100://分享
                getShare();
                break;
            case 200://扫一扫
                OverrideUrlUtils.qrcoderWithCallback(getContext(),mAppConfig.qrCallback);
                break;
            default:
                break;
        }
        popuWindow.dismiss();//关闭自己
    }

    /**
     * 获取历史返回状态
     *
     * @return
     */
    public boolean canGoback() {
        // Returns false while the active browser has not been created yet.
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.canGoBack();
            }
        } else {
            if (x5Browser != null) {
                return x5Browser.canGoBack();
            }
        }
        return false;
    }


    /**
     * orientation(1：竖屏，2：横屏)
     *
     * @param orientation
     */
    @Override
    public void onCreenOrientation(String orientation) {
        // "2" requests landscape and "1" portrait, and other values leave it unchanged. The value
        // is saved under js_orientation in every case.
        if ("2".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("1".equals(orientation)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SPUtils.put(context, "js_orientation", orientation);
    }

    /**
     * 唤起其它浏览器0：系统浏览器；1：UC浏览器；2：QQ浏览器；3：谷歌浏览器；未指定时弹出浏览器列表
     *
     * @param url
     */
    @Override
    public void onAwakeOtherBrowser(String url) {
        // An empty appoint_browser resource opens a browser picker. Otherwise "0" means the first
        // browser app found, and "1", "2" and "3" mean fixed packages. Any other value does
        // nothing.
        String browser = getResources().getString(R.string.appoint_browser);
        if (TextUtils.isEmpty(browser)) {
            final BrowserListDialog browserListDialog = new BrowserListDialog();
            if (isLocalWebview()) {
                // The picker's URL is set in a runnable posted to the browser view, so it runs
                // after this method returns and falls back to the current page when url is empty.
                localBrowser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserListDialog.setUrl(localBrowser.getUrl());
                        } else {
                            browserListDialog.setUrl(url);
                        }
                    }
                });
            } else {
                x5Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserListDialog.setUrl(x5Browser.getUrl());
                        } else {
                            browserListDialog.setUrl(url);
                        }
                    }
                });
            }

            browserListDialog.show(getFragmentManager(), "browserListDialog");
        } else {
            switch (browser) {
                case "0":
                    browserList = Utils.allBrowser(context);
                    if (browserList.size() > 0 && Utils.isAvilible(context, browserList.get(0).activityInfo.packageName)) {
                        openUrl(browserList.get(0).activityInfo.packageName, url);
                    } else {
                        Utils.showToast(context, "您的手机没有安装浏览器");
                    }
                    break;
                case "1":
                    if (Utils.isAvilible(context, "com.UCMobile")) {
                        openUrl("com.UCMobile", url);
                    } else {
                        Utils.showToast(context, "您没有安装UC浏览器");
                    }
                    break;
                case "2":
                    if (Utils.isAvilible(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt", url);
                    } else {
                        Utils.showToast(context, "您没有安装QQ浏览器");
                    }
                    break;
                case "3":
                    if (Utils.isAvilible(context, "com.android.chrome")) {
                        openUrl("com.android.chrome", url);
                    } else {
                        Utils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
            }
        }
    }

    private void openUrl(final String packageName, final String url) {
        // The runnable is posted with no delay, so it runs later on the handler's thread after
        // onAwakeOtherBrowser returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                if (!TextUtils.isEmpty(url)) {
                    intent.setData(Uri.parse(url));
                } else if (isLocalWebview()) {
                    intent.setData(Uri.parse(localBrowser.getUrl()));
                } else {
                    intent.setData(Uri.parse(x5Browser.getUrl()));
                }
                // The intent is aimed at the package's launcher activity class. An empty url falls
                // back to the page currently shown.
                Intent launchActivity = pm.getLaunchIntentForPackage(packageName);
                ComponentName componentName = launchActivity.resolveActivity(pm);
                String className = componentName.getClassName();
                intent.setClassName(packageName, className);
                startActivity(intent);
            }
        }, 0);
    }

    /**
     * 控制顶部导航显示或者隐藏
     * 0 隐藏
     * 其它 显示
     * 空 切换当前状态
     *
     * @param controlledT
     */
    @Override
    public void controlNavigatorLayout(final String controlledT) {
        // Ignored while a swipe has hidden the bars or the nav bar is absent. "0" hides the bar if
        // it has height, any other non-empty value shows it if it has none, and an empty value
        // toggles it based on GONE. jsNavCallGone records the result so swipes leave a JS-hidden
        // bar alone.
        if (!((MainActivity) getActivity()).touchHide && mAppConfig.isNav && ((MainActivity) getActivity()).mNavigateLayout != null) {
            ((MainActivity) getActivity()).mNavigateLayout.post(new Runnable() {

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(controlledT)) {
                        if (controlledT.equals("0")) {
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() > 0) {
                                AnimatorUtils.viewHide(((MainActivity) getActivity()).mNavigateLayout, mRootView, Utils.dip2px(getContext(), 45));

                            }
                            mMainActivity.jsNavCallGone = true;
                        } else {//call show
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() <= 0) {
                                ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                                AnimatorUtils.viewShow(((MainActivity) getActivity()).mNavigateLayout, Utils.dip2px(getContext(), 45));
                                mMainActivity.jsNavCallGone = false;
                            }
                        }
                    } else {
                        if (((MainActivity) getActivity()).mNavigateLayout.getVisibility() == View.GONE) {
                            AnimatorUtils.viewShow(((MainActivity) getActivity()).mNavigateLayout, Utils.dip2px(getContext(), 45));
                            mMainActivity.jsNavCallGone = false;
                        } else {
                            ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                            mMainActivity.jsNavCallGone = true;
                        }
                    }
                }
            });

        }

    }

    /**
     * 控制底部栏显示或者隐藏
     * 0 隐藏
     * 1 显示
     *
     * @param jscallback
     * @param controlledT
     */
    @Override
    public void controlBottomTabLayout(boolean jscallback, String controlledT) {
        // Always passes true as the jscallback flag to the activity, whatever value came in, and
        // only when a bottom menu exists.
        if (mAppConfig.isBottomMenu) {
            mMainActivity.controlBottomTabLayout(true, controlledT);
        }
    }

    /**
     * 控制侧边栏显示或者隐藏
     *
     * @param controlledT
     */
    @Override
    public void controlLeftMenuLayout(String controlledT) {
        // "1" opens and "0" closes the side menu, only when is_left_menu is enabled. Other values
        // are ignored.
        if (getResources().getBoolean(R.bool.is_left_menu)) {
            if ("1".equals(controlledT)) {//显示侧边栏
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(controlledT)) {//隐藏侧边栏
                mMainActivity.closeLeftMenu();
            }
        }
    }

    @Override
    public void getLocationResult(String jsCallback) {
        callbackLocation = jsCallback;
        // Requests updates every 5000 ms. The listener stops them after the first successful fix,
        // so the callback fires once per request.
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(5000)
                .setRequestLevel(3);
        mLocationManager.requestLocationUpdates(request, listener);
    }

    //左右按钮的动态变换
    @Override
    public void controlNavLeftMenu(String action, final String imgUrl) {//action对应getFunction中的功能编号
        //先做定点数字判断
        if (TextUtils.isEmpty(action)) {//清空导航条
            // An empty action hides the left button through handler message 1.
            // Pattern.matches("\\d") accepts exactly one digit, so "3" passes and "12" or "a" hide
            // the button.
            handler.sendEmptyMessage(1);
        } else if (Pattern.matches("\\d", action)) {
            handler.sendEmptyMessage(0);
            ((MainActivity) getActivity()).dynamicLeftNavigation = action;
            leftBtnFunction = action;
            // The built-in icon for the action is Glide's error image, shown when imgUrl fails to
            // load.
            final int id = mAppConfig.navLRIcons.get(action);//根据内置map中的id值使用默认icon图标
            ((MainActivity) getActivity()).mLeftMenu.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(imgUrl).error(id).into(((MainActivity) getActivity()).mLeftMenu);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void controlNavRightMenu(String action, final String imgUrl) {//action对应getFunction中的功能编号
        //先做定点数字判断
        if (TextUtils.isEmpty(action)) {//清空导航条
            // Same rules as controlNavLeftMenu for the right button. Handler message 2 hides it
            // and message 3 shows it.
            handler.sendEmptyMessage(2);
        } else if (Pattern.matches("\\d", action)) {
            handler.sendEmptyMessage(3);
            ((MainActivity) getActivity()).dynamicRightNavigation = action;
            rightBtnFunction = action;
            final int id = mAppConfig.navLRIcons.get(action);//根据内置map中的id值使用默认icon图标
            ((MainActivity) getActivity()).share.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(imgUrl).error(id).into(((MainActivity) getActivity()).share);
                }
            });
        } else {
            handler.sendEmptyMessage(2);
        }

    }

    @Override
    public void onFingerprint(final String jsCallback) {
        initFingerprint(jsCallback);
    }

    /**
     * 重新加载当前页面
     */
    @Override
    public void onHistoryBack() {
        // Reloads the current page rather than navigating back in history.
        if(isLocalWebview()){
            localBrowser.reload();
        }else{
            x5Browser.reload();
        }
    }

    @Override
    public void onSetStateBarColor(String color) {
        try {
            // The alpha is dropped when the color is rebuilt from RGB. For example, "#55ff0000"
            // gives an opaque rgb(255, 0, 0). Strings that cannot be parsed are caught and only
            // logged.
            int parseColor = Color.parseColor(color);//还可以这样 #55ff0000
            final int red = Color.red(parseColor);
            final int green = Color.green(parseColor);
            final int blue = Color.blue(parseColor);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((MainActivity) getActivity()).barHeight.setBackgroundColor(Color.rgb(red, green, blue));
                    mAppConfig.mNavColor = Color.rgb(red, green, blue);
                    ((MainActivity) getActivity()).mNavigateLayout.setBackgroundColor(mAppConfig.mNavColor);
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabBarColor(String color) {
        // Unlike the status bar color, the parsed alpha is kept here. Strings that cannot be
        // parsed, or a tab host with no children, leave the tabs unchanged.
        int tabColor;
        try {
            tabColor = Color.parseColor(color);//还可以这样 #55ff0000
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (mMainActivity.mTabHost.getChildCount() < 1) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mMainActivity.mTabHost.getTabWidget().getChildCount(); i++) {
                    mMainActivity.mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(tabColor);
                }
            }
        }, 0);
    }

    @Override
    public void onHideState(final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // "1" clears the fullscreen flag and shows the status bar spacer, "0" sets
                // fullscreen and removes the spacer, and other values do nothing.
                if ("1".equals(value)) {//显示状态栏
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    ((MainActivity) getActivity()).barHeight.setVisibility(View.VISIBLE);
                }
                if ("0".equals(value)) {//隐藏状态栏
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    ((MainActivity) getActivity()).barHeight.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onJsRefreshEnable(String enableType) {
        // Any value other than "1" or "0" leaves pull-to-refresh unchanged.
        if ("1".equals(enableType)) {//显示刷新
            mRefreshLayout.setEnableRefresh(true);
        } else if ("0".equals(enableType)) {//隐藏刷新
            mRefreshLayout.setEnableRefresh(false);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        //禁用长按时直接消费事件
        boolean longClick = true;
        // With isLongClick set, the press is consumed without a sheet. Otherwise only image hits
        // are consumed, and false lets other presses keep their default handling.
        if(!getResources().getBoolean(R.bool.isLongClick)){
            longClick = false;
            if (isLocalWebview()) {
                android.webkit.WebView.HitTestResult localBrowserHitTestResult = localBrowser.getHitTestResult();
                int type = localBrowserHitTestResult.getType();
                if (type == android.webkit.WebView.HitTestResult.IMAGE_TYPE) {//点击的是图片
                    String url = localBrowserHitTestResult.getExtra();
                    showWindow(type, url, null);
                    longClick = true;
                } else if (type == android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {//带链接的图片: 链接由 handler 6 收到
                    // The link and image URLs arrive later in handler message 6 under the "url"
                    // and "src" keys, which shows the type-8 sheet.
                    localBrowser.requestFocusNodeHref(handler.obtainMessage(6));
                    longClick = true;
                }
            }else {
                //长按保存图片
                WebView.HitTestResult htr = x5Browser.getHitTestResult();
                int type = htr.getType();
                if(type==WebView.HitTestResult.IMAGE_TYPE){
                    String url = htr.getExtra();
                    showWindow(type, url, null);
                    longClick = true;
                } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    x5Browser.requestFocusNodeHref(handler.obtainMessage(6));
                    longClick = true;
                }
            }
        }
        return longClick;
    }


    /**
     * Each command string is checked separately. qrzxing and share run only when Utils.filter()
     * returns false, and any string starting with "http" closes the side menu and loads that URL.
     */
    @MainThread
    public void onEventMainThread(String info) {
        if (info.equals("clearCache")) {
            ViewGroup webview;
            if (isLocalWebview()) {
                webview = localBrowser;
            } else {
                webview = x5Browser;
            }
            OverrideUrlUtils.cleanCache(context, webview);
        }
        if (info.equals("qrzxing") && !Utils.filter()) {
            OverrideUrlUtils.qrcoderWithCallback(context,mAppConfig.qrCallback);
        }

        if (info.equals("share") && !Utils.filter()) {
            getShare();
        }

        if (info.equals("goForward")) {
            if (isLocalWebview()) {
                if (localBrowser.canGoForward()) {
                    localBrowser.goForward();
                }
            } else {
                if (x5Browser.canGoForward()) {
                    x5Browser.goForward();
                }
            }
        }
        if (info.equals("goBack")) {
            if (isLocalWebview()) {
                if (localBrowser.canGoBack()) {
                    localBrowser.goBack();
                }
            } else {
                if (x5Browser.canGoBack()) {
                    x5Browser.goBack();
                }
            }
        }

        if (info.equals("reload")) {
            if (isLocalWebview()) {
                localBrowser.reload();
            } else {
                x5Browser.reload();
            }

        }
        if (info.startsWith("http")) {
            mMainActivity.closeLeftMenu();
            if (isLocalWebview()) {
                localBrowser.loadUrl(info);
            } else {
                x5Browser.loadUrl(info);
            }
        }
        String js;
        //通过eventbus监听回调分享和登录用
        if (info.equals("shareLose") && !TextUtils.isEmpty(OverrideUrlUtils.qqShareCB)) {
            // The QQ share result goes back to the stored qqShareCB with '0' for failure or '1'
            // for success.
            js = "javascript:" + OverrideUrlUtils.qqShareCB + "(\'0\')";
            if (isLocalWebview()) {
                localBrowser.postJs(js);
            } else {
                x5Browser.postJs(js);
            }
        }
        if (info.equals("shareSuccess") && !TextUtils.isEmpty(OverrideUrlUtils.qqShareCB)) {
            js = "javascript:" + OverrideUrlUtils.qqShareCB + "(\'1\')";
            if (isLocalWebview()) {
                localBrowser.postJs(js);
            } else {
                x5Browser.postJs(js);
            }
        }
        if(info.equals("splashOk1") ){
            // Shows the first-load dialog once the splash or guide screen finishes. Later loads
            // show it from pageStartedListener instead.
            if (isFirstLoad && loadingView != null && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {//显示loading01 Dialog
                loadingView.show();
            }
        }else if(info.equals("guideOk1")){
            if (isFirstLoad && loadingView != null && !TextUtils.isEmpty(mAppConfig.progressType) && mAppConfig.progressType.equals("1")) {//显示loading01 Dialog
                loadingView.show();
            }
        }
    }

    public void getFunction(String function) {
        // Function codes: 0 asks the page for share data, 1 scans a QR code, 2 opens About, 3
        // clears the cache, 4 opens another browser, 5 goes forward, 6 goes back, 7 reloads, 8
        // quits and 9 opens the side menu. Any other code does nothing.
        switch (function) {
            case "0":
                String js = "javascript:getInnerShare()";
                if (isLocalWebview()) {
                    localBrowser.postJs(js);
                } else {
                    x5Browser.postJs(js);
                }
                break;
            case "1":
                OverrideUrlUtils.qrcoderWithCallback(getContext(),mAppConfig.qrCallback);
                break;
            case "2":
                Intent intentAbout = new Intent(context, AboutActivity.class);
                startActivity(intentAbout);
                break;
            case "3":
                ViewGroup webview;
                if (isLocalWebview()) {
                    webview = localBrowser;
                } else {
                    webview = x5Browser;
                }
                OverrideUrlUtils.cleanCache(context, webview);
                break;
            case "4":
                String url;
                if (isLocalWebview()) {
                    url = localBrowser.getUrl();
                } else {
                    url = x5Browser.getUrl();
                }
                onAwakeOtherBrowser(url);
                break;
            case "5":
                if (isLocalWebview()) {
                    if (localBrowser.canGoForward()) {
                        localBrowser.goForward();
                    }
                } else {
                    if (x5Browser.canGoForward()) {
                        x5Browser.goForward();
                    }
                }
                break;
            case "6":
                if (isLocalWebview()) {
                    if (localBrowser.canGoBack()) {
                        localBrowser.goBack();
                    }
                } else {
                    if (x5Browser.canGoBack()) {
                        x5Browser.goBack();
                    }
                }
                break;
            case "7":
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case "8":
                mMainActivity.quit();
                break;
            case "9":
                mMainActivity.openLeftMenu();
                break;
            default:
                break;
        }

    }

    /**
     * @return void
     * @method name: getShare()
     * @param: {null}
     */
    private void getShare() {
        String title;//分享对话框对应的标题
        String text;//分享对话框对应的内容
        String targetUrl;
        View v;
        if (isLocalWebview()) {
            title = localBrowser.getTitle();//webview的标题
            text = mAppConfig.description;//分享界面的标题和分享到朋友圈对应的描述说明
            targetUrl = localBrowser.getUrl();
            v = localBrowser;

        } else {
            title = x5Browser.getTitle();//webview的标题
            text = mAppConfig.description;//分享界面的标题和分享到朋友圈对应的描述说明
            targetUrl = x5Browser.getUrl();
            v = x5Browser;
        }
        // When mAppConfig.description is empty, the page title also serves as the share text.
        if (TextUtils.isEmpty(text)) {
            text = title;
        }
        //截图webview屏幕供分享到朋友圈
        String imgUrl = Utils.saveCurrentImage(v, context);
        // imgUrl is the path from Utils.saveCurrentImage, which is passed a screenshot of the
        // browser view.
        ShareItem shareItem = new ShareItem(title, text, imgUrl, targetUrl, "");
        OverrideUrlUtils.share(context,shareItem,0);
    }

    /**
     * 获取当前WebView url
     *
     * @return
     */
    public String getUrl() {
        // Returns null while the active browser has not been created yet.
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.getUrl();
            }
        } else {
            if (x5Browser != null) {
                return x5Browser.getUrl();
            }
        }
        return null;
    }

    /**
     * 指纹跳转初始化
     *
     * @param jsCallback
     */
    private void initFingerprint(final String jsCallback) {
        // Cancels any earlier identification before creating a new one, so only the latest JS
        // callback receives a result.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        /** 1.初始化 */
        mFingerprintIdentify = new FingerprintIdentify(getActivity(), new BaseFingerprint.FingerprintIdentifyExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                Log.e("tag", "Exception：" + exception.getLocalizedMessage());
                String js = "javascript:" + jsCallback + "(\"0\")";
                if (isLocalWebview()) {
                    localBrowserPost(js);
                } else {
                    x5BrowserPost(js);
                }
            }
        });
        // Without usable fingerprint hardware the callback gets "0" at once. Otherwise 3 is passed
        // to startIdentify. Each mismatch shows a toast with the remaining count, success sends
        // "1" and final failure sends "0".
        if (!mFingerprintIdentify.isFingerprintEnable()) {
            String js = "javascript:" + jsCallback + "(\"0\")";
            if (isLocalWebview()) {
                localBrowserPost(js);
            } else {
                x5BrowserPost(js);
            }
        } else {
            Toast.makeText(context, "请按下指纹按钮识别", Toast.LENGTH_SHORT).show();
            /** 2.开始指纹识别 */
            mFingerprintIdentify.startIdentify(3, new BaseFingerprint.FingerprintIdentifyListener() {
                @Override
                public void onSucceed() {
                    String js = "javascript:" + jsCallback + "(\"1\")";
                    if (isLocalWebview()) {
                        localBrowserPost(js);
                    } else {
                        x5BrowserPost(js);
                    }
                }

                @Override
                public void onNotMatch(int availableTimes) {
                    Toast.makeText(context, "还可以尝试" + availableTimes + "次", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed() {
                    String js = "javascript:" + jsCallback + "(\"0\")";
                    if (isLocalWebview()) {
                        localBrowserPost(js);
                    } else {
                        x5BrowserPost(js);
                    }
                }
            });
        }
    }


    /**
     * Handles the rows of the long-press sheet. url is the link and imgUrl the image source, and
     * either may be null for plain images.
     */
    class BottomSheetItemClick implements View.OnClickListener {

        String url;
        String imgUrl;

        public BottomSheetItemClick(String url, String imgUrl) {
            this.url = url;
            this.imgUrl = imgUrl;
        }

        @Override
        public void onClick(View view) {
            // The cancel row has no case and only falls through to the dismiss below.
            switch (view.getId()) {//url在openBrowser中的action赋值
                case R.id.saveImage:
                    DownPicUtil.downPic(context, imgUrl, new DownPicUtil.DownFinishListener() {
                        @Override
                        public void getDownPath(String s) {
                            Utils.showToast(context,"图片路径："+s);
                            // A message with a non-null obj goes to the handler's gallery branch
                            // rather than its what codes.
                            Message msg = Message.obtain();
                            msg.obj = s;
                            handler.sendMessage(msg);
                        }
                    });
                    break;
                case R.id.copyImageUrl:
                    Utils.clipboardManager(context, imgUrl);
                    break;
                case R.id.qrCode:
                    new LongClickImage(getActivity(), imgUrl, WebFragment.this);
                    break;
                case R.id.openBrowser:
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    break;
                case R.id.copyUrl:
                    Utils.clipboardManager(context, url);
                    break;
            }
            // Runs after every row, so each choice closes the sheet.
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * A message with a null obj is a UI command keyed by what: 0 and 1 show or hide the left
     * button, 2 and 3 hide or show the right one, and 6 carries a long-pressed linked image. A
     * non-null obj is a downloaded image path.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {//判断状态栏线性布局显示或隐藏
                switch (msg.what) {
                    case 0:
                        ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.GONE);
                        break;
                    case 2:
                        ((MainActivity) getActivity()).share.setVisibility(View.GONE);
                        break;
                    case 3:
                        ((MainActivity) getActivity()).share.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        String url = msg.getData().getString("url");//链接
                        String src = msg.getData().getString("src");//图片
                        showWindow(8, src, url);
                        break;
                }
            } else {//图片下载成功回调
                String s = (String) msg.obj;
                // The last path segment becomes the gallery title. For example,
                // "/sdcard/pic/a.jpg" gives "a.jpg".
                String[] split = s.split("/");
                String filename = split[split.length - 1];
                try {
                    // 保存到相册需要使用
                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            s, filename, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 发送广播，通知刷新图库的显示
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+s)));
            }
        }
    };

    /**
     * 定位监听
     */
    private TencentLocationListener listener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // Sends a JSON object such as {"Latitude":"…","Longitude":"…"} to the stored callback
            // and then removes the listener. Failed fixes are only logged and updates continue.
            if (error == TencentLocation.ERROR_OK) {
                Map<String, String> map = new HashMap<>();
                map.put("Latitude", tencentLocation.getLatitude() + "");
                map.put("Longitude", tencentLocation.getLongitude() + "");
                Gson gson = new Gson();
                String gsonStr = gson.toJson(map);
                String js = "javascript:" + callbackLocation + "('" + gsonStr + "')";
                if (isLocalWebview()) {
                    localBrowser.postJs(js);
                } else {
                    x5Browser.postJs(js);
                }
                mLocationManager.removeUpdates(listener);
            } else {
                L.e("定位失败");
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks once per second. loadProgress 100 stops the timer quietly, while progress below 70 at
     * loadingTime_70 seconds, or below 100 at loadingTime_100 seconds, stops it and posts message
     * 1. With both limits at 20 and progress stuck at 50, the dialog appears after about 20
     * seconds.
     */
    public class LoadThread extends Thread {
        @Override
        public void run() {
            Thread currentThread = Thread.currentThread();
            super.run();
            // The loop stops as soon as thread no longer refers to this instance, either after
            // TimingStop or after start() replaces it.
            while (thread == currentThread) {
                if (loadProgress == 100) {
                    TimingStop();
                } else if (loadProgress < 70 && timer >= loadingTime_70) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                } else if (loadProgress < 100 && timer >= loadingTime_100) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                }
                try {
                    timer++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * timer and loadProgress are volatile because the UI thread writes them and LoadThread reads
     * them.
     */
    private volatile int timer = 0;
    private volatile int loadProgress = 0;

    /**
     * Created during field initialization with no Looper argument, so it delivers messages on the
     * thread that constructed the fragment.
     */
    private LoadHandler mLoadhandler = new LoadHandler();

    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The dialog's confirm button hides the dialog and reloads the active browser.
                    customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customDialog.hide();
                            if (isLocalWebview()) {
                                localBrowser.reload();
                            }else{
                                x5Browser.reload();
                            }

                        }
                    });
                    customDialog.show("数据加载失败", "取消", "重新加载");
                    // A timeout on the first load also counts as the first-load event, so
                    // CheckUpdate(1) is still posted.
                    if (isFirstLoad) {
                        EventBus.getDefault().post(new CheckUpdate(1));
                        isFirstLoad = false;
                    }
                    break;
            }
        }
    }

}
