package com.brivaza.translate_ja.open.wx

import android.content.Context
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.bean.PrepayCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import idphoto.util.showToast

/**
 * The app's access to the WeChat open SDK: registration, login authorization and payment.
 * WeChat answers through com.evrato.idphoto.wxapi.WXEntryActivity.
 */
object WxHelper {

    /**
     * The app's WeChat open-platform id. None is shipped with the code; the registered app's id
     * goes here.
     */
    const val APP_ID = ""

    private var wxApi: IWXAPI? = null

    fun getWxApi(): IWXAPI {
        return wxApi ?: WXAPIFactory.createWXAPI(BaseApplication.context, APP_ID, true).also {
            wxApi = it
        }
    }

    fun register(): Boolean {
        return getWxApi().registerApp(APP_ID)
    }

    /**
     * Opens WeChat's authorization; false when WeChat is not installed or the request could not be
     * sent.
     */
    fun startLogin(context: Context): Boolean {
        val api = getWxApi()
        if (!api.isWXAppInstalled) {
            "没有安装微信客户端".showToast(context)
            return false
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = context.packageName
        return api.sendReq(req)
    }

    /**
     * Opens WeChat's payment of the prepaid order; false when WeChat is not installed or the
     * request was refused.
     */
    fun pay(prepayCode: PrepayCode): Boolean {
        val api = getWxApi()
        if (!api.isWXAppInstalled) {
            return false
        }
        val req = PayReq()
        req.appId = prepayCode.appId ?: APP_ID
        req.partnerId = prepayCode.partnerId
        req.prepayId = prepayCode.prepayId ?: prepayCode.code
        req.packageValue = prepayCode.packageValue ?: "Sign=WXPay"
        req.nonceStr = prepayCode.nonceStr
        req.timeStamp = prepayCode.timeStamp
        req.sign = prepayCode.sign
        return api.sendReq(req)
    }
}
