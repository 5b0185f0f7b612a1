package com.garmevex.dictate.ui.fragment

import androidx.fragment.app.Fragment
import com.garmevex.dictate.TproApplication

/**
 * The application a screen or dialog runs in, where its component is built from appComponent.
 */
fun Fragment.app(): TproApplication = requireContext().applicationContext as TproApplication
