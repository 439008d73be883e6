package com.brivaza.adbase.base

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import logging.Logger

/**
 * Shows the ad of a wrapper somewhere. [AdWrapper.show] hands the wrapper over: [show] once it
 * holds an ad and [canShow] agrees, [onFailed] (then [hide]) when it fails, [hide] and [onFinish]
 * when it is closed or dismissed.
 */
interface AdDisplay<W : AdWrapper<*>> {

    fun show(wrapper: W)

    fun hide(wrapper: W) = Unit

    fun canShow(wrapper: W): Boolean = wrapper.adToShow() != null

    fun onFailed(wrapper: W) = Unit

    fun onFinish(wrapper: W) = Unit

    companion object {
        private val logger by lazy { Logger.create("AdDisplay", false) }

        /** Before a feed ad's view is placed: notes the mediation state of the ad. */
        fun configureMediation(manager: MediationBaseManager?) {
            logger.debug("configure: ready=${manager?.isReady}")
        }

        /** After a splash ad's view was placed. */
        fun onShown(manager: MediationBaseManager?) = log("shown", manager)

        /** After a full-screen ad was started. */
        fun report(manager: MediationBaseManager?) = log("started", manager)

        private fun log(what: String, manager: MediationBaseManager?) {
            val ecpm = manager?.showEcpm
            logger.info("$what: slot=${ecpm?.slotId} ecpm=${ecpm?.ecpm}")
        }
    }
}
