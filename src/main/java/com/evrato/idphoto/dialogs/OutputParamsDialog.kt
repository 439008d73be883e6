/*
 * A centred dialog at 85% of the screen width with a light dim. Its result reaches the caller only
 * through the listener stored in onSelected. The listener is read when confirm is tapped, so it
 * may be set any time before that; with none set, confirm only closes. Each radio group maps its
 * checked id to a number, with a fallback value.
 */
package com.evrato.idphoto.dialogs

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.base.LifecycleDialog
import com.luck.picture.lib.tools.ScreenUtils
import dialog.DialogConfig

/**
 * Picks the output of a standard save: JPEG quality (100 / 90 / 75) and the DPI written into the
 * file (300 / 350 / 600). Confirm hands both to the listener and closes; cancel only closes.
 */
class OutputParamsDialog : LifecycleDialog(DialogConfig().apply {
    setWidth((ScreenUtils.getScreenWidth(BaseApplication.context) * 0.85f).toInt())
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
    setDimAmount(0.3f)
    setGravity(Gravity.CENTER)
    setTransparentBackground(true)
}) {

    private var onSelected: ((quality: Int, dpi: Int) -> Unit)? = null

    fun setOnParamsSelected(listener: (quality: Int, dpi: Int) -> Unit) {
        onSelected = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_output_params

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_output_params_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_output_params_confirm).setOnClickListener {
            // The else branch covers both the high button and no checked button (id -1), so either
            // gives 100.
            val quality = when (view.findViewById<RadioGroup>(R.id.rg_output_quality).checkedRadioButtonId) {
                R.id.rb_quality_medium -> 90
                R.id.rb_quality_low -> 75
                else -> 100
            }
            val dpi = when (view.findViewById<RadioGroup>(R.id.rg_output_dpi).checkedRadioButtonId) {
                R.id.rb_dpi_350 -> 350
                R.id.rb_dpi_600 -> 600
                else -> 300
            }
            // The listener runs before dismiss, while the dialog is still showing.
            onSelected?.invoke(quality, dpi)
            dismiss()
        }
    }

    override fun loadData() {
    }
}
