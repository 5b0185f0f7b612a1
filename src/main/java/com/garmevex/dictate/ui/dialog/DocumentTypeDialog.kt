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
import com.garmevex.dictate.component.DaggerDocumentTypeDialogComponent
import com.garmevex.dictate.component.DocumentTypeDialogInjector
import com.garmevex.dictate.extensions.onAnimatorListener
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.DocumentTypePresenter
import com.garmevex.dictate.ui.fragment.app
import javax.inject.Inject

/**
 * Picks a document type of one group, shown as a card at the tapped row. The picked type's id goes
 * to the screen below under [resultKey]; a tap outside the card closes it with no result.
 *
 * Arguments: "cx", "cy" (screen point of the card's top-left corner), "GroupId" (-1: no group),
 * "SelectedDocumentTypeId" (-1: the user's default type is shown as selected) and
 * "DocumentTypeDialogPassiveMode" (true: the types are refreshed without the loading state).
 */
class DocumentTypeDialog : BaseDialogFragment(), DocumentTypePresenter.DocumentTypeView {

    companion object {
        val tag: String = DocumentTypeDialog::class.java.name

        // Saved-state key the picked document type id is delivered under
        fun resultKey(): String = tag

        const val ARG_CX = "cx"
        const val ARG_CY = "cy"
        const val ARG_GROUP_ID = "GroupId"
        const val ARG_SELECTED_ID = "SelectedDocumentTypeId"
        const val ARG_PASSIVE_MODE = "DocumentTypeDialogPassiveMode"
    }

    @Inject
    lateinit var presenter: DocumentTypePresenter

    private val injector: DocumentTypeDialogInjector by lazy {
        DaggerDocumentTypeDialogComponent.newBuilder()
            .appComponent(app().appComponent)
            .build()
    }

    // The document types shown, in list order
    private var documentTypes: List<DocumentType> = emptyList()

    // Set by the first action, so a second tap during the fade-out does nothing
    private var closing = false

    override fun getLayoutResId(): Int = R.layout.dialog_document_type

    override fun isTranslucentEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        injector.inject(this)
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(activity, "Document Type Dialog screen")
        val args = requireArguments()
        val card = view.findViewById<CardView>(ViewIds.cardView)!!
        anchorCard(view.findViewById<View>(ViewIds.container)!!, card, args.getInt(ARG_CX), args.getInt(ARG_CY))
        view.findViewById<RecyclerView>(ViewIds.documentTypeRecyclerView)!!.layoutManager = LinearLayoutManager(view.context)
        view.findViewById<View>(ViewIds.container)!!.setOnClickListener {
            if (!closing) {
                closing = true
                dismissCard()
            }
        }
        // A tap on the error text asks again
        view.findViewById<TextView>(ViewIds.warningTextView)!!.setOnClickListener {
            presenter.requestIfNeeded(false, args.getInt(ARG_GROUP_ID, -1))
        }
        card.alpha = 0f
        card.animate().alpha(1f).setDuration(200).start()
        presenter.requestIfNeeded(args.getBoolean(ARG_PASSIVE_MODE), args.getInt(ARG_GROUP_ID, -1))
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
        documentTypes = presenter.getDocumentTypes() ?: emptyList()
        val selectedId = requireArguments().getInt(ARG_SELECTED_ID, -1).takeIf { it != -1 }
            ?: presenter.getDefaultDocumentType()?.id
        val selected = documentTypes.indexOfFirst { it.id == selectedId }
        requireView().findViewById<RecyclerView>(ViewIds.documentTypeRecyclerView)!!.adapter =
            OptionListAdapter(documentTypes.map { it.title }, selected) { index ->
                documentTypes.getOrNull(index)?.let { finish(it.id) }
            }
        showState(loading = false, warning = null)
    }

    override fun onEmpty() {
        showState(loading = false, warning = getString(R.string.no_document_types))
    }

    override fun onInvalidGroupId() {
        showState(loading = false, warning = getString(R.string.document_type_needs_group))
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

    // Shows the spinner, the warning text or the list
    private fun showState(loading: Boolean, warning: String?) {
        val view = requireView()
        view.findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = if (loading) View.VISIBLE else View.GONE
        view.findViewById<TextView>(ViewIds.warningTextView)!!.apply {
            visibility = if (warning != null) View.VISIBLE else View.GONE
            text = warning
        }
        view.findViewById<RecyclerView>(ViewIds.documentTypeRecyclerView)!!.visibility =
            if (!loading && warning == null) View.VISIBLE else View.GONE
    }

    private fun finish(documentTypeId: Int) {
        if (closing) return
        closing = true
        setBackStackResult(resultKey(), documentTypeId)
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
