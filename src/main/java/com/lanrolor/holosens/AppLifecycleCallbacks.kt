/*
 * Tracks the app's activities through Android lifecycle callbacks. Each created activity is
 * appended to activityList and removed when it is destroyed. The IndexActivity instance is held in
 * indexActivity, and whether it is between start and stop is held in indexActivityState. These
 * public fields only reflect activities created after this object is registered with the
 * Application.
 */
package com.lanrolor.holosens

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.LinkedList

import timber.log.Timber

class AppLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Set on each IndexActivity creation and nulled when any IndexActivity is destroyed.
     */
    var indexActivity: IndexActivity? = null

    /**
     * True from an IndexActivity's onActivityStarted until its onActivityStopped.
     */
    var indexActivityState: Boolean = false

    /**
     * Kept in creation order.
     */
    val activityList: LinkedList<Activity> = LinkedList()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Timber.e("PluginAppLifecycleCallbacks->onActivityCreated ${activity.javaClass.name}")

        if (activity is IndexActivity) {
            indexActivity = activity
        }

        activityList.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity is IndexActivity) {
            indexActivityState = true
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity is IndexActivity) {
            indexActivityState = false
        }

        Timber.e("PluginAppLifecycleCallbacks-> onActivityStopped ${activity.javaClass.name}")

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {

        if (activity is IndexActivity) {
            indexActivity = null
        }

        activityList.remove(activity)

        Timber.e("PluginAppLifecycleCallbacks-> onActivityDestroyed ${activity.javaClass.name}")
    }

}
