/*
 * A single-method hook; the value is passed on as given.
 */
package com.pelronor.hybird.md.engine.bridge;

/** Takes an orientation request (ActivityInfo.SCREEN_ORIENTATION_*) for the activity. */
public interface OrientationSubmit {
    void submit(int requestedOrientation);
}
