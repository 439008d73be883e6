/*
 * Saves an image to the photo album, first asking for write storage permission where the platform
 * needs it. saveToAlbum requests the permission through PermissionX when needsStoragePermission
 * says so. The result goes to onStoragePermissionResult. When the permission is granted, it calls
 * saveToAlbum again. When it is denied, it shows a dialog that retries the request or opens the
 * app settings. Once no permission is needed, AlbumSaver writes the image and a toast reports the
 * outcome.
 */
package com.brivaza.base.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brivaza.base.ui.dialogs.ConfirmDialog
import com.permissionx.guolindev.PermissionX
import helpers.AlbumSaver

object ImageUtils {
    /**
     * 保存图片相关方法
     */
    fun saveToAlbum(activity: FragmentActivity, data: AlbumSaver.ImageData) {
        // True only below Android Q while the write permission is missing; otherwise the image is
        // saved directly below.
        if (needsStoragePermission(activity)) {
            PermissionX.init(activity).permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).request { granted, grantedList, deniedList ->
                onStoragePermissionResult(
                    permission = Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    activity = activity,
                    data = data,
                    granted = granted,
                    grantedList = grantedList,
                    deniedList = deniedList
                )
            }
        } else {
            // A non-null result from AlbumSaver counts as success; null shows the failure toast.
            if (AlbumSaver.save(activity, data) != null) {
                activity.toast("保存成功，请前往相册查看")
            } else activity.toast("保存失败，您可以尝试把图片分享到微信保存")
        }
    }

    private fun onStoragePermissionResult(
        permission: String,
        activity: FragmentActivity,
        data: AlbumSaver.ImageData,
        granted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>
    ) {
        if (!granted) {
            // 权限被拒绝
            // Denied for good ("don't ask again"): only the settings can grant it now.
            val denied = deniedList.contains(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            val dialog = ConfirmDialog()
            dialog.setMessage("保存图片到相册需要授权写入SD卡的权限")
            // If the permission can still be asked for, the button goes back through saveToAlbum,
            // which requests it again.
            dialog.rightButton("授权", dismissOnClick = true) {
                if (denied) {
                    openAppSettings(activity)
                } else saveToAlbum(activity, data)
            }
            dialog.middleButton("取消", dismissOnClick = true)
            dialog.show(activity.supportFragmentManager, "permission")
        } else {
                // Calling saveToAlbum again re-checks the permission, which is now granted, so the
                // call falls through to the direct save.
                saveToAlbum(activity, data)
        }
    }

    /**
     * 检查权限
     */
    fun needsStoragePermission(context: Context?): Boolean {
        // Android 10 及以上版本不需要存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Returning false here makes saveToAlbum skip PermissionX entirely.
            return false
        }

        // 检查 WRITE_EXTERNAL_STORAGE 权限
        val writePermissionGranted = ContextCompat.checkSelfPermission(
            context!!,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        // Below Android Q, context must be non-null because of the !! above, which would otherwise
        // throw NullPointerException.
        return !writePermissionGranted
    }
}
