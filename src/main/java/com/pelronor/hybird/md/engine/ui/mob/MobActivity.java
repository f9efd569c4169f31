/*
 * Hosts a hybrid micro-app in a single Activity, with two start paths chosen in onCreate by the
 * "LunchModelTypeWhat" extra. Types 2 and 4 inflate a layout holding an MDWebview, a title bar and
 * a progress bar, then load one URL directly. Every other type builds nested FrameLayouts in code
 * and asks the shared lunch model in LunchModelContainer to check for updates. That callback reads
 * ConfigInfo, applies orientation, status-bar and fullscreen settings, and opens a root window
 * named "mob", while a cover layout stays up until page-load callbacks or a local broadcast
 * dismiss it. State is shared through static singletons (LunchModelContainer, MDConstants,
 * MDWebPathUtil), and onDestroy resets them before sending "restart" and "startnew" local
 * broadcasts.
 */
package com.pelronor.hybird.md.engine.ui.mob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gyf.immersionbar.ImmersionBar;
import com.mdlife.source.fastjson.com.alibaba.fastjson.JSONObject;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.bridge.OrientationSubmit;
import com.pelronor.hybird.md.engine.context.ActivityLifecycleListener;
import com.pelronor.hybird.md.engine.debug.MyLog;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.NavigationBar;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.net.MDAppCheckVersion;
import com.pelronor.hybird.md.engine.net.MDCheckVersion;
import com.pelronor.hybird.md.engine.ui.BaseLoadedFinish;
import com.pelronor.hybird.md.engine.ui.SplashActivity;
import com.pelronor.hybird.md.engine.ui.mob.lunch.ICheckUpdateWidget;
import com.pelronor.hybird.md.engine.ui.mob.lunch.ILoadRemoteUrl;
import com.pelronor.hybird.md.engine.ui.mob.lunch.LunchModelContainer;
import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.util.cache.MDSPCache;
import com.pelronor.hybird.md.engine.webview.MDBrowserCache;
import com.pelronor.hybird.md.engine.webview.MDJSExecutor;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.MDWebviewClient;
import com.pelronor.hybird.md.engine.widget.FrameLayoutUtil;
import com.pelronor.hybird.md.engine.widget.SensorManagerHelper;
import com.pelronor.hybird.md.engine.window.MDWindow;
import com.pelronor.mdmodule.R;
import com.yinhia.hybird.md.engine.apploader.MdAppLoader;

import io.reactivex.annotations.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 承载微应用的Activity
 */

public class MobActivity extends BaseLoadedFinish implements OrientationSubmit, View.OnClickListener, ILoadRemoteUrl {
    public static final int permissionRequestWhat = 1;

