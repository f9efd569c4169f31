/*
 * Implementers report through getRemoteFlag whether the outside URL is shown.
 */
package com.pelronor.hybird.md.engine.ui.mob.lunch;

/** An activity that may show an outside URL instead of the micro-app. */
public interface ILoadRemoteUrl {
    boolean getRemoteFlag();
}
