/*
 * Four buttons call the sticker view's moveSticker with a 5 dp step, converted to pixels at each
 * tap. Up and left pass the negative offset, since screen y grows downward. Taps do nothing while
 * no sticker view has been set.
 */
package com.evrato.idphoto.ui.fragments.clothes

import android.view.View
import com.evrato.idphoto.R

/**
 * Moves the cloth up, down, left or right by a small step.
 */
class ClothLocationFragment : BaseClothFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_cloth_location

    override fun initView(view: View) {
        view.onTap(R.id.tv_cloth_up) { stickerView?.moveSticker(0f, -dp(STEP_DP)) }
        view.onTap(R.id.tv_cloth_down) { stickerView?.moveSticker(0f, dp(STEP_DP)) }
        view.onTap(R.id.tv_cloth_left) { stickerView?.moveSticker(-dp(STEP_DP), 0f) }
        view.onTap(R.id.tv_cloth_right) { stickerView?.moveSticker(dp(STEP_DP), 0f) }
    }

    companion object {
        private const val STEP_DP = 5f
    }
}
