/*
 * Shows a loading card that the user cannot dismiss. After the card's first layout,
 * LoadingLayoutListener fades the container in. Closing goes through dismissCard, which calls
 * closeDialog right away with no animation and ignores the duration.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds

class LoadingDialog : BaseDialogFragment() {

    override fun dismissCard(duration: Long) {
        component.closeDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With isCancelable false, back presses and outside touches do not dismiss the dialog.
        isCancelable = false
        val cardView = requireView().findViewById<CardView>(ViewIds.cardView)!!
        if (isAdded) cardView.viewTreeObserver.addOnGlobalLayoutListener(LoadingLayoutListener(this,
            cardView, this))
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_loading
    }

    override fun isTranslucentEnabled(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
