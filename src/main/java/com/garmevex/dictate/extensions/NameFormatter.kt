/*
 * Builds display strings for people from MergeFields and Subject. The full-name builders give
 * first, middle and last order; the last-first forms fall back to them when either first or last
 * name is blank; and a birth summary joins a name, a subject string and a reformatted birth date
 * with " | " separators. Null inputs and null fields count as empty strings, and each name part is
 * trimmed. The name builders return StringBuilder, so callers convert to a String themselves.
 */
package com.garmevex.dictate.extensions

import com.garmevex.dictate.rules.domain.model.MergeFields
import com.garmevex.dictate.rules.domain.model.Subject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Appends a non-blank part and, when asked, the " | " separator that the next part will follow; a
 * blank part appends nothing.
 */
private fun appendPart(text: StringBuilder, part: String, includeSeparator: Boolean) {
    if (part.isNotBlank()) {
        text.append(part)
        if (includeSeparator) text.append(" | ")
    } else {
        // removeRange returns a copy, so the builder itself is left as it is
        val endIndex = text.length
        val startIndex = endIndex - 3
        if (endIndex > 3) text.removeRange(startIndex, endIndex)
    }
}

/**
 * Joins the non-blank first, middle and last names with single spaces, adding a space only when a
 * later part follows, then appends the prefix in parentheses. For example, first "Ana", blank
 * middle, last "Ruiz" and prefix "Dr" give "Ana Ruiz (Dr)".
 */
fun formatFullName(fields: MergeFields?): StringBuilder {
    val firstName = (fields?.firstName ?: "").trim()
    val middleName = (fields?.middleName ?: "").trim()
    val lastName = (fields?.lastName ?: "").trim()
    // The prefix is checked for emptiness but not trimmed, so it is wrapped exactly as stored.
    val prefix =
            if (fields?.prefix?.isNotEmpty() == true) " (${fields.prefix})"
            else ""
    return StringBuilder().apply {
        if (firstName.isNotBlank()) {
            append(firstName)
            if (middleName.isNotBlank() || lastName.isNotBlank()) append(" ")
        }
        if (middleName.isNotBlank()) {
            append(middleName)
            if (lastName.isNotBlank()) append(" ")
        }
        if (lastName.isNotBlank()) {
            append(lastName)
        }
        if (prefix.isNotBlank()) append(prefix)
    }
}

/**
 * Uses the same spacing rules as formatFullName but reads Subject's name fields and adds no
 * prefix.
 */
fun formatSubjectName(subject: Subject?): StringBuilder {
    val firstName = (subject?.name ?: "").trim()
    val middleName = (subject?.middleName ?: "").trim()
    val lastName = (subject?.lastName ?: "").trim()
    return StringBuilder().apply {
        if (firstName.isNotBlank()) {
            append(firstName)
            if (middleName.isNotBlank() || lastName.isNotBlank()) append(" ")
        }
        if (middleName.isNotBlank()) {
            append(middleName)
            if (lastName.isNotBlank()) append(" ")
        }
        if (lastName.isNotBlank()) {
            append(lastName)
        }
    }
}

/**
 * Gives "Ruiz, Ana" only when both first and last names are non-blank, and middle names never
 * appear in this comma form. Otherwise it falls back to formatSubjectName, which does include any
 * middle name.
 */
fun formatLastFirst(subject: Subject?): StringBuilder {
    val firstName = (subject?.name ?: "").trim()
    val lastName = (subject?.lastName ?: "").trim()
    return if (firstName.isNotBlank() && lastName.isNotBlank()) {
        StringBuilder().apply {
            append(lastName)
            append(", ")
            append(firstName)
        }
    } else {
        formatSubjectName(subject)
    }
}

/**
 * Comma form with the parenthesised prefix appended; when either name is blank it falls back to
 * formatFullName, which keeps the prefix.
 */
fun formatLastFirstWithPrefix(fields: MergeFields?): StringBuilder {
    val firstName = (fields?.firstName ?: "").trim()
    val lastName = (fields?.lastName ?: "").trim()
    val prefix =
            if (fields?.prefix?.isNotEmpty() == true) " (${fields.prefix})"
            else ""
    return if (firstName.isNotBlank() && lastName.isNotBlank()) {
        StringBuilder().apply {
            append(lastName)
            append(", ")
            append(firstName)
            if (prefix.isNotBlank()) {
                append(prefix)
            }
        }
    } else {
        formatFullName(fields)
    }
}
/**
 * Produces the same result as formatLastFirst for every input.
 */
fun formatLastFirstCompact(subject: Subject?): StringBuilder {
    val firstName = (subject?.name ?: "").trim()
    val lastName = (subject?.lastName ?: "").trim()
    return if (firstName.isNotBlank() && lastName.isNotBlank()) {
        StringBuilder().apply {
            append(lastName)
            append(", ")
            append(firstName)
        }
    } else {
        formatSubjectName(subject)
    }
}

/**
 * Each part's separator flag depends on whether any later part is non-blank, so subject "Case"
 * with a blank birth gives "Name | Case" with no trailing separator.
 */
fun formatBirthSummary(
        subjectCompleteName: String,
        subject: String?,
        birth: String?,
        simpleDateFormat: SimpleDateFormat,
        birthDateFormat: SimpleDateFormat): String {
    return StringBuilder().apply {
        val subjectStr = (subject ?: "").trim()
        // The birth string is parsed with birthDateFormat and reformatted with simpleDateFormat. A
        // null parse result yields an empty string, and a parse exception keeps the trimmed input.
        val birthStr = (birth ?: "").trim().let {
            if (it.isNotBlank()) {
                try {
                    birthDateFormat.parse(it)?.let { date -> simpleDateFormat.format(date) } ?: ""
                } catch (ex: Exception) {
                    // keep the original string when it can't be parsed
                    it
                }
            } else {
                ""
            }
        }

        // name
        appendPart(
                this,
                subjectCompleteName,
                subjectStr.isNotBlank() || birthStr.isNotBlank())

        appendPart(
                this,
                subjectStr,
                birthStr.isNotBlank())

        // birth date
        appendPart(
                this,
                birthStr.uppercase(Locale.getDefault()),
                false)

    }.toString()
}
