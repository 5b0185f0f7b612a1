/*
 * Declares a single entry point that receives a TaskDetailFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.TaskDetailFragment

interface TaskDetailFragmentInjector {
    fun inject(taskDetailFragment: TaskDetailFragment)
}
