/*
 * Contract for finishing a named layer; onFinished reports the same name back.
 */
package com.garmevex.dictate.rules.domain.interactor

interface FinishLayerInteractor : Interactor<FinishLayerInteractor.Callback> {

    fun finishLayer(layer: String)

    interface Callback {
        fun onFinished(layer: String)
    }

}
