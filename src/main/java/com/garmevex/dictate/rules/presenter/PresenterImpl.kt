/*
 * Base that holds a presenter's nullable view and interactor; the one-argument constructor sets
 * the interactor.
 */
package com.garmevex.dictate.rules.presenter

open class PresenterImpl<T, U>() {
    var view: T? = null
    var interactor: U? = null

    constructor(i: U) : this() {
        this.interactor = i
    }
}
