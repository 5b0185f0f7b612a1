/*
 * Callback interface with a single onDone notification.
 */
package com.garmevex.dictate.ui.view.custom

interface DoneListener {

	fun onDone()
}
