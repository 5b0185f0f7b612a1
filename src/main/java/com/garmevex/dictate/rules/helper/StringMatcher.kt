/*
 * Turns Levenshtein distance into a 0 to 100 similarity score: the share of the combined length
 * not spent on edits.
 */
package com.garmevex.dictate.rules.helper

internal class StringMatcher {

    companion object {
        fun fuzzRatio(str1: String, str2: String): Int {
            return (100.0f * rawFuzzRatio(
                str1,
                str2
            )
                    ).toInt()
        }
        
        fun rawFuzzRatio(str1: String, str2: String): Float {
            val totalLength = str1.length + str2.length

            // Two empty strings count as identical. For example, "abc" and "abd" give (6-1)/6,
            // which fuzzRatio truncates to 83.
            if (totalLength == 0) return 1.0f

            val lev = LevenshteinDistance.distance(
                str1,
                str2
            )

            return (totalLength - lev) / totalLength.toFloat()
        }

    }
}
