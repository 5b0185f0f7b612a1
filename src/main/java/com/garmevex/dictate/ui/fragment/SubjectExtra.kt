/*
 * Puts the held Subject on an intent; if the Subject is not Parcelable, the extra is stored as
 * null.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Intent
import android.os.Parcelable
import com.garmevex.dictate.rules.domain.model.Subject

class SubjectExtra(private val subject: Subject) {
    fun putSubject(intent: Intent) {
        intent.putExtra("Subject", subject as? Parcelable)
    }
}
