/*
 * Declares a single entry point that receives a TaskEditorFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.TaskEditorFragment

interface TaskEditorFragmentInjector {
    fun inject(taskEditorFragment: TaskEditorFragment)
}
