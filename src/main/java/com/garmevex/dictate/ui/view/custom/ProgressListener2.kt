package com.garmevex.dictate.ui.view.custom

interface ProgressListener2 {

	fun onStart()

	fun onStop()

	fun onProgress(progress: Float)

}
