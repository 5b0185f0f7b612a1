/*
 * Predicate that accepts ids of zero or greater.
 */
package com.garmevex.dictate.rules.domain.repository

object IsNonNegativeId:  (Int) -> Boolean {
    override fun invoke(idNumber: Int) = idNumber >= 0
}
