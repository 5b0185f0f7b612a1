/*
 * Declares a single entry point that receives a TaskAttachmentsFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.TaskAttachmentsFragment

interface TaskAttachmentsFragmentInjector {
    fun inject(taskAttachmentsFragment: TaskAttachmentsFragment)
}
