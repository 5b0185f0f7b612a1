/*
 * Fills the queue's empty-state placeholder. When run, it hides the swipe-refresh list and sets
 * placeholder messages that depend on whether the home screen is still refreshing.
 * QueueFragment.onTasksEmpty creates it with the placeholder's earlier text state and runs it
 * either at once or one second later.
 */
package com.garmevex.dictate.ui.fragment

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.ui.view.custom.PlaceholderView

class PlaceholderRefreshAction(private val hasText: Boolean, private val fragment: QueueFragment) : ()->Unit {
    override fun invoke() {

        // The action may run a second after posting, when the fragment is detached or paused; in
        // that case nothing changes.
        if (fragment.isAdded && fragment.isResumed) {


            val isRefreshing = fragment.homeInterface?.isRefreshing() == true
            val dataLoadingText = if (isRefreshing) {
                R.string.data_loading
            } else {
                R.string.no_recent_records
            }

            val dataLoadingPun = if (isRefreshing) {
                // Each loading joke has an even chance.
                if(Math.random()>0.5){
                    R.string.data_loading_pun_2
                }else{
                    R.string.data_loading_pun_1
                }
            } else {
                R.string.press_the_button_to_record
            }





            fragment.view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.visibility = View.GONE

            fragment.view?.findViewById<PlaceholderView>(ViewIds.placeholderView)?.setMessages(hasText, dataLoadingText, dataLoadingPun)
        }
    }
}
