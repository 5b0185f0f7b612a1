/*
 * Declares two inject overloads, one for RecorderFragment and one for OldRecorderFragment, chosen
 * at compile time by argument type.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.OldRecorderFragment
import com.garmevex.dictate.ui.fragment.RecorderFragment

interface RecorderFragmentInjector {
    fun inject(recorderFragment: RecorderFragment)
    fun inject(recorderFragment: OldRecorderFragment)
}
