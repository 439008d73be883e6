/*
 * Hosts SearchFragment in fl_search_container and pre-fills its search box with the start keyword.
 * The fill runs from a fragment lifecycle callback because the EditText only exists once the
 * fragment's view has been created. For that reason the callback is registered before any fragment
 * transaction is committed.
 */
package com.evrato.idphoto.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evrato.idphoto.R
import com.evrato.idphoto.base.BaseActivty
import com.evrato.idphoto.ui.fragments.home.SearchFragment

/**
 * Hosts [SearchFragment] on its own, with the keyword it was started with in the search box.
 */
class SearchActivity : BaseActivty() {

    companion object {
        fun start(context: Context, keyWord: String) {
            context.startActivity(Intent(context, SearchActivity::class.java).putExtra("keyWord", keyWord))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        val keyWord = intent.getStringExtra("keyWord")
        // Passing false watches only fragments held directly by this activity's manager, not child
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                // Runs every time a SearchFragment view is created, so a recreated screen gets the
                // start keyword again. A null or empty keyword leaves the box untouched.
                if (f is SearchFragment && !keyWord.isNullOrEmpty()) {
                    v.findViewById<EditText>(R.id.z).setText(keyWord)
                }
            }
        }, false)
    }

    override fun initData() {
        // After a configuration change the manager has already restored the fragment, so a new one
        // is added only when the container is empty.
        if (supportFragmentManager.findFragmentById(R.id.fl_search_container) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_search_container, SearchFragment())
                .commit()
        }
    }
}
