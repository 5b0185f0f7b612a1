/*
 * Supplies the rows for a filterable dropdown. The filter builds title items from the data source
 * on its first pass, narrows them by case-insensitive substring match and publishes them into
 * visibleItems, which getCount, getItem and getView all read. Until a filter pass publishes, the
 * visible list is empty and getCount returns zero. Each inflated row keeps a ViewHolder in its tag
 * that sets the title text.
 */
package com.garmevex.dictate.subject.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.garmevex.dictate.R

class SubjectAdapter(
    context: Context,
    resource: Int,
    subjectType: TitleMode,
    dataSource: SubjectDataSource,
) : ArrayAdapter<SubjectTitleItem>(context, resource) {
    /**
     * Every title built from the data source; filled once, on the first filter pass that finds it
     * empty, and never refreshed afterwards.
     */
    private val allItems = mutableListOf<SubjectTitleItem>()
    /**
     * The items currently shown; cleared and refilled on each publishResults.
     */
    private val visibleItems = mutableListOf<SubjectTitleItem>()
    /**
     * Created from the parent's context on the first inflation and reused for later rows.
     */
    private var inflater: LayoutInflater? = null

    override fun getItem(position: Int): SubjectTitleItem? = visibleItems.getOrNull(position)

    override fun getCount(): Int = visibleItems.size

    /**
     * The returned filter's convertResultToString yields the item's title, so a chosen item
     * appears as its title text.
     */
    override fun getFilter(): Filter = filter

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View =
            convertView ?: run {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.context)
                }

                val inflated: View =
                    inflater!!.inflate(
                        R.layout.adapter_remember_subject,
                        parent,
                        false,
                    )

                // Constructing the holder stores it in the view's tag, which is read back below; a
                // reused convertView keeps the holder it got when inflated.
                ViewHolder(inflated)
                inflated
            }

        // If the tag holds no ViewHolder, the view is returned without binding.
        val holder = view.tag as? ViewHolder

        holder?.bind(getItem(position))

        return view
    }

    /**
     * Ids are positions in the current visible list, so they shift whenever the filter
     * republishes, which is why hasStableIds returns false.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false

    private val filter =
        object : Filter() {
            override fun convertResultToString(resultValue: Any): CharSequence {
                // Values that are not items convert to an empty string.
                val item = resultValue as? SubjectTitleItem ?: return ""
                return item.title
            }

            // Filter runs this off the UI thread and then passes the results to publishResults on
            // the UI thread.
            override fun performFiltering(sequence: CharSequence?): FilterResults {
                // Titles are built lazily on the first filter pass.
                if (allItems.isEmpty()) {
                    allItems.clear()
                    allItems.addAll(SubjectTitles.buildTitles(dataSource.getSubjects(), subjectType))
                }
                // Query and titles are both lowercased, so "ann" matches "Anna Lee".
                val query = sequence?.toString()?.lowercase()
                return if (query.isNullOrEmpty()) {
                    FilterResults().apply {
                        // The results reference allItems itself, not a copy.
                        values = allItems
                        count = allItems.size
                    }
                } else {
                    val filtered =
                        allItems.filter { item ->
                            item.title.lowercase().contains(query)
                        }
                    FilterResults().apply {
                        values = filtered
                        count = filtered.size
                    }
                }
            }
            override fun publishResults(sequence: CharSequence?, filterResults: FilterResults) {
                visibleItems.clear()
                // An empty query shows every item; a null query falls through and uses the
                // results, which are also the full list.
                if (sequence?.isEmpty() == true) {
                    visibleItems.addAll(allItems)
                    notifyDataSetChanged()
                    return
                }
                val list: List<SubjectTitleItem> =
                    (if (filterResults.count > 0) {
                        (filterResults.values as? List<*>)?.mapNotNull { it as? SubjectTitleItem }
                    } else {
                        null
                    }) ?: emptyList()
                visibleItems.addAll(list)
                notifyDataSetChanged()
            }
        }

    /**
     * If the view or the title lookup is null, bind does nothing.
     */
    class ViewHolder(view: View?) {
        private var titleView: TextView? = view?.findViewById(R.id.title)

        init {
            view?.tag = this
        }

        fun bind(item: SubjectTitleItem?) {
            titleView?.text = item?.title
        }
    }
}
