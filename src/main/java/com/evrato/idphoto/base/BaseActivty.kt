/*
 * Gives activities a shared start-up sequence: onCreate applies the optional status-bar styling
 * chosen by the two overridable flags, sets the subclass layout, then calls initView before
 * initData. The activity is itself a coroutine scope backed by a main-thread MainScope, so
 * coroutines launched from it end when onDestroy cancels that scope.
 */
package com.evrato.idphoto.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import idphoto.util.LoadingDialog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import statusbar.StatusBarUtils

abstract class BaseActivty: AppCompatActivity(), CoroutineScope {
    private val scope: CoroutineScope = MainScope()

    val activity: AppCompatActivity = this

    open fun showLoading() = LoadingDialog.showLoading(this)
    open fun dismissLoading()= LoadingDialog.dismissLoading()



    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        if(isLightStatusBar()) {
            StatusBarUtils.setLightMode(this, true)
        }

        if(isStatusBarWhite()) {
            StatusBarUtils.setColor(activity, Color.WHITE)
        }

        // The layout must be set before initView so that subclasses can look up their views there.
        setContentView(getLayoutId())
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    private val viewCache = mutableMapOf<Int, View?>()

    open fun isStatusBarWhite() = false
    open fun isLightStatusBar() = false

    abstract fun getLayoutId(): Int

    abstract fun initView()
    abstract fun initData()


}
