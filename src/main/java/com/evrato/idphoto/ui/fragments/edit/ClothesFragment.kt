package com.evrato.idphoto.ui.fragments.edit

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrato.gifmaker.sticker.StickerView
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseFragment
import com.evrato.idphoto.ui.adapters.ClothStyleAdapter
import com.evrato.idphoto.utils.LinearDecoration
import storage.BitmapUtils

/**
 * The clothes tab of the editor: the cloth styles of the assets; a tap puts that cloth on the
 * photo as the only sticker of the sticker view, where it can be moved, rotated and scaled.
 */
class ClothesFragment : BaseFragment() {

    private var stickerView: StickerView? = null

    fun setStickerView(stickerView: StickerView) {
        this.stickerView = stickerView
    }

    override fun getLayoutId(): Int = R.layout.fragment_clothes

    override fun initView(view: View) {
        val adapter = ClothStyleAdapter(requireContext(), true, childFragmentManager)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_clothes)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(LinearDecoration(requireContext(), 5))
        adapter.setOnAddressClickListener(object : ClothStyleAdapter.OnAddressClickListener {
            override fun onAddressClick(address: String) {
                loadClothSticker(address)
            }
        })
    }

    override fun loadData() {
    }

    /** Replaces the stickers on the photo by the cloth at [address] (a path in the assets). */
    private fun loadClothSticker(address: String) {
        val stickerView = stickerView ?: return
        val bank = stickerView.bank
        for (stickerItem in bank) {
            stickerItem.destroy()
        }
        bank.clear()
        val bitmap = BitmapUtils.loadAssetBitmap(requireContext(), address)
        stickerView.addBitImage(bitmap)
    }
}
