/*
 * Lifts a RelativeLayout above any Snackbar in the same CoordinatorLayout. Every SnackbarLayout
 * counts as a dependency, each move of one resets the child's offset, and removing the Snackbar
 * resets the offset to zero.
 */
package com.garmevex.dictate.ui.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

import kotlin.math.min

class FabManualHideBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<RelativeLayout>(context, attrs) {

    override fun layoutDependsOn(parent: CoordinatorLayout, child: RelativeLayout, dependency: View): Boolean {
        return dependency is Snackbar.SnackbarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: RelativeLayout, dependency: View): Boolean {
        // For a Snackbar of height 120, a translation of 0 gives -120, lifting the child fully,
        // and 120 gives 0. The value goes through Double and back to Float, which gives the same
        // result as a Float min.
        val translationY = min(0.0, (dependency.translationY - dependency.height).toDouble()).toFloat()

        child.translationY = translationY

        // Returning true tells the CoordinatorLayout that the child's position has changed.
        return true
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: RelativeLayout, dependency: View) {
        super.onDependentViewRemoved(parent, child, dependency)
        // Without this reset, the child would stay at its last lifted offset.
        child.translationY = 0f
    }
}
