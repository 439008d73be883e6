/*
 * Shows the image named by the "path" extra and lists its dimensions and location, picking helpers
 * by Android version: from Q on, the path goes through FileUtils.address and getImageSizeFromUri;
 * before Q, its size comes from getImageSizeFromPath and the path is shown as is.
 */
package com.evrato.idphoto.ui.activities

import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.bumptech.glide.Glide
import image.ImageSizeUtils
import storage.FileUtils

class ImageDetailActivity : BaseActivty() {

    override fun getLayoutId(): Int = R.layout.activity_image_details

    override fun initData() {
        val path = intent.getStringExtra("path")
        Glide.with(this).load(path).into(findViewById<ImageView>(R.id.j0))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The non-null assertion throws if the extra is missing.
            val address = FileUtils.address(this, path!!)
            val size = ImageSizeUtils.getImageSizeFromUri(this, path)
            findViewById<TextView>(R.id.P2).text = "尺寸：${size[0]} * ${size[1]}"
            findViewById<TextView>(R.id.O2).text = "地址：$address"
        } else {
            val size = ImageSizeUtils.getImageSizeFromPath(this, path)
            findViewById<TextView>(R.id.P2).text = "尺寸：${size[0]} * ${size[1]}"
            findViewById<TextView>(R.id.O2).text = "地址：$path"
        }
    }


    override fun initView() {
        findViewById<TextView>(R.id.s2).setText("详情")
    }

}
