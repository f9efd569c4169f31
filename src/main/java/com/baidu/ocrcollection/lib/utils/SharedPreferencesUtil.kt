/*
 * Reads and writes booleans, strings and ints in one private preference file named config. Each
 * method opens that file on first use and keeps it in a shared field, so only the first Context
 * passed is ever used. Writes go through apply(), which updates memory at once and saves to disk
 * in the background. Reads return the given default when the key is absent.
 */
package com.baidu.ocrcollection.lib.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtil {
    private const val PREFERENCE_NAME = "config"
    /**
     * Null until the first call of any method, and never cleared afterwards.
     */
    private var sharedPreferences: SharedPreferences? = null

    fun putBoolean(context: Context, key: String?, value: Boolean) {
        if (sharedPreferences == null) {
            sharedPreferences =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
        sharedPreferences!!.edit().putBoolean(key, value).apply()
    }

    /**
     * value is the default returned when key has no entry.
     */
    fun getBoolean(context: Context, key: String?, value: Boolean): Boolean {
        if (sharedPreferences == null) {
            sharedPreferences =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
        // Throws ClassCastException if key holds a non-boolean value; getString and getInt behave
        // the same way for their types.
        return sharedPreferences!!.getBoolean(key, value)
    }

    fun putString(context: Context, key: String?, value: String?) {
        if (sharedPreferences == null) {
            sharedPreferences =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
        // A null value removes key, because Editor.putString treats null like remove.
        sharedPreferences!!.edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String?, defValue: String?): String? {
        if (sharedPreferences == null) {
            sharedPreferences =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
        return sharedPreferences!!.getString(key, defValue)
    }

    fun putInt(context: Context, key: String?, value: Int) {
        if (sharedPreferences == null) {
            sharedPreferences =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
        sharedPreferences!!.edit().putInt(key, value).apply()
    }

    fun getInt(context: Context, key: String?, defValue: Int): Int {
        if (sharedPreferences == null) {
            sharedPreferences =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
        return sharedPreferences!!.getInt(key, defValue)
    }

    fun remove(context: Context, key: String?) {
        if (sharedPreferences == null) {
            sharedPreferences =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
        sharedPreferences!!.edit().remove(key).apply()
    }
}
