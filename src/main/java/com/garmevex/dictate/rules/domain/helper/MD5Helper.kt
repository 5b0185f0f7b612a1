/*
 * Computes a file's MD5 digest by streaming it through okio in 1024-byte reads, so the whole file
 * is never held in memory. md5String renders the 16-byte result through toHexString.
 */
package com.garmevex.dictate.rules.domain.helper

import com.garmevex.dictate.rules.helper.toHexString
import java.io.File
import java.security.MessageDigest
import okio.buffer
import okio.source

fun File.md5() : ByteArray = source().buffer().use { fileSource ->
    val md = MessageDigest.getInstance("MD5")
    val buffer = ByteArray(1024)
    do {
        val count = fileSource.read(buffer)
        if (count > 0) {
            md.update(buffer, 0, count)
        }
    } while (count != -1)
    md.digest()
}


fun File.md5String() : String = md5().toHexString()
