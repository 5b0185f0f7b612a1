/*
 * Context helpers: one returns the absolute path of the app's internal files directory. The other
 * queries a content Uri's display name and returns null when there is no cursor or no first row.
 */
package com.garmevex.dictate.extensions

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

fun getFilesDirPath(context: Context): String {
    return context.getFilesDir().absolutePath
}

/**
 * Both forms would compile to the same static JVM method, so this one needs a different name.
 */
@JvmName("getFilesDirPathOf")
fun Context.getFilesDirPath(): String = getFilesDirPath(this)

/**
 * This function returns the display name of the file from the Uri parameter
 */
fun getDisplayName(contentResolver: ContentResolver, uri: Uri) : String? {
    return contentResolver.query(
        uri,
        arrayOf(
            OpenableColumns.DISPLAY_NAME
        ),
        null,
        null,
        null
    )?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0)
        else null
    }
}
