package com.pelronor.hybird.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.baidu.crop.DetectUtil;
import com.baidu.ocrcollection.lib.R;
import com.baidu.ocrcollection.lib.utils.AppCache;
import com.baidu.ocrcollection.lib.utils.TipStringBuilder;
import com.baidu.ocrcollection.lib.view.EditActivity;
import com.baidu.ocrcollection.lib.view.LauncherActivity;
import com.baidu.ocrcollection.lib.view.PhotoPickActivity;
import com.baidu.ocrcollection.lib.view.RetryActivity;
import com.baidu.ocrcollection.server.ClassifyImageServer;
import com.chinaums.face.sdk.activity.FaceRecActivity;
import com.pelronor.hybird.md.engine.bridge.MDJSBridge;
import com.pelronor.hybird.md.engine.ui.SplashActivity;
import com.pelronor.hybird.md.engine.ui.mob.MobActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.module.server.AjaxImgServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The page modules, each called by the bundled page through its bridge. */
@RunWith(RobolectricTestRunner.class)
public class PageModulesTest {
    private final Thread.UncaughtExceptionHandler exitHandler = Thread.getDefaultUncaughtExceptionHandler();
    private ActivityController<MobActivity> controller;
    private MobActivity activity;
    private MDWebview webview;
    private int seq;

