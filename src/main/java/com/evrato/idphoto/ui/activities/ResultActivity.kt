package com.evrato.idphoto.ui.activities

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty

/**
 * Shows the image saved by the clothes screen; the address is a content URI or a file path.
 */
class ResultActivity : BaseActivty() {

    companion object {
        fun start(context: Context, address: String) {
            context.startActivity(Intent(context, ResultActivity::class.java).putExtra("address", address))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_result
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "换衣"
    }

    override fun initData() {
        Glide.with(this).load(intent.getStringExtra("address")).into(findViewById<ImageView>(R.id.iv_result))
    }
}
