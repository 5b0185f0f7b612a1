/*
 * Extends StickyLayoutManager so that an IndexOutOfBoundsException during layout goes to
 * LoggerDelegate.emitter, or is dropped when no emitter is set. It also reports predictive item
 * animations as unsupported.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

class StickyLayoutManagerWrapper(context: Context, headerHandler: StickyHeaderHandler) :
	StickyLayoutManager(context, headerHandler) {

	override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
		try {
			super.onLayoutChildren(recycler, state)
		} catch (exception: IndexOutOfBoundsException) {
			LoggerDelegate.emitter?.invoke(exception)
		}
	}

	/**
	 * Returning false stops RecyclerView from running predictive item animations and their
	 * pre-layout pass.
	 */
	override fun supportsPredictiveItemAnimations(): Boolean {
		return false
	}
}
