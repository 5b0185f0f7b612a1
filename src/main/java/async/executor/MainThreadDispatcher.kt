package async.executor

import android.os.Looper

/**
 * A dispatcher on Android that dispatches calls to the application's main thread using a handler.
 *
 */
class MainThreadDispatcher : Dispatcher {

	/**
	 * Created on first post. The main looper makes posts from any thread run on the main thread.
	 */
	private val handler: MainThreadHandler by lazy { MainThreadHandler(Looper.getMainLooper()) }

	private class InvokeRunnable(private val runnable: () -> Unit) : Runnable {
		override fun run() = runnable()
	}

	/**
	 * Returns false when the message could not be queued.
	 */
	override fun post2(runnable: () -> Unit) = handler.post(InvokeRunnable(runnable))

}
