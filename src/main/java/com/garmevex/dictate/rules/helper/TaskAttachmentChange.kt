/*
 * Names three kinds of attachment change: inserted, updated or removed.
 */
package com.garmevex.dictate.rules.helper

enum class TaskAttachmentChange {
    INSERTED,
    UPDATED,
    REMOVED
}
