/*
 * Shows one payment order passed in by the caller and lets the user refresh its status from the
 * server. initData reads the order from the intent, binds its fields, fills the help notice and
 * observes OrderStatusViewModel, whose result rebinds the same views through bindOrderInfo. The
 * refresh button and the progress bar swap visibility through showLoading and dismissLoading.
 * Tapping the order id copies it to the clipboard.
 */
package com.evrato.idphoto.ui.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import antishake.AntiShakeUtils
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.bean.OrderStatusBean
import com.evrato.idphoto.viewModel.OrderStatusViewModel
import storage.SpUtils
import idphoto.util.PrefKeys
import idphoto.util.showToast

class OrderDetailActivity : BaseActivty() {

    companion object Launcher {
        /**
         * The extra key "key_order" must match the key that initData reads, or the screen closes
         * at once.
         */
        fun start(context: Context, order: OrderStatusBean) {
            Intent(context, OrderDetailActivity::class.java).apply {
                putExtra("key_order", order)
            }.also { context.startActivity(it) }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    private val viewModel: OrderStatusViewModel by viewModels()

    override fun initData() {
        // If the extra is missing or is not an OrderStatusBean, the activity finishes before any
        // view is bound or observed.
        val order = intent.getSerializableExtra("key_order") as? OrderStatusBean
        if (order == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener {
            // This always sends the id of the order from the intent, not the id from a later
            // refreshed result.
            viewModel.checkOrderStatus(order.id.toString())
        }
        bindOrderInfo(order)
        showNotice()
        viewModel.statusLiveData.observe(this) {
            // A successful response with null data does nothing. A null response or a failure
            // shows the error toast. Only a successful response with data shows the success toast
            // and overwrites the displayed fields.
            if (it != null && it.isSuccess) {
                val data = it.data
                if (data != null) {
                    "更新成功".showToast()
                    bindOrderInfo(data)
                }
            } else {
                "订单信息获取失败".showToast()
            }
        }
        viewModel.bindLoading(this)
    }

    override fun showLoading() {
        // While a request runs, the refresh button is hidden, so it cannot be tapped again until
        // dismissLoading shows it.
        findViewById<TextView>(R.id.tv_refresh).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
    }

    override fun dismissLoading() {
        findViewById<TextView>(R.id.tv_refresh).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
    }


    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_order_id).setOnClickListener {
            copyOrderId()
        }

        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            finish()
        }

    }


    fun copyOrderId() {
        val id = findViewById<TextView>(R.id.tv_order_id).text.toString()
        // An empty id, for example before bindOrderInfo has run, is never copied.
        if (id.isEmpty()) return
        // A repeated click within 1 s (AntiShakeUtils.isInvalidClick()) copies nothing.
        if (AntiShakeUtils.isInvalidClick()) return
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("company_email", id)
        clipboard.setPrimaryClip(clip)
        "订单id已经复制至剪切板".showToast()
    }

    fun bindOrderInfo(bean: OrderStatusBean) {
        findViewById<TextView>(R.id.tv_order_id).text = bean.id.toString()
        findViewById<TextView>(R.id.tv_open_order_id).text = bean.openOrderId.toString()
        findViewById<TextView>(R.id.tv_pay_time).text = bean.payTime.toString()
        findViewById<TextView>(R.id.tv_good_info).text = bean.goodInfo.toString()
        findViewById<TextView>(R.id.tv_cost).text = "${bean.costValue}元"
        // Only the string "0" maps to the WeChat label. Any other value, null included, shows the
        // Alipay label.
        findViewById<TextView>(R.id.tv_pay_channel).text =
            if ("0" == bean.payChannel) "微信" else "支付宝"
        // Status values 0 to 3 each set a label. Any other value leaves tv_status with its earlier
        // text.
        when (bean.status) {
            0 -> {      // 0=未支付，1=支付成功，2=取消支付
                findViewById<TextView>(R.id.tv_status).text = "订单未支付"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_status).text = "取消支付"
            }
            1 -> {
                findViewById<TextView>(R.id.tv_status).text = "支付成功"
            }

            3 -> {
                findViewById<TextView>(R.id.tv_status).text = "订单异常"
            }
        }
    }

    fun showNotice() {
        // 获取邮箱
        val email = SpUtils.getString(this@OrderDetailActivity, PrefKeys.companyEmail, "")
        //  1、如果订单支付状态为未知，请点击右上角按钮进行刷新
        //  2、如果订单支付成功会员信息未生效，请尝试点击右上角刷新或退出APP重新进入
        //  3、如果购买VIP后广告未清除，请尝试退出APP重新进入刷新
        //  4、如果您对订单有疑问，请通过email邮箱联系我们
        var notice =
            "1、如果订单支付状态为未知，请点击右上角按钮进行刷新\n2、如果订单支付成功会员信息未生效，请尝试点击右上角刷新或退出APP重新进入\n3、如果购买VIP后广告未清除，请尝试退出APP重新进入刷新\n4、如果您对订单有疑问，请通过email邮箱联系我们"
        // Every literal "email" in the notice is replaced by the stored company email, so the
        // fourth line names the contact address.
        notice = notice.replace("email", email)
        findViewById<TextView>(R.id.tv_notice).text = notice
    }
}
