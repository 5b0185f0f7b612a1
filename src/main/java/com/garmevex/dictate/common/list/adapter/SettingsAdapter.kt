/*
 * Shows SettingItem rows; each item's class picks the layout and decides at bind which listener
 * the row and its switch get. The owner fills the list with addItem and clearItems and then calls
 * notifyDataChanged, because those two do not notify by themselves. The two listeners get back the
 * position stored as a tag and use it to find the item. setBusy rebinds every row so the switches
 * pick up the new state.
 */
package com.garmevex.dictate.common.list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.garmevex.dictate.R
import com.garmevex.dictate.common.list.item.ActionSettingItem
import com.garmevex.dictate.common.list.item.DictationSettingItem
import com.garmevex.dictate.common.list.item.LogOutItem
import com.garmevex.dictate.common.list.item.SettingItem
import com.garmevex.dictate.common.list.item.SettingsHeaderItem
import com.garmevex.dictate.common.list.item.SwitchSettingItem
import com.garmevex.dictate.ui.base.Marker

/**
 * The settings list. Every row's view is tagged with its list position: rows report taps to
 * itemClick, switches report to rowClick. While busy, the switches are disabled.
 */
class SettingsAdapter(
    private val itemClick: View.OnClickListener,
    private val rowClick: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {

    private val items = ArrayList<SettingItem>()
    private var busy = false

    /**
     * Does not notify; call notifyDataChanged after the batch.
     */
    fun addItem(item: SettingItem) {
        items.add(item)
    }

    fun clearItems() {
        items.clear()
    }

    fun notifyDataChanged() {
        notifyDataSetChanged()
    }

    /**
     * A full rebind is needed because each switch reads busy only in onBindViewHolder.
     */
    fun setBusy(busy: Boolean) {
        this.busy = busy
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The id is the position, so an item's id changes when items are inserted or removed before
     * it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * The first matching class wins, and any item that is none of the three gets TYPE_VALUE.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is SettingsHeaderItem -> TYPE_HEADER
        is SwitchSettingItem -> TYPE_SWITCH
        is LogOutItem -> TYPE_LOGOUT
        else -> TYPE_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> HeaderHolder(inflater.inflate(R.layout.adapter_settings_header, parent, false))
            TYPE_SWITCH -> RowHolder(inflater.inflate(R.layout.adapter_settings_switch, parent, false))
            TYPE_LOGOUT -> RowHolder(inflater.inflate(R.layout.adapter_settings_logout, parent, false))
            else -> RowHolder(inflater.inflate(R.layout.adapter_settings_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // The tag is set at every bind because a recycled holder may have shown another position.
        view.tag = position
        // The safe call skips rows whose layout has no setting_title view.
        view.findViewById<TextView>(R.id.setting_title)?.text = item.title
        val description = view.findViewById<TextView>(R.id.setting_description)
        when (item) {
            is SettingsHeaderItem -> view.setOnClickListener(null)
            is SwitchSettingItem -> {
                // The row itself takes no taps; the switch carries its own position tag and
                // reports to rowClick.
                view.setOnClickListener(null)
                // adapter_settings_switch must contain switchWidget, or the !! throws at bind.
                view.findViewById<SwitchCompat>(R.id.switchWidget)!!.apply {
                    tag = position
                    isChecked = item.checked
                    isEnabled = !busy
                    setOnClickListener(rowClick)
                }
            }
            is DictationSettingItem -> {
                view.setOnClickListener(itemClick)
                val value = item.value
                description?.visibility = View.VISIBLE
                // A null or empty value shows the hint in the secondary colour; a value such as
                // "On" is shown in the primary colour.
                description?.text = if (value.isNullOrEmpty()) item.hint else value
                description?.setTextColor(ContextCompat.getColor(view.context,
                    if (value.isNullOrEmpty()) R.color.colorTextSecondary else R.color.colorTextPrimary))
            }
            is ActionSettingItem -> {
                view.setOnClickListener(itemClick)
                // With no value the description is hidden; plainValue picks the secondary colour,
                // otherwise the accent colour is used.
                description?.visibility = if (item.value.isNullOrEmpty()) View.GONE else View.VISIBLE
                description?.text = item.value
                description?.setTextColor(ContextCompat.getColor(view.context,
                    if (item.plainValue) R.color.colorTextSecondary else R.color.colorAccentPrimary))
            }
            else -> view.setOnClickListener(itemClick)
        }
    }

    /**
     * Header rows implement Marker, as TaskHeaderViewHolder does.
     */
    private class HeaderHolder(view: View) : RecyclerView.ViewHolder(view), Marker

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_VALUE = 1
        private const val TYPE_SWITCH = 2
        private const val TYPE_LOGOUT = 3
    }
}
