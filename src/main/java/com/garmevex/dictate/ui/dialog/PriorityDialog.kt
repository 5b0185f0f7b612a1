package com.garmevex.dictate.ui.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.trackScreen

/**
 * Picks a priority from the priorities array, shown as a card at the tapped row. The picked
 * priority value (1 = first entry) goes to the screen below under [resultKey]; a tap outside the
 * card closes it with no result.
 *
 * Arguments: "cx", "cy" (screen point of the card's top-left corner) and "PRIORITY_VALUE" (the
 * priority shown as selected).
 */
class PriorityDialog : BaseDialogFragment() {

    companion object {
        val tag: String = PriorityDialog::class.java.name

        // Saved-state key the picked priority is delivered under
        fun resultKey(): String = tag

        const val ARG_CX = "cx"
        const val ARG_CY = "cy"
        const val ARG_PRIORITY = "PRIORITY_VALUE"
    }

    // Set by the first action, so a second tap during the fade-out does nothing
    private var closing = false

    override fun getLayoutResId(): Int = R.layout.dialog_priority

    override fun isTranslucentEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(activity, "Priority Dialog screen")
        val args = requireArguments()
        val selected = args.getInt(ARG_PRIORITY)
        val card = view.findViewById<CardView>(ViewIds.cardView)!!
        anchorCard(view.findViewById<View>(ViewIds.container)!!, card, args.getInt(ARG_CX), args.getInt(ARG_CY))

        val innerContainer = view.findViewById<LinearLayout>(ViewIds.innerContainer)!!
        resources.getStringArray(R.array.priorities).forEachIndexed { index, name ->
            val row = LayoutInflater.from(view.context).inflate(R.layout.adapter_dialog_option, innerContainer, false) as TextView
            row.text = name
            row.setTypeface(null, if (index + 1 == selected) Typeface.BOLD else Typeface.NORMAL)
            row.setOnClickListener { finish(index + 1) }
            innerContainer.addView(row)
        }
        view.findViewById<View>(ViewIds.container)!!.setOnClickListener {
            if (!closing) {
                closing = true
                dismissCard()
            }
        }
        card.alpha = 0f
        card.animate().alpha(1f).setDuration(200).start()
    }

    private fun finish(priority: Int) {
        if (closing) return
        closing = true
        setBackStackResult(resultKey(), priority)
        dismissCard()
    }

    override fun dismissCard(delay: Long) = fadeOutCard(delay)
}
