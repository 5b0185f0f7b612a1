package framework.core.async.executor

import async.executor.Interactor2

typealias RunnableInteractor = Interactor2

typealias ExecutableTask = Interactor2
