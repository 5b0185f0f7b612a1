/*
 * Maps a download response to a DownloadRequestResult, taking the file name from the url's part
 * after its first semicolon.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DownloadRequestResult
import okio.BufferedSource
import java.net.URLDecoder

/**
 * For a decoded url a;filename="r.pdf", split[1] is filename="r.pdf"; cutting from its first quote
 * and removing quotes leaves r.pdf.
 */
private fun findFileName(s1: String): String {
    return try {
        val decodedURL = URLDecoder.decode(s1, "UTF-8")
        val split = decodedURL.split(';')
        if (split.size > 1) {
            val s3 = split[1]
            val position = s3.indexOf('"')
            // With no quote, indexOf returns -1 and substring throws; the catch hands the
            // exception to the emitter if one is set and returns an empty string.
            s3.substring(position, s3.length).replace("\"", "")
        } else {
            ""
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        ""
    }
}

fun mapDownloadRequestResult(bufferedSource: BufferedSource): DownloadRequestResult? {
    return parse(bufferedSource)?.let { if (it is JsonObject) mapDownloadRequestResult(it as? JsonObject) else null }
}

fun mapDownloadRequestResult(json: JsonObject?): DownloadRequestResult {
    val url = json?.string("url") ?: ""
    return DownloadRequestResult(
        status = json?.string("status") ?: "success",
        urlString = url,
        fileName = findFileName(url),
        md5 = json?.string("md5") ?: ""
    )
}
