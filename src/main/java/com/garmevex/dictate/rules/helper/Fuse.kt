/*
 * Ranks a list of Fuseable items by fuzzy similarity to a search text and its tokens. Each item's
 * non-blank properties are scored with StringMatcher.fuzzRatio and weighted, then averaged per
 * item. Results are sorted by descending score and keep each item's original list index.
 * syncSearch runs on the calling thread, while asyncSearch computes on the IO dispatcher and hands
 * a Result to the completion on the main dispatcher.
 */
package com.garmevex.dictate.rules.helper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class Fuse {
    companion object {

        fun asyncSearch(
            text: String,
            tokens: List<String>,
            fuseables: List<Fuseable>,
            limit: Int = 0,
            completion: (Result<List<FusableSearchResult>>) -> Unit
        ) {
            // Both guard cases call completion at once on the caller's thread, before any
            // coroutine starts; fewer than two items gives an empty success, not a failure.
            if (tokens.isEmpty()) {
                completion.invoke(Result.failure(IllegalArgumentException("Text is blank")))
                return
            }

            if (fuseables.size <= 1) {
                completion.invoke(Result.success(emptyList<FusableSearchResult>()))
                return
            }

            GlobalScope.launch(Dispatchers.IO) {
                val result = suspendCoroutine<List<FusableSearchResult>> { continuation ->
                    continuation.resume(search(text, tokens, fuseables, limit))
                }
                withContext(Dispatchers.Main) {
                    completion.invoke(Result.success(result))
                }
            }
        }

        fun syncSearch(text: String, tokens: List<String>, fuseables: List<Fuseable>, limit: Int = 0): List<FusableSearchResult> {
            return search(text, tokens, fuseables, limit)
        }

        private fun calculatePropertyScore(properties: List<FuseableProperty>, text: String, tokens: List<String>, limit: Int): Double {
            var score = 0.0
            for (property in properties) {
                // With limit 0 the whole text counts as one extra token. Example: tokens ab and
                // cd, text "ab cd", value "ab", weight 1 give 100, 50 and 57, so (100+50+57)/3 =
                // 69.
                score += if (limit == 0) {
                    (tokens.sumByDouble { StringMatcher.fuzzRatio(it, property.value) * property.weight } + StringMatcher.fuzzRatio(text, property.value) * property.weight) / (tokens.size + 1)
                } else {
                    // In this branch the full text is not scored, and a contained token adds 100
                    // without being multiplied by the weight.
                    tokens.sumByDouble {
                        // A token contained in the value counts as a full match; otherwise ratios below the limit count as zero
                        val score = if (property.value.length >= it.length && property.value.contains(it)) {
                            100.0
                        } else {
                            val fuzz = StringMatcher.fuzzRatio(it, property.value)
                            ((if (fuzz >= limit) fuzz else 0) * property.weight)
                        }
                        score
                    } / tokens.size
                }
            }
            return score
        }

        private fun search(text: String, tokens: List<String>, fuseables: List<Fuseable>, limit: Int = 0): List<FusableSearchResult> {
            if (tokens.isEmpty() || fuseables.size <= 1) {
                return emptyList()
            }

            return fuseables.mapIndexed { index, fuseable ->
                val properties = fuseable.getProperties().filter { it.value.isNotBlank() }
                val score = calculatePropertyScore(properties, text, tokens, limit)
                // The index is the item's position in the input list, so callers can map results
                // back; sortedByDescending is stable, so equal scores keep input order.
                FusableSearchResult(index, if (properties.isEmpty()) 0.0 else score / properties.size)
            }.sortedByDescending {
                it.score
            }
        }
    }
}
