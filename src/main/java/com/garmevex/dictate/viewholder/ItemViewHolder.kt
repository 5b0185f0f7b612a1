/*
 * Binds a list row for an Item whose root view is expected to be a TextView; if it is not, only
 * the click listener and tag are applied. bind sets a fixed background and text colour. applyItem
 * picks the background from item.selected and then styles by item.type. A zero colour or a null
 * drawable means "leave as is".
 */
package com.garmevex.dictate.viewholder

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.extensions.isLollipopOrNewer
import com.garmevex.dictate.rules.domain.model.Item

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The safe cast skips all text styling without error when the root view is not a TextView.
     */
    fun bind(tag: Int, item: Item, clickListener: View.OnClickListener, bckRes: Int, txColor: Int): Unit = with(itemView) {
        setOnClickListener(clickListener)
        setTag(tag)
        (this as? TextView)?.apply {
            text = item.title
            setBackgroundResource(bckRes)
            setTextColor(txColor)
        }
    }

    @Suppress("DEPRECATION")
    fun applyItem(
            tag: Int,
            item: Item, clickListener: View.OnClickListener,
            backgroundResALL: Int,
            backgroundSelect: Int,
            imageFrameSubType1: Drawable? = null,
            imageFrameSubType2: Drawable? = null,
            modeSubType1Color: Int = 0,
            modeSubType0Color: Int = 0,
            modeSubType2Color: Int = 0
    ): Unit = with(itemView) {
        setOnClickListener(clickListener)
        setTag(tag)
        (this as? TextView)?.apply {
            text = item.title
            // This is set before the type branch, so the subtype drawables below replace it,
            // including the selected background.
            setBackgroundResource(if (item.selected) backgroundSelect else backgroundResALL)
            // Types outside 0–3 keep the typeface and colour from the holder's previous bind, and
            // type 3 resets only the typeface.
            when (item.type) {
                0 -> {
                    setTypeface(null, Typeface.NORMAL)
                    // Zero serves as "no colour given", matching the defaults, so fully
                    // transparent black (0x00000000) can never be applied.
                    if (modeSubType0Color != 0) {
                        setTextColor(modeSubType0Color)
                    }
                }
                1 -> {
                    setTypeface(null, Typeface.NORMAL)
                    // Subtype 1 styling applies only to the row tagged 0, and only when
                    // isLollipopOrNewer() is true.
                    if (tag == 0 && isLollipopOrNewer()) {
                        if (modeSubType1Color != 0) {
                            setTextColor(modeSubType1Color)
                        }
                        if (imageFrameSubType1 != null) {
                            ViewCompat.setBackground(this, imageFrameSubType1)
                        }
                    }
                }
                2 -> {
                    setTypeface(null, Typeface.NORMAL)
                    if (modeSubType2Color != 0) {
                        setTextColor(modeSubType2Color)
                    }
                    // For type 2 the drawable wins over the resource chosen above, whether or not
                    // the item is selected.
                    if (imageFrameSubType2 != null) {
                        ViewCompat.setBackground(this, imageFrameSubType2)
                    }
                }
                3 -> {
                    setTypeface(null, Typeface.BOLD)
                }
            }
        }
    }

}
