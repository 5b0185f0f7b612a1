/*
 * Builds file names for PCM layers and for WAV, OGG and Opus master files, rejecting invalid input
 * with require.
 */
package com.garmevex.dictate.rules.helper

/**
 * Turns dashes and colons into underscores and drops dots, so "12:30:00.5" becomes "12_30_005".
 */
fun clearDate(date: String): String = date.replace("-", "_").replace(":", "_").replace(".", "")

fun nameOfLayer(id: Int, date: String): String {
    val clearedDate = clearDate(date)
    // Blankness is checked after clearing, so a value made only of dots fails.
    require(clearedDate.isNotBlank()) { "nameOfLayer date/value cannot be blank" }
    require(id >= 0) { "nameOfLayer id cannot be negative" }
    return "${clearedDate}_$id.pcm"
}

fun nameOfMasterFile(uuid: String): String {
    require(uuid.isNotEmpty()) { "nameOfMasterFile date cannot be blank" }

    return "${uuid}_master.wav"
}

fun nameOfMasterFileOgg(uuid: String): String {
    require(uuid.isNotEmpty()) { "nameOfMasterFile date cannot be blank" }

    return "${uuid}_master.ogg"
}

fun nameOfMasterFileOpus(uuid: String): String {
    require(uuid.isNotEmpty()) { "nameOfMasterFile date cannot be blank" }

    return "${uuid}_master.opus"
}
