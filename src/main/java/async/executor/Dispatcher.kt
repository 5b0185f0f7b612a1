/*
 * Abstracts posting a callback; post simply forwards to post2 and returns its Boolean.
 */
package async.executor

fun interface Dispatcher {

	fun post2(runnable: () -> Unit): Boolean

	fun post(runnable: () -> Unit) = post2(runnable)

}
