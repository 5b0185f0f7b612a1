/*
 * Checks ThreadExecutor and MainThreadDispatcher under Robolectric. One test checks that work runs
 * off the main thread and posts back to the main looper; the other checks that serial tasks finish
 * in the order they were submitted.
 */
package async.executor

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadExecutorTest {

	private val runner: InteractorRunner = ThreadExecutor()
	private val dispatcher: Dispatcher = MainThreadDispatcher()

	@Test
	fun interactorRunsOffTheMainThreadAndPostsItsResultToTheMainLooper() {
		var workThread: Thread? = null
		var callbackLooper: Looper? = null
		val done = CountDownLatch(1)
		runner.execute(interactor = InteractorTask {
			workThread = Thread.currentThread()
			dispatcher.post { callbackLooper = Looper.myLooper() }
			done.countDown()
		})
		// The latch shows that the task ran. Idling afterwards runs the posted block on the main
		// looper before the looper is checked.
		assertTrue(done.await(5, TimeUnit.SECONDS))
		shadowOf(Looper.getMainLooper()).idle()
		assertNotSame(Looper.getMainLooper().thread, workThread)
		assertSame(Looper.getMainLooper(), callbackLooper)
	}

	@Test
	fun serialInteractorsRunInTheOrderTheyWereGiven() {
		val order = Collections.synchronizedList(mutableListOf<Int>())
		val done = CountDownLatch(20)
		for (i in 0 until 20) {
			runner.execute(true, InteractorTask {
				// Earlier tasks sleep longer, from 20 ms for the first down to 1 ms for the last,
				// so any parallel run would finish out of order and fail the list check.
				Thread.sleep((20 - i).toLong())
				order.add(i)
				done.countDown()
			})
		}
		assertTrue(done.await(10, TimeUnit.SECONDS))
		assertEquals((0 until 20).toList(), order)
	}
}
