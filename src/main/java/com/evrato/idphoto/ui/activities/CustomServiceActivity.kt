/*
 * Shows a support message that embeds a company email read through SpUtils under
 * PrefKeys.companyEmail. Tapping t2 copies that email to the clipboard.
 */
package com.evrato.idphoto.ui.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import idphoto.util.PrefKeys
import idphoto.util.showToast
import com.evrato.idphoto.utils.showToast
import storage.SpUtils

class CustomServiceActivity : BaseActivty() {

    override fun initView() {
        findViewById<TextView>(R.id.s2).text = "客服"
    }

    override fun initData() {
        // The default is an empty string when no email is stored. In that case the message shows
        // no address, and a tap on t2 shows an error toast instead of copying.
        val email = SpUtils.getString(activity, PrefKeys.companyEmail,"")
        findViewById<TextView>(R.id.u2).text = "如果您使用过程中，出现一些问题，或者有功能不知道如何使用，请发送邮件给客服MM：$email。我们在看见您的消息后会在第一时间进行回复。工作时间：工作日早8点至晚6点。"

        findViewById<TextView>(R.id.t2).setOnClickListener { copyEmailOnClick(email,it) }
    }

    private fun copyEmailOnClick(email:String,view:View){
        when {
            TextUtils.isEmpty(email) -> {
                showToast("数据异常")
            }
            else -> copyToClipboard(email)
        }
    }

    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The email itself becomes a plain-text clip labelled company_email, which replaces the
        // current primary clip before the confirmation toast appears.
        val clip = ClipData.newPlainText("company_email",text)
        clipboard.setPrimaryClip(clip)
        showToast(this, "已经复制至剪切板")
    }

    override fun getLayoutId() = R.layout.activity_customservice
}
