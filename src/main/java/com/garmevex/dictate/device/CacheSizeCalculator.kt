/*
 * Reports the total byte size of the app's files directory. The singleton walks the directory tree
 * only when its cached value is at least fifteen minutes old.
 */
package com.garmevex.dictate.device

import android.content.Context
import com.garmevex.dictate.extensions.getFilesDirPath
import java.io.File

object CacheSizeCalculator {
    private var lastCheckTime: Long = 0
    private var cachedSize: Long = 0

    fun getCachedSize(context: Context?): Long {
        // The first call always computes. A later call within 900,000 ms (15 × 60,000) of the last
        // computation returns cachedSize instead.
        if(lastCheckTime == 0L){
            lastCheckTime = System.currentTimeMillis()
        }else{
            if(System.currentTimeMillis() - lastCheckTime < (60_000 * 15)){
                return cachedSize;
            }
        }
        lastCheckTime = System.currentTimeMillis()
        // A null context or a missing directory gives -1, and that -1 is cached like a real size.
        val size = context?.let {
            File(it.getFilesDirPath()).let { dir ->
                if (dir.exists()) {
                    calculateSize(dir)
                } else {
                    -1L
                }
            }
        } ?: -1L

        cachedSize = size
        return size
    }

    private fun calculateSize(file: File): Long {
        var size: Long = 0
        if(file.isFile){
            size += file.length()
        }else{
            // listFiles returns null for a directory it cannot list, and that directory then
            // counts as zero bytes.
            val children = file.listFiles() ?: emptyArray()
            for(f in children){
                size += if (f.isFile) f.length() else calculateSize(f)
            }
        }
        return size
    }
}
