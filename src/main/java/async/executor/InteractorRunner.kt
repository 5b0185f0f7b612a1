package async.executor

interface InteractorRunner {

	/**
	 * serial comes first, so callers can pass the interactor as a trailing lambda.
	 */
	fun execute2(serial: Boolean = false, interactor: Interactor2)

	fun execute2(interactor: Interactor2) = execute2(false, interactor)

	fun execute(serial: Boolean = false, interactor: Interactor2) = execute2(serial, interactor)

	fun execute(transaction: Interactor2) = execute2(false, transaction)
}
