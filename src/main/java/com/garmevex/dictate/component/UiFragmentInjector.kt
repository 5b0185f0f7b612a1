/*
 * Declares a single entry point that receives a PlaceholderFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.PlaceholderFragment

interface UiFragmentInjector {
    fun inject(placeholderFragment: PlaceholderFragment)
}
