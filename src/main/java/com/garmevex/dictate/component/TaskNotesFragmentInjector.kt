/*
 * Declares a single entry point that receives a TaskNotesFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.TaskNotesFragment

interface TaskNotesFragmentInjector {
    fun inject(taskNotesFragment: TaskNotesFragment)
}
