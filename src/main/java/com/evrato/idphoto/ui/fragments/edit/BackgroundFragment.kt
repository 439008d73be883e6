/*
 * Shows a horizontal list of background colors and passes each chosen color code to the registered
 * ColorChangeCallback. loadData reads a SizeBean from the "sizeBean" argument, builds the color
 * list from its color, and connects a BackColorAdapter whose selection listener relays every
 * picked color to the callback. With no callback set, selections are dropped.
 */
package com.evrato.idphoto.ui.fragments.edit

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseFragment
import com.evrato.idphoto.bean.SizeBean
import com.evrato.idphoto.bean.getBackColorBeans
import com.evrato.idphoto.ui.adapters.BackColorAdapter
import com.evrato.idphoto.utils.LinearDecoration

class BackgroundFragment : BaseFragment(){

    /**
     * Stays null until setColorChangeCallback runs; the adapter listener checks it on each
     * selection.
     */
    private var colorChangeCallback: ColorChangeCallback? = null

    interface ColorChangeCallback {
        fun onColorChanged(color: Int)
    }

    fun setColorChangeCallback(colorChangeCallback: ColorChangeCallback) {
        this.colorChangeCallback = colorChangeCallback
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_background
    }

    override fun loadData() {
        val bean = arguments?.getSerializable("sizeBean") as SizeBean?
        val list = getBackColorBeans(bean?.color)
        var adapter = BackColorAdapter(activity!!, list)
        requireView().findViewById<RecyclerView>(R.id.rv_back_color).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_back_color).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_back_color).addItemDecoration(LinearDecoration(activity!!, 30))
        // The callback field is read when a color is picked, not when the listener is built, so a
        // callback set after loadData still gets later selections.
        adapter.setOnColorSelectListener(object : BackColorAdapter.OnColorSelectListener {
            override fun onColorSelected(colorCode: Int) {
                colorChangeCallback?.onColorChanged(colorCode)
            }
        })
    }

    override fun initView(view: View) {
    }

    override fun clearViews() {
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
