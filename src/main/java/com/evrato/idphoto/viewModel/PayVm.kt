/*
 * Runs a payment flow. It checks the chosen channel, gets an order from a suspend operation the
 * caller passes in, and starts WeChat or Alipay payment. It then waits for a broadcast that
 * `sendResult` sends with the outcome. The receiver registered in `init` matches that outcome with
 * `pendingOrder` and posts it to `payResult`. `payResult` also feeds `stateLiveData`, which ends
 * the loading state. The receiver stays registered until `onCleared`.
 */
package com.evrato.idphoto.viewModel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brivaza.translate_ja.open.wx.WxHelper
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.Info
import com.evrato.idphoto.bean.OrderBean
import com.evrato.idphoto.bean.PayChannel
import com.evrato.idphoto.open.Orders
import com.evrato.idphoto.ui.activities.AlipayWebActivity

import http.PayApi

import logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import toast.ToastUtils

class PayVm : LoadingVm() {

    val api = PayApi()

    //等待支付结果的订单
    var pendingOrder:OrderBean? = null
    //当前的支付渠道
    var payChannel = PayChannel.WECHAT
        set(value) {
            //支付 渠道的切换
            field = value
            (payChannelLive as MutableLiveData).postValue(value)
        }
    /**
     * The initializer of `payChannel` writes its backing field directly, so the setter's cast of
     * this field never runs before the field exists.
     */
    val payChannelLive:LiveData<PayChannel> = MutableLiveData(payChannel)

    //支付结果
    val payResult = MutableLiveData<Info<OrderBean>>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing extra reads as false, so an intent without the flag counts as a failure.
            val result = intent.getBooleanExtra(PAY_STATE_KEY, false)
            val msg = intent.getStringExtra(PAY_STATE_MSG_KEY) ?: "支付失败"
            val order = pendingOrder
            // The pending order is cleared on every broadcast. A second result for the same
            // payment therefore finds no order.
            pendingOrder = null
            if (result) {
                payResult.postValue(
                    if (order == null) Info.fail(msg = "支付成功，请去订单列表查看")
                    else {
                        Info.success(order)
                    }
                )
            } else {
                payResult.postValue(Info.fail(msg = msg))
            }
        }
    }

    /**
     * Only WeChat needs a local client check. Every other channel passes and returns its numeric
     * value.
     */
    fun validatePayChannel(): Info<Int> {
        if (payChannel == PayChannel.WECHAT && !WxHelper.getWxApi().isWXAppInstalled) {
            return Info.fail(msg = "没有安装微信客户端")
        }
        return Info.success(payChannel.value)
    }


    init {
        val iFilter = IntentFilter(PAY_RESULT_ACTION)
        // From Android 13 the receiver is registered with `RECEIVER_NOT_EXPORTED`, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BaseApplication.context.registerReceiver(receiver, iFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            BaseApplication.context.registerReceiver(receiver, iFilter)
        }

        // Any posted result, success or failure, ends the loading state through `postLoadState`.
        stateLiveData.addSource(payResult) {
            if (it != null) {
                postLoadState(it.isSuccess)
            }
        }
    }

    override fun onCleared() {
        BaseApplication.context.unregisterReceiver(receiver)
        super.onCleared()
    }

    fun launchPayment(order:OrderBean): Info<Boolean> {
        val channel = order.prepayCode.channel
        Logger.log("channel:$channel")
        // Channels are compared by `value`. Success here only means the payment UI was launched;
        // the outcome arrives later through the broadcast.
        return when {
            channel.value == PayChannel.WECHAT.value -> {
                val isSuccess = WxHelper.pay(order.prepayCode)
                if (isSuccess) {
                    Info.success(true)
                } else {
                    Info.fail(msg = "启动微信支付失败")
                }
            }
            channel.value == PayChannel.ALIPAY.value -> {
                AlipayWebActivity.start(order.prepayCode.code)
                Info.success(true)
            }
            else -> Info.fail(msg = "不支持的支付类型")
        }

    }

    //正常支付 和 接口支付  走的是同一个方法
    fun pay(operate: suspend () -> Info<OrderBean>) {
        launch(
            {
                val info = validatePayChannel()
                if (!info.isSuccess) {
                    payResult.value = Info.fail(info)
                } else {
                    //执行 操作
                    val orderInfo = operate()
                    if (!orderInfo.isSuccess) {
                        payResult.value = Info.fail( orderInfo)
                    } else if(orderInfo.data!!.order.isPaied()){
                        payResult.value = Info.success(orderInfo.data!!)
                    } else {
                        val paymentInfo = launchPayment(orderInfo.data!!)
                        if (!paymentInfo.isSuccess) {
                            payResult.value = Info.fail(paymentInfo)
                        } else {
                            // This is set only after a successful launch, so the receiver can
                            // return this order when the result broadcast arrives.
                            pendingOrder = orderInfo.data
                            ToastUtils.show(BaseApplication.context, "等待支付结果")
                        }
                    }
                }
            },
            // a failed request (no answer) ends the wait with a failure instead of loading forever
            error = { payResult.value = Info.fail(msg = "网络请求失败") },
            prepare = { postLoading() }
        )
    }

    //会员支付
    fun payVip(vipId:Long) {
        pay {
            // The prepay request runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                val jsonBean = api.prepayVip( payChannel.value.toString(), vipId.toString())
                // The server reports success with the string "0" in `ret`; any other value becomes
                // a failure carrying the server message.
                if ("0" == jsonBean.ret) {
                    Info.success(jsonBean.getData())
                } else {
                    Info.fail(msg = jsonBean.msg ?: "预支付失败")
                }
            }
        }
    }

    //有些订单，可能支付失败，或者根本没有支付
    fun repayOrder(orders: Orders) {
        pay {
            val jsonBean = api.repay(orders.id.toString())
            if ("0" == jsonBean.ret) {
                Info.success(jsonBean.getData())
            } else {
                Info.fail(msg = jsonBean.msg ?: "预支付失败")
            }
        }
    }

    companion object {
        private const val PAY_RESULT_ACTION = "PayVm_PAY_RESULT_ACTION"
        private const val PAY_STATE_KEY = "PayVm_PAY_STATE"
        private const val PAY_STATE_MSG_KEY = "PAY_STATE_MSG_KEY"

        fun sendResult(result: Boolean, msg: String) {
            val intent = Intent(PAY_RESULT_ACTION)
            // Limiting the intent to this package lets it reach the non-exported receiver. Every
            // `PayVm` that is still registered receives it.
            intent.setPackage(BaseApplication.context.packageName)
            intent.putExtra(PAY_STATE_KEY, result)
            intent.putExtra(PAY_STATE_MSG_KEY, msg)
            BaseApplication.context.sendBroadcast(intent)
        }
    }

}
