/*
 * Extension helpers for navigation back stack results: one observes a key in the current entry's
 * SavedStateHandle for a lifecycle owner, the other removes a key from a fragment's current entry.
 * Both do nothing without a current entry and pass any exception to LoggerDelegate.emitter, when
 * set, instead of throwing.
 */
package com.garmevex.dictate.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

fun <T> NavController.observeSavedStateHandle(
    viewLifecycleOwner: LifecycleOwner,
    observer: Observer<T>,
    key: String
) {
    try {
        currentBackStackEntry?.savedStateHandle?.let { handle ->
            handle.getLiveData<T>(key)?.observe(viewLifecycleOwner, observer)
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

fun <T> Fragment.removeSavedStateFromNavController(key: String) {
    try {
        findNavController().currentBackStackEntry?.savedStateHandle?.remove<T>(key)
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}
