/*
 * Helpers for the S3 upload: hex-to-byte decoding for the MD5 and MIME type lookup by file
 * extension.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.attachments

import android.webkit.MimeTypeMap
import java.io.File

/**
 * Each pair of hex digits becomes one byte, so "ff0a" gives [-1, 10]; an odd length leaves a last
 * one-digit byte.
 */
internal fun byteArrayFromHexString(hex: String): ByteArray =
    hex
        .chunked(2)
        .map { it.uppercase().toInt(16).toByte() }
        .toByteArray()

internal fun getMimeType(file: File, defaultMimeType: String = "application/octet-stream"): String =
    file.extension.let { ext ->
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase())
    } ?: defaultMimeType
