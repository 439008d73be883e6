/*
 * Supplies a three-page pager of help images, each page inflated from the same layout with a
 * different drawable set on its image view.
 */
package com.evrato.idphoto.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.evrato.idphoto.R

class SizeHelpAdapter(val context: Context) :
    PagerAdapter() {
    private val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return 3
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = layoutInflater.inflate(R.layout.viewpager_size_help, container, false)
        // Only positions 0 to 2 are handled, matching getCount.
        when (position) {
            0 -> {
                view.findViewById<ImageView>(R.id.iv_size_help).setImageResource(R.drawable.h1)
            }

            1 -> {
                view.findViewById<ImageView>(R.id.iv_size_help).setImageResource(R.drawable.h3)
            }

            2 -> {
                view.findViewById<ImageView>(R.id.iv_size_help).setImageResource(R.drawable.h2)
            }

        }
        // The page view itself is returned as the page key, which is why isViewFromObject compares
        // the view with that key and destroyItem casts the key back to View to remove it.
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
