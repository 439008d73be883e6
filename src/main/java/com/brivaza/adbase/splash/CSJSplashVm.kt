/*
 * Loads a splash ad through TTAdSdk, shows it in the request's container, and exposes showAd,
 * which becomes true only when window state, the dataReady flag and adState are all true.
 * loadSplash marks the ad ready at once if splash ads are disabled, and also when loading or
 * rendering fails. After a successful render, adState is set only once the ad closes. Show, close
 * and click events are reported to the AdManager provider with the rit, slot id and parsed ecpm.
 * dataReady is not a LiveData source, so it must be set before windowState or adState emits, or
 * showAd will not be recomputed.
 */
package com.brivaza.adbase.splash

import ads.AdManager
import ads.AdSources
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.brivaza.adbase.base.AdDisplay
import com.brivaza.adbase.base.AdRanderStatus
import com.brivaza.adbase.base.AdType
import com.brivaza.base.utils.dpToPx
import com.brivaza.base.utils.log
import com.brivaza.vms.LoadingVm
import admodel.AdRequest
import com.luck.picture.lib.tools.ScreenUtils
import logging.Logger

class CSJSplashVm: LoadingVm() {
    /**
     * Creates the Logger on the first read of value and reuses it afterwards; isInitialized tells
     * whether that first read has happened.
     */
    private class LazyLoggerHolder(val debug: Boolean) : Lazy<Logger> {
        private var logger: Logger? = null
        override val value: Logger
            get() {
                if (logger == null) {
                    logger = Logger.create("${CSJSplashVm::class.java.simpleName}", debug)
                }

                return logger!!
            }

        override fun isInitialized(): Boolean = logger != null
    }

    /**
     * Called right after showSplashView with the same ad and container; readiness is signalled
     * later from onSplashAdClose, not here.
     */
    fun onViewReady(activity: Activity?, ad: CSJSplashAd?, group: ViewGroup?){
        // 展示后不做处理，广告关闭时再通知
    }
    private val loggerHolder = LazyLoggerHolder(false)
    val logger: Logger get() = loggerHolder.value

    /**
     * One of the two sources feeding showAd; setWindowState assigns it with setValue, so it must
     * be set on the main thread.
     */
    protected val windowState = MutableLiveData(false)

    /**
     * Plain flag, not observed: changing it alone does not recompute showAd until a source emits
     * again.
     */
    var dataReady: Boolean = false
        private set

    fun setDataReady(isReady: Boolean) {
        dataReady = isReady
    }

    val showAd = MediatorLiveData<Boolean>()

    /**
     * Only ever set to true, through notifyAdReady; nothing shown here resets it to false.
     */
    private val adState = MediatorLiveData<Boolean>()

    init {
        showAd.addSource(windowState){ onWindowChanged(it) }
        showAd.addSource(adState){ onAdStateChanged(it) }
    }


    private fun onWindowChanged(isReady: Boolean){
        // Elvis binds tighter than &&, so this reads isReady && dataReady && (adState.value ?:
        // false); for example, window true, dataReady true and adState still null gives false.
        showAd.postValue(isReady && dataReady && adState.value ?: false)
    }

    private fun onAdStateChanged(isReady: Boolean){
        log("adState = $isReady  dataReady = $dataReady   windowState.value = ${windowState.value}")
        // Same combination seen from the ad side: a null windowState counts as false, so the ad
        // closing before the window is ready keeps showAd false.
        showAd.postValue(isReady && dataReady && windowState.value ?: false)
    }

    override fun onCleared() {
        super.onCleared()
    }

