/*
 * Runs InteractorTask units, optionally serially; every execute and execute2 overload funnels into
 * execute2(serial, interactor), with serial defaulting to false.
 */
package async.executor

interface InteractorRunner {

	fun execute2(serial: Boolean = false, interactor: InteractorTask)

	fun execute2(interactor: InteractorTask) = execute2(false, interactor)

	fun execute(serial: Boolean = false, interactor: InteractorTask) = execute2(serial, interactor)

	fun execute(transaction: InteractorTask) = execute2(false, transaction)
}
