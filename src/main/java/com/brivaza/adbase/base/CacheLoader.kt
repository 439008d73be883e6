package com.brivaza.adbase.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import admodel.AdError
import admodel.AdRequest

/**
 * Loads ads of one kind through the subclass's [loadAd] and binds each to its wrapper
 * ([bindAd]). Per request id it keeps:
 * - a cache of up to [cacheSize] loaded, not yet shown wrappers: [load] hands out a cached one
 *   first; a request with `preload` loads ahead to keep the cache full, and a wrapper whose
 *   activity ends before it was shown goes back to the cache;
 * - the wrappers that wait for an ad; at most [priorityQueueSize] SDK loads run at once, and
 *   arriving ads go to the waiting wrappers first, in order, then to the cache.
 * A load that gives no answer within [timeOutTime] seconds counts as failed; a failed load is tried
 * again [reloadOfErrorTime] times, then the waiting wrappers it was for fail with its error.
 * With [needAutoDestroy], a wrapper is destroyed when the activity it was loaded for is destroyed.
 * Runs on the main thread.
 */
abstract class CacheLoader<R : AdRequest, T, W : AdWrapper<T>>(
    context: Context,
    private val needAutoDestroy: Boolean = false,
    private val cacheSize: Int = 1,
    private val priorityQueueSize: Int = 2,
    private val timeOutTime: Int = 10,
    private val reloadOfErrorTime: Int = 0,
) {
    private class Slot<W> {
        val cache = ArrayDeque<W>()
        val waiting = ArrayDeque<W>()
        var loading = 0
        var pending = 0
    }

    private val slots = HashMap<String, Slot<W>>()
    private val main by lazy { Handler(Looper.getMainLooper()) }
    private var cleared = false

    protected abstract fun createWrapper(req: R): W

    /** Asks the SDK for [count] ads of [req]; [afterLoad] gets the ads or an error. */
    protected abstract fun loadAd(
        activity: FragmentActivity, req: R, count: Int, preload: Boolean,
        afterLoad: (List<T>?, AdError?) -> Unit,
    )

    /** Hooks the SDK's listeners of [ad] to [wrapper] and hands the ad to it. */
    protected abstract fun bindAd(ad: T, wrapper: W)

    /** A wrapper for [req]: a cached one, else one that waits for the ad being loaded. */
    fun load(activity: FragmentActivity, req: R): W {
        val slot = slots.getOrPut(req.codeId) { Slot() }
        while (slot.cache.isNotEmpty() && slot.cache.first().isUsedUp()) {
            slot.cache.removeFirst().destroy()
        }
        val wrapper = slot.cache.removeFirstOrNull() ?: createWrapper(req).also { slot.waiting.addLast(it) }
        own(activity, slot, wrapper)
        fill(activity, req, slot)
        return wrapper
    }

    /** Ends this loader: destroys the cached and waiting wrappers; wrappers given back later are destroyed. */
    fun release() {
        cleared = true
        slots.values.forEach { slot ->
            (slot.cache + slot.waiting).forEach { it.destroy() }
            slot.cache.clear()
            slot.waiting.clear()
        }
    }

    /** Starts a load for the ads the waiting wrappers (and, with preload, the cache) still lack. */
    private fun fill(activity: FragmentActivity, req: R, slot: Slot<W>) {
        if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        val room = if (req.preload) cacheSize - slot.cache.size else 0
        val want = slot.waiting.size + room - slot.pending
        if (want <= 0 || slot.loading >= priorityQueueSize) return
        Load(activity, req, slot, want, slot.waiting.isEmpty(), 0).start()
    }

    private inner class Load(
        val activity: FragmentActivity, val req: R, val slot: Slot<W>,
        val count: Int, val preload: Boolean, val attempt: Int,
    ) {
        private var answered = false
        private val timeout = Runnable {
            answer(null, AdError("timed out after ${timeOutTime}s", "加载超时"))
        }

        fun start() {
            slot.loading++
            slot.pending += count
            main.postDelayed(timeout, timeOutTime * 1000L)
            try {
                loadAd(activity, req, count, preload) { ads, error -> onMain { answer(ads, error) } }
            } catch (e: Exception) {
                answer(null, AdError("load threw $e", "加载失败"))
            }
        }

        private fun answer(ads: List<T>?, error: AdError?) {
            if (answered) {
                // An answer after the time-out still serves whoever waits, or the cache.
                if (!ads.isNullOrEmpty()) deliver(req, slot, ads)
                return
            }
            answered = true
            main.removeCallbacks(timeout)
            slot.loading--
            slot.pending -= count
            when {
                !ads.isNullOrEmpty() -> {
                    deliver(req, slot, ads)
                    fill(activity, req, slot)
                }
                attempt < reloadOfErrorTime && !cleared &&
                        activity.lifecycle.currentState != Lifecycle.State.DESTROYED ->
                    Load(activity, req, slot, count, preload, attempt + 1).start()
                else -> {
                    val failure = error ?: AdError("no ad returned", "加载失败")
                    while (slot.waiting.size > slot.pending) {
                        slot.waiting.removeFirst().postError(failure)
                    }
                }
            }
        }
    }

    private fun deliver(req: R, slot: Slot<W>, ads: List<T>) {
        for (ad in ads) {
            val wrapper = slot.waiting.removeFirstOrNull()
                ?: if (!cleared && slot.cache.size < cacheSize) createWrapper(req).also { slot.cache.addLast(it) } else null
            if (wrapper != null) {
                bindAd(ad, wrapper)
            } else {
                // Nobody wants it and the cache is full: free it.
                createWrapper(req).also { bindAd(ad, it) }.destroy()
            }
        }
    }

    /** When [activity] ends: an unshown ad goes back to the cache, else the wrapper is destroyed. */
    private fun own(activity: FragmentActivity, slot: Slot<W>, wrapper: W) {
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_DESTROY) return
                source.lifecycle.removeObserver(this)
                when {
                    slot.waiting.remove(wrapper) -> wrapper.destroy()
                    !cleared && !wrapper.isUsedUp() && slot.cache.size < cacheSize && wrapper !in slot.cache -> {
                        wrapper.detachDisplay()
                        slot.cache.addLast(wrapper)
                    }
                    needAutoDestroy || cleared -> wrapper.destroy()
                }
            }
        })
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }
}
