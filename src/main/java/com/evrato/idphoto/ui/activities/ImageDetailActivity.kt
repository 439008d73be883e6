package com.evrato.idphoto.ui.activities

import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import g1.b
import tools.FileUtils
import tools.ImageUtils

class ImageDetailActivity : BaseActivty() {

    override val layoutId: Int
        get() = R.layout.activity_image_details

    override fun initData() {
        val path = intent.getStringExtra("path")
        b.u(this).r(path).w0(findViewById<ImageView>(R.id.j0))
        // On Q and above, path must be non-null or `!!` throws. The address comes from FileUtils
        // and the size is read by URI. Older versions read the size from the file path and show
        // the raw path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val address = FileUtils.address(this, path!!)
            val ints = ImageUtils.getImageSizeFromUri(this, path)
            findViewById<TextView>(R.id.P2).text = "尺寸：${ints[0]} * ${ints[1]}"
            findViewById<TextView>(R.id.O2).text = "地址：$address"
        } else {
            val ints = ImageUtils.getImageSizeFromPath(this, path)
            findViewById<TextView>(R.id.P2).text = "尺寸：${ints[0]} * ${ints[1]}"
            findViewById<TextView>(R.id.O2).text = "地址：$path"
        }
    }


    override fun initView() {
        findViewById<TextView>(R.id.s2).setText("详情")
    }

}
