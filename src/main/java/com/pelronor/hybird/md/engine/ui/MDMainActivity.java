/*
 * Hosts the engine's windows as fragments and keeps its own MDFragmentManager stack next to the
 * support fragment manager. startWindow adds the fragment and then pushes it, so getTopWindow
 * answers with the last window opened. Splash state is a single flag, set by handleSplashFinish.
 * Activity results go out to every module of every live web view in MDConstants.webviewList.
 */
package com.pelronor.hybird.md.engine.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDFragmentManager;
import com.pelronor.hybird.md.engine.window.MDWindow;

import java.util.ArrayList;

/** The engine's activity: a stack of MDWindow fragments in the view whose id setContainerViewId gives. */
public abstract class MDMainActivity extends FragmentActivity {
    /**
     * This is the engine's own window stack, kept apart from the support fragment manager. Only
     * startWindow pushes to it in this class.
     */
    private final MDFragmentManager mdFragmentManager = new MDFragmentManager();
    protected boolean splashFinished = false;
    /** Start data of the micro-app (its appParam). */
    private String schemeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so MDResourcesUtil already has a context when restored
        // fragments or subclass code look up resources during creation.
        MDResourcesUtil.init(this);
        super.onCreate(savedInstanceState);
    }

    /** Id of the view that holds the windows. */
    public abstract int setContainerViewId();

    public MDFragmentManager getMdFragmentManager() {
        return mdFragmentManager;
    }

    public MDWindow getTopWindow() {
        return mdFragmentManager.getTopWindow();
    }

    /** Opens a window on top of the stack ("fade" animation fades it in). */
    public void startWindow(WindowParam windowParam) {
        // The fragment is built from the params first. The transition must be set before add for
        // it to apply to this transaction.
        MDWindow window = MDWindow.newWindow(windowParam);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (windowParam.animation != null && "fade".equals(windowParam.animation.getType())) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        // commitNowAllowingStateLoss attaches the fragment synchronously, so the window exists
        // before it is pushed. It does not throw when the activity state has already been saved.
        // The window name becomes the fragment tag.
        transaction.add(setContainerViewId(), window, windowParam.name).commitNowAllowingStateLoss();
        // The push comes after the commit, so the stack only ever holds windows that were actually
        // added.
        mdFragmentManager.push(window);
    }

    /** The splash is over: the first page has loaded. */
    protected void handleSplashFinish() {
        splashFinished = true;
    }

    public void setSchemeData(String schemeData) {
        this.schemeData = schemeData;
    }

    /** Every result goes on to the modules of the live web views. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the web view list and each plugin map are copied before looping. A module that
        // opens or destroys a web view, or changes its plugins, while handling a result then
        // cannot cause a ConcurrentModificationException.
        for (MDWebview webview : new ArrayList<>(MDConstants.webviewList)) {
            for (MDModule module : new ArrayList<>(webview.getMdModuleManager().getPlugins().values())) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
