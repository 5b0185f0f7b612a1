/*
 * Draws a divider under RecyclerView children, behind their content, for each child whose index
 * among the currently attached views lies in one of the given ranges; by default the only range is
 * the empty one. The divider spans the parent's padded width, shrunk by the inset on both sides,
 * and is as tall as the drawable's intrinsic height.
 */
package com.garmevex.dictate.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class RangeDividerDecoration(context: Context, res: Int, private val inset: Int, private vararg val ranges: IntRange = arrayOf(IntRange.EMPTY)) : RecyclerView.ItemDecoration() {
    private val divider = ContextCompat.getDrawable(context, res)

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        ranges.forEach { range ->
            val childCount = parent.childCount
            // Indexes count attached views, not adapter positions. Index childCount has no child,
            // so the null check below passes over it.
            for (i in 0..childCount) {
                // An empty range draws the divider under every child.
                if (range.contains(i) || range == IntRange.EMPTY) {
                    // For example, a width of 1080, padding of 16 on each side and an inset of 24
                    // give left 40 and right 1040.
                    val left = parent.paddingLeft + inset
                    val right = parent.width - parent.paddingRight - inset
                    val child = parent.getChildAt(i)
                    if (child != null) {
                        val params = child.layoutParams as? RecyclerView.LayoutParams
                        val top = child.bottom + (params?.bottomMargin ?: 0)
                        divider?.let { divider ->
                            val bottom = top + divider.intrinsicHeight
                            divider.bounds = Rect(left, top, right, bottom)
                            divider.draw(canvas)
                        }
                    }
                }
            }
        }
    }
}
