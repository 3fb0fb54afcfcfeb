/*
 * Tracks open activities in push order, newest last, in one shared instance from getScreenManager.
 * Activities must push and pop themselves. getTopActivity returns null when the list is empty.
 */
package cn.selmedor.eyefocus.tool

import android.app.Activity

/**
 * 管理打开的Activity
 */
class ActivityStack {

    private val activities = mutableListOf<Activity>()

    companion object {
        private val screenManager = ActivityStack()

        fun getScreenManager(): ActivityStack = screenManager
    }

    fun pushActivity(activity: Activity) {
        activities.add(activity)
    }

    fun popActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun getTopActivity(): Activity? = activities.lastOrNull()

    // Finishes every open activity, the newest first
    fun clearAllActivity() {
        while (activities.isNotEmpty()) {
            // The activity is removed before finish runs, so a popActivity from its teardown finds
            // nothing to remove and the loop still ends.
            activities.removeAt(activities.size - 1).finish()
        }
    }
}
