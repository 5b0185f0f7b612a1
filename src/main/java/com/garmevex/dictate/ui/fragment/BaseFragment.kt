package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.findNavController

/**
 * Base of the app's screens: inflates the subclass's layout and gives the result and back-stack
 * helpers the screens share. The navigators (taskNavigator, navigator) and fetchToken come from the
 * host activity, see NavigatorAccess.kt.
 */
abstract class BaseFragment : Fragment() {

    // Layout resource inflated as this fragment's view
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }

    // Called once the view is created, after super.onViewCreated
    open fun onViewReady() {}

    // Drops references to views of the destroyed hierarchy
    open fun clearViews() {}

    // True while the fragment can take view updates
    open fun ready(): Boolean = isAdded

    /**
     * Hands [value] to the screen below: stored under [key] in the saved state of the previous
     * back stack entry, where the caller observes it.
     */
    fun <T> deliverResult(key: String, value: T) {
        findNavController().previousBackStackEntry?.savedStateHandle?.set(key, value)
    }

    // Pops the child back stack down to and including the entry named [tag]
    fun clearBackStack(tag: String) {
        childFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
