/*
 * Integer constants for whether two tasks compare as equal or different.
 */
@file:JvmName("TaskKt")

package com.garmevex.dictate.rules.domain.model

const val EQUALS_TASK = 0

const val DIFFERENT_TASK = 1
