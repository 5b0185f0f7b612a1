/*
 * Shared value token that holds null; h_2.a() substitutes it for every value token.
 */
package com.beust.klaxon.c0

internal object i_2: j_2<Nothing?>(null)
