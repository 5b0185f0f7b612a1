/*
 * Turns subjects into title items. Depending on TitleMode, each title is the subject's trimmed
 * name or its trimmed visitorId. When that key repeats, the other key is appended in parentheses.
 * Items whose title ends up empty are dropped.
 */
package com.garmevex.dictate.subject.adapter

import com.garmevex.dictate.rules.domain.model.Subject

object SubjectTitles {
    fun buildTitles(list: List<Subject>, mode: TitleMode): List<SubjectTitleItem> {
        return buildTitleItems(list, mode)
    }

    private fun buildTitleItems(subjects: List<Subject>, mode: TitleMode): List<SubjectTitleItem> {
        val keysFullName = subjects.map { it.name.trim() }
        val keysVid = subjects.map { it.visitorId.trim() }
        // Example in FULL_NAME mode: names "Ann", "Ann", "Bo" with ids "7", "", "9" give "Ann
        // (7)", "Ann" and "Bo".
        return subjects.mapIndexed { i, subject ->
            val title =
                when (mode) {
                    TitleMode.FULL_NAME -> disambiguate(keysFullName, keysVid, i)
                    TitleMode.VID -> disambiguate(keysVid, keysFullName, i)
                }
            SubjectTitleItem(title, subject)
        }.filter { it.title.isNotEmpty() }
    }

    /**
     * Returns the primary key at [index]; when that key occurs more than once in
     * [leftWords], the matching non-empty key from [rightWords] is appended in parentheses.
     */
    private fun disambiguate(
        leftWords: List<String>,
        rightWords: List<String>,
        index: Int,
    ): String {
        val primary = leftWords.getOrElse(index) { "" }
        if (primary.isEmpty()) return primary
        // The count includes this index itself, so a count above one means another subject shares
        // the key.
        val count = leftWords.count { it == primary }
        val secondary = rightWords.getOrNull(index)
        return if (count > 1 && !secondary.isNullOrEmpty()) "$primary ($secondary)" else primary
    }
}
