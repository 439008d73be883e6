/*
 * Shows the image whose path arrives in the "path" extra, asks DpiViewmodel for its DPI and
 * displays the first value. On confirm, the same path and a typed or default DPI go to generate. A
 * successful result opens SpecificationActivity with the returned path. initData registers both
 * observers before loadImage stores the path and calls getDpi, and onConfirmClick does nothing
 * until loadImage has found a non-empty path. A feed ad is loaded only when ads are enabled.
 */
package com.evrato.idphoto.ui.activities

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import app.feed.FeedAdDisplay
import app.feed.FeedRequest
import ads.AdUtils
import com.brivaza.adbase.feed.FeedVm
import com.brivaza.base.utils.dp2px
import com.luck.picture.lib.tools.ScreenUtils
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.viewModel.DpiViewmodel

class DpiActivity : BaseActivty() {

    private var path: String? = null
    private val dpiViewModel: DpiViewmodel by viewModels()
    private val feedViewModel: FeedVm by viewModels()

    companion object {
        // The path travels as the "path" extra, which loadImage reads back.
        fun start(context: Context, path:String) {
            val intent = Intent(context, DpiActivity::class.java).apply {
                putExtra("path", path)
            }
            context.startActivity(intent)
        }
    }


    override fun initData() {

        dpiViewModel.dpiLiveData.observe(this) {
            // Only element 0 of the DPI result is shown, followed by a space; a null emission
            // leaves the text as it was.
            it?.let {
                findViewById<TextView>(R.id.H2).text = "${it[0]} "
            }
        }

        dpiViewModel.resultMsg.observe(this) {
            // Navigation needs both a successful result and non-null data; a failed result is
            // ignored here.
            if (it != null && it.isSuccess) {
                val path = it.data
                if (path != null) {
                    SpecificationActivity.start(activity, path)
                }
            }
        }

        dpiViewModel.bindLoading(this)
        loadAd()
        loadImage()
    }

    override fun initView() {

        findViewById<TextView>(R.id.s2).text = "dpi调整"

        findViewById<TextView>(R.id.I2).setOnClickListener {
            onConfirmClick(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dpi
    }


    fun onConfirmClick(view: View){
        val path = path
        if (path.isNullOrEmpty()) return
        val dpiText = findViewById<EditText>(R.id.y).text.toString()
        // An empty field falls back to 300; typing "72" sends 72.
        val dpi = if (dpiText.isEmpty()) 300 else dpiText.toInt()
        dpiViewModel.generate(path, dpi)
    }

    private fun loadAd() {
        if (AdUtils.isAdEnabled().not()) return
        // The ad width is the screen width minus dp2px(40), passed as a float in the request.
        val width = ScreenUtils.getScreenWidth(this) - dp2px(40)
        val wrapper = feedViewModel.load(this, FeedRequest("YOUR_FEED_AD_ID", width.toFloat()))

        wrapper.show(this, FeedAdDisplay(
            this,findViewById<FrameLayout>(R.id.I)
        ))
    }

    private fun loadImage() {
        // The path is kept in the field so that onConfirmClick can use it later; the local copy
        // allows the smart cast for the null check.
        path =  intent?.getStringExtra("path")
        val path = path
        if (path.isNullOrEmpty()) return
        Glide.with(this).load(path).into(findViewById<ImageView>(R.id.M))
        dpiViewModel.getDpi(path)
    }
}
