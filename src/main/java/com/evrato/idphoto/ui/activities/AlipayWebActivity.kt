/*
 * Shows a payment page in a TBS WebView and turns its outcome into one result sent through
 * PayVm.sendResult before the screen closes. initView reads the URL extra, runs initTbsSettings on
 * the IO dispatcher, then configures the WebView and loads the page with channel, version and
 * package values as extra headers. Each http or https navigation is first offered to Alipay's
 * PayTask interceptor. When the interceptor takes a URL, AlipayWebVM.showState is set so a
 * confirmation dialog opens a second later. PayTask's callback maps the result code to success, a
 * failure message or a toast.
 */
package com.evrato.idphoto.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.utils.showToast
import com.evrato.idphoto.viewModel.PayVm
import kotlinx.android.synthetic.main.activity_alipay_web.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import idphoto.util.AppUtils

class AlipayWebActivity : BaseActivty() {

    companion object {
        /**
         * The intent is started from the application context rather than an activity, so
         * FLAG_ACTIVITY_NEW_TASK is added.
         */
        fun start(url: String) {
            Intent(BaseApplication.context, AlipayWebActivity::class.java).apply {
                putExtra("KEY_URL", url)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also { BaseApplication.context.startActivity(it) }
        }
    }

    /**
     * Holds showState, which shouldOverrideUrlLoading sets and the observer in initView turns into
     * the confirmation dialog.
     */
    private val viewModel by viewModels<AlipayWebVM>()

    override fun getLayoutId(): Int {
        return R.layout.activity_alipay_web
    }

    /**
     * Assigned in initView before any loading, and reused by the dialog's reload action.
     */
    lateinit var payUrl: String

    override fun initView() {
        // A missing URL ends the screen at once with a parameter error result, and all WebView
        // setup is skipped.
        intent.getStringExtra("KEY_URL").let {
            if (it == null) {
                finishWithParamError()
                return
            } else {
                payUrl = it
            }
        }
        // TBS init options, applied below before the WebView is configured.
        val map: MutableMap<String?, Any?> = LinkedHashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // Only a true value opens the dialog, and it opens one second later; the initial false
        // does nothing.
        viewModel.showState.observe(this) {
            if (it) {
                lifecycleScope.launch {
                    delay(1000)
                    showEnsureDialog()
                }
            }
        }

        // initWebView and the first load run only after initTbsSettings has returned from the IO
        // dispatcher.
        launch {
            withContext(Dispatchers.IO) {
                QbSdk.initTbsSettings(map)
            }
            initWebView()
            loadUrlWithParams(payUrl)
        }
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.allowFileAccess = false
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.allowContentAccess = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        // mixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
            }

            // Returning true marks the alert as handled, so the page's alert is not shown.
            override fun onJsAlert(
                webView: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                return true
            }
        }
        webView.webViewClient = object : WebViewClient() {
            private fun loadReturnUrl(webView: WebView, s: String) {
                webView.loadUrl(s)
            }

            // If the result carries a return URL, that page is loaded through post. Code 9000
            // finishes with success, and 4000, 6001, 6002 and 5000 each finish with their mapped
            // message. Any other code only shows a processing toast and keeps the screen open.
            private fun handlePayResult(
                webView: WebView,
                alipayActivity: AlipayWebActivity,
                result: H5PayResultModel
            ) {
                val memo = result.returnUrl
                if (!TextUtils.isEmpty(memo)) {
                    webView.view.post { loadReturnUrl(webView, memo) }
                }
                when (result.resultCode) {
                    "9000" -> alipayActivity.finishWithSuccess()
                    "4000" -> alipayActivity.finishWithMessage("支付失败")
                    "6001" -> alipayActivity.finishWithMessage("已取消")
                    "6002" -> alipayActivity.finishWithMessage("网络连接错误")
                    "5000" -> alipayActivity.finishWithMessage("重复请求")
                    else -> showToast(alipayActivity, "处理中...")
                }
            }

            // 页面加载完成后隐藏进度条
            override fun onPageFinished(view: WebView, url: String) {
                progress.visibility = View.GONE
            }

            // 页面开始加载时显示进度条
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }

            // Non-http URLs are dropped. Each http(s) URL goes to PayTask first, which either
            // takes it over or leaves it to be loaded here. Returning true in every case stops the
            // WebView from also loading it itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    //处理非http、https开头的URL
                    return true
                }
                val payHelper = PayTask(this@AlipayWebActivity)
                if (payHelper.payInterceptorWithUrl(url, true) { handlePayResult(view, this@AlipayWebActivity, it) }) {
                    viewModel.showState.postValue(true)
                } else {
                    view.loadUrl(url)
                }
                return true
            }
        }
    }

    /**
     * 加载URL并添加必要的参数
     */
    private fun loadUrlWithParams(url: String) {
        // Passed as extra request headers for the page load.
        val map: MutableMap<String?, String?> = LinkedHashMap()
        map["channelName"] = AppUtils.getChannel(activity)
        map["versionCode"] = AppUtils.getVersionCode(activity).toString()
        map["packageName"] = AppUtils.getPackageName(activity)
        webView.loadUrl(url, map)
    }

    private fun finishWithParamError() {
        finishWithMessage("参数错误")
        finish()
    }

    /**
     * 返回结果
     */
    private fun finishWithMessage(message: String) {
        // Reports a failed result with the given message through PayVm, then closes the screen.
        PayVm.sendResult(false, message)
        finish()
    }

    /**
     * 返回结果
     */
    private fun finishWithSuccess() {
        PayVm.sendResult(true, "支付成功")
        finish()
    }

    override fun initData() {

    }

    /**
     * Teardown errors from destroy are only printed instead of crashing the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back moves through the WebView history first, and the activity handles it only when
        // there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 展示二次确认收单弹框
     */
    private fun showEnsureDialog() {
        // Showing a DialogFragment after state is saved would throw, so the dialog is skipped
        // then.
        if (supportFragmentManager.isStateSaved) {
            return
        }
        val tipsDialog = TipsDialog()
        // Reload requests the original payUrl again with the same headers.
        tipsDialog.loadJaUrl = {
            loadUrlWithParams(payUrl)
        }
        tipsDialog.payFial = {
            finishWithMessage("放弃支付")
        }
        tipsDialog.paySuccess = {
            finishWithSuccess()
        }
        tipsDialog.show(supportFragmentManager, "tips")
    }

}
