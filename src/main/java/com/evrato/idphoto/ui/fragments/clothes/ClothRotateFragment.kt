/*
 * Two buttons call the sticker view's rotateSticker with 5 degrees per tap, the left button
 * passing the negative step. Without a sticker view set, taps do nothing.
 */
package com.evrato.idphoto.ui.fragments.clothes

import android.view.View
import com.evrato.idphoto.R

/**
 * Turns the cloth about its centre by a small step.
 */
class ClothRotateFragment : BaseClothFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_cloth_rotate

    override fun initView(view: View) {
        view.onTap(R.id.tv_cloth_rotate_left) { stickerView?.rotateSticker(-STEP_DEGREES) }
        view.onTap(R.id.tv_cloth_rotate_right) { stickerView?.rotateSticker(STEP_DEGREES) }
    }

    companion object {
        private const val STEP_DEGREES = 5f
    }
}
