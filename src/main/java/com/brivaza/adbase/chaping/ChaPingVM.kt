package com.brivaza.adbase.chaping

import androidx.appcompat.app.AppCompatActivity
import app.fullscreen.FullScreenVideoWrapper
import com.brivaza.adbase.base.AdType
import com.brivaza.adbase.base.AdVm
import admodel.AdRequest

class ChaPingVM : AdVm<AdRequest, FullScreenVideoWrapper>() {

    /**
     * Wraps the id in an interstitial AdRequest and returns the wrapper that load produces.
     */
    fun loadInterstitial(
        activity: AppCompatActivity,
        id: String
    ): FullScreenVideoWrapper {
        return load(
            activity,
            AdRequest(id, AdType.INTERSTITIAL)
        )
    }

}
