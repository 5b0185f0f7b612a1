/*
 * Runs InteractorTask work on a lazily built ThreadPoolExecutor with a work queue bounded at 128.
 * With serial set to true, tasks go through a SerialExecutor that feeds the same pool one at a
 * time. Pool threads come from a factory that numbers them from 1.
 */
package async.executor

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

class ThreadExecutor : InteractorRunner {

	private val workQueue: LinkedBlockingQueue<Runnable> by lazy { LinkedBlockingQueue<Runnable>(128) }

	private val cpuCount = Runtime.getRuntime().availableProcessors()
	/**
	 * For example, 8 processors give min(7, 4) = 4 core threads, and 2 processors give max(2, 1) =
	 * 2; the maximum is 8 * 2 + 1 = 17.
	 */
	var corePoolSize = max(2, min(cpuCount - 1, 4))
		private set
	var maxPoolSize = cpuCount * 2 + 1
		private set
	var keepAliveTime = 30L
		private set
	var timeUnit: TimeUnit = TimeUnit.SECONDS
		private set

	/**
	 * The pool must stay lazy because threadFactory and rejectedHandler are declared below it;
	 * built eagerly, it would receive them before they are initialised.
	 */
	private val threadPool: ThreadPoolExecutor by lazy {
		ThreadPoolExecutor(
			corePoolSize,
			maxPoolSize,
			keepAliveTime,
			timeUnit,
			workQueue,
			threadFactory,
			rejectedHandler
		).apply {
			// Core threads also expire after 30 idle seconds, so an idle pool holds no threads.
			allowCoreThreadTimeOut(true)
		}
	}

	private val serialExecutor: SerialExecutor by lazy { SerialExecutor(threadPool) }

	private val threadFactory = object : ThreadFactory {

		private val threadCounter = AtomicInteger(1)

		override fun newThread(r: Runnable) = Thread(r, "AsyncTask #${threadCounter.getAndIncrement()}")
	}

	// a rejected task shuts the pool down
	private val rejectedHandler = RejectedExecutionHandler { _, _ -> threadPool.shutdown() }

	override fun execute2(serial: Boolean, interactor: InteractorTask) {
		if (serial) {
			serialExecutor.execute(Runnable { interactor.run() })
		} else {
			threadPool.submit(Runnable { interactor.run() })
		}
	}

}
