/*
 * The result of a download request, with status, URL, file name and MD5, plus three fixed integer
 * constants.
 */
package com.garmevex.dictate.rules.domain.model

data class DownloadRequestResult(
    val status: String,
    val urlString: String,
    val fileName: String,
    val md5: String
) {
    companion object {
        const val UNKNOWN = 74125313
        const val UNAVAILABLE = 90154522
        const val QUARANTINE = 26951572
    }
}
