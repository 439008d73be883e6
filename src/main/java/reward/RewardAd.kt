/*
 * Wraps a rewarded video ad for AdWrapper and reports its play outcome through a LiveData of Int.
 * postResult posts a code from any thread. observeResult subscribes under a LifecycleOwner, and
 * dispatchResult turns the first value other than -1 into a Boolean callback, then removes that
 * owner's observers.
 */
package reward

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.brivaza.adbase.base.AdStatus
import com.brivaza.adbase.base.AdWrapper

class RewardAd(val request: RewardAdRequest) : AdWrapper<TTRewardVideoAd>() {

    companion object {
        fun dispatchResult(
            callback: (Boolean) -> Unit,
            ad: RewardAd,
            owner: LifecycleOwner,
            result: Int?,
        ) {
            // -1 means pending, and null falls through as false. For example, 0 or null gives
            // false and 1 gives true.
            if (result != null && result == -1) {
                // 尚无结果，继续等待
            } else {
                val arrived = result != null && result == 1
                callback(arrived)
                ad.rewardResult.removeObservers(owner)
            }
        }
    }

    override fun destroyData(data: TTRewardVideoAd) {
        // 销毁聚合广告管理器
        data.mediationManager.destroy()
    }

    /** 播放结果：-1 表示尚无结果，为 1 时回调 true。 */
    val rewardResult = MutableLiveData(-1)

    fun postResult(result: Int) {
        rewardResult.postValue(result)
    }

    /**
     * 在 [owner] 的生命周期内监听结果，得出结果后回调 [callback] 并停止监听。
     */
    fun observeResult(
        owner: LifecycleOwner,
        callback: (Boolean) -> Unit,
    ) {
        rewardResult.observe(owner) { dispatchResult(callback, this, owner, it) }
    }

    override fun status(): AdStatus {
        return if (super.status() == AdStatus.VALID) {
            // A valid ad still reads as LOADING until its mediation manager reports ready.
            if (dataOrNull()?.mediationManager?.isReady == true) AdStatus.VALID else AdStatus.LOADING
        } else super.status()
    }

    override fun isUsedUp(): Boolean {
        return super.isUsedUp()
    }
}
