package com.garmevex.dictate.ui.fragment

import androidx.fragment.app.Fragment
import com.garmevex.dictate.TproApplication

/**
 * The application the fragment runs in; its appComponent is the graph the screens' components
 * are built on.
 */
fun Fragment.app(): TproApplication = requireContext().applicationContext as TproApplication