    fun setAdListener(ad: CSJSplashAd, activity: FragmentActivity, req: AdRequest) {
        // The rit comes from the ad's media extra "prime_rit" and falls back to an empty string
        // when that entry is missing.
        val rit = ad.mediaExtraInfo["prime_rit"] as String? ?: ""
        ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(ad: CSJSplashAd?) {
                logger.info("开屏广告开始展示")
                ad?.let {
                    // A non-numeric ecpm string becomes 0f; for example "12.5" is reported as
                    // 12.5f.
                    val price = it.mediationManager.showEcpm.ecpm.toFloatOrNull() ?: 0f
                    val adSourceId = it.mediationManager.showEcpm.slotId
                    logger.debug("onSkippedVideo")
                    AdManager.getProvider().report(
                        AdRanderStatus.SHOW,
                        rit = rit,
                        adSourceId = adSourceId,
                        adType = AdType.SPLASH,
                        platform = AdSources.platformOf(adSourceId),
                        ecpm = price
                    )
                }
            }

            override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
                logger.info("onSplashAdClose")
                // Readiness is posted before the report and even when ad is null, so closing
                // always lets showAd turn true once the other conditions hold.
                notifyAdReady(activity,ad,req.container)
                ad?.let {
                    val price = it.mediationManager.showEcpm.ecpm.toFloatOrNull() ?: 0f
                    val adSourceId = it.mediationManager.showEcpm.slotId
                    logger.debug("onSkippedVideo")
                    AdManager.getProvider().report(
                        AdRanderStatus.CLOSE,
                        rit = rit,
                        adSourceId = adSourceId,
                        adType = AdType.SPLASH,
                        platform = AdSources.platformOf(adSourceId),
                        ecpm = price
                    )
                }
            }

            override fun onSplashAdClick(ad: CSJSplashAd?) {
                logger.info("点击广告")
                ad?.let {
                    val price = it.mediationManager.showEcpm.ecpm.toFloatOrNull() ?: 0f
                    val adSourceId = it.mediationManager.showEcpm.slotId
                    logger.debug("onSkippedVideo")
                    AdManager.getProvider().report(
                        AdRanderStatus.CLICK,
                        rit = rit,
                        adSourceId = adSourceId,
                        adType = AdType.SPLASH,
                        platform = AdSources.platformOf(adSourceId),
                        ecpm = price
                    )
                }
            }
        })
    }

    fun setWindowState(isReady: Boolean){
        windowState.value = isReady
    }

    /**
     * The parameters are ignored. postValue lets failure callbacks call this from any thread;
     * several posts before dispatch deliver only the last value.
     */
    protected fun notifyAdReady(activity: Activity? = null, ad: CSJSplashAd? = null, group: ViewGroup? = null){
        adState.postValue(true)
    }

    fun loadSplash(activity: FragmentActivity, req: AdRequest) {
        // When splash ads are disabled, no request is made and the ad is marked ready straight
        // away, so the flow waits only on the window and data.
        val enabled = AdManager.getProvider().isEnabled(AdType.SPLASH)
        if (!enabled) {
            notifyAdReady()
            return
        }

        requestSplashAd(activity, req)
    }


    private fun requestSplashAd(activity: FragmentActivity, req: AdRequest) {
        val mTTAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        val width = ScreenUtils.getScreenWidth(activity)
        val height = ScreenUtils.getScreenHeight(activity, true)

        // The image size passes the screen width and height through dpToPx, while the express view
        // size uses them unchanged as floats.
        val slot = AdSlot.Builder().setCodeId(req.codeId).run {
            this.setImageAcceptedSize(dpToPx(width).toInt(), dpToPx(height).toInt())
                .setExpressViewAcceptedSize(
                    width.toFloat(), height.toFloat()
                ) //模板广告期望尺寸，单位dp
                .setMediationAdSlot(MediationAdSlot.Builder().setMuted(true).setVolume(0.7f).build())
                .build()
        }


        // The last argument, 3500, is the load timeout in milliseconds.
        mTTAdNative.loadSplashAd(slot, object : TTAdNative.CSJSplashAdListener {
            override fun onSplashRenderSuccess(tSplashAd: CSJSplashAd) {
                logger.info("onSplashRenderSuccess=>$tSplashAd")
                // The listener is attached before showSplashView so that the show callback is not
                // missed.
                setAdListener(tSplashAd, activity, req)
                // The container is emptied and made visible before the ad view is added to it.
                req.container.removeAllViews()
                req.container.visibility = View.VISIBLE
                tSplashAd.showSplashView(req.container)

                onViewReady(activity,tSplashAd,req.container)

                AdDisplay.onShown(tSplashAd.mediationManager)
            }

            override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                logger.info("onSplashRenderFail=>$error")

                // A render failure marks the ad ready, so the screen proceeds without an ad.
                notifyAdReady()
            }

            override fun onSplashLoadFail(error: CSJAdError?) {
                logger.info("onSplashAdLoadFail=>${error?.code} , msg=${error?.msg}")

                // A load failure, including the timeout, also marks the ad ready.
                notifyAdReady()
            }

            override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                // 展示在渲染成功后处理
            }
        }, 3500)
    }
}
