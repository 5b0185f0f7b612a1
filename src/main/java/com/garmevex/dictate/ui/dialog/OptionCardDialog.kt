package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.rules.domain.model.ErrorMessage

/**
 * A card of options at the tapped row, filled by a presenter: the spinner while it loads, a
 * warning (a tap on it asks again) or the list. The picked option's id goes to the screen below
 * under [resultKey]; a tap outside the card closes it with no result.
 *
 * Arguments: "cx", "cy" (screen point of the card's top-left corner) and [passiveModeArg] (true:
 * the options are refreshed from the server without the loading state).
 */
abstract class OptionCardDialog : BaseDialogFragment() {

    // Set by the first action, so a second tap during the fade-out does nothing
    protected var closing = false

    protected abstract val listId: Int
    protected abstract val screenName: String
    protected abstract val resultKey: String
    protected abstract val passiveModeArg: String

    // Asks the presenter for the options
    protected abstract fun request(passive: Boolean)

    override fun isTranslucentEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(activity, screenName)
        val args = requireArguments()
        val card = view.findViewById<CardView>(ViewIds.cardView)!!
        anchorCard(view.findViewById<View>(ViewIds.container)!!, card, args.getInt("cx"), args.getInt("cy"))
        view.findViewById<RecyclerView>(listId)!!.layoutManager = LinearLayoutManager(view.context)
        view.findViewById<View>(ViewIds.container)!!.setOnClickListener { close() }
        // A tap on the error text asks again
        view.findViewById<TextView>(ViewIds.warningTextView)!!.setOnClickListener { request(false) }
        card.alpha = 0f
        card.animate().alpha(1f).setDuration(200).start()
        request(args.getBoolean(passiveModeArg))
    }

    fun ready(): Boolean = isAdded && view != null

    fun showLoading() {
        showState(loading = true, warning = null)
    }

    fun onError(error: ErrorMessage) {
        showState(loading = false, warning = error.message + "\n\n" + getString(R.string.tap_to_refresh))
    }

    // The session is over: the dialog closes and the user signs in again
    fun onInvalidToken() {
        closing = true
        component.closeDialog()
        component.showAuthFragment(true, true)
    }

    // Lists [names], the one at [selected] marked; a pick delivers the id at its index in [ids]
    protected fun showOptions(names: List<String>, ids: List<Int>, selected: Int) {
        requireView().findViewById<RecyclerView>(listId)!!.adapter =
            OptionListAdapter(names, selected) { index -> ids.getOrNull(index)?.let { finish(it) } }
        showState(loading = false, warning = null)
    }

    // Shows the spinner, the warning text or the list
    protected fun showState(loading: Boolean, warning: String?) {
        val view = requireView()
        view.findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = if (loading) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ViewIds.warningTextView)!!.apply {
            visibility = if (warning != null) View.VISIBLE else View.GONE
            text = warning
        }
        view.findViewById<RecyclerView>(listId)!!.visibility =
            if (!loading && warning == null) View.VISIBLE else View.GONE
    }

    protected fun close() {
        if (!closing) {
            closing = true
            dismissCard()
        }
    }

    private fun finish(id: Int) {
        if (closing) return
        closing = true
        setBackStackResult(resultKey, id)
        dismissCard()
    }

    override fun dismissCard(delay: Long) = fadeOutCard(delay)
}
