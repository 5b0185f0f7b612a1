/*
 * Collects a subject's full name, identifier and date of birth and hands a new Subject back to the
 * screen below as a CustomSubjectResult. Injection in onCreate must come before anything reads
 * rememberSubjectsPresenter. The presenter then serves as this dialog's data source, so the
 * autocomplete adapters get their suggestions through getSubjects. Picking a suggestion fills all
 * three fields through show. OK validates and delivers the result, and every path closes through
 * the host activity's navigator.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.CustomSubjectComponent
import com.garmevex.dictate.di.module.RememberSubjectsModule
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.presenter.RememberSubjectsPresenter
import com.garmevex.dictate.subject.adapter.SubjectAdapter
import com.garmevex.dictate.subject.adapter.SubjectDataSource
import com.garmevex.dictate.subject.adapter.SubjectTitleItem
import com.garmevex.dictate.subject.adapter.TitleMode
import com.garmevex.dictate.ui.fragment.app
import java.io.Serializable
import javax.inject.Inject

/**
 * Enters a subject by hand: full name, identifier and date of birth. When remembering subjects is
 * on, the name and identifier fields offer the last subjects used. The entered subject goes to
 * the screen below under [resultKey] as a [CustomSubjectResult]; cancelling gives no result.
 *
 * Arguments: "subject" (the subject to show, or null), "editable" (false: the fields are read
 * only) and "isNew" (passed back in the result).
 */
class CustomSubjectDialog : BaseDialogFragment(), RememberSubjectsPresenter.RememberSubjectView,
    SubjectDataSource {

    companion object {
        private val className = CustomSubjectDialog::class.java.name

        fun resultKey(): String = className

        /**
         * Serializable so the subject and the isNew flag from the arguments can be delivered
         * together as one result value.
         */
        class CustomSubjectResult(val subject: Subject, val isNew: Boolean) : Serializable
    }

    @Inject
    lateinit var rememberSubjectsPresenter: RememberSubjectsPresenter

    override fun getLayoutResId(): Int = R.layout.dialog_custom_subject

    override fun isTranslucentEnabled(): Boolean = false

    /**
     * Injected before super.onCreate, then attached, so the presenter has its view before any view
     * callback can run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        CustomSubjectComponent.builder()
            .appComponent(app().appComponent)
            .rememberSubjectsModule(RememberSubjectsModule())
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        rememberSubjectsPresenter.attachView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // A missing "editable" argument counts as editable.
        val editable = args.getBoolean("editable", true)
        val nameView = view.findViewById<AutoCompleteTextView>(ViewIds.nameTextInputEditText)!!
        val vidView = view.findViewById<AutoCompleteTextView>(ViewIds.textInputEditText)!!
        val birthView = view.findViewById<EditText>(ViewIds.birthTextInputEditText)!!

        // Filled only on first creation; after recreation the fields restore their own text, and
        // refilling would overwrite the user's edits.
        if (savedInstanceState == null) {
            (args.getParcelable<Subject>("subject"))?.let { show(it) }
        }
        // Suggestions appear only when the fields are editable and remembering is on. Each field
        // filters by its own TitleMode, and a picked item fills all three fields.
        if (editable && rememberSubjectsPresenter.rememberSubjectsEnabled()) {
            listOf(nameView to TitleMode.FULL_NAME, vidView to TitleMode.VID).forEach { (field, mode) ->
                field.setAdapter(SubjectAdapter(requireContext(), R.layout.adapter_remember_subject, mode, this))
                field.setOnItemClickListener { parent, _, position, _ ->
                    (parent.getItemAtPosition(position) as? SubjectTitleItem)?.let { show(it.subject) }
                }
            }
        }
        listOf(nameView, vidView, birthView).forEach { it.isEnabled = editable }

        view.findViewById<Button>(ViewIds.okButton)!!.setOnClickListener {
            // In read-only mode OK just closes, with no result.
            if (!editable) {
                dismissCard()
                return@setOnClickListener
            }
            val name = nameView.text.toString().trim()
            // The name is required. Input such as "   " trims to an empty string, so the dialog
            // stays open and focuses the name field.
            if (name.isEmpty()) {
                nameView.requestFocus()
                return@setOnClickListener
            }
            // Only the name, identifier and birth come from the fields; every other constructor
            // argument is fixed here.
            val subject = Subject(
                name, "", "", vidView.text.toString().trim(), birthView.text.toString().trim(),
                "", "", null, "", null, true, null
            )
            setBackStackResult(resultKey(), CustomSubjectResult(subject, args.getBoolean("isNew")))
            dismissCard()
        }
        view.findViewById<Button>(ViewIds.cancelButton)!!.setOnClickListener { dismissCard() }
    }

    private fun show(subject: Subject) {
        val view = requireView()
        // Passing false sets the text without filtering, so showing a subject does not pop up the
        // suggestion list.
        view.findViewById<AutoCompleteTextView>(ViewIds.nameTextInputEditText)!!.setText(subject.name, false)
        view.findViewById<AutoCompleteTextView>(ViewIds.textInputEditText)!!.setText(subject.visitorId, false)
        view.findViewById<EditText>(ViewIds.birthTextInputEditText)!!.setText(subject.birth)
    }

    override fun getSubjects(): List<Subject> = rememberSubjectsPresenter.findLastSubjects()

    override fun ready(): Boolean = isAdded

    /**
     * The isAdded check matters because the navigator is reached through requireActivity, which
     * throws once the dialog is detached.
     */
    override fun dismissCard(delay: Long) {
        if (isAdded) component.closeDialog()
    }
}
