/*
 * Keeps a teen-mode switch and its password in shared preferences, and limits use by time of day.
 * All state lives in the companion object. A single ConfirmDialog is created once and reused, so
 * showTeenModelDialog does nothing while it is visible, and dismissDialog closes it.
 * updateTeenModel asks for the password through TeenPswDialog and writes the new mode only when
 * that dialog reports success.
 */
package com.evrato.idphoto.utils

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.brivaza.base.ui.dialogs.ConfirmDialog
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.dialogs.TeenPswDialog
import com.evrato.idphoto.ui.activities.SettingActivity
import storage.SpUtils
import java.util.Calendar

class TeenUtils {

    companion object {

        /**
         * Created once and shared by showTeenModelDialog and dismissDialog; each show reconfigures
         * this same instance.
         */
        val dialog = ConfirmDialog()

        fun dismissDialog() {
            if (dialog.isVisible) {
                dialog.dismiss()
            }
        }

        fun isTeenModeEnabled(): Boolean {
            return SpUtils.getBoolean(BaseApplication.context, "state_teen_mode", false)
        }

        /**
         * Read and written as a plain preference string, returning an empty string when nothing is
         * stored.
         */
        var teenPsw: String
            get() = SpUtils.getString(BaseApplication.context, "teen_psw", "")
            set(psw) {
                SpUtils.putString(BaseApplication.context, "teen_psw", psw)
            }

        fun isTeenRestrictedTime(): Boolean {
            val calendar = Calendar.getInstance();
            val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            // The restricted window wraps past midnight and uses device local time. Hour 23 or 5
            // returns true, while hour 6 or 21 returns false.
            if (hourOfDay >= 22 || hourOfDay < 6) {
                return true;
            } else {
                return false;
            }
        }

        fun setTeenModeEnabled(enabled: Boolean) {
            SpUtils.putBoolean(BaseApplication.context, "state_teen_mode", enabled)
        }

        fun showTeenModelDialog(context: AppCompatActivity) {
            // Prevents showing the shared instance a second time while it is already on screen.
            if (dialog.isVisible) return;
            dialog.setTitle("提示")
            dialog.setMessage("该时段为青少年模式限制使用时段，如果您是家长，请在关闭青少年模式后继续使用，如果您是青少年/儿童，请合理在规定时间（22：00 - 06：00）内使用")
            dialog.middleButton(
                "退出APP", true, null
            ) {
                System.exit(0)
            }
                .rightButton("前往关闭", true, null) {
                    context.startActivity(
                        Intent(
                            context,
                            SettingActivity::class.java
                        )
                    )
                }
            // Turning off cancel means the user has to choose one of the two buttons to leave the
            // dialog.
            dialog.config.setCancelable(false)
            dialog.show(context.supportFragmentManager, "teen_model_dialog")
        }


        fun updateTeenModel(
            context: AppCompatActivity,
            switch: Boolean,
            callBack: ((Boolean?) -> Unit)?,
            cancelCallBack: (() -> Unit)?
        ) {
            val pswDialog = TeenPswDialog();
            // On true, the mode is saved before the caller receives the new value. On false, the
            // caller receives null and the stored mode stays unchanged.
            pswDialog.passwordCallback = {
                if (it) {
                    setTeenModeEnabled(switch)
                    callBack?.invoke(switch)
                } else {
                    callBack?.invoke(null)
                }
            }
            pswDialog.cancelCallback = {
                cancelCallBack?.invoke()
            }
            pswDialog.show(context.supportFragmentManager, "updateTeenModel")
        }
    }
}
