/*
 * Integer codes 0 to 3 for Item.type, with DEFAULT as Item's default.
 */
@file:JvmName("ItemKt")

package com.garmevex.dictate.rules.domain.model

const val ITEM_TYPE_DEFAULT = 0
const val ITEM_TYPE_HEADER = 1
const val ITEM_TYPE_DESTRUCTIVE = 2
const val ITEM_TYPE_FOCUSED = 3
