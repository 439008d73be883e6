/*
 * Shows the cropped photo for confirmation and decides how the user moves on to EditActivity:
 * directly, by spending a daily free use, by watching a reward ad, or through a login and VIP
 * check. initData reads the crop path, size and type from the Intent that start builds, loads the
 * image with Glide, and subscribes to the view model's free count and loading state before
 * requesting the count. A tap on K1 goes straight to editing when rewards are off and spends one
 * free use when the count is positive. Otherwise it opens PromotionDialog, whose callbacks either
 * play a reward ad that adds free uses or run the login and VIP check.
 */
package com.evrato.idphoto.ui.activities

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import ads.AdUtils
import click.ClickUtils
import com.brivaza.adbase.reward.RewardVm
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.bean.DailyFreeBean
import com.evrato.idphoto.bean.SizeBean
import com.evrato.idphoto.dialogs.LoginDialog
import com.evrato.idphoto.dialogs.PromotionDialog
import idphoto.util.DailyFreeManager
import idphoto.util.showToast
import com.evrato.idphoto.utils.showToast
import com.evrato.idphoto.viewModel.ConfirmViewModel
import com.evrato.idphoto.viewModel.UserManager
import config.AppConfig
import com.bumptech.glide.Glide
import reward.RewardAdRequest
import reward.RewardDisplay

class ConfirmActivity : BaseActivty(), View.OnClickListener {

    private var type = 0
    private var size: SizeBean? = null
    private var clipPath: String? = null

    private val viewModel by viewModels<ConfirmViewModel>()
    private val isShowAd by lazy { AdUtils.isAdEnabled() }
    private val rewardVm by viewModels<RewardVm>()

    override fun initData() {
        type = intent.getIntExtra("type", 0)
        clipPath = intent.getStringExtra("clipPath")
        // getSerializableExtra returns null when start was called without a size, and the cast to
        // a nullable type lets that null pass on to EditActivity.
        size = intent.getSerializableExtra("size") as SizeBean?

        Glide.with(this).load(clipPath).into(findViewById<ImageView>(R.id.L))

        // The K1 label is recomputed from every DailyFreeBean the view model posts.
        viewModel.freeCountData.observe(this) {
            updateGenerateText(it)
        }

        viewModel.removingState.observe(this) {
            onRemovingStateChanged(it)
        }

        viewModel.getFreeCount()

        // GONE removes L1 from the layout, so it cannot be tapped even though initView still sets
        // its click listener.
        if (AppConfig.shouldHideVipButton(this)) findViewById<TextView>(R.id.L1).visibility = View.GONE
    }

    override fun initView() {
        findViewById<TextView>(R.id.s2).text = "确认图像"

        findViewById<TextView>(R.id.K1).setOnClickListener(this)
        findViewById<TextView>(R.id.L1).setOnClickListener(this)
    }


    /**
     * The count suffix appears only when rewards are enabled and the count is positive. For
     * example, a count of 3 gives the label with "(3)", while a count of 0 or disabled rewards
     * gives the plain label.
     */
    private fun updateGenerateText(bean: DailyFreeBean) {
        val show = if (!AdUtils.isRewardEnabled() || bean.count <= 0) {
            "开始制作"
        } else {
            "开始制作(" + bean.count + ")"
        }
        findViewById<TextView>(R.id.K1).text = show
    }

    private fun onRemovingStateChanged(isLoading: Boolean) {
        if (isLoading) showLoading() else dismissLoading()
    }


    /**
     * Rapid repeated taps, as judged by ClickUtils.isFastClick, are ignored. If freeCountData has
     * no value yet, the let block is skipped and the tap does nothing.
     */
    fun onGenerateClick() {
        if (ClickUtils.isFastClick()) return
        if (!AdUtils.isRewardEnabled()) {
            EditActivity.start(activity, clipPath, size, type)
            finish()
        } else {
            viewModel.freeCountData.value?.let {
                if (it.count > 0) {
                    // One free use is removed before leaving, and finish() takes this screen off
                    // the back stack.
                    viewModel.removeFreeCount()
                    EditActivity.start(activity, clipPath, size, type)
                    finish()
                } else {
                    val promotionDialog = PromotionDialog()
                    // Closing the dialog offers a reward ad, while its extra action goes through
                    // the login and VIP check.
                    promotionDialog.closeCallback = { requestFreeTime() }
                    promotionDialog.extraCallback = { checkLoginAndVip() }
                    promotionDialog.show(supportFragmentManager, "dialog_thumbup")
                }
            }

        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.K1 -> onGenerateClick()
            R.id.L1 -> checkLoginAndVip()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm
    }

    companion object {
        /**
         * The extras use the same keys that initData reads back. The defaults give a null path and
         * size and a type of 0.
         */
        fun start(context: Context, clipPath: String? = null, size: SizeBean? = null, type: Int = 0) {
            val intent = Intent(context, ConfirmActivity::class.java)
            intent.putExtra("clipPath", clipPath)
            intent.putExtra("size", size)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }


    /**
     * Loads a reward ad, shows it and observes the result in one chain. Only a true result grants
     * DailyFreeManager.rewardCount extra uses and reports that number in a toast; a false result
     * changes nothing.
     */
    private fun requestFreeTime() {
        rewardVm.load(this, RewardAdRequest("REWARD_AD_SLOT_ID"))
            .show(this, RewardDisplay(this))
            .observeResult(this) {
                if (it) {
                    showToast("您已获得" + DailyFreeManager.rewardCount + "次免费制作次数")
                    viewModel.addFreeCount(DailyFreeManager.rewardCount)
                }
            }
    }


    /**
     * A user who is not logged in gets LoginDialog, and a logged-in user without VIP is sent to
     * VipActivity. A VIP goes to EditActivity without spending a free use, and unlike
     * onGenerateClick, this path does not call finish().
     */
    private fun checkLoginAndVip() {
        if (!UserManager.isLogin()) {
            showToast(activity, "请先登录")
            LoginDialog().show(supportFragmentManager, "login")
        } else if (!UserManager.isVip()) {
            showToast(activity, "请开通会员")
            startActivity(Intent(activity, VipActivity::class.java))
        } else {
            EditActivity.start(activity, clipPath, size, type)
        }
    }
}
