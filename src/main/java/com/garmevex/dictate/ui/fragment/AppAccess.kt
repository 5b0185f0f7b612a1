package com.garmevex.dictate.ui.fragment

import androidx.fragment.app.Fragment
import com.garmevex.dictate.TproApplication

/**
 * The application a fragment runs in; its appComponent builds the screens' graphs.
 */
fun Fragment.app(): TproApplication = requireContext().applicationContext as TproApplication
