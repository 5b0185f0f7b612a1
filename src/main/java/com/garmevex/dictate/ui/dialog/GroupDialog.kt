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
import com.garmevex.dictate.component.DaggerGroupDialogComponent
import com.garmevex.dictate.component.GroupDialogInjector
import com.garmevex.dictate.extensions.onAnimatorListener
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.presenter.GroupPresenter
import com.garmevex.dictate.ui.fragment.app
import javax.inject.Inject

/**
 * Picks the group, from the user's groups that are not old, shown as a card at the tapped row. The
 * picked group's id goes to the screen below under [resultKey]; a tap outside the card closes it
 * with no result.
 *
 * Arguments: "cx", "cy" (screen point of the card's top-left corner) and "GroupDialogPassiveMode"
 * (true: the groups are refreshed from the server without the loading state).
 */
class GroupDialog : BaseDialogFragment(), GroupPresenter.GroupView {

    companion object {
        val tag: String = GroupDialog::class.java.name

        // Saved-state key the picked group id is delivered under
        fun resultKey(): String = tag

        const val ARG_CX = "cx"
        const val ARG_CY = "cy"
        const val ARG_PASSIVE_MODE = "GroupDialogPassiveMode"
    }

    @Inject
    lateinit var presenter: GroupPresenter

    private val injector: GroupDialogInjector by lazy {
        DaggerGroupDialogComponent.newBuilder()
            .appComponent(app().appComponent)
            .build()
    }

    // The groups shown, in list order
    private var groups: List<Group> = emptyList()

    // Set by the first action, so a second tap during the fade-out does nothing
    private var closing = false

    override fun getLayoutResId(): Int = R.layout.dialog_group

    override fun isTranslucentEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        injector.inject(this)
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(activity, "Group Dialog screen")
        val args = requireArguments()
        val card = view.findViewById<CardView>(ViewIds.cardView)!!
        anchorCard(view.findViewById<View>(ViewIds.container)!!, card, args.getInt(ARG_CX), args.getInt(ARG_CY))
        view.findViewById<RecyclerView>(ViewIds.groupsRecyclerView)!!.layoutManager = LinearLayoutManager(view.context)
        view.findViewById<View>(ViewIds.container)!!.setOnClickListener {
            if (!closing) {
                closing = true
                dismissCard()
            }
        }
        // A tap on the error text asks again
        view.findViewById<TextView>(ViewIds.warningTextView)!!.setOnClickListener {
            presenter.requestIfNeeded(false)
        }
        card.alpha = 0f
        card.animate().alpha(1f).setDuration(200).start()
        presenter.requestIfNeeded(args.getBoolean(ARG_PASSIVE_MODE))
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun ready(): Boolean = isAdded && view != null

    override fun showLoading() {
        showState(loading = true, warning = null)
    }

    override fun onSuccess() {
        groups = presenter.groups?.filter { !it.old } ?: emptyList()
        val selected = groups.indexOfFirst { it.id == presenter.group?.id }
        requireView().findViewById<RecyclerView>(ViewIds.groupsRecyclerView)!!.adapter =
            OptionListAdapter(groups.map { it.name }, selected) { index ->
                groups.getOrNull(index)?.let { finish(it.id) }
            }
        showState(loading = false, warning = null)
    }

    override fun onEmpty() {
        showState(loading = false, warning = getString(R.string.no_groups))
    }

    override fun onError(error: ErrorMessage) {
        showState(loading = false, warning = error.message + "\n\n" + getString(R.string.tap_to_refresh))
    }

    // The session is over: the dialog closes and the user signs in again
    override fun onInvalidToken() {
        closing = true
        component.closeDialog()
        component.showAuthFragment(true, true)
    }

    override fun onDocumentTypeSynchronized() {
        if (!closing) {
            closing = true
            dismissCard()
        }
    }

    // Shows the spinner, the warning text or the list
    private fun showState(loading: Boolean, warning: String?) {
        val view = requireView()
        view.findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = if (loading) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ViewIds.warningTextView)!!.apply {
            visibility = if (warning != null) View.VISIBLE else View.GONE
            text = warning
        }
        view.findViewById<RecyclerView>(ViewIds.groupsRecyclerView)!!.visibility =
            if (!loading && warning == null) View.VISIBLE else View.GONE
    }

    private fun finish(groupId: Int) {
        if (closing) return
        closing = true
        setBackStackResult(resultKey(), groupId)
        dismissCard()
    }

    /**
     * Fades the card out, starting after [delay] ms, then closes the dialog.
     */
    override fun dismissCard(delay: Long) {
        val card = view?.findViewById<View>(ViewIds.cardView) ?: return
        card.animate()
            .alpha(0f)
            .setStartDelay(delay)
            .setDuration(150)
            .onAnimatorListener(end = { if (isAdded) component.closeDialog() },
                cancel = {})
            .start()
    }
}
