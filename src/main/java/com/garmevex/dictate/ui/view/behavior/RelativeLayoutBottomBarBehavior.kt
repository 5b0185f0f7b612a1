/*
 * Shifts a RelativeLayout upward by the visible height of any Snackbar in the same
 * CoordinatorLayout, updates it on each move of the Snackbar, and resets it once the Snackbar is
 * removed.
 */
package com.garmevex.dictate.ui.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

import kotlin.math.min

class RelativeLayoutBottomBarBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<RelativeLayout>(context, attrs) {

    override fun layoutDependsOn(parent: CoordinatorLayout, child: RelativeLayout, dependency: View): Boolean {
        return dependency is Snackbar.SnackbarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: RelativeLayout, dependency: View): Boolean {
        // With height 80 and translation 0, the child moves to -80. With translation 80, fully
        // hidden, it stays at 0; the cap at 0 blocks any downward move.
        val translationY = min(0.0f, (dependency.translationY - dependency.height))

        child.translationY = translationY

        // True reports to the CoordinatorLayout that the child moved.
        return true
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: RelativeLayout, dependency: View) {
        super.onDependentViewRemoved(parent, child, dependency)
        // Puts the child back at its resting offset once no Snackbar remains to follow.
        child.translationY = 0f
    }
}
