package com.evrato.idphoto.ui.activities

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.utils.TeenUtils
import idphoto.util.showToast

/**
 * Settings: the teen-mode switch, which changes only after the teen password is set or verified.
 */
class SettingActivity : BaseActivty() {

    override fun getLayoutId() = R.layout.activity_setting

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "设置"
        val teenSwitch = findViewById<SwitchCompat>(R.id.switch_teen_mode)
        teenSwitch.setOnClickListener {
            // The switch keeps showing the stored mode until the password dialog confirms the
            // change.
            val wanted = teenSwitch.isChecked
            teenSwitch.isChecked = !wanted
            TeenUtils.updateTeenModel(this, wanted, {
                if (it == null) {
                    "密码错误".showToast()
                } else {
                    teenSwitch.isChecked = it
                }
            }, null)
        }
    }

    override fun initData() {
        findViewById<SwitchCompat>(R.id.switch_teen_mode).isChecked = TeenUtils.isTeenModeEnabled()
    }
}
