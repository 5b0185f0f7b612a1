/*
 * View that draws a pill-shaped background, made of circle caps at both ends with a rectangle
 * between, and lays a row of icons given as CacheKey items across it. setMipmaps loads each icon
 * through BitmapCache with a loader that rasterizes the key's size value as a drawable resource.
 * It sums the icon widths to set the pill's right end and composes the icons side by side into one
 * cached bitmap, which onDraw blits. onMeasure and setMipmaps both track the last height seen to
 * recompute the pill bounds, falling back to the layout_height attribute before the view is
 * measured.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources

import com.garmevex.dictate.StyleableAttrs

class HorizontalAlignedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {

    private var pillColor: Int = 0
    private var pillRadius: Float = 0f
    private var itemSpacing: Float = 0f
    private var itemPadding: Float = 0f
    private var contentHeight: Float = 0f

    private val pillPaintLazy: Lazy<Paint> = lazy(PillPaintFactory)
    private var pillRect: RectF? = null
    private var centerY: Float = 0f

    private var startX: Float = 0f
    private var endX: Float = 0f

    /**
     * Number of icons from the last setMipmaps call; it drives the initial right end computed by
     * updatePillBounds.
     */
    private var mipmapCount: Int = 0

    private var cachedBitmap: Bitmap? = null
    private var lastHeight = 0f
    /**
     * layout_height in pixels, defaulting to the WRAP_CONTENT value when the attribute is absent.
     */
    private var defaultHeight = 0
    private var bitmapOffsetY: Float = 0f

    init {
        readAttributes(attrs)

    }

    /**
     * startX, endX and centerY are set only while they are 0, so after the first call only
     * pillRect follows a new height; setMipmaps later overwrites endX directly.
     */
    private fun updatePillBounds(height: Float) {
        if(height <= 0) return

        // Counts the gaps between icons. Three icons give a count of 2, so with spacing 10,
        // padding 4 and radius 8 the initial endX is 16 + 20 + 8 = 44.
        val count: Int = if((mipmapCount - 1) >= 0 ) mipmapCount - 1 else 0

        if(startX == 0f) {
            startX = pillRadius
        }

        if(endX == 0f) {
            endX = (pillRadius * 2) +
                (itemSpacing * count) +
                    if(count > 0) (itemPadding * count) else 0f
        }
        
        if(centerY == 0f) {
            centerY = height / 2f
        }
        
        pillRect = RectF(startX, 0f, endX, height)

    }

    private fun readAttributes(attrs: AttributeSet) {
        val styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.HorizontalAlignedView)
        pillColor = styledAttributes.getColor(2, 0)
        pillRadius = styledAttributes.getDimension(3, 0f)
        itemSpacing = styledAttributes.getDimension(1, 0f)
        itemPadding = styledAttributes.getDimension(0, 0f)
        styledAttributes.recycle()

        val heightAttributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.layout_height))
        defaultHeight = heightAttributes.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        heightAttributes.recycle()

        pillPaint.color = pillColor
        pillPaint.isAntiAlias = true
        // The icon band height is spacing minus padding, for example 24 - 4 = 20; each icon bitmap
        // and the cached row are sized from it.
        contentHeight = itemSpacing - itemPadding
    }

    /**
     * Frees the row bitmap and the pill rectangle; onDraw still draws the two end circles because
     * startX and endX are kept.
     */
    fun clearBitmap() {
        cachedBitmap?.recycle()
        cachedBitmap = null
        pillRect = null
        invalidate()
    }

    fun setMipmaps(vararg mipmaps: CacheKey) {
        if(mipmaps.isEmpty()) {
            clearBitmap()
            return
        }

        this@HorizontalAlignedView.mipmapCount = mipmaps.size
        var offsetX = 0f

        // Before the first layout measuredHeight is 0, so the pill bounds use the fallback height.
        val currentHeight = measuredHeight.toFloat()
        
        if(currentHeight <= 0) {
            val fallbackHeight = defaultHeight.toFloat()
            if(fallbackHeight != lastHeight) {
                lastHeight = fallbackHeight
                updatePillBounds(fallbackHeight)
            }
        } else {
            if (currentHeight != lastHeight) {
                lastHeight = currentHeight
                updatePillBounds(currentHeight)
            }
        }

        // Widths are summed in a first pass because the row bitmap must be allocated at its full
        // width before any icon is drawn into it.
        var totalWidth = 0f

        mipmaps.forEach {
            totalWidth += BitmapCache.loadBitmap(it, bitmapLoader).width
        }

        // The pill's right end becomes startX plus the total icon width, replacing the estimate
        // made by updatePillBounds.
        endX = startX + totalWidth
        pillRect = RectF(startX, 0f, endX, currentHeight)

        cachedBitmap?.recycle()
        cachedBitmap = Bitmap.createBitmap(totalWidth.toInt(), contentHeight.toInt(), Bitmap.Config.ARGB_8888)

        val canvas = Canvas(cachedBitmap!!)
        // Centres the icon band vertically: a height of 40 with contentHeight 20 gives an offset
        // of 10.
        bitmapOffsetY = (lastHeight / 2f) - (contentHeight / 2f)
        mipmaps.forEach { mipmap ->
            val bitmap = BitmapCache.loadBitmap(mipmap, bitmapLoader)

            // Icons scaled below 1 get a positive offset; a scale above 1 gives a negative offset
            // and is clipped by the row bitmap.
            val offsetY = (contentHeight - bitmap.height) / 2f // Centra l'immagine
            canvas.drawBitmap(bitmap, offsetX, offsetY, null)
            offsetX += bitmap.width
        }

        invalidate()

    }

    /**
     * Rasterizes the drawable into a square of contentHeight times scale pixels; a scale of 0.5
     * with contentHeight 20 gives a 10x10 bitmap.
     */
    private val bitmapLoader : (CacheKey) -> Bitmap = { mipmap: CacheKey ->

        val drawable = AppCompatResources.getDrawable(context, mipmap.size)!!
        val size  = (contentHeight * mipmap.scale).toInt()

        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        bitmap
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The end caps are circles of pillRadius centred on startX and endX, so the pill reaches
        // one radius past the rectangle on each side.
        canvas?.drawCircle(startX, centerY, pillRadius, pillPaint)
        canvas?.drawCircle(endX, centerY, pillRadius, pillPaint)
        pillRect?.let { canvas.drawRect(it, pillPaint) }

        // The row starts at startX, the left cap's centre, so the first icon begins at the
        // rectangle's left edge rather than inside the cap.
        cachedBitmap?.let { mipmap ->
            canvas?.drawBitmap(mipmap, startX, bitmapOffsetY, null)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val currentHeight = measuredHeight.toFloat()

        if(currentHeight <= 0) {
            val fallbackHeight = defaultHeight.toFloat()

            if(fallbackHeight != currentHeight) {
                lastHeight = fallbackHeight
                updatePillBounds(fallbackHeight)
            }
        } else {
            if (currentHeight != lastHeight) {
                lastHeight = currentHeight
                updatePillBounds(currentHeight)
                bitmapOffsetY = (lastHeight / 2f) - (contentHeight / 2f)
            }
        }

        // Runs again on every measure; with a height of 0 it returns at once.
        updatePillBounds(currentHeight)

    }

    private val pillPaint: Paint
        get() = pillPaintLazy.value

    private object PillPaintFactory : () -> Paint {
        override fun invoke(): Paint {
            return Paint()
        }
    }
}
