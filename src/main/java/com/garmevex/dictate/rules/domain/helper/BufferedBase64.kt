/*
 * Base64-encodes a file chunk by chunk with no line breaks and hands each encoded chunk and its
 * length to flush in file order. An empty file never calls flush.
 */
package com.garmevex.dictate.rules.domain.helper

import android.util.Base64
import java.io.File
import java.io.FileInputStream

class BufferedBase64 {
    companion object{
        /**
         * This is a multiple of 3, so each full 3072-byte chunk encodes to exactly 4096 characters
         * with no '=' padding.
         */
        private const val BUFFER_SIZE = 3 * 1024

        fun encode(file: File, flush: (ByteArray, Int) -> Unit){
            val buffer = ByteArray(BUFFER_SIZE)

            FileInputStream(file).use { fis ->
                do{
                    val read = fis.read(buffer, 0, buffer.size)
                    if(read < 0){
                        break
                    }

                    val data = Base64.encode(buffer, 0, read, Base64.NO_WRAP)
                    flush(data, data.size)
                }while(true)
            }
        }
    }
}
