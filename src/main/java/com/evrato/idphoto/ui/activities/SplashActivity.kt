/*
 * Runs the launch sequence before the home screen: agreement consent, a network check, a remote
 * config fetch, a background user refresh, then an optional splash ad. Each step starts the next
 * through callbacks: checkAgreement leads to checkNetwork, whose success calls loadConfig, and the
 * config result arriving on configLiveData drives refreshUser and tryShowAd. The ad path may pass
 * through a one-time phone-state permission prompt before loadSplashAd, and the ad view model's
 * showAd signal ends the screen via startHome. Every failure dialog offers either a retry of its
 * step or finishing the activity.
 */
package com.evrato.idphoto.ui.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import dialogs.AgreementDialog
import com.brivaza.adbase.splash.CSJSplashVm
import com.evrato.adder.viewModel.SplashViewModel
import com.evrato.idphoto.R
import com.evrato.idphoto.ad.SplashAdManager
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.utils.showPermissionDialog
import com.evrato.idphoto.viewModel.UserManager
import ads.AdUtils
import idphoto.util.AppUtils
import idphoto.util.PrefKeys
import kotlinx.coroutines.launch
import permission.PermissionUtils
import splashad.SplashAdParams
import common.NetworkUtils
import storage.SpUtils

/**
 *用于显示启动页面和启动页广告
 */
class SplashActivity : BaseActivty() {

    private val viewModel: SplashViewModel by viewModels()
    private val csjViewModel: CSJSplashVm by viewModels()

