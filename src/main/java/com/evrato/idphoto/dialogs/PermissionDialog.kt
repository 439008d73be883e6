/*
 * Builds a dialog from a string array passed in its arguments. show() stores the names in the
 * bundle, and initView reads them back, joins them with "、" into the message and wires the two
 * buttons. The settings button starts the settings screen first and only then dismisses. loadData
 * does nothing.
 */
package com.evrato.idphoto.dialogs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.evrato.idphoto.R
import com.evrato.idphoto.base.LifecycleDialog

/**
 * Shown when permissions were refused for good: names them and offers the app's system settings
 * page, where the user can turn them on.
 */
class PermissionDialog : LifecycleDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_permission_settings

    override fun initView(view: View) {
        // A missing bundle or key gives an empty array, so the message is still built, just with
        // no names. For example, ["相机", "存储"] joins to "相机、存储".
        val names = arguments?.getStringArray(KEY_NAMES).orEmpty()
        view.findViewById<TextView>(R.id.home_permission_message).text =
            "请在系统设置中开启${names.joinToString("、")}权限，以便正常使用该功能"
        view.findViewById<TextView>(R.id.home_permission_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.home_permission_settings).setOnClickListener {
            openAppSettings()
            dismiss()
        }
    }

    override fun loadData() {
    }

    /**
     * Targets the details page of this package through a "package:" URI. If no activity handles
     * that intent, it falls back to the general settings screen. requireContext() throws if the
     * dialog is no longer attached.
     */
    private fun openAppSettings() {
        val context = requireContext()
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    companion object {
        private const val KEY_NAMES = "names"

        /** [names]: the refused permissions as the user knows them, e.g. "相机", "存储". */
        fun show(manager: FragmentManager, names: Array<String>) {
            val dialog = PermissionDialog()
            // The names go through arguments rather than a field, so the fragment manager can
            // restore them when it recreates the dialog.
            dialog.arguments = bundleOf(KEY_NAMES to names)
            dialog.show(manager, "dialog_permission")
        }
    }
}
