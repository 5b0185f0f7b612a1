/*
 * Plain holder that pairs a user id with a name.
 */
package com.garmevex.dictate.rules.domain.model

class TaskNoteUser (
    var id: Int = 0,
    var name: String = "",
)
