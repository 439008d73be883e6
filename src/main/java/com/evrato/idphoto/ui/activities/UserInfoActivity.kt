/*
 * Binds the user held in UserManager.userInfoLd to the screen and rebinds on each change. The
 * avatar is circle-cropped with a default placeholder, and a null user gives empty name and id
 * texts.
 */
package com.evrato.idphoto.ui.activities

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.bean.UserInfo
import com.evrato.idphoto.viewModel.UserManager

/**
 * Shows the logged-in user's info, kept up to date from UserManager.userInfoLd.
 */
class UserInfoActivity : BaseActivty() {

    override fun getLayoutId() = R.layout.activity_user_info

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "个人信息"
    }

    override fun initData() {
        UserManager.userInfoLd.observe(this) { showUser(it) }
    }

    private fun showUser(user: UserInfo?) {
        Glide.with(this)
            .load(user?.icon)
            .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_avatar_default))
            .into(findViewById<ImageView>(R.id.iv_avatar))
        findViewById<TextView>(R.id.tv_nickname).text = user?.nickname
        findViewById<TextView>(R.id.tv_user_id).text = user?.id?.toString()
        val phone = user?.phone
        // A null or empty phone reads "未绑定".
        findViewById<TextView>(R.id.tv_phone).text = if (phone.isNullOrEmpty()) "未绑定" else phone
        // Order matters: a non-VIP or null user shows "非会员", a VIP without an end time shows plain
        // "会员", and only a VIP with an end time gets it appended. Once the first branch fails,
        // user is known to be non-null.
        findViewById<TextView>(R.id.tv_vip).text = when {
            user?.isVip != true -> "非会员"
            user.vipEndTime.isNullOrEmpty() -> "会员"
            else -> "会员（到期时间：${user.vipEndTime}）"
        }
    }
}
