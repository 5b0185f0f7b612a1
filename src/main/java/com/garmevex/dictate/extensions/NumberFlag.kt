/*
 * Pairs an optional number with an enabled flag, visible only in this file.
 */
package com.garmevex.dictate.extensions

private class NumberFlag(val number: Int?, val enabled: Boolean)
