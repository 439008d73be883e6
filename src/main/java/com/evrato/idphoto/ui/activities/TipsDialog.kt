/*
 * Asks the user, after a payment attempt, whether it completed, should be retried or is abandoned,
 * and reports the choice through one of three callbacks set by the caller. Each button dismisses
 * the dialog first and then invokes its callback.
 */
package com.evrato.idphoto.ui.activities

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evrato.idphoto.R

class TipsDialog : DialogFragment() {
    /**
     * The callbacks default to no-ops, so an unset one does nothing; assign them before the dialog
     * is shown.
     */
    var paySuccess: () -> Unit = {}
    var loadJaUrl: () -> Unit = {}
    /**
     * Receives a fixed reason string from the neutral button.
     */
    var payFial: (String) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())

        return builder.setTitle("提示:")
            //设置提示框的标题

            .setMessage("如果支付遇到问题,可前往个人中心填写意见反馈.")

            .setIcon(R.mipmap.ic_launcher)
            //提示框的图标

            .setPositiveButton("支付完成") { dialog, _ ->
                dialog.dismiss()
                paySuccess()
            }
            //提示框的肯定选项（按钮）

            .setNegativeButton("重新支付") { dialog, _ ->
                dialog.dismiss()
                loadJaUrl()
            }
            //提示框的否定选项（按钮）

            .setNeutralButton("放弃支付") { dialog, _ ->
                dialog.dismiss()
                payFial("放弃支付")
            }
            //提示框的普通选项（按钮）

            .create()
        //创建提示框
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
