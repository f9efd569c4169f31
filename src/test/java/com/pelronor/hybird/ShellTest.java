package com.pelronor.hybird;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.pelronor.hybird.md.engine.bridge.MDJSBridge;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.ui.SplashActivity;
import com.pelronor.hybird.md.engine.ui.mob.MobActivity;
import com.pelronor.hybird.md.engine.ui.mob.lunch.ICheckUpdateWidget;
import com.pelronor.hybird.md.engine.ui.mob.lunch.LocalWidgetLunchModel;
import com.pelronor.hybird.md.engine.ui.mob.lunch.LunchModelContainer;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.webview.MDBrowserCache;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.MDWebviewClient;
import com.pelronor.hybird.md.engine.window.IFrameGroupNativePage;
import com.pelronor.hybird.md.engine.window.MDWindow;
import com.pelronor.hybird.md.engine.window.adapter.FragmentAdapter;
import com.pelronor.hybird.md.engine.zip.MDZipUtil;
import com.pelronor.hybird.module.mdbaiduOCRCollect.MDbaiduOCRCollect;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The launcher, MobActivity's two modes, page events, leaving, the JS bridge, frames, zip. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MobActivity> controller;

    /** Starts the launcher and the MobActivity it opens (the intent may be changed first). */
    static ActivityController<MobActivity> launch(java.util.function.Consumer<Intent> change) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (change != null) change.accept(next);
        ActivityController<MobActivity> c = Robolectric.buildActivity(MobActivity.class, next).setup();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return c;
    }

    static MDWebview rootWebview(MobActivity activity) {
        return activity.getMdFragmentManager().findWindowFragment("root").getMainWebview();
    }

    private static String js(MDWebview webview) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webview).getLastEvaluatedJavascript();
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void launcherOpensBundledAppAndDropsCoverAfterLoad() {
        controller = launch(null);
        MobActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        FrameLayout cover = activity.findViewById(65539);
        assertEquals(1, cover.getChildCount());
        MDWindow root = activity.getTopWindow();
        assertEquals("mob", root.getWindowParam().name);
        MDWebview webview = rootWebview(activity);
        String url = shadowOf(webview).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/widget/index.html") && new File(url.substring(7)).isFile());
        View browser = (View) webview.getParent();
        assertEquals(Color.WHITE, ((ColorDrawable) browser.getBackground()).getColor());

        shadowOf(webview).getWebViewClient().onPageFinished(webview, url);
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(1, cover.getChildCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(0, cover.getChildCount());
    }

    @Test
    public void outsidePageShowsTitleProgressAndGoesBackThenFinishes() {
        Intent intent = new Intent(app, MobActivity.class).putExtra("LunchModelTypeWhat", 4)
                .putExtra("OutSideUrl", "https://example.org/a").putExtra("oogeNameWhat", "Outside");
        controller = Robolectric.buildActivity(MobActivity.class, intent).setup();
        MobActivity activity = controller.get();
        TextView title = activity.findViewById(MDResourcesUtil.getResIdID("web_title"));
        ProgressBar bar = activity.findViewById(MDResourcesUtil.getResIdID("progressBar"));
        MDWebview webview = activity.findViewById(MDResourcesUtil.getResIdID("webView"));
        ShadowWebView shadow = shadowOf(webview);
        assertEquals("Outside", title.getText().toString());
        assertEquals("https://example.org/a", shadow.getLastLoadedUrl());

        WebChromeClient chrome = shadow.getWebChromeClient();
        chrome.onProgressChanged(webview, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(webview, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onReceivedTitle(webview, "Page A");
        assertEquals("Page A", title.getText().toString());

        shadow.pushEntryToHistory("https://example.org/a");
        shadow.pushEntryToHistory("https://example.org/b");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webview.getSettings().getCacheMode());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        MobActivity other = Robolectric.buildActivity(MobActivity.class, intent).setup().get();
        other.findViewById(MDResourcesUtil.getResIdID("ivClose")).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void eventsAndParamsReachThePages() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller = launch(intent -> intent.setAction("jpush").putExtra("jpushData", "J1")
                .putExtra("paramsWhat", "{\"params\":{\"a\":{\"b\":1},\"k\":\"v\"}}"));
        MobActivity activity = controller.get();
        MDWebview webview = rootWebview(activity);
        assertEquals("{\"b\":1}", app.getSharedPreferences("md_sp_cache", 0).getString("a", null));
        assertEquals("v", app.getSharedPreferences("md_sp_cache", 0).getString("k", null));

        shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());
        assertEquals("window.nofifycationClicked && nofifycationClicked(\"J1\");", js(webview));

        controller.newIntent(new Intent("com.pelronor.sendLocalNotification").putExtra("extra", "N1"));
        assertEquals("window.onMDEvent && onMDEvent(\"notifyclicked\",\"N1\");", js(webview));

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f}).build());
        assertTrue(js(webview).contains("onMDEvent(\"shake\""));
    }

    @Test
    public void destroyClearsCacheAndStateAndBroadcasts() {
        final int[] startnew = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startnew[0]++;
            }
        }, new IntentFilter("com.pelronor.micro.startnew"));
        controller = launch(null);
        MDWebview webview = rootWebview(controller.get());
        controller.get().finish();
        controller.pause().stop().destroy();
        assertNull(MDBrowserCache.getCacheMDBrowser("mob", "mob"));
        assertTrue(webview.isDestory);
        assertNull(MDWebPathUtil.URL_HTML_PATH_REALSE);
        assertNull(LunchModelContainer.getInstance().lunchModel);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, startnew[0]);
    }

    @Test
    public void coverWaitingForThePageGoesAwayWithTheActivity() {
        controller = launch(intent -> LunchModelContainer.getInstance().lunchModel = new LocalWidgetLunchModel() {
            @Override
            public void checkoutUpdate(ICheckUpdateWidget callback, boolean isFirst) {
                super.checkoutUpdate(new ICheckUpdateWidget() { // an update that covers until the page loads
                    public void startLoad() { callback.startLoad(); }
                    public void loadSuccess(int status, boolean first) { callback.loadSuccess(3, first); }
                    public void loadError() { callback.loadError(); }
                }, isFirst);
            }
        });
        controller.pause().stop().destroy(); // closed before the page finished
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MDWebviewClient.ONWEBVIEWFINISHED));
        shadowOf(Looper.getMainLooper()).idle(); // a receiver left behind would meet no launch model
    }

    @Test
    public void pageCallsModuleThroughBridgeAndGetsCallback() {
        controller = launch(null);
        MDWebview webview = rootWebview(controller.get());
        MDJSBridge bridge = (MDJSBridge) shadowOf(webview).getJavascriptInterface("mdBridge");
        bridge.exec("MDbaiduOCRCollect.reCollection", "{}", "cb7");
        String answer = js(webview);
        assertTrue(answer, answer.startsWith("window.mdCallback && mdCallback(\"cb7\",")
                && answer.contains("\\\"code\\\":-1"));
        assertTrue(webview.getMdModuleManager().getPlugins().get("MDbaiduOCRCollect") instanceof MDbaiduOCRCollect);

        bridge.exec("NoSuchModule.call", "{}", "cb8");
        assertEquals("window.mdCallback && mdCallback(\"cb8\",null,\"no module NoSuchModule\");", js(webview));
        bridge.exec("MDbaiduOCRCollect.encodeImageTo64", "{}", "cb9");
        assertTrue(js(webview).contains("no method MDbaiduOCRCollect.encodeImageTo64"));
    }

    @Test
    public void frameGroupCallsReachTheFrameBrowser() throws Exception {
        controller = launch(null);
        MDWindow window = controller.get().getTopWindow();
        ViewPager pager = (ViewPager) ((ViewGroup) window.getView()).getChildAt(0);
        FragmentAdapter adapter = (FragmentAdapter) pager.getAdapter();
        assertEquals(1, adapter.getCount());
        IFrameGroupNativePage frame = (IFrameGroupNativePage) adapter.getItem(0);
        MDWebview webview = frame.getMDBrowser().getMdWebview();
        assertSame(window.getMainWebview(), webview);
        ShadowWebView shadow = shadowOf(webview);

        WindowParam wp = new WindowParam();
        wp.url = "second.html";
        frame.loadPage(wp);
        assertEquals(MDWebPathUtil.URL_HTML_PATH_REALSE + "second.html", shadow.getLastLoadedUrl());
        frame.reloadPage();
        assertEquals(1, shadow.getReloadInvocations());
        shadow.pushEntryToHistory("a");
        shadow.pushEntryToHistory("b");
        assertTrue(frame.canGoBack());
        frame.goBack();
        assertEquals(1, shadow.getGoBackInvocations());
        frame.setAttr(new JSONObject("{\"bgColor\":\"#FF0000\"}"));
        assertEquals(Color.RED, shadow.getBackgroundColor());
        frame.setVisibility(View.GONE);
        assertEquals(View.GONE, frame.getMDBrowser().getVisibility());
        CallbackInfo info = new CallbackInfo();
        info.callbackId = "c1";
        info.data = "d";
        frame.excuteCallback(info);
        assertEquals("window.mdCallback && mdCallback(\"c1\",\"d\",null);", shadow.getLastEvaluatedJavascript());
        frame.dispatchEvent("resume", "x");
        assertEquals("window.onMDEvent && onMDEvent(\"resume\",\"x\");", shadow.getLastEvaluatedJavascript());
        frame.closePage();
        assertEquals("about:blank", shadow.getLastLoadedUrl());
    }

    @Test
    public void zipInstallsWidgetOnlyWhenVersionsDifferAndUnpacksPasswordZip() throws Exception {
        MDResourcesUtil.init(app);
        File widget = MDFileUtil.getRealseWidgetPath(app);
        File index = new File(widget, "index.html");
        assertTrue(MDZipUtil.unzip(app));
        assertTrue(read(index).contains("mdBridge.exec"));
        Files.write(index.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        assertTrue(MDZipUtil.unzip(app));
        assertEquals("kept", read(index));
        Files.write(new File(widget, "config.json").toPath(), "{\"appInfo\":{\"version\":\"0.9\"}}".getBytes(StandardCharsets.UTF_8));
        assertTrue(MDZipUtil.unzip(app));
        assertTrue(read(index).contains("mdBridge.exec"));

        File dir = app.getCacheDir();
        File plain = new File(dir, "note.txt");
        Files.write(plain.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        new ZipFile(new File(dir, "locked.zip"), "pw".toCharArray()).addFile(plain, parameters);
        new ZipFile(new File(dir, "open.zip")).addFile(plain);
        String locked = new File(dir, "locked.zip").getPath();
        assertFalse(MDZipUtil.unzip(app, locked, dir + "/bad", "wrong"));
        assertTrue(MDZipUtil.unzip(app, locked, dir + "/out", "pw"));
        assertEquals("hello", read(new File(dir, "out/note.txt")));
        assertTrue(MDZipUtil.unzip(app, new File(dir, "open.zip").getPath(), dir + "/out2", null));
        assertEquals("hello", read(new File(dir, "out2/note.txt")));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
