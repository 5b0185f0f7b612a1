/*
 * Callback for a list of ids that does nothing.
 */
package com.garmevex.dictate.rules.domain.repository

object NoOpIdsCallback : (List<Int>) -> Unit {
    override fun invoke(ids: List<Int>) {

    }
}
