/*
 * Specializes AdVm for RewardAdRequest and RewardAd, adding nothing of its own.
 */
package com.brivaza.adbase.reward

import com.brivaza.adbase.base.AdVm
import reward.RewardAd
import reward.RewardAdRequest

class RewardVm : AdVm<RewardAdRequest, RewardAd>() {
}
