package com.beust.klaxon.c0

/**
 * Value token wrapping one payload, read through b(), which h_2.equals compares.
 */
internal open class j_2<T>(private val a: T): h_2() {
    fun b(): T = a
}
