package async.executor

interface InteractorRunner {

	/**
	 * serial comes first, so callers can pass the interactor as a trailing lambda.
	 */
	fun execute2(serial: Boolean = false, interactor: Interactor2)
}
