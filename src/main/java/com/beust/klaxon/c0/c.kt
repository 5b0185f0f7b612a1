/*
 * Singleton token object that h_2.toString renders as the text EOF.
 */
package com.beust.klaxon.c0

internal object c: h_2()
