/*
 * Computes the edit distance between two strings, counting single-character insertions, deletions
 * and substitutions with a full dynamic-programming table.
 */
package com.garmevex.dictate.rules.helper

import kotlin.math.min

internal class LevenshteinDistance {
    companion object {
        fun distance(str1: String, str2: String): Int {
            // When one string is empty the distance is the other's length, which this sum yields.
            if (str1.isEmpty() || str2.isEmpty()) {
                return (str1.length + str2.length)
            }

            val numRows = str1.length + 1
            val numCols = str2.length + 1
            // matrix[r][c] holds the distance between the first r chars of str1 and the first c
            // chars of str2; for example "ab" against "b" ends at 1.
            val matrix = Array(numRows) { IntArray(numCols) }

            for (col in 0 until numCols) {
                matrix[0][col] = col
            }

            for (row in 0 until numRows) {
                matrix[row][0] = row
            }

            for (row in 1..str1.length) {
                for (col in 1..str2.length) {
                    // d1 keeps or substitutes a character, d2 inserts one and d3 deletes one.
                    val c = if ((str1[row - 1] == str2[col - 1])) 0 else 1

                    val d1 = matrix[row - 1][col - 1] + c
                    val d2 = matrix[row][col - 1] + 1
                    val d3 = matrix[row - 1][col] + 1

                    matrix[row][col] = min(d1, min(d2, d3))
                }
            }

            return matrix[str1.length][str2.length]
        }
    }
}
