/*
 * Shows a progress bar with a percentage label, configured from fragment arguments that initView
 * reads. The KEY_STYLE argument picks between two bars: STYLE_UN_DETERMINE uses progress1, and any
 * other value uses progress2 together with a lattice counter. updateProgress writes to the views
 * that initView binds, so it relies on initView having run first.
 */
package com.brivaza.base.ui.dialogs

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.AppHolder
import com.brivaza.base.databinding.BaseDialogProgressBinding
import com.brivaza.base.ui.base.BaseDialog
import config.DialogConfig
import display.ScreenUtils

class ProgressDialog : BaseDialog<BaseDialogProgressBinding>(createConfig()) {

    private var progress = 0
    private var style = STYLE_UN_DETERMINE
    private var max = 100
    private val lattice = 1

    companion object {
        const val STYLE_UN_DETERMINE = 1

        private fun createConfig(): DialogConfig {
            return DialogConfig().apply {
                setWidth((ScreenUtils.getScreenWidth(AppHolder.getContext()) * 0.9).toInt())
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
                setCancelable(true)
                setCancelOnTouchOutside(false)
                setDimAmount(0.7f)
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // A missing key or null arguments both fall back to the defaults.
        style = arguments?.getInt("KEY_STYLE", STYLE_UN_DETERMINE) ?: STYLE_UN_DETERMINE
        vb.tvTitle.text = arguments?.getString("KEY_TITLE") ?: ""
        val isUnDetermineStyle = style == STYLE_UN_DETERMINE
        vb.progress1.visibility = if (isUnDetermineStyle) View.VISIBLE else View.GONE
        vb.progress2.visibility = if (isUnDetermineStyle) View.GONE else View.VISIBLE
        vb.tvLatticeProgress.visibility = if (isUnDetermineStyle) View.GONE else View.VISIBLE
        max = arguments?.getInt("KEY_MAX", 100) ?: 100
        if (isUnDetermineStyle) {
            vb.progress1.max = max
        } else {
            vb.progress2.max = max
            vb.progress2.setLattice(lattice)
        }
        updateProgress()
    }

    /**
     * Stores the value and redraws the chosen bar and labels, and with no argument it redraws the
     * stored value. For example, progress 25 with max 200 gives the label 12.5%. With lattice 1
     * and max 100, the counter reads 0/1 until progress reaches 100, where integer division gives
     * 1/1.
     */
    fun updateProgress(progress: Int = this.progress) {
        this.progress = progress
        if (style == STYLE_UN_DETERMINE) {
            vb.progress1.progress = progress
        } else {
            vb.progress2.progress = progress
            vb.tvLatticeProgress.text = "${progress * lattice / max}/$lattice"
        }
        vb.tvProgress.text = String.format("%.1f%%", progress * 100f / max)
    }
}
