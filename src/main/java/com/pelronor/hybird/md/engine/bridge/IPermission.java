/*
 * A single callback, with no details of which permissions were granted.
 */
package com.pelronor.hybird.md.engine.bridge;

/** Hears that the permissions a module asked for are granted. */
public interface IPermission {
    void onPermissionGranted();
}
