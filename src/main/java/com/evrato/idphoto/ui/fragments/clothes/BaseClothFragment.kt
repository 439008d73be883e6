package com.evrato.idphoto.ui.fragments.clothes

import android.view.View
import com.evrato.gifmaker.sticker.StickerView
import com.evrato.idphoto.base.BaseFragment

/**
 * A control page of the clothes screen; it acts on the newest sticker of its sticker view.
 */
abstract class BaseClothFragment : BaseFragment() {
    @JvmField
    protected var stickerView: StickerView? = null

    fun setStickerView(stickerView: StickerView) {
        this.stickerView = stickerView
    }

    /** Pixels for [dp] on this screen. */
    protected fun dp(dp: Float): Float = dp * resources.displayMetrics.density

    override fun loadData() {
    }

    /** Runs [action] when the view with [id] is tapped. */
    protected fun View.onTap(id: Int, action: () -> Unit) {
        findViewById<View>(id).setOnClickListener { action() }
    }
}
