package com.garmevex.dictate.service.backup

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Zips a list of input files into a single output ZIP file
 * @param files The list of file paths to compress; each entry is named by the part of its path after the first "/"
 * @param zipFileName The file path where the resulting zip file should be written
 */
fun zipFiles(files: List<String>, zipFileName: String)
{
    // Any failure is printed and the partial ZIP file deleted, so no truncated archive is left.
    try
    {
        val BUFFER = 2048

        val fos = FileOutputStream(zipFileName)
        val dest = BufferedOutputStream(fos)
        val out = ZipOutputStream(dest)
        val data = ByteArray(BUFFER)

        var index = 0

        try
        {
            while (index < files.size)
            {
                val fis = FileInputStream(files[index])
                val origin = BufferedInputStream(fis, BUFFER)

                try
                {
                    // Names the entry by the path after the first "/": "data/notes/a.txt" becomes
                    // "notes/a.txt". With no "/", indexOf gives -1, so the full path is kept.
                    val entry = ZipEntry(files[index].substring(files[index].indexOf("/") + 1))
                    out.putNextEntry(entry)
                    var count = origin.read(data, 0, BUFFER)

                    // read returns -1 at end of file. Only count bytes are written, because the last chunk
                    // may be shorter than 2048.
                    while (count != -1)
                    {
                        out.write(data, 0, count)
                        count = origin.read(data, 0, BUFFER)
                    }
                }
                finally
                {
                    origin.close()
                }

                index++
            }
        }
        finally
        {
            // Closing the ZIP stream also closes the buffered and file streams and writes the ZIP
            // directory.
            out.close()
        }
    }
    catch (exc: Exception)
    {
        exc.printStackTrace()
        File(zipFileName).delete()
    }
}
