/*
 * Two fixed categories, each carrying its display text in type.
 */
package com.garmevex.dictate.rules.domain.model

enum class CategoryType(val type: String) {
    MEDICAL("Medical"), LEGAL("Legal")
}
