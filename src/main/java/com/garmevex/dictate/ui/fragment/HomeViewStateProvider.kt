/*
 * Single-method contract for whatever supplies the current HomeViewState.
 */
package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.rules.helper.HomeViewState

interface HomeViewStateProvider {
    fun getViewState(): HomeViewState
}
