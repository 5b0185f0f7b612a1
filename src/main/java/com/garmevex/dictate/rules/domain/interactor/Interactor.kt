/*
 * Contract for starting a use case with a callback of type T.
 */
package com.garmevex.dictate.rules.domain.interactor

interface Interactor<T> {
    fun execute(callback: T)
}
