package sdk

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import logging.Logger

/** Starts the ad SDK (with its mediation); called once the user has agreed to the privacy terms. */
object SdkHelper {
    private val logger by lazy { Logger.create("SdkHelper", false) }

    @JvmStatic
    fun init(context: Context, appId: String, debug: Boolean) {
        if (TTAdSdk.isSdkReady()) return
        TTAdSdk.init(
            context.applicationContext,
            TTAdConfig.Builder().appId(appId).useMediation(true).debug(debug).build()
        )
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                logger.info("ad sdk started")
            }

            override fun fail(code: Int, msg: String?) {
                logger.info("ad sdk failed to start: code=$code, msg=$msg")
            }
        })
    }
}
