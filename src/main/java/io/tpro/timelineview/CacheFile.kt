/*
 * Keeps a list of floats in a per-UUID .tpamp file, storing each float as the four bytes of its
 * int bits. The companion writes a whole array at once or deletes empty .tpamp files. An instance
 * must get its file through init before readFloats or write, which otherwise throw
 * NullPointerException. write reopens the file on every call and closes it afterwards, placing one
 * value by slot index, where slot n starts at byte n * 4. Lengths are rounded down to whole slots
 * before writing, and reading pads a partial last slot with 0f.
 */
package io.tpro.timelineview

import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.FileFilter
import java.io.RandomAccessFile

internal class CacheFile {

    companion object {

        fun clearEmptyFiles(fileDir: File) {
            val files = fileDir.listFiles(EmptyTpampFilter) ?: emptyArray()
            if (files.isNotEmpty()) {
                for (file in files) {
                    file.delete()
                }
            }
        }

        fun writeFloats(fileDir: File, uuid: String, array: FloatArray) {
            val file = File(fileDir, "${uuid}.tpamp")
            // The old file is removed first, so the append-mode sink starts empty and the result
            // holds exactly array.size * 4 bytes.
            if (file.exists()) file.delete()
            val outputSink = file.sink(true)
            val bufferedSink = outputSink.buffer()
            for (float in array) {
                bufferedSink.writeInt(java.lang.Float.floatToIntBits(float))
            }
            bufferedSink.close()
            outputSink.close()
        }

        object EmptyTpampFilter : FileFilter {
            override fun accept(file: File): Boolean {
                return file.length() == 0L && file.extension == "tpamp"
            }
        }
    }

    private var cacheFile: File? = null
    private var cacheDir: File? = null
    private var fileUuid: String = ""
    private var randomAccessFile: RandomAccessFile? = null

    fun init(cacheDir: File?, uuid: String) {
        this.cacheDir = cacheDir
        this.fileUuid = uuid
        this.cacheFile = File(cacheDir, "${uuid}.tpamp")
        if (this.cacheFile != null && !this.cacheFile!!.exists()) {
            this.cacheFile!!.createNewFile()
        }
    }

    fun hasData() = (cacheFile?.length() ?: 0L) != 0L
    fun isReadable() = cacheFile?.canRead() ?: false

    fun readFloats(): FloatArray {
        val file = cacheFile
        if (file == null) throw NullPointerException("File is null, you must load file to read it.")
        if (file.length() <= 0) return floatArrayOf()
        val padding = file.length() % 4L
        // The slot count rounds up to whole floats: 10 bytes give padding 2 and (10 + 2) / 4 = 3
        // slots.
        val outArray =
            FloatArray(((file.length() + if (padding != 0L) 4L - padding else 0L) / 4).toInt())
        val inputSource = file.source()
        val bufferedSource = inputSource.buffer()
        if (bufferedSource.exhausted()) {
            bufferedSource.close()
            return floatArrayOf()
        }
        var encounteredError = false
        var index = 0
        do {
            try {
                outArray[index] = java.lang.Float.intBitsToFloat(bufferedSource.readInt())
            } catch (e: Exception) {
                outArray[index] = 0f
                encounteredError = true
            }
            index++
        } while (!bufferedSource.exhausted() && !encounteredError)
        bufferedSource.close()
        inputSource.close()
        return outArray
    }

    @Throws(Exception::class)
    fun write(cacheAppendMode: CacheAppendMode, value: Float) {
        val file = cacheFile
        if (file == null) throw NullPointerException("File is null, you must load file to open it.")
        this.randomAccessFile = RandomAccessFile(file, "rw")
        val randomFile = randomAccessFile
        try {
            if (randomFile != null) {
                when (cacheAppendMode) {
                    is CacheAppendMode.InsertMode -> {
                        // Moves the tail from the insert slot into a temp file, cuts the file
                        // there, writes the value, then copies the tail back after it. Example:
                        // with 12 bytes and index 1, 8 bytes go to the temp file and the file is
                        // cut to 4. The value then fills bytes 4 to 8 and the tail returns at 8,
                        // giving 16 bytes. insertPosition must not exceed the aligned length, or
                        // the tail count turns negative.
                        val index = cacheAppendMode.index
                        val insertPosition = index * 4L
                        val tempFile = File(cacheDir, "${fileUuid}_temp.tpamp")
                        val tempRaf = RandomAccessFile(tempFile, "rw")
                        try {
                            val fileLength = getAlignedLength(randomFile)
                            val fileChannel = randomFile.channel
                            val tempChannel = tempRaf.channel
                            fileChannel.transferTo(insertPosition, fileLength - insertPosition, tempChannel)
                            fileChannel.truncate(insertPosition)
                            randomFile.seek(insertPosition)
                            randomFile.writeInt(java.lang.Float.floatToIntBits(value))
                            val restStart = randomFile.filePointer
                            tempChannel.position(0)
                            fileChannel.transferFrom(tempChannel, restStart, fileLength - insertPosition)
                            fileChannel.close()
                            tempChannel.close()
                        } finally {
                            tempRaf.close()
                            tempFile.delete()
                        }
                    }

                    is CacheAppendMode.AppendMode -> {
                        // Seeks to the aligned length, so stray bytes past the last whole slot are
                        // overwritten: a 10-byte file gets the value at byte 8 and ends at 12.
                        randomFile.seek(getAlignedLength(randomFile))
                        randomFile.writeInt(java.lang.Float.floatToIntBits(value))
                    }

                    is CacheAppendMode.OverwriteMode -> {
                        val index = cacheAppendMode.index
                        val writePosition = index * 4L
                        val fileLength = getAlignedLength(randomFile)
                        // A slot past the end is written at the end instead, so with 8 bytes,
                        // index 5 lands in slot 2. A writePosition equal to the length appends.
                        if (fileLength >= writePosition) {
                            randomFile.seek(writePosition)
                            randomFile.writeInt(java.lang.Float.floatToIntBits(value))
                        } else {
                            randomFile.seek(fileLength)
                            randomFile.writeInt(java.lang.Float.floatToIntBits(value))
                        }
                    }
                }
            }
        } finally {
            randomAccessFile?.close()
        }
    }

    /**
     * Drops a trailing partial slot: 10 bytes give 8.
     */
    private fun getAlignedLength(file: RandomAccessFile): Long {
        return file.length() - file.length() % 4.toLong()
    }
}
