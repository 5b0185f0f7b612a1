/*
 * Memoises bitmaps by size and scale in an LruCache whose capacity is counted in kilobytes,
 * calling request only on a miss and storing its result.
 */
package com.garmevex.dictate.ui.view.custom

import android.graphics.Bitmap
import androidx.collection.LruCache

/**
 * In-memory cache of bitmaps, bounded to an eighth of the maximum heap.
 */
object BitmapCache {

	private var bitmapCache: LruCache<Pair<Int, Float>, Bitmap> = run {
		val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
		val cacheSize = maxMemory / 8

		object : LruCache<Pair<Int, Float>, Bitmap>(cacheSize) {
			/**
			 * Sizes are in kilobytes to match the capacity; a 400x400 ARGB_8888 bitmap is 640000
			 * bytes, or 625.
			 */
			override fun sizeOf(key: Pair<Int, Float>, bitmap: Bitmap) = bitmap.byteCount / 1024
		}
	}

	fun loadBitmap(key: CacheKey, request: (CacheKey) -> Bitmap): Bitmap {
		val cacheKey = key.size to key.scale

		val bitmap = bitmapCache.get(cacheKey)

		if (bitmap != null) {
			return bitmap
		}

		val requestedBitmap = request(key)

		bitmapCache.put(cacheKey, requestedBitmap)

		return requestedBitmap
	}
}
