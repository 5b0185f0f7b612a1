/*
 * Runs submitted commands one at a time on a shared ThreadPoolExecutor. Each command is queued
 * wrapped so that, when it finishes, it polls and submits the next, and all queue access is
 * guarded by the instance lock.
 */
package async.executor

import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

/**
 * Executes each task sequentially one at a time.
 *
 */
class SerialExecutor(private val threadPool: ThreadPoolExecutor) : Executor {

	private val tasks = ArrayDeque<Runnable>()
	private var active: Runnable? = null

	fun scheduleNext() = synchronized(this) {
		active = tasks.poll()

		if (active != null) {
			threadPool.submit(active)
		}
	}

	override fun execute(command: Runnable?) {
		synchronized(this) {
			tasks.offer(object : Runnable {
				override fun run() {
					try {
						command?.run()
					} finally {
						// run next iteratively instead of recursively
						scheduleNext()
					}
				}
			})

			// active stays non-null from submission until the running wrapper's finally polls
			// again, so only a command arriving while idle starts the chain.
			if (active == null) {
				scheduleNext()
			}
		}
	}
}
