/*
 * Declares a package-wide array of four fixed Int values: 0, 4, 6 and 13.
 */
package com.garmevex.dictate.ui.fragment

val values = arrayOf(0, 4, 6, 13)
