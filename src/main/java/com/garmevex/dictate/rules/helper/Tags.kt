/*
 * Pairs each constant with a lowercase string held in value; some strings differ from their
 * constant names, as TASK_QUEUE holds audios_queue.
 */
package com.garmevex.dictate.rules.helper

enum class Tags(val value: String) {
    TASKS("tasks"),
    TASK_DETAIL("task_detail"),
    TASK_QUEUE("audios_queue"),
    SECTIONS_QUEUE("sections_queue"),
    TASK_APPROVAL("audios_approval"),
    SECTIONS_APPROVAL("sections_approval"),
    TASK("task"),
    USER("user"),
    STATUS_CODE("status_code"),
    PATIENTS("patients"),
    GROUPS("groups"),
    PRIORITY("priority"),
    DOCUMENT_TYPE("document_type")
}
