/*
 * Declares a single entry point that receives a TaskHistoryFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.TaskHistoryFragment

interface TaskHistoryFragmentInjector {
    fun inject(taskHistoryFragment: TaskHistoryFragment)
}
