/*
 * Gives InteractorTask two more names; both aliases denote that same type.
 */
package framework.core.async.executor

import async.executor.InteractorTask

typealias RunnableInteractor = InteractorTask

typealias ExecutableTask = InteractorTask
