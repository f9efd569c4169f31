/*
 * Keeps a list of activities that register and unregister themselves; finishAll finishes every one
 * still open and empties the list.
 */
package com.baidu.ocrcollection.lib.utils

import android.app.Activity

/**
 * The library's open activities, so all of them can be closed at once.
 */
object ActivityCollector {

    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAll() {
        // Walks a copy, so removeActivity calls made while finishing cannot change the list under
        // the loop.
        for (activity in ArrayList(activities)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activities.clear()
    }
}
