/*
 * Turns task and subject records into multi-line styled text: a name line takes a title span, and
 * a following line with date of birth and an ID takes a number span. Each builder appends plain
 * text to a StringBuilder while tracking where each part starts and how long it is. It then wraps
 * the result in a SpannableString and applies the caller's spans over those ranges. DOB strings
 * are parsed with one supplied format and rewritten with the other. In the task builders, span
 * errors go to LoggerDelegate.emitter instead of being thrown.
 */
package com.garmevex.dictate.extensions

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.Task
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Builds the task title with its DOB / visitor ID line.
 * Returns the text together with the number of lines it uses.
 */
fun buildTaskTitle(
    task: Task,
    titleSpan: TextAppearanceSpan,
    numberSpan: TextAppearanceSpan,
    dobParserDateFormat: SimpleDateFormat,
    dobDateFormat: SimpleDateFormat,
    fallbackTitle: String?
): Pair<SpannableString, Int> {
    val builder = StringBuilder()
    // An invalid task skips merge fields entirely and shows only the fallback title as one line.
    return if (task.isValid()) {
        // fieldsCount counts lines: 1 for the name line, and 2 once a DOB/visitor ID line is
        // added.
        var fieldsCount = 1
        var vidLength = 0
        var dobLength = 0
        val mergeFields = task.latestTranscription?.mergeFields
        val start = if (mergeFields != null) {
            val lastFirst = formatLastFirstWithPrefix(mergeFields)
            builder.apply {
                append(lastFirst)
                // If the formatted name is blank, the fallback title is appended after it in its
                // place.
                if (lastFirst.isBlank()) {
                    fallbackTitle?.let { append(it) }
                }
            }
            // Offset where the second line begins, which equals the title length, because "\n" is
            // appended after this point; the title span covers [0, start).
            val start = builder.length
            val vid = mergeFields.visitorId
            vidLength = vid.length
            var dob = mergeFields.dob
            if (vid.isNotEmpty() || dob.isNotEmpty()) {
                fieldsCount++
                builder.append("\n")
            }
            // Parsed with dobDateFormat and reformatted with dobParserDateFormat. An empty value
            // or a null parse result gives "", and a throwing parse keeps the raw text unchanged.
            dob = try {
                dob.takeIf { it.isNotEmpty() }?.let { dobDateFormat.parse(it) }?.let {
                    dobParserDateFormat.format(it).trim()
                } ?: ""
            } catch (ignored: Exception) { dob }
            // Measured after reformatting so the span length matches the appended text.
            dobLength = dob.length
            if (dob.isNotEmpty()) {
                builder.append(dob.uppercase(Locale.getDefault()))
                if (vid.isNotEmpty()) builder.append(" | ").append(vid)
            } else {
                builder.append(vid)
            }
            start
        } else {
            fallbackTitle?.let { builder.append(it) }
            builder.length
        }
        // trim removes whitespace at both ends; the end offset is clamped to span.length so the
        // number span stays inside the text.
        SpannableString(builder.toString().trim()).also { span ->
            try {
                if (start > 0) span.setSpan(titleSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Separator characters on the second line: "\n" plus " | " when both DOB and VID are shown
                val separators = if (dobLength > 0 && vidLength > 0) {
                    4
                } else if (dobLength > 0 || vidLength > 0) {
                    1
                } else {
                    0
                }
                // Example: title "DOE, JOHN" (9) gives start 9; DOB "01/02/1980" (10) and VID
                // "12345" (5) give 9+10+5+4 = 28. That equals the length of "DOE, JOHN\n01/02/1980
                // | 12345".
                val end = start + dobLength + vidLength + separators
                if (end > start) {
                    span.setSpan(
                        numberSpan,
                        start,
                        minOf(end, span.length),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } catch (e: Exception) {
                // A failing setSpan is logged, and the text is still returned with whatever spans
                // were already set.
                LoggerDelegate.emitter?.invoke(e)
            }
        } to fieldsCount
    } else {
        // The title span length is taken before trimming, and the result always reports one line.
        fallbackTitle?.let { builder.append(it) }
        val length = builder.length
        SpannableString(builder.trim()).also { span ->
            if (length > 0) span.setSpan(titleSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } to 1
    }
}

/**
 * Builds a rich SpannableString for subject details.
 * Displays admit date, name, prefix, DOB, sex and alternative ID with appropriate formatting.
 *
 * @param subject the subject to build details for
 * @param admitDateSpan span for admit date
 * @param nameSpan span for name (title size)
 * @param dobVidSpan span for DOB/VID
 * @param dobDateFormat date format for formatting DOB
 * @param dobParseDateFormat date format for parsing DOB
 * @param admitDateFormat date format for formatting admit date
 */
fun buildSubjectDetails(
    subject: Subject,
    admitDateSpan: TextAppearanceSpan,
    nameSpan: TextAppearanceSpan,
    dobVidSpan: TextAppearanceSpan,
    dobDateFormat: SimpleDateFormat,
    dobParseDateFormat: SimpleDateFormat,
    admitDateFormat: SimpleDateFormat
): SpannableString {
    // Format admit date
    val formattedAdmitDate = subject.admitDate?.let { date ->
        admitDateFormat.format(date).uppercase(Locale.getDefault()).trim()
    } ?: ""

    // Format name
    val formattedName = formatLastFirstCompact(subject)

    // Format prefix
    val formattedPrefix = subject.prefix.trim().let { if (it.isNotEmpty()) " ($it)" else "" }

    // Format DOB | (sex) | alternative ID
    val formattedDob = try {
        // Parsed with dobParseDateFormat and shown with dobDateFormat; a parse failure is logged
        // and treated as no DOB.
        dobParseDateFormat.parse(subject.birth)?.let { dobDateFormat.format(it) } ?: ""
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        ""
    }
    val alternativeId = subject.alternativeId
    val sex = subject.subjectSex?.uppercase(Locale.ROOT) ?: ""
    // Sex and ID follow only a present DOB. Without a DOB, only the alternative ID appears and sex
    // is dropped. Example: DOB "01/02/1980", sex "m", ID "A1" gives "DOB: 01/02/1980 | (M) | A1".
    val formattedDobVidSex = if (formattedDob.isNotEmpty() && alternativeId.isNotEmpty() && sex.isNotEmpty()) {
        "DOB: " + formattedDob.uppercase(Locale.getDefault()) + " | (" + sex + ") | " + alternativeId
    } else if (formattedDob.isNotEmpty() && alternativeId.isNotEmpty()) {
        "DOB: " + formattedDob.uppercase(Locale.getDefault()) + " | " + alternativeId
    } else if (formattedDob.isNotEmpty() && sex.isNotEmpty()) {
        "DOB: " + formattedDob.uppercase(Locale.getDefault()) + " | (" + sex + ")"
    } else if (formattedDob.isNotEmpty()) {
        "DOB: " + formattedDob.uppercase(Locale.getDefault())
    } else {
        alternativeId
    }

    // Calculate start locations of each line and its length
    val admitDateStart = 0
    val admitDateLength = formattedAdmitDate.length

    // The three parts are always joined by two newlines, even when a part is empty, so offsets are
    // fixed. An 11-character admit date puts nameStart at 12.
    val nameStart = admitDateStart + admitDateLength + 1 // "\n"
    val nameLength = formattedName.length + formattedPrefix.length

    // Continuing the example: a 9-character name plus the prefix " (Dr)" (5) puts dobVidStart at
    // 12+14+1 = 27.
    val dobVidStart = nameStart + nameLength + 1 // "\n"
    val dobVidLength = formattedDobVidSex.length

    // Build combined string
    val combined = buildString {
        append(formattedAdmitDate)
        append("\n")
        append(formattedName)
        append(formattedPrefix)
        append("\n")
        append(formattedDobVidSex)
    }
    // The text is not trimmed, so the computed offsets match exactly, and an empty part gets a
    // zero-length span.
    return SpannableString(combined).apply {
        // Apply admit date span
        setSpan(admitDateSpan, admitDateStart, admitDateStart + admitDateLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Apply name span
        setSpan(nameSpan, nameStart, nameStart + nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Apply DOB/VID span
        setSpan(dobVidSpan, dobVidStart, dobVidStart + dobVidLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Builds a rich SpannableString with the task title and its DOB / visitor ID line.
 */
fun buildTaskCreatedSpan(
    task: Task,
    titleSpan: TextAppearanceSpan,
    numberSpan: TextAppearanceSpan,
    createdAtSpan: TextAppearanceSpan,
    dobParserDateFormat: SimpleDateFormat,
    dobDateFormat: SimpleDateFormat,
    fallbackTitle: String?
): SpannableString {
    val builder = StringBuilder()
    // For an invalid task the builder is still empty, so the result is empty text with no spans.
    return if (task.isValid()) {
        // Here fieldsCount is a character count: the title length plus one, not a line count.
        var fieldsCount = 0
        var numberLength = 0
        val mergeFields = task.latestTranscription?.mergeFields
        if (mergeFields != null) {
            val lastFirst = formatLastFirstWithPrefix(mergeFields)
            fieldsCount += lastFirst.length
            // The fallback is used only when the name is empty; a whitespace-only name is kept.
            if (fieldsCount == 0) {
                fallbackTitle?.let { full -> builder.append(full); fieldsCount += full.length }
            } else builder.append(lastFirst)
            // The +1 lets fieldsCount - 1 below equal the title length, so the title span is [0,
            // title length).
            fieldsCount++
            val vid = mergeFields.visitorId
            var dob = mergeFields.dob
            if (vid.isNotEmpty() || dob.isNotEmpty()) {
                builder.append("\n")
            }
            dob = try {
                dob.takeIf { it.isNotEmpty() }?.let { dobDateFormat.parse(it) }?.let {
                    dobParserDateFormat.format(it).trim()
                } ?: ""
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                // A failed parse is logged and the raw DOB is kept.
                dob
            }
            if (dob.isNotEmpty()) {
                builder.append(dob.uppercase(Locale.getDefault()))
                if (vid.isNotEmpty()) {
                    builder.append(" | ").append(vid)
                    numberLength += 3
                }
            } else {
                builder.append(vid)
            }
            // Counts DOB + VID, plus 3 for " | " when both are present, leaving out "\n". Example:
            // "01/02/1980 | 12345" gives 18, and the span covers the last 18 characters of the
            // trimmed text.
            numberLength += dob.length + vid.length
        } else {
            // The fallback length + 1 makes the title span cover the whole fallback.
            fallbackTitle?.let { full -> builder.append(full); fieldsCount += full.length + 1 }
        }
        SpannableString(builder.toString().trim()).also { span ->
            try {
                // INCLUSIVE_INCLUSIVE spans grow when text is later inserted at either edge.
                if (fieldsCount > 0) span.setSpan(titleSpan, 0, fieldsCount - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                if (numberLength > 0) span.setSpan(numberSpan, span.length - numberLength, span.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    } else {
        SpannableString(builder)
    }
}
