package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.Layer

/**
 * Adds a copy of the given layer to the task queue with this uuid.
 */
interface InsertLayerInteractor {
    /**
     * This method expect a nonManagedLayer, it throws an exception in another case.
     */
    fun insertLayerOn(uuid: String, nonManagedLayer: Layer, completed: () -> Unit)
}
