/*
 * Binds one row of a subject list in one of three modes: an end-of-results footer, a "no subject"
 * choice, or a real subject. Holders are recycled across modes, so each method resets what the
 * others change; for example, the footer centres leftTextView and hides rightTextView, and the
 * other two set alignment back to start. A subject counts as in use only when its alreadyInUse
 * flag is true and enableDisableINUSESubject is on. In-use rows get the disabled spans, the in-use
 * colours and never show the selection mark.
 */
package com.garmevex.dictate.viewholder

import android.graphics.Color
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.buildSubjectDetails
import com.garmevex.dictate.rules.domain.model.Subject
import java.text.SimpleDateFormat

class SubjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Lookups resolve on first use, and the !! throws if the layout lacks the id.
     */
    private val leftTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.leftTextView)!! }
    private val rightTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.rightTextView)!! }
    private val subjectSelectedView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.subjectSelectedView)!! }
    private val subjectStatusTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.subjectStatus)!! }

    /**
     * The no-op listener replaces any listener left from an earlier subject binding, so the footer
     * does not act on taps.
     */
    fun showEndOfResults(tag: Int) {
        itemView.apply {
            setTag(tag)
            // clicks on the end-of-results row do nothing
            setOnClickListener { }
        }
        leftTextView.apply {
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            text = itemView.resources.getString(R.string.end_of_results)
        }
        rightTextView.visibility = View.INVISIBLE
        subjectSelectedView.visibility = View.INVISIBLE
        subjectStatusTextView.visibility = View.INVISIBLE
        subjectStatusTextView.text = ""
        itemView.setBackgroundColor(Color.TRANSPARENT)
    }

    fun bindNoSubject(tag: Int, selectedSubject: Subject?, noSubjectString: String, clickListener: View.OnClickListener) {
        itemView.apply {
            setTag(tag)
        }
        leftTextView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        leftTextView.text = noSubjectString
        rightTextView.visibility = View.INVISIBLE
        subjectStatusTextView.visibility = View.INVISIBLE
        subjectStatusTextView.text = ""
        itemView.setBackgroundColor(Color.TRANSPARENT)
        // The mark shows when nothing is selected, meaning "no subject" is the current choice.
        if (selectedSubject == null) {
            subjectSelectedView.visibility = View.VISIBLE
        } else {
            subjectSelectedView.visibility = View.INVISIBLE
        }
        itemView.setOnClickListener(clickListener)

    }

    fun bindSubject(
            subject: Subject,
            enableDisableINUSESubject: Boolean,
            selectedSubject: Subject?,
            admitDateSpan: TextAppearanceSpan,
            nameSpan: TextAppearanceSpan,
            dobVidSpan: TextAppearanceSpan,
            admitDateSpanDisabled: TextAppearanceSpan,
            nameSpanDisabled: TextAppearanceSpan,
            dobVidSpanDisabled: TextAppearanceSpan,
            inUseBackgroundColor: Int,
            inUseTextColor: Int,
            dobDateFormat: SimpleDateFormat,
            dobParseDateFormat: SimpleDateFormat,
            admitDateFormat: SimpleDateFormat,
            clickListener: View.OnClickListener
    ) {
        itemView.apply {
            // Unlike the other two methods, the tag here is subject.hashCode() rather than a value
            // from the caller.
            setTag(subject.hashCode())
        }
        // Comparing the nullable flag with true treats null as not in use.
        val alreadyInUse = (subject.alreadyInUse == true && enableDisableINUSESubject)
        leftTextView.apply {
            textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            text = buildSubjectDetails(
                subject,
                if (alreadyInUse) admitDateSpanDisabled else admitDateSpan,
                if (alreadyInUse) nameSpanDisabled else nameSpan,
                if (alreadyInUse) dobVidSpanDisabled else dobVidSpan,
                dobDateFormat,
                dobParseDateFormat,
                admitDateFormat
            )
        }
        rightTextView.apply {
            visibility = View.VISIBLE
            text = subject.visitorId
            // For a row not in use, the default colour of nameSpan's ColorStateList keeps the
            // visitor id the same colour as the name.
            setTextColor(if (alreadyInUse) inUseTextColor else nameSpan.textColor.defaultColor)
        }
        // Selection is matched by alternativeId, not by object identity. For example, if the
        // selected subject and this subject share alternativeId A, the mark shows, unless the row
        // is in use; then it stays hidden.
        if (selectedSubject != null && alreadyInUse == false) {
            if (selectedSubject.alternativeId == subject.alternativeId) {
                subjectSelectedView.visibility = View.VISIBLE
            } else {
                subjectSelectedView.visibility = View.INVISIBLE
            }
        } else {
            subjectSelectedView.visibility = View.INVISIBLE
        }
        // Status is shown only when it is non-null and non-empty; otherwise the text is cleared so
        // a recycled row does not show an old status.
        if (subject.patientStatus.isNullOrEmpty().not()) {
            subjectStatusTextView.visibility = View.VISIBLE
            subjectStatusTextView.text = subject.patientStatus
        } else {
            subjectStatusTextView.visibility = View.INVISIBLE
            subjectStatusTextView.text = ""
        }
        itemView.setOnClickListener(clickListener)
        // The transparent case clears an in-use colour left by an earlier bind of this holder.
        itemView.setBackgroundColor(if (alreadyInUse) inUseBackgroundColor else Color.TRANSPARENT)
    }

}
