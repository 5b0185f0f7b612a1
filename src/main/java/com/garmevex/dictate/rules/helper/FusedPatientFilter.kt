/*
 * Narrows a list of Subject records to those matching a typed or spoken query and ranks them by
 * relevance. filterSubjectIfNeeded first keeps subjects with the requested status. It then splits
 * the query into words and adds digraph-corrected variants. Each word containing a digit acts as a
 * hard filter: date-shaped words match the birth day and month, and other words match the two id
 * fields. The remaining text goes to Fuse.syncSearch, whose scores calculateBonus raises before
 * the MIN_SCORE_LIMIT cut, while the async wrapper runs the same search off the main thread.
 */
package com.garmevex.dictate.rules.helper

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.Subject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.max

class FusedPatientFilter {
    companion object {
        /**
         * Minimum truncation length for query words, so a 10-character "dd/mm/yyyy" word is never
         * cut even when every name is shorter.
         */
        private const val maxDateLength = 10
        /**
         * Passed to Fuse.syncSearch and applied again after bonuses are added.
         */
        private const val MIN_SCORE_LIMIT = 85
        /**
         * matches() needs the whole string to match, so this is true for any word holding at least
         * one digit, such as "A12".
         */
        private val stringWithNumberRegex = Regex(".*\\d.*")
        /**
         * Also whole-string matches: "05/03" fits this one, "05/03/1987" the long form and
         * "05/03/87" the short form; other digit words are treated as ids.
         */
        private val dayMonthRegex = Regex("""\d{2}/\d{2}""")
        private val fullDateLongRegex = Regex("""\d{2}/\d{2}/\d{4}""")
        private val fullDateShortRegex = Regex("""\d{2}/\d{2}/\d{2}""")

        private fun filterByDate(infoWord: String, arr: List<Subject>): List<Subject> {
            // A word that yields no date leaves the list unchanged instead of emptying it.
            val infoWordDate = extractDate(infoWord) ?: return arr

            return arr.filter {
                // Subjects whose birth is not a 24-character timestamp are dropped, and the year
                // is never compared, so "05/03/87" and "05/03" select the same subjects.
                val subjectBirth = extractISODate(it.birth)

                subjectBirth != null &&
                        subjectBirth.day == infoWordDate.day &&
                        subjectBirth.month == infoWordDate.month
            }
        }

        private fun filterByNumber(statement: String, arr: List<Subject>): List<Subject> {
            return arr.filter {
                // Substring match, case-sensitive: the word "123" keeps a subject with visitorId
                // "A1234".
                it.visitorId.contains(statement) || it.alternativeId.contains(statement)
            }
        }

        private fun filterMatchingSubjectStatus(array: List<Subject>, statusToMatch: String?): List<Subject> {
            // null means no status filter; otherwise patientStatus must be equal.
            return if (statusToMatch != null) {
                array.filter { it.patientStatus == statusToMatch }
            } else {
                array
            }
        }

        /**
         * Returns the original tokens followed by corrected copies, so both spellings reach the
         * search; one copy is added per listed pair a word contains. Any exception goes to
         * LoggerDelegate.emitter, if set, and the tokens come back unchanged.
         */
        fun correctDigraphs(tokens: List<String>): List<String> {
            return try {
                val digraphsListIncorrect = listOf("hs", "hc", "ht", "hw", "hp")
                val correctedWords = mutableListOf<String>()

                for (word in tokens) {
                    for (digraphIncorrect in digraphsListIncorrect) {
                        if (word.contains(digraphIncorrect)) {
                            correctedWords.add(correctDigraphs(word))
                        }
                    }
                }

                tokens + correctedWords
            } catch (error: Exception) {
                LoggerDelegate.emitter?.invoke(error)

                tokens
            }
        }

        /**
         * Slices fixed positions without checking separators, so only regex-matched words should
         * reach it. For "05/03/87" this gives day "05", month "03", year "1987"; for "05/03" the
         * year is empty; inputs shorter than 5 characters give null.
         */
        fun extractDate(dateString: String): ExtractedDate? {
            val string = dateString.trim()

            if (string.length < 5) {
                return null
            }

            val day = string.substring(startIndex = 0, endIndex = 2)
            val month = string.substring(startIndex = 3, endIndex = 5)

            when (string.length) {
                8 -> {
                    // Two-digit years are taken as 19xx
                    val year = string.substring(startIndex = 6, endIndex = 8)
                    return ExtractedDate(day, month, (1900 + year.toInt()).toString())
                }

                10 -> {
                    val year = string.substring(startIndex = 6, endIndex = 10)
                    return ExtractedDate(day, month, year)
                }

                else -> {
                    return ExtractedDate(day, month, "")
                }
            }
        }

        /**
         * Reads a fixed layout such as "1987-03-05T00:00:00.000Z": year 0–4, month 5–7, day 8–10.
         * Any other length gives null, so "1987-03-05T00:00:00Z" is rejected.
         */
        fun extractISODate(dateString: String): ExtractedDate? {
            val string = dateString.trim()

            if (string.length != 24) {
                return null
            }

            val day = string.substring(startIndex = 8, endIndex = 10)
            val month = string.substring(startIndex = 5, endIndex = 7)
            val year = string.substring(startIndex = 0, endIndex = 4)

            return ExtractedDate(day, month, year)
        }

        // Exact name matches weigh most, otherwise words of similar length to the name score higher
        private fun calculateBonus(infoWords: List<String>, patient: Subject?, score: Double): Double {
            // An item Fuse scored 0 gets no bonus, and a null subject comes from an index outside
            // the list.
            if (patient == null || score == 0.0) return 0.0

            // Example: name "Anna" and word "Ann" differ by 1 in length, giving 100 - 10 = 90, and
            // lastName "Smith" differs by 2, giving 80, so the word adds 90. Gaps of 10 or more
            // add 0. Matches are case-sensitive.
            return infoWords.sumOf { word ->
                when {
                    patient.name == word -> 1000.0
                    patient.lastName == word -> 500.0
                    else -> {
                        val nameDistance = max(0, 100 - abs(patient.name.length - word.length) * 10)
                        val lastNameDistance = max(0, 100 - abs(patient.lastName.length - word.length) * 10)
                        max(nameDistance, lastNameDistance).toDouble()
                    }
                }
            }
        }

        // Swaps transposed digraphs (e.g. "hs" -> "sh") next to a vowel, keeping the original capitals
        fun correctDigraphs(word: String): String {
            if (word.length <= 1) return word
            
            val vowels = setOf('a', 'e', 'i', 'o', 'u')
            val digraphsListCorrect = listOf("sh","ch","th","wh","ph")
            val digraphsListIncorrect = listOf("hs","hc","ht","hw","hp")
            
            // Capital positions are saved before lowercasing, and swaps keep the length, so the
            // same indices are reapplied: "Johsua" becomes "joshua", then "Joshua".
            val uppercasePositions = word.indices.filter { word[it].isUpperCase() }
            var theWord = word.lowercase()
            
            for (digraphIncorrectIndex in digraphsListIncorrect.indices) {
                val digraphIncorrect = digraphsListIncorrect[digraphIncorrectIndex]
                // Only the first occurrence of each pair is examined, and the pairs are tried in
                // list order on the result of earlier swaps.
                val digraphIncorrectPosition = theWord.indexOf(digraphIncorrect)
                if (digraphIncorrectPosition >= 0) {
                    // Inside a word, the letter before the pair decides: "johsua" has "o" before
                    // "hs", so it is swapped, while "bhsa" is left alone.
                    if (digraphIncorrectPosition > 0) {
                        val beforeDigraphIncorrect = theWord.substring(digraphIncorrectPosition - 1, digraphIncorrectPosition)
                        if (vowels.contains(beforeDigraphIncorrect[0])) {
                            theWord =  theWord.replaceRange(
                                startIndex = digraphIncorrectPosition,
                                endIndex = digraphIncorrectPosition + digraphIncorrect.length,
                                replacement = digraphsListCorrect[digraphIncorrectIndex])
                        }
                    }
                    else {
                        // At the start of a word, the letter after the pair decides instead: "hsa"
                        // becomes "sha", while a bare "hs" stays.
                        if (digraphIncorrectPosition + digraphIncorrect.length < theWord.length) {
                            val afterDigraphIncorrect = theWord.substring(digraphIncorrectPosition + digraphIncorrect.length, digraphIncorrectPosition + digraphIncorrect.length + 1)
                            if (vowels.contains(afterDigraphIncorrect[0])) {
                                theWord = theWord.replaceRange(
                                    startIndex = digraphIncorrectPosition,
                                    endIndex = digraphIncorrectPosition + digraphIncorrect.length,
                                    replacement = digraphsListCorrect[digraphIncorrectIndex])
                            }
                        }
                    }
                }
            }
            
            return if (uppercasePositions.isEmpty()) {
                theWord
            } else {
                val wordArray = theWord.map { it }.toMutableList()
                for (position in uppercasePositions) {
                    val char = wordArray[position]
                    wordArray[position] = char.uppercaseChar()
                }
                wordArray.joinToString("")
            }
        }
        fun filterSubjectIfNeeded(text: String, patientStatusToMatch: String?, subjects: List<Subject>): List<Subject> {
            var fusedTextInput = text.trim()
            // This shadows the parameter, and each digit filter below narrows this copy further.
            var subjects = filterMatchingSubjectStatus(subjects, patientStatusToMatch)

            if (fusedTextInput.isEmpty()) {
                // With no query, the status-filtered list is returned newest admission first,
                // without scoring.
                return subjects.sortedByDescending { it.admitDate }
            }

            val searchTerms: MutableList<String> = emptyList<String>().toMutableList()

            for (subject in subjects) {
                searchTerms.add(subject.lastName)
                searchTerms.add(subject.name)
            }

            // The longest name or last name sets how much of each word is kept; with no subjects
            // this is 0 and the floor of 10 applies.
            val patientObjectsMaxItemLength = searchTerms.maxOfOrNull { it.length } ?: 0
            val takeNbCharacters = max(maxDateLength, patientObjectsMaxItemLength)
            // Sorting on the boolean puts words with digits first, since true sorts above false,
            // and digraph variants are appended after all words.
            val infoWords = correctDigraphs(
                text.trim().split(" ")
                    .filter { it.isNotEmpty() }
                    .map{ it.take(takeNbCharacters) }
                    .sortedByDescending { stringWithNumberRegex.matches(it) }
            )
            val infoWordsWithNumber = mutableListOf<String>()

            // Digit filters stack, so "05/03 123" keeps only subjects born on 5 March whose ids
            // contain "123".
            for (infoWord in infoWords) {
                val hasNumber = stringWithNumberRegex.matches(infoWord)

                if (hasNumber) {
                    infoWordsWithNumber.add(infoWord)

                    val isAdeDate = fullDateLongRegex.matches(infoWord) ||
                            fullDateShortRegex.matches(infoWord) ||
                            dayMonthRegex.matches(infoWord)

                    subjects = if (isAdeDate) {
                        filterByDate(infoWord, subjects)
                    } else {
                        filterByNumber(infoWord, subjects)
                    }
                }
            }

            // A query of one digit word is fully answered by the hard filters and skips fuzzy
            // search; the size includes appended variants.
            if (infoWordsWithNumber.isNotEmpty() && infoWords.size == 1) {
                return subjects
            }
            else if (subjects.size <= 1) {
                return subjects
            }

            for (infoWordWithNumber in infoWordsWithNumber) {
                // Digit words are removed by plain substring replace, so Fuse scores only the name
                // part.
                fusedTextInput = fusedTextInput.replace(infoWordWithNumber, "").trim()
            }
            
            return Fuse
                .syncSearch(
                    fusedTextInput,
                    infoWords,
                    subjects,
                    MIN_SCORE_LIMIT
                )
                .map { fusedItem ->
                    val fusedItemLastname = subjects.getOrNull(fusedItem.index)
                    // The result index points into the filtered subjects list, and getOrNull turns
                    // an out-of-range index into null, which earns no bonus.
                    val bonus = calculateBonus(infoWords, fusedItemLastname, fusedItem.score)
                    // The score is changed in place before the threshold filter, so a bonus can
                    // lift an item past 85.
                    fusedItem.score += bonus

                    fusedItem
                }
                .filter { it.score >= MIN_SCORE_LIMIT }
                .sortedByDescending { it.score }
                .mapNotNull { subjects.getOrNull(it.index) }
        }

        fun filterSubjectIfNeededAsync(
            text: String,
            patientStatusToMatch: String?,
            subjects: List<Subject>,
            completion: (Result<List<Subject>>) -> Unit
        ) {
            val size = subjects.size

            // With one or no subjects, completion runs at once on the caller's thread with the
            // list as given, and the status filter is not applied.
            if (size <= 1) {
                completion(Result.success(subjects))
            } else {
                GlobalScope.launch(Dispatchers.Default) {
                    // The continuation is resumed inside the block, so this just runs the filter
                    // synchronously on the Default dispatcher.
                    val selectedSubjects = suspendCoroutine<List<Subject>> { continuation ->
                        continuation.resume(filterSubjectIfNeeded(text, patientStatusToMatch, subjects))
                    }

                    // In this branch, completion is delivered on Dispatchers.Main, and an empty
                    // result is reported as a failure with a bare Exception.
                    withContext(Dispatchers.Main) {
                        if (selectedSubjects.isEmpty()) {
                            val emptyException = Exception()
                            completion(Result.failure(emptyException))
                        } else {
                            completion(Result.success(selectedSubjects))
                        }
                    }
                }
            }
        }

        /**
         * Holds the sliced text pieces; year is empty when the source gave only day and month.
         */
        class ExtractedDate(
            val day: String,
            val month: String,
            val year: String
        )
    }
}
