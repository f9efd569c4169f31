/*
 * MDWebviewClient casts a web view's activity to this type to report finished and failed
 * main-frame loads.
 */
package com.pelronor.hybird.md.engine.ui;

/** An engine activity told when its pages finish loading or fail. */
public abstract class BaseLoadedFinish extends MDMainActivity {

    public abstract void onPageLoadFish();

    public abstract void onPageLoadError();

    /** MDWebviewClient calls this when a page has finished; the first one ends the splash. */
    public void pageFinished() {
        // splashFinished makes the splash handling run once, while onPageLoadFish still runs for
        // every finished page.
        if (!splashFinished) {
            handleSplashFinish();
        }
        onPageLoadFish();
    }
}
