/*
 * Fills the screen once. initView sets the title, and initData shows the app name from AppUtils
 * and the version name that the package manager reports for this app's own package.
 */
package com.evrato.idphoto.ui.activities

import android.widget.TextView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import idphoto.util.AppUtils

/**
 * Shows the app's name and version.
 */
class AboutActivity : BaseActivty() {

    override fun getLayoutId() = R.layout.activity_about

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_app_name).text = AppUtils.getAppName(this)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tv_version).text = "版本号：$versionName"
    }
}
