/*
 * Writes the selected group id into an intent as the GroupId extra.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent

class GroupIdExtra(private val selectedGroupId: Int) {
    fun putGroupId(intent: Intent) {
        intent.putExtra("GroupId", selectedGroupId)
    }
}
