package com.evrato.idphoto.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The three control pages of the clothes screen (move, rotate, scale); the screen provides them.
 */
class ClothesAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    private var fragmentProvider: ((Int) -> Fragment)? = null

    fun setFragmentProvider(provider: (Int) -> Fragment) {
        fragmentProvider = provider
    }

    override fun getCount(): Int = 3

    override fun getItem(position: Int): Fragment = fragmentProvider!!.invoke(position)
}
