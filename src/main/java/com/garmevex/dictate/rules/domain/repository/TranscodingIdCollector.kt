/*
 * Adds each received id to the caller's list only once, keeping first-arrival order.
 */
package com.garmevex.dictate.rules.domain.repository

class TranscodingIdCollector(
    private val transcodingTasksId: MutableList<Int>
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        if (!transcodingTasksId.contains(id))
            transcodingTasksId.add(id)
    }

}
