/*
 * Moves a LinearLayout up with any Snackbar in its CoordinatorLayout, so the Snackbar never covers
 * it. The offset follows each Snackbar change and returns to zero on removal.
 */
package com.garmevex.dictate.ui.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

import kotlin.math.min

class TaskDetailSnackBarBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<LinearLayout>(context, attrs) {

    override fun layoutDependsOn(parent: CoordinatorLayout, child: LinearLayout, dependency: View): Boolean {
        return dependency is Snackbar.SnackbarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: LinearLayout, dependency: View): Boolean {
        // With height 150, a Snackbar at translation 50 lifts the child to -100. Positive results
        // are capped to 0, so the child never drops.
        val translationY = min(0.0f, (dependency.translationY - dependency.height))

        child.translationY = translationY

        // True lets the CoordinatorLayout know the child's offset changed.
        return true
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: LinearLayout, dependency: View) {
        super.onDependentViewRemoved(parent, child, dependency)
        // Without this reset, the child would keep its last raised offset.
        child.translationY = 0f
    }
}
