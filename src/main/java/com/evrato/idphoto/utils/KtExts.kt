/*
 * Small extension helpers used across the app: density conversion, starting activities, a
 * permission confirmation dialog, toasts and JSON request bodies for OkHttp. A single Gson
 * instance backs toJson. objectToRequestBody passes that JSON to stringToRequestBody, so any
 * object becomes a JSON body in one call. The JvmName fixes the generated class name for Java
 * callers.
 */
@file:JvmName("KtExtsKt")

package com.evrato.idphoto.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.TypedValue
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.brivaza.base.ui.dialogs.ConfirmDialog
import com.brivaza.base.utils.toColor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import com.evrato.idphoto.R

/**
 * One shared Gson instance, reused by every toJson call.
 */
val gson = Gson()

fun Float.dpToPx(): Float {
    // Uses the system display metrics rather than a context's, so 2f on a screen with density 3
    // yields 6f.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )
}

fun Context.launchActivity(
    clazz: Class<out AppCompatActivity>,
    requestCode: Int? = null,
    fillIntent: Intent.() -> Unit
) {
    val intent = Intent(this, clazz)
    val isActivity = this is Activity
    // Starting from a non-activity context requires a new task
    if (!isActivity) {
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    // Runs after the new-task flag is set, so the caller's block can add to or replace those
    // flags.
    fillIntent(intent)
    // A request code is used only when the receiver is an Activity; from any other context it is
    // ignored and a plain start is made.
    if (requestCode != null && isActivity) {
        (this as Activity).startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
}

fun AppCompatActivity.showPermissionDialog(
    msg: String,
    ask: () -> Unit,
    refuse: (() -> Unit)? = null
) {
    val dialog = ConfirmDialog();
    dialog.setTitle("权限声明");
    dialog.setMessage(msg);
    dialog.middleButton {
        refuse?.invoke();
    };
    dialog.rightButton("获取") {
        ask();
    };
    // Both permission helpers show their dialog under this same fragment tag.
    dialog.show(supportFragmentManager, "dialog_advanced_setting");
}

fun Fragment.showPermissionDialogForFragment(
    msg: String,
    accept: () -> Unit,
    refuse: (() -> Unit)? = null
) {
    val dialog = ConfirmDialog();
    dialog.setTitle("权限声明");
    dialog.setMessage(msg);
    dialog.middleButton {
        refuse?.invoke();
    };
    dialog.rightButton("获取", true, R.color.colorPrimary.toColor()) {
        accept();
    };
    dialog.show(childFragmentManager, "dialog_advanced_setting");
}

fun Context.showToast(content: String) {
    Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
}

/**
 * Gives Java callers a distinct static name alongside the Context extension.
 */
@JvmName("showToastIn")
fun showToast(context: Context, content: String) = context.showToast(content)

fun String.stringToRequestBody(): RequestBody =
    RequestBody.create("application/json; charset=utf-8".toMediaType(), this)

fun Any.objectToRequestBody() = toJson().stringToRequestBody()

fun Any.toJson(): String = gson.toJson(this)
