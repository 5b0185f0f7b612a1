/*
 * Supplies the subjects that the adapter turns into title items.
 */
package com.garmevex.dictate.subject.adapter

import com.garmevex.dictate.rules.domain.model.Subject

interface SubjectDataSource {
    fun getSubjects(): List<Subject>
}
