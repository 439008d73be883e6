package com.evrato.idphoto.ui.activities

import android.widget.TextView
import androidx.activity.viewModels
import com.brivaza.base.ui.dialogs.ConfirmDialog
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.viewModel.LogoutViewModel
import idphoto.util.showToast

/**
 * Account deregistration: after a confirmation the server deregisters the account and the login
 * is cleared (LogoutViewModel); a failure shows a toast and leaves the screen open.
 */
class LogoutActivity : BaseActivty() {

    private val logoutViewModel by viewModels<LogoutViewModel>()

    override fun getLayoutId() = R.layout.activity_logout

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "注销账号"
        findViewById<TextView>(R.id.tv_logout).setOnClickListener { confirmLogout() }
    }

    override fun initData() {
        logoutViewModel.logoutResult.observe(this) {
            if (it) {
                "注销成功".showToast()
                finish()
            }
        }
    }

    private fun confirmLogout() {
        val dialog = ConfirmDialog()
        dialog.setTitle("注销账号")
        dialog.setMessage("注销后，账号的所有信息将被删除且无法恢复，确定注销吗？")
        dialog.middleButton("取消")
        dialog.rightButton("确定注销") {
            logoutViewModel.logout()
        }
        dialog.show(supportFragmentManager, "logout_confirm")
    }
}
