package com.garmevex.dictate.ui.fragment

import android.webkit.WebView
import android.widget.Button
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.trackScreen

/**
 * Shows the end-user licence agreement the server asked for during sign-in. Accept delivers true,
 * reject false, under resultKey() to the sign-in screen, which answers the presenter.
 */
class EulaFragment : BaseFragment() {

    companion object {
        private val className: String = EulaFragment::class.java.name

        fun resultKey(): String = className
    }

    override fun getLayoutId(): Int = R.layout.fragment_eula

    override fun onViewReady() {
        trackScreen(activity, "EULA screen")
        requireView().findViewById<WebView>(ViewIds.webView)!!.loadUrl("file:///android_asset/eula.html")
        requireView().findViewById<Button>(ViewIds.buttonAccept)!!.setOnClickListener { answer(true) }
        requireView().findViewById<Button>(ViewIds.buttonReject)!!.setOnClickListener { answer(false) }
    }

    private fun answer(accepted: Boolean) {
        // Both buttons are disabled so a second tap cannot deliver another answer.
        requireView().findViewById<Button>(ViewIds.buttonAccept)!!.isEnabled = false
        requireView().findViewById<Button>(ViewIds.buttonReject)!!.isEnabled = false
        deliverResult(resultKey(), accepted)
        navigator().finish()
    }
}
