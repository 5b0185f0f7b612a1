/*
 * Declares the contract for looking up a Converter for a value, optionally with its property.
 */
package com.beust.klaxon.b0

import com.beust.klaxon.Converter
import kotlin.reflect.KProperty

interface a {
    fun findConverter(value: Any, property: KProperty<*>? = null): Converter
}
