package async.executor

/**
 * A unit of work that an [InteractorRunner] executes.
 *
 * The mechanism how a call to this interface will eventually be executed and what thread it will be run on is completely up to the implementation.
 *
 */
fun interface Interactor2 {

	fun run()
}

typealias Interactor = Interactor2

typealias Executable = Interactor2
