package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.github.barteksc.pdfviewer.PDFView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds

import java.io.File

/**
 * Fragment for displaying a PDF document from the cache directory.
 * Handles both reading the file arguments and setting up the PDF view.
 */
class PDFViewerFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_pdf_viewer

    /**
     * The value is only set when arguments exist. Without them, loadPdf opens the cache directory
     * itself, which shows nothing.
     */
    private var filePath = ""
    private var viewCache: HashMap<Int, View?>? = null
    private var fileName = ""

    /**
     * Sets the PDF filename as toolbar title and installs the toolbar as action bar
     */
    private fun setupToolbar() {
        val act = requireActivity() as AppCompatActivity
        (getViewById(ViewIds.toolbar) as Toolbar).title = fileName
        act.setSupportActionBar(getViewById(ViewIds.toolbar) as Toolbar?)
        act.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Loads and displays the PDF file from the cache directory using PDFView library
     */
    private fun loadPdf() {
        val pdfView = getViewById(ViewIds.pdfView) as PDFView
        // The path is resolved relative to the cache directory, so the file must already be there.
        pdfView.fromFile(File(context?.cacheDir, filePath)).load()
    }

    /**
     * Reads the file path and filename arguments passed to fragment
     */
    private fun readArguments() {
        arguments?.let {
            filePath = it.getString("PDFFilePath", "")
            fileName = it.getString("PDFFilename", "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments must be read first, because the toolbar title and the file to load both come
        // from them.
        readArguments()
        setupToolbar()
        loadPdf()
    }

    /**
     * Looks up a view of the fragment's layout, caching the result by id.
     */
    fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null counts as a miss, so an id that is not found is looked up again on every
        // call.
        var view = viewCache!![id]
        if (view == null) {
            // Before the view exists or after it is destroyed, this returns null and caches
            // nothing.
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After clearing, a recreated view refills the cache instead of returning views from the
        // old hierarchy.
        clearViews()
    }

    override fun clearViews() {
        viewCache?.clear()
    }
}
