/*
 * Callbacks for a process that starts, reports progress as a Float, then stops.
 */
package com.garmevex.dictate.ui.view.custom

interface ProgressListener {

	fun onStart()

	fun onStop()

	fun onProgress(progress: Float)

}
