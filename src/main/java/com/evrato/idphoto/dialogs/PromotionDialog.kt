/*
 * Shows a centered promotion dialog at 90% of screen width, with a dimmed background and a
 * transparent window background, whose controls each run an optional action and then dismiss.
 * initView attaches the fixed listeners: e0 only dismisses, C2 runs closeCallback and E2 runs
 * extraCallback. loadData then adapts D2, C2 and E2 from the stored task flag, the ad flag and
 * AppConfig. Callers assign the two callbacks as properties, and each is read at click time, so
 * one set any time before the tap is used.
 */
package com.evrato.idphoto.dialogs

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import ads.AdUtils
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.base.LifecycleDialog
import com.evrato.idphoto.ui.activities.HomeActivity
import dialog.DialogConfig
import idphoto.util.DailyFreeManager
import idphoto.util.PrefKeys
import config.AppConfig
import storage.SpUtils
import com.luck.picture.lib.tools.ScreenUtils

/**
 * The width is computed once per instance from BaseApplication.context, for example a 1080 px wide
 * screen gives 1080 * 0.9f = 972 after truncation.
 */
class PromotionDialog : LifecycleDialog(DialogConfig().apply {
    // 屏幕宽的 90%
    setWidth((ScreenUtils.getScreenWidth(BaseApplication.context) * 0.9f).toInt())
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
    setDimAmount(0.3f)
    setGravity(Gravity.CENTER)
    setTransparentBackground(true)
}) {

    // Both callbacks may stay null, in which case the matching button only dismisses.
    var closeCallback: (() -> Unit)? = null
    var extraCallback: (() -> Unit)? = null

    // AdUtils.isAdEnabled() runs on the first isShowAd() call only, and the cached result is
    // reused for the life of this dialog instance.
    private val showAdLazy = lazy {
        AdUtils.isAdEnabled()
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    // The callback runs before dismiss(), so it executes while the dialog is still showing.
    private fun onCloseCallbackClick(v: View) {
        closeCallback?.invoke()
        dismiss()
    }

    private fun onExtraClick(v: View) {
        extraCallback?.invoke()
        dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.promotion_dialog_layout
    }

    // One listener is shared by every loadData call, and it is attached only while the task flag
    // is unset.
    private val rateClickListener = View.OnClickListener {
        HomeActivity.launch(requireContext())
        dismiss()
    }

    override fun loadData() {
        //已经好评过，就显示已完成并且不可点击
        if (SpUtils.getBoolean(
                requireContext(),
                PrefKeys.thumbupTaskStatus, false
            )
        ) {
            // Clearing the listener makes D2 inert once the flag is true, even if an earlier
            // loadData had attached rateClickListener.
            requireView().findViewById<TextView>(R.id.D2).text = "好评(已完成)"
            requireView().findViewById<TextView>(R.id.D2).setOnClickListener(null)
        } else {
            // The label embeds the current DailyFreeManager.thumbupCount, for example a count of 3
            // gives "好评(3次)".
            requireView().findViewById<TextView>(R.id.D2)
                .text = "好评(${DailyFreeManager.thumbupCount}次)"
            requireView().findViewById<TextView>(R.id.D2).setOnClickListener(rateClickListener)
        }

        // C2 keeps its initView listener but is unreachable once it is GONE.
        if (!isShowAd()) {
            requireView().findViewById<TextView>(R.id.C2).visibility = View.GONE
        }
        // When the button is hidden, extraCallback can never fire.
        if(AppConfig.shouldHideVipButton(requireContext())){
            requireView().findViewById<TextView>(R.id.E2).visibility = View.GONE
        }
    }

    fun isShowAd(): Boolean {
        return showAdLazy.value
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    // The views are looked up through requireView() instead of the view parameter, and the
    // listeners are attached no matter what loadData later hides.
    override fun initView(view: View) {
        requireView().findViewById<AppCompatImageView>(R.id.e0).setOnClickListener {
            onCloseClick(it)
        }

        requireView().findViewById<TextView>(R.id.C2).setOnClickListener {
            onCloseCallbackClick(it)
        }

        requireView().findViewById<TextView>(R.id.E2).setOnClickListener {
            onExtraClick(it)
        }
    }
}
