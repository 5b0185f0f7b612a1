/*
 * Minus-one constants, Long and Int, used by Layer's no-argument constructor.
 */
@file:JvmName("LayerKt")

package com.garmevex.dictate.rules.domain.model

const val INVALID_VALUE = -1L
const val INVALID_VALUE_INT = -1
