/*
 * Sets up process-wide state when the app starts: onCreate stores the application in companion
 * fields, initializes MMKV, the user manager and an activity lifecycle tracker, and runs
 * initLibraries only when the stored readProtocol flag is true. initLibraries registers WxHelper,
 * starts analytics, then runs StartupManager and SdkHelper. The companion also holds a
 * process-wide key-value map that screens can use to hand data to each other.
 */
package com.evrato.idphoto.base

import android.app.Application
import android.content.Context
import com.brivaza.translate_ja.open.wx.WxHelper
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.evrato.idphoto.viewModel.UserManager
import config.StartupConfig
import idphoto.util.AppUtils
import idphoto.util.PrefKeys
import lifecycle.ActivityLifecycleTracker
import sdk.SdkHelper
import startup.StartupManager
import storage.SpUtils

class BaseApplication  : Application(){
    fun initLibraries() {
        initWxHelper()

        initUmeng()

        StartupManager.start(this, StartupConfig())
        SdkHelper.init(applicationContext, "", false)

    }

    fun initWxHelper() {
        WxHelper.register()
    }

    fun initUmeng() {
        UMConfigure.init(this, "", AppUtils.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
    }
    override fun onCreate() {
        super.onCreate()
        // context and app are lateinit, so reading either before this line throws.
        context = applicationContext
        app = this
        MMKV.initialize(this)
        UserManager.init()
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        // Third-party libraries start only after the protocol was accepted
        if(SpUtils.getBoolean(this,PrefKeys.readProtocol,false))
            initLibraries()
    }

    companion object {
        private val sharedData = HashMap<String, Any?>()

        lateinit var context: Context

        lateinit var app: BaseApplication

        /**
         * Appends .TTFileProvider to the package name, so it can only be read after onCreate has
         * set context.
         */
        val fileProviderAuthority: String
            get() = "${AppUtils.getPackageName(context)}.TTFileProvider"



        fun <T> getShared(key: String): T {
            return sharedData[key] as T
        }

        fun putShared(key: String, data: Any?) {
            sharedData[key] = data
        }


    }
}