    @Before
    public void open() {
        AppCache.Companion.getInstance().release(); // the library's cache outlives a test
        AppCache.Companion.getInstance().setRetryImageInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        controller = Robolectric.buildActivity(MobActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        activity = controller.get();
        webview = activity.getMdFragmentManager().findWindowFragment("root").getMainWebview();
    }

    @After
    public void close() {
        Thread.setDefaultUncaughtExceptionHandler(exitHandler); // LauncherActivity sets its own
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The page's call through window.mdBridge. */
    private void exec(String action, String params) {
        ((MDJSBridge) shadowOf(webview).getJavascriptInterface(MDJSBridge.NAME)).exec(action, params, "cb" + (++seq));
        idle();
    }

    /** What the page's mdCallback got for the last call: [callbackId, data, error]. */
    private JSONArray answer() throws Exception {
        String id = "\"cb" + seq + "\"";
        waitFor(() -> String.valueOf(shadowOf(webview).getLastEvaluatedJavascript()).contains(id));
        String js = shadowOf(webview).getLastEvaluatedJavascript();
        return new JSONArray("[" + js.substring(js.indexOf("mdCallback(") + 11, js.length() - 2) + "]");
    }

    private JSONObject data() throws Exception {
        return new JSONObject(answer().getString(1));
    }

    private static <T extends Activity> T start(Activity from, Class<T> cls) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void click(Activity a, int id) throws InterruptedException {
        Thread.sleep(510); // ClickUtil's guard
        a.findViewById(id).performClick();
        idle();
    }

    /** A striped id-card-coloured picture in the album (the classification stand-in's type "id_card"). */
    private static File albumCard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/card.jpg");
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xC8DCF0));
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.BLACK);
        for (int y = 20; y < 140; y += 12) g.fillRect(20, y, 200, 3);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** Picks the album's one picture and confirms; the classification runs against the stand-in. */
    private static PhotoPickActivity pickCard(Activity from) throws Exception {
        PhotoPickActivity pick = start(from, PhotoPickActivity.class);
        RecyclerView grid = pick.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.rl_root).performClick();
        click(pick, R.id.btn_confirm);
        return pick;
    }

    private static void assertImage(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() > 0);
    }

    @Test
    public void startCollectionReachesTheRefusingLauncherAndBehindTheLicenceTheListComesBack() throws Exception {
        File card = albumCard(); // with the permissions granted
        ClassifyImageServer server = ClassifyImageServer.start();
        try {
            exec("MDbaiduOCRCollect.startCollection", "{\"typeList\":[\"1\"],\"url\":\""
                    + server.getUrl() + "\",\"tipParams\":{\"tipScanTip\":\"a\",\"tipNotMove\":\"b\","
                    + "\"tipTooCloseToEdge\":\"c\",\"tipNotComplete\":\"d\",\"tipNotClean\":\"e\",\"tipBadLight\":\"f\"}}");
            TipStringBuilder tips = AppCache.Companion.getInstance().getTipString();
            assertEquals("b", tips.getFindfile()); // the page's not-move tip, not lost to the light tip
            assertEquals("f", tips.getLightfile());
            LauncherActivity launcher = start(activity, LauncherActivity.class);
            click(launcher, R.id.btn_capture);
            assertNull(shadowOf(launcher).getNextStartedActivity()); // the licence refuses

            // behind the licence: this run inits the engine itself and gives the launcher the result
            boolean ready = DetectUtil.Companion.getInstance().initEngine(launcher);
            assertTrue(ready);
            Method handle = LauncherActivity.class.getDeclaredMethod("handleInitResult", boolean.class);
            handle.setAccessible(true);
            handle.invoke(launcher, ready);
            click(launcher, R.id.btn_from_album);
            EditActivity edit = start(pickCard(launcher), EditActivity.class);
            click(edit, R.id.cons_start_upload);

            JSONObject data = data();
            assertEquals(0, data.getInt("code"));
            JSONArray list = data.getJSONArray("result");
            assertEquals(1, list.length());
            JSONObject image = new JSONObject(list.getString(0));
            assertEquals("身份证", image.getString("type")); // the stand-in's id_card, code 1
            assertEquals("OK", image.getString("assertType"));
            assertEquals(card.getPath(), image.getString("srcAlbumPath"));
            assertImage(image.getString("cropBitmapBase64"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void reCollectionAnswersMissingInfoAndTypesAndReturnsTheRetryImage() throws Exception {
        exec("MDbaiduOCRCollect.reCollection", "{\"typeList\":[\"1\"]}");
        assertEquals(-1, data().getInt("code"));
        exec("MDbaiduOCRCollect.reCollection", "{\"imageInfoParams\":{\"assertType\":\"OK\"},\"typeList\":[]}");
        assertEquals(-2, data().getInt("code"));
        exec("MDbaiduOCRCollect.reCollection", "{\"imageInfoParams\":{\"assertType\":\"Blurry\"},\"typeList\":[\"1\"]}");
        assertEquals(-1, data().getInt("code")); // an error type the library doesn't know
        exec("MDbaiduOCRCollect.reCollection", "{\"imageInfoParams\":{},\"typeList\":[\"1\"]}");
        assertEquals(-1, data().getInt("code"));

        File card = albumCard();
        ClassifyImageServer server = ClassifyImageServer.start();
        try {
            exec("MDbaiduOCRCollect.reCollection", "{\"typeList\":[\"1\"],\"url\":\""
                    + server.getUrl() + "\",\"imageInfoParams\":{\"assertType\":\"ImageTypeError\",\"type\":\"bank_card\"}}");
            RetryActivity retry = start(activity, RetryActivity.class);
            click(retry, R.id.cons_from_album);
            pickCard(retry);
            JSONObject data = data();
            assertEquals(0, data.getInt("code"));
            JSONObject image = new JSONObject(data.getString("result"));
            assertEquals("身份证", image.getString("type"));
            assertEquals(card.getPath(), image.getString("srcAlbumPath"));
            assertImage(image.getString("srcAlbumBase64"));
        } finally {
            server.stop();
        }
    }

    /** The form reaches the endpoint and its JSON answer comes back; an HTTP error sets error. */
    @Test
    public void ajaxImgPostsTheFormAndAnHttpErrorSetsTheError() throws Exception {
        AjaxImgServer server = AjaxImgServer.start();
        try {
            exec("MDAjaxImg.ajaxImg", "{\"url\":\"" + server.getUrl()
                    + "\",\"data\":{\"values\":{\"name\":\"card\",\"img\":\"AAE+\"}}}");
            JSONObject form = data().getJSONObject("body").getJSONObject("form");
            assertEquals("card", form.getString("name"));
            assertEquals("AAE+", form.getString("img"));

            exec("MDAjaxImg.ajaxImg", "{\"url\":\"" + server.getUrl() + "\",\"data\":{\"values\":{}}}");
            JSONArray answer = answer();
            assertTrue(answer.isNull(1));
            assertTrue(answer.getString(2), answer.getString(2).contains("code=400"));
        } finally {
            server.stop();
        }
    }

    private void regist(int envCode) {
        exec("MDumsFace.regist", "{\"envCode\":" + envCode
                + ",\"appId\":\"app\",\"timestamp\":\"1\",\"nonce\":\"n\",\"signature\":\"s\"}");
    }

    @Test
    public void registAnswersInTheEnvironmentOfEnvCode() throws Exception {
        regist(1);
        JSONObject result = data().getJSONObject("result");
        assertEquals("0000", result.getString("respCode"));
        assertEquals("registered app on TEST", result.getString("respInfo"));
        regist(2);
        assertEquals("registered app on UAT", data().getJSONObject("result").getString("respInfo"));
    }

    @Test
    public void startComparisonResultReachesThePageAndACancelAnswersToo() throws Exception {
        regist(0);
        exec("MDumsFace.startComparison", "{\"identifyType\":\"1\",\"realName\":\"张三\",\"idCardNo\":\"11010519491231002X\"}");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        FaceRecActivity face = Robolectric.buildActivity(FaceRecActivity.class, intent).setup().get();
        assertTrue(face.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        JSONObject result = data().getJSONObject("result");
        assertEquals("0000", result.getString("respCode"));
        assertTrue(result.getString("queryId").startsWith("PROD-"));
        assertEquals("1.00", result.getString("score"));
        assertEquals("0.75", result.getString("threshold"));

        exec("MDumsFace.startComparison", "{\"identifyType\":\"1\"}");
        intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null); // the user backs out
        assertEquals(-1, data().getInt("code"));
        exec("MDumsFace.startComparison", "{\"identifyType\":\"1\"}");
        intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent()); // no respCode
        assertEquals(-1, data().getInt("code"));
    }
}
