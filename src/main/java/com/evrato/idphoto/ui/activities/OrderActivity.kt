/*
 * Drives a VIP purchase in two steps. PayVm pays for the card passed in the intent, and a
 * successful pay answer makes OrderStatusViewModel ask the server for that order's state, which is
 * then written to tv_order_state and toasted. The chosen pay channel lives in PayVm: the radio
 * group writes it there and follows payChannelLive back, so the two stay in step. Both view models
 * drive the activity's loading indicator.
 */
package com.evrato.idphoto.ui.activities

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.bean.PayChannel
import com.evrato.idphoto.bean.VipBean
import com.evrato.idphoto.viewModel.OrderStatusViewModel
import com.evrato.idphoto.viewModel.PayVm
import idphoto.util.GradientPresets
import idphoto.util.showToast

/**
 * Buys one VIP card: the card, the pay channel (WeChat / Alipay) and pay. A reported success is
 * checked with the server (OrderStatusViewModel), which refreshes the user when the order is paid.
 */
class OrderActivity : BaseActivty() {

    companion object {
        private const val KEY_VIP = "key_vip"

        /**
         * initData reads this extra back with getSerializableExtra and closes the screen if that
         * yields no VipBean.
         */
        fun start(context: Context, vipBean: VipBean) {
            Intent(context, OrderActivity::class.java).apply {
                putExtra(KEY_VIP, vipBean)
            }.also { context.startActivity(it) }
        }
    }

    private val payVm by viewModels<PayVm>()
    private val statusVm by viewModels<OrderStatusViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.activity_order
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "确认订单"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // With no card there is nothing to buy, so the screen closes. The as? cast also turns an
        // extra of another type into null.
        val vipBean = intent.getSerializableExtra(KEY_VIP) as? VipBean
        if (vipBean == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_vip_cost).text = vipBean.cost.toString()
        findViewById<TextView>(R.id.tv_vip_title).text = vipBean.title
        findViewById<TextView>(R.id.tv_vip_sub_title).text = vipBean.subTitle
        // a copy of the card background: the preset drawables are shared with VipAdapter's cards
        findViewById<RelativeLayout>(R.id.rl_vip_background).background =
            GradientPresets.gradientDrawables[0].constantState?.newDrawable()

        val channelGroup = findViewById<RadioGroup>(R.id.rg_pay_channel)
        // Any checked id other than rb_alipay counts as WeChat.
        channelGroup.setOnCheckedChangeListener { _, checkedId ->
            payVm.payChannel = if (checkedId == R.id.rb_alipay) PayChannel.ALIPAY else PayChannel.WECHAT
        }
        // Checking a button from here can fire the change listener above, which then writes the
        // same channel back to payVm.
        payVm.payChannelLive.observe(this) {
            channelGroup.check(if (it == PayChannel.ALIPAY) R.id.rb_alipay else R.id.rb_wechat)
        }
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            // Each tap starts a new payment for the card's id; the answer arrives through
            // payResult below.
            payVm.payVip(vipBean.id)
        }

        payVm.bindLoading(this)
        statusVm.bindLoading(this)
        payVm.payResult.observe(this) { info ->
            val order = info.data
            if (info.isSuccess && order != null) {
                // The pay answer is only the client's word: ask the server for the order's state.
                statusVm.checkOrderStatus(order.order.id.toString())
            } else {
                (info.msg ?: "支付失败").showToast()
            }
        }
        // The shown state comes from isPaied() on the returned order data. A failed request or
        // missing data toasts the server msg, or a fallback text when there is none.
        statusVm.statusLiveData.observe(this) { rest ->
            val data = rest.data
            if (rest.isSuccess && data != null) {
                val state = if (data.isPaied()) "支付成功" else "订单未支付"
                findViewById<TextView>(R.id.tv_order_state).text = state
                state.showToast()
            } else {
                (rest.msg ?: "订单信息获取失败").showToast()
            }
        }
    }
}
