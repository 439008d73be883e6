/*
 * Shows help pages in a ViewPager backed by SizeHelpAdapter and keeps a row of three radio buttons
 * in step with the selected page. The title is set in initView, and initData attaches the adapter
 * and the page listener.
 */
package com.evrato.idphoto.ui.activities

import android.widget.RadioButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.ui.adapters.SizeHelpAdapter

class HelpActivity : BaseActivty() {
    override fun initData() {
        setupPager()
    }

    override fun initView() {
        findViewById<TextView>(R.id.s2).text = "制作方法"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help
    }

    private fun setupPager() {
        // apply returns the pager itself, so the listener is added to the same view that received
        // the adapter.
        findViewById<ViewPager>(R.id.K3).apply {
            this.adapter = SizeHelpAdapter(activity)
        }.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Pages 0, 1 and 2 check R0, S0 and T0 in turn; any other position leaves the
                // checked button unchanged.
                when(position) {
                    0 -> {
                        findViewById<RadioButton>(R.id.R0).isChecked = true
                    }
                    1 -> {
                        findViewById<RadioButton>(R.id.S0).isChecked = true
                    }
                    2 -> {
                        findViewById<RadioButton>(R.id.T0).isChecked = true
                    }
                }
            }

        })
    }
}
