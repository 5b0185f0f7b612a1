/*
 * Draws a divider over the RecyclerView after its children are drawn, under every attached child
 * whose view holder is not a Marker. The divider runs from the left padding plus the inset to the
 * right padding edge, so the inset applies on the left only.
 */
package com.garmevex.dictate.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.ui.base.Marker

class SeparatorDecoration(context: Context, res: Int, private val inset: Int) : RecyclerView.ItemDecoration() {

    /**
     * A null drawable leaves every child undecorated.
     */
    private var divider = ContextCompat.getDrawable(context, res)

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        val left = parent.paddingLeft + inset
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0..childCount-1) {
            parent.getChildAt(i)?.let { view ->
                if(parent.getChildViewHolder(view) !is Marker) {
                    val params = view.layoutParams as? RecyclerView.LayoutParams
                    // Children without RecyclerView.LayoutParams are skipped, because their bottom
                    // margin sets the divider's top edge.
                    params?.let { param ->
                        divider?.let{divider ->
                            val top = view.bottom + param.bottomMargin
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
