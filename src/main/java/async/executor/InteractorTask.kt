package async.executor

/**
 * A unit of work that an [InteractorRunner] executes.
 *
 * The mechanism how a call to this interface will eventually be executed and what thread it will be run on is completely up to the implementation.
 *
 */
fun interface InteractorTask {

	fun run()
}

typealias Interactor = InteractorTask

typealias Executable = InteractorTask
