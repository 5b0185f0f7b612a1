package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.DaggerDocumentTypeDialogComponent
import com.garmevex.dictate.component.DocumentTypeDialogInjector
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
class DocumentTypeDialog : OptionCardDialog(), DocumentTypePresenter.DocumentTypeView {

    companion object {
        val tag: String = DocumentTypeDialog::class.java.name

        // Saved-state key the picked document type id is delivered under
        fun resultKey(): String = tag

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

    override val listId: Int = ViewIds.documentTypeRecyclerView
    override val screenName: String = "Document Type Dialog screen"
    override val resultKey: String = DocumentTypeDialog.resultKey()
    override val passiveModeArg: String = ARG_PASSIVE_MODE

    override fun getLayoutResId(): Int = R.layout.dialog_document_type

    override fun onCreate(savedInstanceState: Bundle?) {
        injector.inject(this)
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
    }

    override fun request(passive: Boolean) = presenter.requestIfNeeded(passive, requireArguments().getInt(ARG_GROUP_ID, -1))

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun onSuccess() {
        val documentTypes = presenter.getDocumentTypes() ?: emptyList()
        val selectedId = requireArguments().getInt(ARG_SELECTED_ID, -1).takeIf { it != -1 }
            ?: presenter.getDefaultDocumentType()?.id
        showOptions(documentTypes.map { it.title }, documentTypes.map { it.id }, documentTypes.indexOfFirst { it.id == selectedId })
    }

    override fun onEmpty() {
        showState(loading = false, warning = getString(R.string.no_document_types))
    }

    override fun onInvalidGroupId() {
        showState(loading = false, warning = getString(R.string.document_type_needs_group))
    }
}
