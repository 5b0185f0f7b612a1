package com.garmevex.dictate.rules.domain.helper

/**
 * "Class.method" of the code that reads it, as a name for a performance trace.
 */
val currentClassAndMethodNames: String
    get() = Throwable().stackTrace[1].let { "${it.className.substringAfterLast('.')}.${it.methodName}" }
