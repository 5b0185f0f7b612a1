/*
 * Singleton token object that h_2.toString renders as a closing bracket.
 */
package com.beust.klaxon.c0

internal object g_2: h_2()
