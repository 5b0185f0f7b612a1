package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.DaggerGroupDialogComponent
import com.garmevex.dictate.component.GroupDialogInjector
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
class GroupDialog : OptionCardDialog(), GroupPresenter.GroupView {

    companion object {
        val tag: String = GroupDialog::class.java.name

        // Saved-state key the picked group id is delivered under
        fun resultKey(): String = tag

        const val ARG_PASSIVE_MODE = "GroupDialogPassiveMode"
    }

    @Inject
    lateinit var presenter: GroupPresenter

    private val injector: GroupDialogInjector by lazy {
        DaggerGroupDialogComponent.newBuilder()
            .appComponent(app().appComponent)
            .build()
    }

    override val listId: Int = ViewIds.groupsRecyclerView
    override val screenName: String = "Group Dialog screen"
    override val resultKey: String = GroupDialog.resultKey()
    override val passiveModeArg: String = ARG_PASSIVE_MODE

    override fun getLayoutResId(): Int = R.layout.dialog_group

    override fun onCreate(savedInstanceState: Bundle?) {
        injector.inject(this)
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
    }

    override fun request(passive: Boolean) = presenter.requestIfNeeded(passive)

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun onSuccess() {
        val groups = presenter.groups?.filter { !it.old } ?: emptyList()
        showOptions(groups.map { it.name }, groups.map { it.id }, groups.indexOfFirst { it.id == presenter.group?.id })
    }

    override fun onEmpty() {
        showState(loading = false, warning = getString(R.string.no_groups))
    }

    override fun onDocumentTypeSynchronized() = close()
}
