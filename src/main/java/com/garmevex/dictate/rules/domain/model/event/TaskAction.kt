package com.garmevex.dictate.rules.domain.model.event

data class TaskAction(val tasksToReset: Array<Int>, val tasksToDelete: Array<Int>, val tasksToBackup: Array<Int>, val tasksTranscoded: Array<TaskTranscoded>) {

    // Identity equality: the array properties have no structural equals
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * Identity-based like equals above, so equal instances always hash alike.
     */
    override fun hashCode(): Int {
        return super.hashCode()
    }
}
