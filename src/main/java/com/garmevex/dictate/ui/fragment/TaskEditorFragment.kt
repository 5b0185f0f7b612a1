/*
 * Runs an edit screen for one task detail that the presenter holds. onCreate injects the presenter
 * and passes it the task id and a copy of the detail from the arguments. onViewReady then builds
 * one rich-editor section per key from getPossibleOrder, and each section reports its text to the
 * presenter by its position in that order. The format buttons act on whichever editor last called
 * onEditorEvent. Save shows progress and disables the button until the presenter answers with
 * onChangesSaved, which hands back the detail and closes the screen, or with onError, which
 * re-enables the button and shows an alert.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.TaskEditorComponentImpl
import com.garmevex.dictate.component.TaskEditorFragmentInjector
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.presenter.TaskEditorPresenter
import com.garmevex.dictate.ui.view.custom.CustomRichEditor
import com.garmevex.dictate.ui.view.custom.EditorListener
import javax.inject.Inject

/**
 * Edits the text fields of a task's transcription, one rich editor per field in the document's
 * order; the format buttons act on the editor last touched. Saved, the edited detail goes to the
 * screen below under [resultKey].
 *
 * Arguments: "taskId" (Int) and "taskDetail" (TaskDetail), the detail being edited.
 */
class TaskEditorFragment : BaseFragment(), TaskEditorPresenter.TaskEditorView, EditorListener {

    /**
     * resultKey is the fully qualified class name, so it cannot clash with the key of a screen
     * built on another class.
     */
    companion object {
        // Saved-state key the saved detail is delivered under
        fun resultKey(): String = TaskEditorFragment::class.java.name
    }

    @Inject
    lateinit var presenter: TaskEditorPresenter

    /**
     * The component is built lazily, on first use, which is the inject call at the start of
     * onCreate; it depends on app(), so the fragment must already be attached.
     */
    private val component: TaskEditorFragmentInjector by lazy {
        TaskEditorComponentImpl.builder()
            .appComponent(app().appComponent)
            .build()
    }

    // The editor the format buttons act on
    private var activeEditor: CustomRichEditor? = null

    override fun getLayoutId(): Int = R.layout.fragment_task_editor

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before the presenter is touched; reading the
        // lateinit presenter earlier throws UninitializedPropertyAccessException.
        component.inject(this)
        super.onCreate(savedInstanceState)
        presenter.setView(this)
        val args = requireArguments()
        // A missing "taskId" argument reads as 0, since getInt falls back to 0.
        presenter.setTaskId(args.getInt("taskId"))
        // The fields are edited on a copy, so leaving without saving keeps the caller's detail
        presenter.setTaskDetail(args.getParcelable<TaskDetail>("taskDetail")?.let { it.copy(fields = it.fields.toMutableMap()) })
    }

    override fun onViewReady() {
        trackScreen(activity, "Task Editor screen")
        val view = requireView()
        // The !! makes a layout without this toolbar fail here, at setup, not later on a click.
        view.findViewById<Toolbar>(ViewIds.toolbar)!!.apply {
            setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
            // The isAdded check turns a late tap into a no-op, so the screen is not popped after
            // the fragment has been detached.
            setNavigationOnClickListener { if (isAdded) findNavController().popBackStack() }
        }
        view.findViewById<Button>(ViewIds.saveButton)!!.setOnClickListener {
            // Progress is shown and the button disabled before the save starts, so a second tap
            // cannot start a second save; onChangesSaved and onError both undo this.
            showSaving(true)
            presenter.saveChanges()
        }
        setupFormatButtons(view)
        val container = view.findViewById<LinearLayout>(ViewIds.richTextEditorLinearLayout)!!
        // With no detail the toolbar, save and format buttons are still wired, but no editor
        // sections are built.
        val detail = presenter.getTaskDetail() ?: return
        // The presenter gets the section's index in getPossibleOrder, not its key, so it must read
        // the same order to map the index back to a field.
        presenter.getPossibleOrder().forEachIndexed { index, key ->
            val section = LayoutInflater.from(view.context).inflate(R.layout.adapter_task_editor_section, container, false)
            section.findViewById<TextView>(ViewIds.textViewTitle)!!.text = key
            section.findViewById<CustomRichEditor>(ViewIds.contentRichEditor)!!.apply {
                // A key in the order but missing from fields gives a null html.
                html = detail.fields[key]
                // Static fields are shown but not edited
                setInputEnabled(key !in detail.staticFields)
                // Every editor reports to this fragment, which makes the reporting editor the
                // target of the format buttons.
                customRichEditorCallback = this@TaskEditorFragment
                // The listener is attached after html is assigned, so loading the initial content
                // is not reported as an edit.
                setOnTextChangeListener { text -> presenter.update(index, text) }
            }
            container.addView(section)
        }
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    /**
     * The presenter's callbacks should only act while the fragment is attached and still has its
     * view; this returns true only then.
     */
    override fun ready(): Boolean = isAdded && view != null

    override fun onEditorEvent(editor: CustomRichEditor) {
        activeEditor = editor
    }

    private fun setupFormatButtons(view: View) {
        // Each entry pairs a button id with an extension lambda on the editor. A tap runs the
        // lambda on activeEditor, so it does nothing until some editor has reported an event.
        mapOf<Int, CustomRichEditor.() -> Unit>(
            ViewIds.actionBold to { setBold() },
            ViewIds.actionItalic to { setItalic() },
            ViewIds.actionUnderline to { setUnderline() },
            ViewIds.actionSubscript to { setSubscript() },
            ViewIds.actionSuperscript to { setSuperscript() },
            ViewIds.actionAlignLeft to { setAlignLeft() },
            ViewIds.actionAlignCenter to { setAlignCenter() },
            ViewIds.actionAlignRight to { setAlignRight() },
            ViewIds.actionUnorderedList to { setBullets() },
            ViewIds.actionOrderedList to { setNumbers() },
        ).forEach { (id, action) ->
            view.findViewById<View>(id)!!.setOnClickListener { activeEditor?.action() }
        }
    }

    private fun showSaving(saving: Boolean) {
        // Without a view (for example after it is destroyed) the call is skipped and nothing
        // fails.
        val view = view ?: return
        view.findViewById<ProgressBar>(ViewIds.saveProgressBar)!!.visibility = if (saving) View.VISIBLE else View.GONE
        view.findViewById<Button>(ViewIds.saveButton)!!.isEnabled = !saving
    }

    override fun onChangesSaved() {
        showSaving(false)
        // If the presenter has no detail, nothing is delivered, but the screen still closes.
        presenter.getTaskDetail()?.let { deliverResult(resultKey(), it) }
        findNavController().popBackStack()
    }

    override fun onError(message: ErrorMessage) {
        showSaving(false)
        // The screen stays open with the edits in place, so the user can save again.
        showErrorAlert(R.string.failed_save_document, message)
    }
}
