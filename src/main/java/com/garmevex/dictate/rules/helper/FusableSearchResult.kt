/*
 * Pairs an item index with a score that can still change after creation.
 */
package com.garmevex.dictate.rules.helper

class FusableSearchResult(val index: Int, var score: Double)
