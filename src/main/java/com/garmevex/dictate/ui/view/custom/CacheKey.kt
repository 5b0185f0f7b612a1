/*
 * size and scale form the BitmapCache key; factor isn't stored.
 */
package com.garmevex.dictate.ui.view.custom

class CacheKey(val size: Int, factor: Float = 1.0f, val scale: Float = 1.0f)
