/*
 * Receives WeChat SDK callbacks. Each intent, whether it starts the activity or arrives later,
 * goes to the WeChat API, which calls onReq or onResp on this handler. A login answer becomes an
 * Info on LoginViewModel.wxLoginResult. A payment answer becomes a PayVm.sendResult call.
 */
package com.evrato.idphoto.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brivaza.translate_ja.open.wx.WxHelper
import com.evrato.idphoto.bean.Info
import com.evrato.idphoto.viewModel.LoginViewModel
import com.evrato.idphoto.viewModel.PayVm
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat hands its answers to this activity: a login answer goes to LoginViewModel.wxLoginResult,
 * a pay answer to PayVm. It closes itself once the answer is handled.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the intent being handled now.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // An intent that is not a WeChat answer is dropped.
        if (!WxHelper.getWxApi().handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        when (resp) {
            is SendAuth.Resp -> {
                // Success needs both ERR_OK and a non-empty code. ERR_OK with an empty code falls
                // through to the generic login failure.
                LoginViewModel.wxLoginResult.value =
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
                        Info.success(resp.code)
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        Info.fail(msg = "取消微信登录")
                    } else {
                        Info.fail(msg = "微信登录失败")
                    }
            }

            is PayResp -> {
                // Only ERR_OK counts as paid. A cancel has its own message, and any other code is
                // a failure.
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> PayVm.sendResult(true, "支付成功")
                    BaseResp.ErrCode.ERR_USER_CANCEL -> PayVm.sendResult(false, "支付已取消")
                    else -> PayVm.sendResult(false, "支付失败")
                }
            }
        }
        // Runs for any response, including types matched by neither branch.
        finish()
    }
}
