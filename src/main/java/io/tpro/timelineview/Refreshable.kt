/*
 * Declares a one-method contract for objects that can be told to refresh.
 */
package io.tpro.timelineview

interface Refreshable {
    fun refresh()
}
