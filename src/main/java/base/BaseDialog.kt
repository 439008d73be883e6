package base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window

/**
 * A plain dialog over the layout [getLayoutId]: on creation it sets the layout, then calls
 * [initView] and [initListener].
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        initView()
        initListener()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initListener()
}
