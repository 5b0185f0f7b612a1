/*
 * Keeps a LinearLayout above a Snackbar: it follows every SnackbarLayout dependency, shifts up by
 * the visible part of the Snackbar, and returns to its place when the Snackbar is removed.
 */
package com.garmevex.dictate.ui.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

import kotlin.math.min

class LinearLayoutBottomBarBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<LinearLayout>(context, attrs) {

    override fun layoutDependsOn(parent: CoordinatorLayout, child: LinearLayout, dependency: View): Boolean {
        return dependency is Snackbar.SnackbarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: LinearLayout, dependency: View): Boolean {
        // With height 100, a Snackbar at translation 40 is 60 pixels visible, so the child moves
        // to -60. The min keeps the child from ever moving down.
        val translationY = min(0.0f, (dependency.translationY - dependency.height))

        child.translationY = translationY

        // True signals the CoordinatorLayout that the child's offset was changed.
        return true
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: LinearLayout, dependency: View) {
        super.onDependentViewRemoved(parent, child, dependency)
        // Clears the lift; otherwise it would remain after the Snackbar leaves.
        child.translationY = 0f
    }
}
