/*
 * Immutable-title list entry with an ITEM_TYPE_ code and a mutable selection flag.
 */
package com.garmevex.dictate.rules.domain.model

data class Item(
    val title: String,
    val type: Int = ITEM_TYPE_DEFAULT,
    var selected: Boolean = false
)