    companion object {
        // Intent extra read in initData; when false, startHome finishes without opening
        // HomeActivity.
        val KEY_START_MAIN = "key_start_main"

        //是否跳转至首页,点击广告后未执行跳转
        var startMain = true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun initData() {
        // A missing extra defaults to true. Because startMain lives in the companion object, the
        // value from the latest launch is shared by all instances.
        startMain = intent.getBooleanExtra(KEY_START_MAIN, true)
        //监听广告配置结果
        viewModel.configLiveData.observe(this) {
            // Only a true result continues; false shows a dialog whose positive button calls
            // loadConfig again, which posts a new value to this same observer.
            when {
                !it -> showDataErrorDialog()
                else -> {
                    refreshUser()
                    tryShowAd()
                }
            }
        }

        // Starts the whole chain; nothing else in this class triggers it on launch.
        checkAgreement()
    }

    /**
     * The empty override ignores the back key, so the screen is left only through startHome or a
     * dialog's finish.
     */
    override fun onBackPressed() {}

    override fun initView() {
        // The ad view model reports completion here; true leads to startHome, and false is
        // ignored.
        csjViewModel.showAd.observe(this) {
            if (it) startHome()
        }
    }

    override fun onStart() {
        super.onStart()
        // Tells the ad view model whether the activity is visible; onStop clears the state again.
        csjViewModel.setWindowState(true)
    }

    override fun onStop() {
        super.onStop()
        csjViewModel.setWindowState(false)
    }

    /**显示开屏广告*/
    private fun tryShowAd() {
        // Both conditions must hold; otherwise the ad flow is skipped and the home screen opens at
        // once.
        when {
            //是否显示广告
            AdUtils.isAdEnabled() &&
                    SplashAdManager.getInstance().isReady() -> {
                checkLaunchState()
            }
            else -> startHome()
        }
    }

    /**
     *校验网络连接
     */
    private fun checkNetwork() {
        // Only NETWORK_NONE blocks; any other network type goes on to fetch the config.
        when (NetworkUtils.getNetworkType(this)) {
            NetworkUtils.NETWORK_NONE -> {
                showNetworkErrorDialog()
            }
            else -> {
                loadConfig()
            }
        }
    }

    /**重试重新获取配置*/
    private fun loadConfig() {
        viewModel.getConfig()
    }

    private fun startHome() {
        // The activity finishes in both cases.
        if (startMain) {
            startActivity(Intent(this, HomeActivity::class.java))
        }
        finish()
    }

    /**
     *校验启动状态
     */
    private fun checkLaunchState() {
        // Set once requestPhonePermission has run; after that, later launches go straight to the
        // ad.
        val had = SpUtils.getBoolean(
            this,
            PrefKeys.splashPermissionRequest,
            false
        )
        when {
            !had -> {
                val installTime = AppUtils.getInstallTime(this)
                val current = System.currentTimeMillis()
                val twoHours = 2 * 60 * 60 * 1000
                // Example: an install 90 minutes ago gives 5,400,000 ms, below 7,200,000, so this
                // is false; for the matching channel the prompt is then postponed and the ad loads
                // directly, without setting the flag.
                val installedOverTwoHours = current - installTime > twoHours
                //请求双通道权限设备
                if (AppUtils.getChannel(this) == "evrato_vivo" && !installedOverTwoHours) {
                    loadSplashAd()
                } else {
                    requestPhonePermission()
                }
            }
            else -> {
                loadSplashAd()
            }
        }
    }


    /**
     *已同意
     */
    private fun checkAgreement() {
        // Consent is stored by the agreement dialog's confirm, so the dialog appears on every
        // launch until it is accepted once.
        when (SpUtils.getBoolean(activity, PrefKeys.readProtocol, false)) {
            true -> {
                checkNetwork()
            }
            else -> {
                showAgreementDialog()
            }
        }
    }

    /**刷新用户信息*/
    private fun refreshUser() {
        // Runs in the activity's scope independently of the ad flow, which tryShowAd starts right
        // after this launch.
        lifecycleScope.launch {
            when {
                !UserManager.shouldAutoLogin() -> return@launch
                else -> {
                    // A failed refresh clears the saved login. If shouldAutoLogin() is false,
                    // nothing is touched.
                    if (!UserManager.refresh()) {
                        UserManager.clearLoginState()
                    }
                }
            }
        }
    }

    private fun requestPhonePermission() {
        // Written before asking, so the prompt is offered at most once, even if the user denies or
        // skips it.
        SpUtils.putBoolean(
            this,
            PrefKeys.splashPermissionRequest,
            true
        )
        //显示权限说明
        val permission = Manifest.permission.READ_PHONE_STATE
        // If the permission is already granted, the explanation dialog is skipped.
        when {
            //已授予权限
            PermissionUtils.isGranted(
                this,
                permission
            ) -> {
                loadSplashAd()
                return
            }
        }
        val message = "电话权限：获取您手机的oaid，进行数据分析"
        // Both the confirm branch and the dismiss branch end in loadSplashAd; the permission
        // callback ignores whether access was granted.
        showPermissionDialog(
            message, {
                PermissionUtils.request(this)
                    .permissions(permission)
                    .callback { _, _, _ ->
                        loadSplashAd()
                    }
            }, { loadSplashAd() }
        )
    }

    private fun showDataErrorDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("数据异常")
            .setMessage("数据获取异常将影响您的使用，请重新获取配置后再试！")
            .setNegativeButton("取消") { di, i ->
                di.dismiss()
                finish()
            }
            .setPositiveButton("获取") { di, i ->
                di.dismiss()
                loadConfig()
            }
            .setCancelable(false)
            .create()
        // Together with setCancelable(false), this means only the two buttons can close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     *显示开屏广告
     */
    private fun loadSplashAd() {
        // Marks the data as ready in the ad view model before the load request is made.
        csjViewModel.setDataReady(true)
        val adId = "YOUR_SPLASH_AD_CODE_ID"
        // The ad is rendered into this container of activity_splash.
        val flDisplay = findViewById<FrameLayout>(R.id.frame_activity_splash_container)
        val params = SplashAdParams(adId, flDisplay, null, null)
        csjViewModel.loadSplash(this, params)
    }

    private fun showAgreementDialog() {
        val dialog = AgreementDialog(activity)
        dialog.setCallback(object : AgreementDialog.Callback {
            override fun onCancel() {
                finish()
            }

            override fun confirm() {
                // Stored before initLibraries and checkNetwork, so a later launch skips the dialog
                // even if the network check then fails.
                SpUtils.putBoolean(
                    activity,
                    PrefKeys.readProtocol,
                    true
                )
                // On this path, library initialisation happens only after consent is given.
                BaseApplication.app.initLibraries()
                checkNetwork()
            }
        })
        dialog.show()
    }

    private fun showNetworkErrorDialog() {
        // Follows the same non-cancelable pattern as the data error dialog; retry repeats the
        // network check instead of loading the config directly.
        val dialog = AlertDialog.Builder(this)
            .setTitle("网络异常")
            .setMessage("网络连接异常将影响您的使用，请检查网络后再次重试！")
            .setNegativeButton("取消") { di, i ->
                di.dismiss()
                finish()
            }
            .setPositiveButton("重试") { di, i ->
                di.dismiss()
                checkNetwork()
            }
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

}
