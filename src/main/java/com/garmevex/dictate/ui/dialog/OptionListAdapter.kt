package com.garmevex.dictate.ui.dialog

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.R
import com.garmevex.dictate.viewholder.PlainViewHolder

/**
 * Rows of names for the group and document-type pickers; the row at [selected] is bold, and a tap
 * hands the row's index to [onPick].
 */
internal class OptionListAdapter(
    private val names: List<String>,
    private val selected: Int,
    private val onPick: (Int) -> Unit
) : RecyclerView.Adapter<PlainViewHolder>() {

    override fun getItemCount(): Int = names.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlainViewHolder =
        PlainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_dialog_option, parent, false))

    override fun onBindViewHolder(holder: PlainViewHolder, position: Int) {
        (holder.itemView as TextView).apply {
            text = names[position]
            setTypeface(null, if (position == selected) Typeface.BOLD else Typeface.NORMAL)
            setOnClickListener { onPick(holder.bindingAdapterPosition) }
        }
    }
}
