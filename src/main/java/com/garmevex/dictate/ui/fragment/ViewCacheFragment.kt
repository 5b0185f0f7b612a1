/*
 * Abstract BaseFragment base whose onDestroyView only delegates; DraftFragment extends it.
 */
package com.garmevex.dictate.ui.fragment

abstract class ViewCacheFragment : BaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
