package com.brivaza.adbase.chaping

import androidx.appcompat.app.AppCompatActivity
import app.fullscreen.FullScreenVideoWrapper
import com.brivaza.adbase.base.AdType
import com.brivaza.adbase.base.AdVm
import admodel.AdRequest

class ChaPingVM : AdVm<AdRequest, FullScreenVideoWrapper>() {

    /**
     * Wraps the id in an interstitial AdRequest, loads it and plays it through a ChaPingDisplay
     * once it arrives; returns the wrapper that load produces.
     */
    fun loadInterstitial(
        activity: AppCompatActivity,
        id: String
    ): FullScreenVideoWrapper {
        return load(
            activity,
            AdRequest(id, AdType.INTERSTITIAL)
        ).show(activity, ChaPingDisplay(activity))
    }

}
