package com.brivaza.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.evrato.idphoto.base.BaseApplication
import logging.Logger

/** dp to px by the system's display metrics, e.g. 40 at density 3 gives 120f. */
fun dpToPx(dp: Int): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics)

fun dp2px(dp: Int): Float = dpToPx(dp)

@JvmName("intDpToPx")
fun Int.dpToPx(): Float = dpToPx(this)

val Int.dp: Float get() = dpToPx(this)

/** A colour resource id to its colour value. */
fun Int.toColor(): Int = ContextCompat.getColor(BaseApplication.context, this)

fun Context.toast(msg: CharSequence) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun showToast(context: Context, msg: CharSequence, long: Boolean = false) {
    Toast.makeText(context, msg, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

fun log(msg: String, tag: String = "brivaza") = Logger.d(tag, msg)

/** Logs with the caller's name as the tag. */
fun logFrom(msg: String, from: String) = Logger.d(from, msg)

/** Opens this app's page in the system settings (to grant a refused permission). */
fun openAppSettings(activity: Activity) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.fromParts("package", activity.packageName, null))
    activity.startActivity(intent)
}
