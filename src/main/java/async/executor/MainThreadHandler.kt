package async.executor

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Extends handler to handle messages in main thread.
 *
 */
class MainThreadHandler(looper: Looper) : Handler(looper) {

	private var callback: (() -> Unit)? = null

	/**
	 * The callback runs only once and is then cleared. Runnables posted with post() skip this
	 * method.
	 */
	override fun handleMessage(message: Message) {
		message?.let {
			if (it.what == messageWhat) {

				//invoke the callback
				callback?.invoke()

				//callback is no longer needed, so it can be removed
				callback = null
			}
		}
	}
}
