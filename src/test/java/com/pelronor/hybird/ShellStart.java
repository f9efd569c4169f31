package com.pelronor.hybird;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.ui.mob.MobActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Start of the app as the host does it: mvn -q test -Dtest=ShellStart prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ShellStart {

    @Test
    public void start() {
        ActivityController<MobActivity> controller = ShellTest.launch(null);
        MobActivity activity = controller.get();
        MDWindow window = activity.getTopWindow();
        MDWebview webview = ShellTest.rootWebview(activity);
        shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("window: " + window.getWindowParam().name);
        System.out.println("url:    " + shadowOf(webview).getLastLoadedUrl());
        System.out.println("title:  " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        controller.pause().stop().destroy();
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getId();
        System.out.println(indent + view.getClass().getSimpleName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
