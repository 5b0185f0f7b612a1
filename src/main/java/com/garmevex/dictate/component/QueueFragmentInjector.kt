/*
 * Declares a single entry point that receives a QueueFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.QueueFragment

interface QueueFragmentInjector {
    fun inject(queueFragment: QueueFragment)
}
