/*
 * Holds a row view with no binding logic, for rows that need none.
 */
package com.garmevex.dictate.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlainViewHolder(view: View) : RecyclerView.ViewHolder(view)
