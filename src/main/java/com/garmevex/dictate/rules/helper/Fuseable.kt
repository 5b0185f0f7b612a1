/*
 * Lets any object expose the weighted text properties that Fuse scores it by.
 */
package com.garmevex.dictate.rules.helper

interface Fuseable {
    fun getProperties(): List<FuseableProperty>
}
