package com.brivaza.adbase.base

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import admodel.AdError

/**
 * Holds one ad of type [T] (its data, error and [AdStatus]) from the moment it is asked for, and
 * hands it to the [AdDisplay] given to [show]. The loader binds the ad ([bind]); the SDK's
 * listeners report render, failure, close and dismissal. State changes run on the main thread.
 */
abstract class AdWrapper<T> {

    private var data: T? = null
    private var error: AdError? = null
    private var status = AdStatus.LOADING
    private var shown = false
    private var failReported = false

    private var display: AdDisplay<AdWrapper<T>>? = null
    private var displayOwner: LifecycleOwner? = null
    private val displayObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            display?.hide(this)
            detachDisplay()
        }
    }

    fun dataOrNull(): T? = data

    fun requireData(): T = data ?: throw IllegalStateException("no ad loaded")

    fun error(): AdError? = error

    open fun status(): AdStatus = status

    /** The ad, while it may be shown (VALID or RENDERED); null otherwise. */
    fun adToShow(): T? = if (status() == AdStatus.VALID || status() == AdStatus.RENDERED) data else null

    /** Whether a display shows this wrapper's ad now. */
    fun isShowing(): Boolean = shown && adToShow() != null

    /** True when this wrapper can't be handed out (again): it was shown, or holds no showable ad. */
    open fun isUsedUp(): Boolean = shown || adToShow() == null

    /** The loaded ad arrives: the wrapper becomes VALID. */
    fun bind(data: T) = onMain {
        this.data = data
        error = null
        status = AdStatus.VALID
        dispatch()
    }

    fun markRendered() = onMain {
        if (status == AdStatus.VALID) status = AdStatus.RENDERED
        dispatch()
    }

    fun fail(message: String) = postError(AdError(message, null))

    fun postError(error: AdError) = onMain {
        this.error = error
        status = AdStatus.FAILED
        failReported = false
        dispatch()
    }

    /** The user closed the ad. */
    fun close() = onMain { finish(AdStatus.CLOSED) }

    /** The ad went away (closed or skipped by its own screen). */
    fun dismiss() = onMain { finish(AdStatus.DISMISSED) }

    /**
     * Hands this wrapper to [display] for as long as [owner] lives: shown at once if its ad is
     * there, else when it arrives. Call on the main thread.
     */
    @Suppress("UNCHECKED_CAST")
    fun <W : AdWrapper<T>> show(owner: LifecycleOwner, display: AdDisplay<W>): W {
        detachDisplay()
        if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            this.display = display as AdDisplay<AdWrapper<T>>
            displayOwner = owner
            owner.lifecycle.addObserver(displayObserver)
            failReported = false
            dispatch()
        }
        return this as W
    }

    /** Frees the ad; the wrapper can't be shown afterwards. */
    open fun destroy() {
        if (status == AdStatus.DESTROYED) return
        display?.hide(this)
        detachDisplay()
        data?.let { destroyData(it) }
        data = null
        status = AdStatus.DESTROYED
    }

    protected abstract fun destroyData(data: T)

    internal fun detachDisplay() {
        displayOwner?.lifecycle?.removeObserver(displayObserver)
        displayOwner = null
        display = null
    }

    private fun finish(end: AdStatus) {
        if (status == AdStatus.DESTROYED) return
        status = end
        dispatch()
    }

    private fun dispatch() {
        val display = display ?: return
        when (status()) {
            AdStatus.VALID, AdStatus.RENDERED -> if (!shown && display.canShow(this)) {
                shown = true
                display.show(this)
            }
            AdStatus.FAILED -> if (!failReported) {
                failReported = true
                display.onFailed(this)
                display.hide(this)
            }
            AdStatus.CLOSED, AdStatus.DISMISSED -> {
                display.hide(this)
                display.onFinish(this)
                detachDisplay()
            }
            else -> Unit
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    private companion object {
        val main by lazy { Handler(Looper.getMainLooper()) }
    }
}
