/*
 * A callable that clears the view's layer type and then runs onEnd; a null view skips only the
 * clearing.
 */
package com.garmevex.dictate.extensions

import android.view.View

class ResetLayerTypeAction(private val view: View?, private val onEnd: () -> Unit) :
    () -> Unit {
    override fun invoke() {
        view?.setLayerType(View.LAYER_TYPE_NONE, null)
        onEnd()
    }
}
