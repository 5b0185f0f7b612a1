/*
 * Lists user manuals that the fragment keeps in its own manuals list, which only showUserManuals
 * replaces. The first load passes false to loadUserManuals and swipe refresh passes true. A tap
 * hands the manual and the cache directory to the presenter, which then drives the screen through
 * its callbacks: onDownloadStarted shows a blocking progress dialog, completion opens the PDF
 * viewer, and an error shows an alert. progressDialog holds at most one dialog, and it is
 * dismissed at each of these steps and in onDestroy.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.DaggerUserManualComponent
import com.garmevex.dictate.component.UserManualListFragmentInjector
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.dictate.rules.presenter.UserManualPresenter
import com.garmevex.dictate.viewholder.PlainViewHolder
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

/**
 * The user manuals. A tap downloads the manual into the cache directory and opens it in the PDF
 * viewer.
 */
class UserManualListFragment : BaseFragment(), UserManualPresenter.UserManualView {

    @Inject
    lateinit var presenter: UserManualPresenter

    /**
     * Built on first use in onCreate; it needs app(), so the fragment must already be attached.
     */
    private val component: UserManualListFragmentInjector by lazy {
        DaggerUserManualComponent.builder()
            .appComponent(app().appComponent)
            .build()
    }

    /**
     * Only the day is shown, with no time, unlike the other lists.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    /**
     * Starts empty, so the adapter shows no rows before the first load returns.
     */
    private var manuals: List<UserManual> = emptyList()

    // Shown while a manual downloads
    private var progressDialog: AlertDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_user_manual_list

    override fun onCreate(savedInstanceState: Bundle?) {
        component.inject(this)
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
    }

    override fun onViewReady() {
        trackScreen(activity, "User Manual List screen")
        val view = requireView()
        view.findViewById<Toolbar>(ViewIds.toolbar)!!.apply {
            setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
            setNavigationOnClickListener { if (isAdded) findNavController().popBackStack() }
        }
        view.findViewById<TextView>(ViewIds.toolbarTitle)!!.setText(R.string.user_manuals)
        view.findViewById<RecyclerView>(ViewIds.userManualRecyclerView)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ManualsAdapter()
        }
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.apply {
            setColorSchemeResources(R.color.progressBarPrimary, R.color.colorAccentSecondary, R.color.colorAccentQuaternary)
            setOnRefreshListener { presenter.loadUserManuals(true) }
        }
        // The central progress bar is used only for the first load; a refresh relies on the swipe
        // indicator, which showUserManuals stops.
        view.findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.VISIBLE
        presenter.loadUserManuals(false)
    }

    override fun onDestroy() {
        // Dismissing the dialog here keeps a download dialog from staying on screen after the
        // fragment is gone.
        progressDialog?.dismiss()
        progressDialog = null
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun ready(): Boolean = isAdded && view != null

    override fun showUserManuals(userManuals: List<UserManual>) {
        manuals = userManuals
        // requireView throws without a view, so this must run only while the view exists.
        val view = requireView()
        view.findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing = false
        // An empty result shows the warning text, and the adapter is still notified so that any
        // old rows are cleared.
        view.findViewById<TextView>(ViewIds.warningTextView)!!.visibility = if (manuals.isEmpty()) View.VISIBLE else View.GONE
        view.findViewById<RecyclerView>(ViewIds.userManualRecyclerView)!!.adapter?.notifyDataSetChanged()
    }

    override fun showInvalidToken() {
        taskNavigator.showAuthFragment(true, true)
    }

    override fun onDownloadStarted(userManual: UserManual) {
        // Any earlier dialog is dismissed first, so a second download start never leaves two
        // dialogs stacked.
        progressDialog?.dismiss()
        // Because the dialog cannot be cancelled, back presses and outside taps do not close it;
        // only the completion or error callback (or onDestroy) does.
        progressDialog = AlertDialog.Builder(requireContext(), R.style.AppDialog)
            .setView(R.layout.layout_progress)
            .setMessage(getString(R.string.downloading_user_manual, userManual.title))
            .setCancelable(false)
            .show()
    }

    // The file was saved in the cache directory under its filename
    override fun onDownloadUserManualCompleted(userManual: UserManual) {
        progressDialog?.dismiss()
        progressDialog = null
        // The viewer receives the file name and the title, not a path.
        findNavController().navigate(UserManualListDirections.pdfViewer(userManual.filename, userManual.title))
    }

    override fun onDownloadUserManualError(errorMessage: ErrorMessage) {
        progressDialog?.dismiss()
        progressDialog = null
        // The error dialog is not stored in progressDialog; the user closes it with the OK button.
        AlertDialog.Builder(requireContext(), R.style.AppDialog)
            .setTitle(R.string.failed_download_user_manual)
            .setMessage(errorMessage.message)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private inner class ManualsAdapter : RecyclerView.Adapter<PlainViewHolder>() {
        /**
         * The count comes from the fragment's own list, so notifyDataSetChanged in showUserManuals
         * is what refreshes the rows.
         */
        override fun getItemCount(): Int = manuals.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlainViewHolder {
            val holder = PlainViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_manual, parent, false))
            holder.itemView.setOnClickListener {
                // getOrNull drops taps while bindingAdapterPosition is -1 and any tap whose index
                // is beyond the current list.
                manuals.getOrNull(holder.bindingAdapterPosition)?.let {
                    // The cache directory is read at tap time, so the fragment must still be
                    // attached when the row is tapped.
                    presenter.startUserManualDownload(it, requireContext().cacheDir)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: PlainViewHolder, position: Int) {
            val manual = manuals[position]
            // The title and the formatted date are both set on every bind, so recycled rows never
            // keep text from another manual.
            holder.itemView.findViewById<TextView>(ViewIds.textViewUserManualTitle)!!.text = manual.title
            holder.itemView.findViewById<TextView>(ViewIds.textViewUserManualUpdateAt)!!.text =
                getString(R.string.user_manual_updated_at, dateFormat.format(manual.date))
        }
    }
}
