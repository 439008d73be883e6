/*
 * Zoom in scales by 1.05 and zoom out by its inverse, about 0.952, so one tap of each returns the
 * original size. With no sticker view set, taps do nothing.
 */
package com.evrato.idphoto.ui.fragments.clothes

import android.view.View
import com.evrato.idphoto.R

/**
 * Makes the cloth larger or smaller about its centre.
 */
class ClothScaleFragment : BaseClothFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_cloth_scale

    override fun initView(view: View) {
        view.onTap(R.id.tv_cloth_zoom_in) { stickerView?.scaleSticker(STEP_FACTOR) }
        view.onTap(R.id.tv_cloth_zoom_out) { stickerView?.scaleSticker(1f / STEP_FACTOR) }
    }

    companion object {
        private const val STEP_FACTOR = 1.05f
    }
}
