/*
 * Declares a single entry point that receives a SettingsFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.SettingsFragment

interface SettingsFragmentInjector {
    fun inject(fragment: SettingsFragment)
}
