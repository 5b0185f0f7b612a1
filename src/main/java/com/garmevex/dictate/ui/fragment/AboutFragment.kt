package com.garmevex.dictate.ui.fragment

import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.getAppVersionName

/**
 * The About screen (aboutFragment in nav_settings): the app's version, and a row that opens the
 * open source licences.
 */
class AboutFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_about

    override fun onViewReady() {
        requireView().findViewById<TextView>(ViewIds.appVersionTextView)!!.text =
            getString(R.string.auth_app_version, getAppVersionName(requireContext()))
        requireView().findViewById<TextView>(ViewIds.titleTextView)!!.setOnClickListener {
            findNavController().navigate(R.id.action_about_to_openSource)
        }
    }
}