    /**
     * Created once by addCloseView from the lunch model and returned by getCloseView; stays null
     * until then.
     */
    View closeView;
    /**
     * Filled only when the launching intent's action is "jpush"; handleSplashFinish forwards it to
     * the root window's web view.
     */
    private String jpushData = null;
    /**
     * Created on the thread that constructs the activity; loadError posts through it so the toast
     * is shown there.
     */
    Handler mHandler = new Handler();
    /**
     * True for launch types 2 and 4; read back through getRemoteFlag and used to keep the cover
     * layout from being shown on that path.
     */
    private boolean remoteUriFlag = false;
    /**
     * Set from the update callback's isFirst argument; the delayed task in onPageLoadFish removes
     * the cover only while this is true.
     */
    private boolean isFirstLoad = true;
    /**
     * Set when the update callback reports status 1; onDestroy then broadcasts a restart intent
     * carrying the original identification and params.
     */
    private boolean needReStart = false;
    /**
     * Registered for MDWebviewClient.ONWEBVIEWFINISHED only when the update status is 3, and it
     * unregisters itself after its first broadcast.
     */
    LoadingBroadcastListener loadingBroadcastListener = new LoadingBroadcastListener();
    /**
     * Assigned only on the remote path (types 2 and 4); it stays null on the widget path, which
     * onKeyDown checks for.
     */
    private MDWebview webView = null;
    RelativeLayout web_return = null;
    RelativeLayout web_close = null;
    /** title text */
    TextView titleView;
    /** WEB 侧控制返回键的左侧按钮-图 */
    ImageButton ivToolbarBack;
    /** Web 侧控制关闭键的右侧按钮-图 */
    ImageButton ivClose;
    /** 加载中的进度条 */
    private ProgressBar pg;
    /**
     * Root content view of the widget path, with id 0x10002.
     */
    FrameLayout frameLayout;
    /**
     * Holds the lunch model's cover and the close view; it is created only when a lunch model
     * exists.
     */
    FrameLayout loadingFrameLayout;
    /**
     * Id 0x10001, which equals the 65537 returned by setContainerViewId.
     */
    private FrameLayout viewContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set; content comes later from
        // initWebView or initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The theme is looked up by resource name at runtime rather than through a generated R
        // constant.
        setTheme(MDResourcesUtil.getResStyleID("splashTheme"));
        initOrientation();
        // If the lunch model fails to initialise, a toast is shown and the activity finishes; the
        // return skips all view setup.
        try {
            injectLunchModel();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;

        }
        // Requires the intent to carry extras, since getExtras() returns null otherwise and this
        // line would throw. Types 2 and 4 load a URL straight into a plain web view; any other
        // value goes through the update check and the root window.
        if (getIntent().getExtras().getInt("LunchModelTypeWhat") == 2 || getIntent().getExtras().getInt("LunchModelTypeWhat") == 4) {
            remoteUriFlag = true;
            initWebView();
            initWebData();
        } else {
            initData();
            initView();
            loadWidget();
        }
    }

    /**
     * Runs only on API 26 for translucent or floating windows, where the platform rejects a fixed
     * orientation; the recorded orientation is reset to unspecified.
     */
    public void initOrientation() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
    }

    @Override
    public boolean getRemoteFlag() {
        return remoteUriFlag;
    }

    /**
     * Reaches the private Activity.mActivityInfo field by reflection and overwrites its
     * screenOrientation in place. It returns false on any reflection failure; initOrientation
     * ignores the result.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads the internal Window styleable array by reflection, resolves it against the current
     * theme, and passes it to the hidden static ActivityInfo.isTranslucentOrFloating. Any
     * exception leaves the result false, so the API 26 workarounds are then skipped.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // In the same API 26 translucent case every orientation request is dropped.
        // setScreenOrientation still records its value in orientationMap even though the activity
        // does not rotate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Without a lunch model there is nothing to check, so no root window is ever opened on this
     * path.
     */
    private void loadWidget() {
        if (LunchModelContainer.getInstance().lunchModel == null)
            return;
        ICheckUpdateWidget iCheckUpdateWidget = new ICheckUpdateWidget() {
            // Only loadError goes through this weak reference; the other callbacks use
            // MobActivity.this directly.
            WeakReference<Activity> activityWrf;
            {
                activityWrf = new WeakReference<Activity>(MobActivity.this);
            }
            @Override
            public void startLoad() {
                if (LunchModelContainer.getInstance().lunchModel != null && !remoteUriFlag) {
                    LunchModelContainer.getInstance().lunchModel.showCoverLayout(MobActivity.this, loadingFrameLayout);
                }
            }

            @Override
            public void loadSuccess(int status, boolean isFirst) {
                // Status 1 asks for a restart: needReStart makes onDestroy broadcast the restart
                // intent after finishing. Status 2 just finishes.
                if (status == 1) {
                    needReStart = true;
                    MobActivity.this.finish();
                    return;
                }
                if (status == 2) {
                    MobActivity.this.finish();
                    return;
                }
                // Only statuses 0 and 3 continue; any other value is ignored and leaves the screen
                // as it is.
                if (status != 0 && status != 3) {
                    return;
                }
                isFirstLoad = isFirst;
                if (LunchModelContainer.getInstance().lunchModel == null)
                    return;
                ConfigInfo configInfo = LunchModelContainer.getInstance().lunchModel.loadConfigInfo();
                // A missing config shows the failure dialog; runOnUiThread puts it on the UI
                // thread whichever thread delivers the callback.
                if (configInfo == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LunchModelContainer.getInstance().lunchModel.showOpenMAppFailDialog(MobActivity.this);
                        }
                    });
                    return;
                }

                // Status 3 shows the cover again and waits for the web view's finished broadcast
                // to dismiss it. For example, status 3 with a valid config shows the cover,
                // registers the listener, then calls loadIndex.
                if (status == 3) {
                    if (LunchModelContainer.getInstance().lunchModel != null && !remoteUriFlag) {
                        LunchModelContainer.getInstance().lunchModel.showCoverLayout(MobActivity.this, loadingFrameLayout);
                    }

                    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(MobActivity.this);
                    IntentFilter mIntentFilter = new IntentFilter();
                    mIntentFilter.addAction(MDWebviewClient.ONWEBVIEWFINISHED);
                    mLocalBroadcastManager.registerReceiver(loadingBroadcastListener, mIntentFilter);
                }

                loadIndex(configInfo);
            }

            @Override
            public void loadError() {
                // If the activity has already been collected, no toast or retry button is shown.
                if (activityWrf.get() != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activityWrf.get(), "加载失败", Toast.LENGTH_SHORT).show();
                            if(LunchModelContainer.getInstance().lunchModel != null){
                                LunchModelContainer.getInstance().lunchModel.showDownloadFailBtn();
                            }
                        }
                    });
                }
            }
        };
        LunchModelContainer.getInstance().lunchModel.checkoutUpdate(iCheckUpdateWidget, true);
    }

    /**
     * 这里传递的权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards permission results to PermissionUtils after the base class has handled them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 初始化启动模型
     */
    private void injectLunchModel() throws Exception {
        // With no lunch model this does nothing; exceptions from initModel reach onCreate, which
        // aborts the launch.
        if (LunchModelContainer.getInstance().lunchModel != null) {
            LunchModelContainer.getInstance().lunchModel.initModel(getApplication(), this,getIntent());
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // The push payload is read only for the "jpush" action and kept for handleSplashFinish.
        if (null != intent && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("jpush")) {
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                jpushData = bundle.getString("jpushData");
            }
            MyLog.log("", 1, jpushData, 0);
        }
        if (intent != null) {
            // The "paramsWhat" extra must hold a JSON object; the nested "params" object may be
            // absent.
            String paramsJsonStr = intent.getStringExtra("paramsWhat");
            JSONObject paramsJson = JSONObject.parseObject(paramsJsonStr);
            paramsJson = paramsJson.getJSONObject("params");
            if (paramsJson != null) {
                // Each entry is cached under its own key as its string form, with nested objects
                // stored as JSON text. For example, {"params":{"token":"abc","user":{"id":1}}}
                // stores token as abc and user as {"id":1}.
                Set<String> keys = paramsJson.keySet();
                for (String key : keys) {
                    String paramJsonStr = paramsJson.get(key).toString();
                    MDSPCache.getInstance(this).put(MobActivity.this, key, paramJsonStr);
                }
            }

        }

    }

    /**
     * The layout is resolved by name, so it must exist under that resource name in the host app.
     */
    private void initWebView() {
        int id = MDResourcesUtil.getResLayoutID("mainacitivity");
        setContentView(id);
    }

    public void initWebData() {
        webView = this.findViewById(MDResourcesUtil
                .getResIdID("webView"));
        pg = this.findViewById(MDResourcesUtil
                .getResIdID("progressBar"));
        // Publishes this activity through the static MDConstants.mActivity for code that has no
        // activity reference.
        MDConstants.mActivity = MobActivity.this;
        webView.setActivity(MobActivity.this);

        web_return = this.findViewById(MDResourcesUtil
                .getResIdID("backlayout"));
        ivToolbarBack = this.findViewById(MDResourcesUtil.getResIdID("ivToolbarBack"));
        web_close = this.findViewById(MDResourcesUtil
                .getResIdID("closelayout"));
        ivClose = this.findViewById(MDResourcesUtil.getResIdID("ivClose"));

        titleView = this.findViewById(MDResourcesUtil
                .getResIdID("web_title"));

        titleView.setText(getIntent().getExtras().getString("oogeNameWhat"));

        // Type 2 loads the config's defaultSrc from the lunch model; type 4 loads the "OutSideUrl"
        // extra.
        String url = getIntent().getExtras().getInt("LunchModelTypeWhat") == 2 ? LunchModelContainer.getInstance().lunchModel.loadConfigInfo().defaultSrc : getIntent().getExtras().getString(
                "OutSideUrl");

        webView.loadUrl(url);

        // Registers the web view in the global list at most once; onDestroy clears the whole list.
        if (!MDConstants.webviewList.contains(webView)) {
            MDConstants.webviewList.add(webView);
        }

        init();

        web_return.setOnClickListener(this);
        ivToolbarBack.setOnClickListener(this);
        web_close.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    /**
     * Installs the chrome client that drives the title and the progress bar of the remote path.
     */
    private void init() {

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A non-empty "title" extra always wins over the page's own title.
                String titleExtra = getIntent().getExtras().getString("title");
                if (TextUtils.isEmpty(titleExtra)) {
                    titleView.setText(title);
                } else {
                    titleView.setText(titleExtra);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; otherwise it is shown with the current value, so a
                // progress of 40 shows the bar at 40.
                if (newProgress == 100) {
                    pg.setVisibility(View.GONE);
                } else {
                    pg.setVisibility(View.VISIBLE);
                    pg.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the widget path there is no web view here, so the key goes to the default
            // handling.
            if (webView == null) {
                return super.onKeyDown(keyCode, event);
            }
            if (webView.canGoBack()) {
                // Going back prefers the cache so the previous page is served from it when
                // available; the mode stays set for later loads too.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.goBack();
                return true;
            }
            // With no history left the activity finishes, and the event still falls through to the
            // base handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView(){
        frameLayout = FrameLayoutUtil.getFrameLayout(getApplicationContext());
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        // Ids are set by hand because these views are built in code.
        frameLayout.setId(0x10002);

        viewContainer = FrameLayoutUtil.getFrameLayout(getApplicationContext());
        viewContainer.setId(0x10001);
        frameLayout.addView(viewContainer);

        //调试模式下在右上角添加标识图标
        if (LunchModelContainer.getInstance().isShowDebug()) {
            ImageView debugBadge = new ImageView(this);
            debugBadge.setImageResource(MDResourcesUtil.getResDrawableID("icon_test"));
            debugBadge.setAdjustViewBounds(true);
            FrameLayout.LayoutParams imagelp = new FrameLayout.LayoutParams((int) DensityUtil.dip2px(this, 50),
                    (int) DensityUtil.dip2px(this, 50));
            imagelp.gravity = Gravity.RIGHT | Gravity.TOP;
            frameLayout.addView(debugBadge, imagelp);
        }

        // Added after viewContainer, so in the FrameLayout the cover layer is drawn on top of the
        // windows.
        if(LunchModelContainer.getInstance().lunchModel != null){
            loadingFrameLayout = new FrameLayout(this);
            ViewGroup.LayoutParams lp0=
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            loadingFrameLayout.setLayoutParams(lp0);
            loadingFrameLayout.setId(65539);
            frameLayout.addView(loadingFrameLayout);
        }

        // The window resizes for the soft keyboard, and the keyboard starts hidden.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(frameLayout);
    }


    /**
     * Adds the lunch model's close view to the cover layer at most once, and only when a config
     * exists. A lunch model and loadingFrameLayout are both required.
     */
    private void addCloseView () {
        final ConfigInfo configInfo = LunchModelContainer.getInstance().lunchModel.loadConfigInfo();
        if (closeView == null && configInfo != null) {
            closeView = LunchModelContainer.getInstance().lunchModel.getCloseView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT );
            if (configInfo.appSetting.statusBarAppearance) {
                // With a transparent status bar, the view is pushed down by the status-bar height
                // from MDNativeUtils after conversion through dip2px.
                layoutParams.topMargin = (int) DensityUtil.dip2px(this, MDNativeUtils.getStatusBarHeight(this));
            }
            closeView.setPadding(0, 0, (int) DensityUtil.dip2px(this, 10), 0);
            loadingFrameLayout.addView(closeView, layoutParams);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tap on a local notification is forwarded to the windows as a "notifyclicked" event
        // carrying the "extra" string.
        if ("com.pelronor.sendLocalNotification".equals(intent.getAction())) {
            String param = intent.getStringExtra("extra");
            getMdFragmentManager().dispatchEvent("notifyclicked",param);
        }
    }

    /**
     * Makes this activity visible again once a SplashActivity is destroyed; stop events are
     * ignored.
     */
    void initDisplayListener() {
        LunchModelContainer.getInstance().setActivityLifecycleListener(new ActivityLifecycleListener() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof SplashActivity) {
                    setVisible(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        });
    }

    public View getCloseView() {
        return closeView;
    }

    //打开根窗口,并初始化窗口参数
    private void openRootWindow(ConfigInfo configInfo) {
        // The window is always named "mob", matching the key clearMdWebview removes. With a null
        // config it opens with only that name set.
        WindowParam windowParam = new WindowParam();
        windowParam.name = "mob";
        if (configInfo != null) {
            windowParam.url = configInfo.defaultSrc;
            windowParam.realUrl = MDWebPathUtil.getUrlNativePath(this, configInfo.defaultSrc, null);
            windowParam.slidBackEnabled = false;
            windowParam.mdpageParams = configInfo.appParam;

            WindowAnimation windowAnimation = new WindowAnimation();
            windowAnimation.setType("fade");
            windowParam.animation = windowAnimation;
            // Navigation-bar and progress settings come from the launch params JSON and are
            // decoded with Gson into their entity classes.
            JSONObject paramsJson = JSONObject.parseObject(getIntent().getStringExtra("paramsWhat"));

            if (paramsJson.containsKey("navigationBar")) {
                windowParam.navigationBar = MDGsonUtil.getInstance().fromJson(paramsJson.getString("navigationBar"), NavigationBar.class);
            }
            if (paramsJson.containsKey("progress")) {
                windowParam.progress = MDGsonUtil.getInstance().fromJson(paramsJson.getString("progress"), MDProgress.class);
            }
            setSchemeData(configInfo.appParam);
        }

        startWindow(windowParam);
    }

    /**
     * 清理 MDWebview对象
     */
    private void clearMdWebview() {
        // The cached browser is removed only when a top window exists.
        if (getTopWindow() == null) {
            return;
        }
        MDBrowserCache.removeCacheMDBrowser("mob", "mob");
    }

    /**
     * Does nothing for a web view already marked destroyed. Otherwise it cleans each plugin,
     * detaches the view from its parent and removes its children before destroy.
     */
    public static void destroyWebview(MDWebview destoryWebview) {
        if (destoryWebview.isDestory) {
            return;
        }
        HashMap<String, MDModule> plugins = destoryWebview.getMdModuleManager().getPlugins();
        Set<String> pluginkeys = plugins.keySet();
        if (pluginkeys != null) {
            Iterator<String> iterators = pluginkeys.iterator();
            while (iterators.hasNext()) {
                String pluginkey = iterators.next();
                MDModule plugin = plugins.get(pluginkey);
                plugin.clean();
            }
        }
        if (destoryWebview != null) {
            ViewParent parent = destoryWebview.getParent();
            if (parent != null) {
                ViewGroup parentView = (ViewGroup) parent;
                parentView.removeView(destoryWebview);
            }
            destoryWebview.removeAllViews();
            destoryWebview.destroy();
        }
    }

    @Override
    public void submit(int requestedOrientation) {
        setRequestedOrientation(requestedOrientation);
    }

    /**
     * Kept in a field so finish can cancel its pending callbacks; each onPageLoadFish call
     * replaces it with a new handler.
     */
    Handler handler;
    @Override
    public void onPageLoadFish() {
        // The cover stays up for one more second after the page finishes, and only on a first
        // load.
        handler = new Handler();
        handler.
                postDelayed(new Runnable() {
                    public void run() {
                        if (isFirstLoad) {
                            finishCover();
                        }
                    }
                }, 1000);
    }

    public void finishCover() {
        if (LunchModelContainer.getInstance().lunchModel != null) {
            LunchModelContainer.getInstance().lunchModel.dismissCover(this);
        }
    }

    @Override
    public void onPageLoadError() {
        if (LunchModelContainer.getInstance().lunchModel != null) {
            LunchModelContainer.getInstance().lunchModel.dismissCover(this);
        }
    }

    /**
     * When launched from the app loader, a failed update check returns null instead of reading the
     * config file.
     */
    private ConfigInfo handleLoadConfigInfo() {
        //由管理台启动时,先检查更新
        if (MDConstants.ISAPPLOADER) {
            if (!MdAppLoader.checkUpdate()) {
                return null;
            }
        }
        //读取配置文件
        return MDConfigLoad.loadConfigInfo(getApplicationContext());
    }

    @Override
    protected void handleSplashFinish() {
        super.handleSplashFinish();
        if (!TextUtils.isEmpty(jpushData)) {
            MDWindow window = getMdFragmentManager().findWindowFragment("root");
            if (null != window) {
                MDJSExecutor.callJSFunctionOnMainThread(window.getMainWebview(), "nofifycationClicked", jpushData);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Maps the config's orientation names to platform constants and records the result under
     * "appOrientation" and "root" in the shared map. For example, "landscapeLeft" gives
     * SCREEN_ORIENTATION_LANDSCAPE; any unknown string changes nothing.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setScreenOrientation(String orientationValue) {
        if ("unknown".equals(orientationValue)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if ("portrait".equals(orientationValue)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("portraitUpsideDown".equals(orientationValue)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if ("landscapeLeft".equals(orientationValue)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("landscapeRight".equals(orientationValue)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            MDConstants.orientationMap.put("appOrientation", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            MDConstants.orientationMap.put("root", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * 加载首页
     * @param configInfo
     */
    private void loadIndex(ConfigInfo configInfo) {
        // A null config or an empty defaultSrc is logged and stops the load before any window
        // opens.
        if (null == configInfo) {
            MyLog.log("", 0, "同步html文件出错", 0);
            return;
        }
        if (TextUtils.isEmpty(configInfo.defaultSrc)) {
            MyLog.log("", 0, "读取config.json配置文件出错", 0);
            return;
        }

        // Log output is written to file only in debug mode and only when PATH_REALSE is false.
        if (configInfo.appSetting != null && configInfo.appSetting.debugMode && !MDConstants.PATH_REALSE) {
            MyLog.MYLOG_WRITE_TO_FILE = true;
        }

        // A config orientation is applied before the root window opens.
        if (configInfo.appSetting != null) {
            String appOrientation = configInfo.appSetting.appOrientation;
            if (!TextUtils.isEmpty(appOrientation)) {
                setScreenOrientation(appOrientation);
            }
        }

        if (configInfo.appSetting != null && !MDTextUtil.isEmpty(configInfo.appSetting.frameBackground)) {
            MDConstants.FRAME_BACKGROUNDCOLOR = configInfo.appSetting.frameBackground;
        }

        // The status-bar choice follows a priority order: transparent appearance first, then an
        // explicit color, else a 30% alpha bar. The whole block runs on the UI thread because the
        // update callback may call loadIndex from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (configInfo.appSetting != null && configInfo.appSetting.statusBarAppearance) {
                    ImmersionBar.with(MobActivity.this).transparentStatusBar();
                } else if (configInfo.appSetting != null && !MDTextUtil.isEmpty(configInfo.appSetting.statusBarColor)) {
                    ImmersionBar.with(MobActivity.this).fitsSystemWindows(true).statusBarColor(configInfo.appSetting.statusBarColor).fullScreen(true);
                } else {
                    ImmersionBar.with(MobActivity.this).fitsSystemWindows(true).statusBarAlpha(0.3f).fullScreen(true);
                }
                if (configInfo.appSetting != null && configInfo.appSetting.navigationBarTransparent) {
                    ImmersionBar.with(MobActivity.this).transparentNavigationBar();
                }
                ImmersionBar.with(MobActivity.this).init();
            }
        });
        // Fullscreen is applied through the window flag in addition to ImmersionBar's settings.
        if (configInfo.appSetting != null && configInfo.appSetting.fullScreen) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        shake();
        openRootWindow(configInfo);
    }

    /**
     * Creates a new sensor helper on each call; every shake sends a "shake" event to "root".
     */
    public void shake() {
        SensorManagerHelper sensorHelper = new SensorManagerHelper(this);
        sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake() {
                getMdFragmentManager().dispatchEvent("shake","root");
            }
        });
    }

    /**
     * App-loader launches check through MDCheckVersion. Other release builds check through
     * MDAppCheckVersion, but only when the config carries both appuid and useruid.
     */
    private void checkVersion(ConfigInfo configInfo) {
        if (MDConstants.ISAPPLOADER) {//如果是管理台打开的新的APP.使用远程打开的方式检查更新
            MDCheckVersion checkVersion = new MDCheckVersion(this);
            String updateUrl = checkVersion.getLoaderUpdateUrl();
            checkVersion.setUrl(updateUrl);
            checkVersion.checkVersion();
        } else if (MDConstants.PATH_REALSE && configInfo != null && configInfo.appInfo != null
                && !TextUtils.isEmpty(configInfo.appInfo.appuid) && !TextUtils.isEmpty(configInfo.appInfo.useruid)) {//如果是远程打开的,并且打开的不是管理台上的APP
            MDAppCheckVersion checkVersion = new MDAppCheckVersion(this);
            String updateUrl = checkVersion.getRealseUpdateUrl(configInfo.appInfo.useruid, configInfo.appInfo.appuid);
            checkVersion.setUrl(updateUrl);
            checkVersion.checkVersion(null);
        }
    }
    @Override
    public void finish() {
        ((ViewGroup)(getWindow().getDecorView())).removeAllViews();
        super.finish();
        // Pending cover-dismiss tasks are cancelled so they cannot run after finish.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        // The exit animation is skipped only for launch type 2.
        if(getIntent().getExtras().getInt("LunchModelTypeWhat") != 2){
            overridePendingTransition(R.anim.down_from_out, R.anim.down_from_out);
        }
    }

    @Override
    protected void onDestroy() {
        // The cached "mob" browser is dropped while the window state still exists, before the base
        // teardown.
        clearMdWebview();
        super.onDestroy();
        if (LunchModelContainer.getInstance().lunchModel != null) {
            LunchModelContainer.getInstance().lunchModel.downloadPause();
        }
        // Static HTML paths are reset so the next micro-app does not reuse this one's location.
        MDWebPathUtil.URL_HTML_PATH_REALSE = null;
        MDWebPathUtil.URL_HTML_PATH_SD = null;
        if (LunchModelContainer.getInstance().lunchModel != null) {
            // The lunch model is destroyed and cleared from the container, so a later launch needs
            // a new one.
            LunchModelContainer.getInstance().lunchModel.destroy();
            LunchModelContainer.getInstance().lunchModel = null;
        }
        MDConstants.webviewList.clear();

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // LocalBroadcastManager ignores unregistering a receiver that was never registered, so
        // this is harmless when status 3 never occurred.
        mLocalBroadcastManager.unregisterReceiver(loadingBroadcastListener);
        // The restart request carries the same identification and params but asks for no splash
        // screen.
        if (needReStart) {
            Intent mIntent = new Intent("com.pelronor.micro.restart");
            mIntent.putExtra("identification", getIntent().getStringExtra("identification"));
            mIntent.putExtra("paramsWhat", getIntent().getStringExtra("paramsWhat"));
            mIntent.putExtra("isShowSplashActivity", false);
            //发送广播
            mLocalBroadcastManager.sendBroadcast(mIntent);
        }
        // "startnew" is broadcast on every destroy, whether or not a restart was requested.
        Intent mIntent = new Intent("com.pelronor.micro.startnew");
        mLocalBroadcastManager.sendBroadcast(mIntent);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against names resolved at runtime, because the layout is looked up by
        // name.
        if (MDResourcesUtil.getResIdID("backlayout") == v.getId()
                || MDResourcesUtil.getResIdID("ivToolbarBack") == v.getId()) {
            // The back button sends a real BACK key event so that onKeyDown handles it like the
            // hardware key.
            actionKey(KeyEvent.KEYCODE_BACK);
        } else if (v.getId() == MDResourcesUtil.getResIdID("closelayout")
                || v.getId() == MDResourcesUtil.getResIdID("ivClose")) {
            finish();
        }
    }

    public void actionKey(final int keyCode) {
        // Instrumentation.sendKeyDownUpSync throws on the main thread, so it runs on a new worker
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    @Override
    public int setContainerViewId() {
        return 65537;
    }

    /**
     * Dismisses the cover when the web view reports it has finished, then unregisters itself so
     * only the first broadcast acts. It needs the lunch model to still exist at that point.
     */
    class LoadingBroadcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LunchModelContainer.getInstance().lunchModel.dismissCover(MobActivity.this);
            LocalBroadcastManager.getInstance(MobActivity.this).unregisterReceiver(loadingBroadcastListener);
        }

    }
}
