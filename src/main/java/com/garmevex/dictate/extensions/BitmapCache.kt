/*
 * Keeps one rendered image of a view in an LRU cache, stored under a single fixed key and weighed
 * in kilobytes. cacheSnapshot decides when to render: on the main thread before layout it waits
 * for a one-shot layout listener, and otherwise it renders right away. getSnapshot reads the entry
 * back, or null if it was never stored or was evicted.
 */
package com.garmevex.dictate.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.collection.LruCache
import java.util.concurrent.Semaphore

object BitmapCache : LruCache<String, Bitmap>(cacheSize) {
    private fun createViewBitmap(view: View): Bitmap {
        if (view.width == 0 || view.height == 0) {
            // Not laid out yet: render on the UI thread after layout and wait for it
            var bitmap: Bitmap? = null
            // Zero permits, so acquire blocks until the posted render releases. This path must not
            // run on the main thread, because the post runs on that thread's queue; cacheSnapshot
            // sends that case to a layout listener instead.
            val sem = Semaphore(0)
            view.post {
                bitmap = createViewBitmap(view)
                sem.release()
            }
            sem.acquire()
            return bitmap!!
        } else {
            // RGB_565 stores 2 bytes per pixel and has no alpha, so a background is drawn first to
            // fill transparent areas.
            val bitmap = Bitmap.createBitmap(
                view.width,
                view.height,
                Bitmap.Config.RGB_565
            )
            val canvas = Canvas(bitmap)
            val background = view.background
            if (background != null) background.draw(canvas) else canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            return bitmap
        }
    }

    /**
     * Weighs entries in KiB to match cacheSize. A 1080×1920 RGB_565 bitmap typically has rowBytes
     * 2160, so its weight is 2160*1920/1024 = 4050.
     */
    override fun sizeOf(key: String, value: Bitmap): Int {
        return (value.rowBytes * value.height) / 1024
    }

    fun cacheSnapshot(view: View) {
        if (Looper.myLooper() == Looper.getMainLooper() && (view.width == 0 || view.height == 0)) {
            // On the UI thread the view cannot be laid out while we wait, so snapshot after layout
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removed before recursing so the listener fires once; the recursive call
                    // checks the size again.
                    v.removeOnLayoutChangeListener(this)
                    cacheSnapshot(v)
                }
            })
            return
        }
        // Replaces any earlier snapshot, since every snapshot shares one key.
        put(snapshotKey, createViewBitmap(view))
    }

    fun getSnapshot(): Bitmap? {
        return get(snapshotKey)
    }
}
