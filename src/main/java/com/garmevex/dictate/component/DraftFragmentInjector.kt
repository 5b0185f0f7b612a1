/*
 * Declares a single entry point that receives a DraftFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.DraftFragment

interface DraftFragmentInjector {
    fun inject(draftFragment: DraftFragment)
}
