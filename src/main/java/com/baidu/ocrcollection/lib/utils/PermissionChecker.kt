/*
 * Thin wrappers over AndroidX permission checks and requests. A request's answer comes back to the
 * activity's onRequestPermissionsResult under the given request code.
 */
package com.baidu.ocrcollection.lib.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionChecker {

    /**
     * True only for PERMISSION_GRANTED.
     */
    fun checkSelfPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun checkReadStoragePermission(context: Context): Boolean =
        checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
