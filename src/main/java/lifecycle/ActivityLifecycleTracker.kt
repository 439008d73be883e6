/*
 * An Application.ActivityLifecycleCallbacks that writes a debug line through Logger.d under the
 * tag "ActivityLifecycle" for four of the callbacks. It only takes effect once registered with an
 * Application. The started, stopped and save-state callbacks are left empty.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import logging.Logger

/**
 * Logs each activity's way through its lifecycle (created, resumed, paused, destroyed).
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * The line is the step followed by the activity's simple class name, e.g. "resumed
     * MainActivity".
     */
    private fun log(activity: Activity, step: String) = Logger.d(TAG, "$step ${activity.javaClass.simpleName}")

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = log(activity, "created")

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) = log(activity, "resumed")

    override fun onActivityPaused(activity: Activity) = log(activity, "paused")

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) = log(activity, "destroyed")

    private companion object {
        const val TAG = "ActivityLifecycle"
    }
}
