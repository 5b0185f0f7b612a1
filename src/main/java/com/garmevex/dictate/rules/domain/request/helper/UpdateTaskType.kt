/*
 * Four update task kinds, each mapped to a fixed integer code from zero to three.
 */
package com.garmevex.dictate.rules.domain.request.helper

enum class UpdateTaskType(val value: Int) {
    PRIORITY(0),
    APPROVAL(1),
    RESET(2),
    UPLOAD_STATUS(3)
}
