/*
 * Bitmap utilities. compressBitmap writes a bitmap to a PNG temp file on a background dispatcher
 * and hands the file back on the main thread. trimBorders crops away outer rows and columns whose
 * pixels are all zero, meaning fully transparent.
 */
package com.garmevex.dictate.extensions

import android.graphics.Bitmap
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun compressBitmap(bitmap: Bitmap, completion: (File) -> Unit) {
    GlobalScope.launch(Dispatchers.Default) {
        // The file is created in the system temp directory and nothing here deletes it, so the
        // caller owns its cleanup.
        val compressedFile = File.createTempFile(UUID.randomUUID().toString(), ".png")
        compressedFile.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        // completion runs on the main thread, so it may touch views.
        withContext(Dispatchers.Main) {
            completion(compressedFile)
        }
    }
}

fun Bitmap.trimBorders(): Bitmap {
    val bitmapInts = IntArray(this.width * this.height)
    this.getPixels(bitmapInts, 0, this.width, 0, 0, this.width, this.height)

    var leftBorderPosition = 0
    var rightBorderPosition = width
    var topBorderPosition = 0
    var bottomBorderPosition = height

    // Each scan stops at the first nonzero pixel, and later scans start from the borders already
    // found. Example: a 10x10 image with content at x 2..5 and y 3..7 gives left 2, top 3, right 6
    // and bottom 8, so the crop is 4x5.
    loop@ for (x in 0 until width) {
        for (y in 0 until height) {
            if (bitmapInts[x + y * this.width] != 0) {
                leftBorderPosition = x
                break@loop
            }
        }
    }
    loop@ for (y in 0 until height) {
        for (x in leftBorderPosition until width) {
            if (bitmapInts[x + y * this.width] != 0) {
                topBorderPosition = y
                break@loop
            }
        }
    }

    loop@ for (x in this.width - 1 downTo leftBorderPosition) {
        for (y in this.height - 1 downTo topBorderPosition) {
            if (bitmapInts[x + y * this.width] != 0) {
                rightBorderPosition = x + 1
                break@loop
            }
        }
    }
    loop@ for (y in this.height - 1 downTo topBorderPosition) {
        for (x in this.width - 1 downTo leftBorderPosition) {
            if (bitmapInts[x + y * this.width] != 0) {
                bottomBorderPosition = y + 1
                break@loop
            }
        }
    }

    // If every pixel is zero, no scan moves its border, so the result spans the whole image.
    return Bitmap.createBitmap(this, leftBorderPosition, topBorderPosition, rightBorderPosition - leftBorderPosition, bottomBorderPosition - topBorderPosition)
}
