/*
 * Supplies the open source screen's layout id to BaseFragment and, once the fragment's view is
 * destroyed, empties its id-to-view cache.
 */
package com.garmevex.dictate.ui.fragment

import android.view.View

import com.garmevex.dictate.R

/**
 * Fragment showing the open source screen.
 */
class OpenSourceFragment : BaseFragment() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int = R.layout.fragment_open_source

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun clearViews() {
        viewCache?.clear()
    }
}
