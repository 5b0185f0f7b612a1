/*
 * Callback receiving the CustomRichEditor that raised an editor event.
 */
package com.garmevex.dictate.ui.view.custom

interface EditorListener {
	fun onEditorEvent(editor: CustomRichEditor)
}
