/*
 * Turns a string array into a Lottie KeyPath, one key per element, in order.
 */
package com.garmevex.dictate.ui.activity

import com.airbnb.lottie.model.KeyPath

internal object StringArrayMapper: (Array<String>) -> KeyPath {

    override fun invoke(strings: Array<String>) : KeyPath {
        return KeyPath(*strings)
    }
}
