/*
 * Lets the user pick one entry from a list in a centred dialog and reports the choice through
 * selectCallback. Callers fill items, selectedIndex, title, convert and showOperations before
 * showing the dialog. initView wraps the items in a single-choice SelectedAdapter and binds each
 * row with the text from convert and a check mark on the selected row. With showOperations, the
 * choice is reported only when confirm is tapped; otherwise tapping a row reports it straight away
 * and closes the dialog.
 */
package com.brivaza.base.ui.dialogs

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.AppHolder
import com.brivaza.base.databinding.DialogSelectListBinding
import com.brivaza.base.databinding.ItemDialogSelectListBinding
import com.brivaza.base.ui.adapter.SelectedAdapter
import com.brivaza.base.ui.adapter.VBBinder
import com.brivaza.base.ui.adapter.VBHolder
import com.brivaza.base.ui.base.BaseDialog
import com.brivaza.base.ui.widgets.ColorDividerItemDecoration
import com.brivaza.base.utils.dpToPx
import com.brivaza.base.utils.resolveColor
import config.DialogConfig
import display.ScreenUtils
import model.ListItem

class SelectListDialog<D> : BaseDialog<DialogSelectListBinding>(createConfig()) {

    companion object {
        private fun createConfig(): DialogConfig {
            return DialogConfig().apply {
                setWidth((ScreenUtils.getScreenWidth(AppHolder.getContext()) * 0.9).toInt())
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
                setCancelable(false)
                setCancelOnTouchOutside(true)
                setDimAmount(0.7f)
            }
        }
    }

    var items = listOf<D>()
    /**
     * Handed to the adapter as the starting choice, and onConfirmClick compares the picked index
     * against it.
     */
    var selectedIndex = -1
    var title: String? = null
    var selectCallback: ((idx: Int, selected: D) -> Unit)? = null
    var showOperations: Boolean = false
    /**
     * Turns an item into the text of its row, using toString() by default.
     */
    var convert: (D) -> String = { it.toString() }

    private fun onConfirmClick(
        adapter: SelectedAdapter<ListItem<D>, ItemDialogSelectListBinding>,
        onChangeCallback: (Int, D) -> Unit,
        view: View
    ) {
        val pickedIndex = adapter.selectedPosition()
        // Only report a selection that differs from the initial one
        if (selectedIndex != pickedIndex && pickedIndex != -1) {
            val item = adapter.getItem(pickedIndex)
            onChangeCallback.invoke(pickedIndex, item!!.value)
        }
        dismiss()
    }


    private fun onCancelClick(view: View) {
        dismiss()
    }

    override fun initView(view: View) {
        super.initView(view)
        // Without a callback there is nobody to report to, so the dialog closes and the list is
        // never built.
        val onChangeCallback = selectCallback ?: run {
            dismiss()
            return
        }
        val binder = object : VBBinder<ListItem<D>, ItemDialogSelectListBinding>() {
            override fun onBind(
                holder: VBHolder<ListItem<D>, ItemDialogSelectListBinding>,
                data: ListItem<D>,
                position: Int
            ) {
                holder.itemVb.tvSelectItem.text = convert(data.value)
                holder.itemVb.cbSelectItem.visibility = if (data.isSelected) View.VISIBLE else View.GONE
            }
        }
        val adapter = SelectedAdapter(SelectedAdapter.MODE.SINGLE, true, binder)
        adapter.setData(selectedIndex, items)
        vb.tvDialogSelectListTitle.text = title
        vb.tvDialogSelectListTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        vb.rvDialogSelectList.adapter = adapter
        vb.rvDialogSelectList.layoutManager = LinearLayoutManager(requireContext())
        val divider = ColorDividerItemDecoration(
            DividerItemDecoration.VERTICAL,
            resolveColor(com.google.android.material.R.attr.backgroundColor, requireContext()),
            2.dpToPx,
            1.dpToPx.toFloat()
        );
        vb.rvDialogSelectList.addItemDecoration(divider)
        if (showOperations) {
            vb.tvConfirm.setOnClickListener { onConfirmClick(adapter, onChangeCallback, it) }
            vb.llOprContainer.visibility = View.VISIBLE
        } else {
            // In this mode every row tap reports, including a tap on the row that was already
            // selected.
            adapter.setOnItemClickListener { pos, bean ->
                selectCallback?.invoke(pos, bean.value)
                dismiss()
            }
            vb.llOprContainer.visibility = View.GONE
        }
        vb.tvCancel.setOnClickListener(::onCancelClick)
    }
}
