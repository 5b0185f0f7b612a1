package com.beust.klaxon.b0

import com.beust.klaxon.b
import kotlin.c0.j_2

/**
 * The property defaults to null, so a converter can be looked up by value alone.
 */
interface a {
    fun findConverter(value: Any, property: j_2<*>? = null): b
}
