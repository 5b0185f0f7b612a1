/*
 * Field kinds as a plain enum with no integer codes attached.
 */
package com.garmevex.dictate.rules.helper

enum class FieldType {
    PRIORITY,
    GROUP,
    DOCUMENT_TYPE,
    UPLOAD_STATUS,
    NOTE,
    INSERT_ATTACHMENT,
    REMOVE_ATTACHMENT,
}
