/*
 * Splits a list of permission names into normal and special sets and wraps them, with whichever
 * host was given, in a PermissionRequest. Each constructor sets only one of activity or fragment,
 * and createRequest reads the target SDK from that host. On Android 10, or on Android 11 with a
 * target below 30, background location moves from the special set to the normal one.
 */
package permission

import android.Manifest
import android.os.Build

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import request.PermissionRequest

import special.SpecialPermissions

class PermissionRequester {
    var activity: FragmentActivity? = null
    var fragment: Fragment? = null

    constructor(activity: FragmentActivity) {
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    fun createRequestFor(vararg permissions: String) = createRequest(listOf(*permissions))

    fun createRequest(permissions: List<String>): PermissionRequest {
        // Sets drop duplicate names, so a permission listed twice yields one entry.
        val normalPermissions = mutableSetOf<String>()
        val specialPermissions = mutableSetOf<String>()

        val sdkInt = Build.VERSION.SDK_INT
        val currentActivity = activity
        val targetSdkVersion = if (currentActivity != null) {
            currentActivity.applicationInfo.targetSdkVersion
        } else {
            // requireContext throws if the fragment is not attached.
            fragment!!.requireContext().applicationInfo.targetSdkVersion
        }

        for (permission in permissions) {
            if (permission in SpecialPermissions.all()) {
                specialPermissions.add(permission)
            } else {
                normalPermissions.add(permission)
            }
        }

        // Android 10 及 targetSdk 低于 30 的 Android 11 上，后台定位按普通权限申请
        if (Manifest.permission.ACCESS_BACKGROUND_LOCATION in specialPermissions
            && (sdkInt == Build.VERSION_CODES.Q || (sdkInt == Build.VERSION_CODES.R && targetSdkVersion < Build.VERSION_CODES.R))
        ) {
            specialPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            normalPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }

        return PermissionRequest(activity, fragment, normalPermissions, specialPermissions)
    }
}
