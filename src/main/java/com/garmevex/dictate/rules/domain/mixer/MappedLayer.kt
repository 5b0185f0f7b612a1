/*
 * Holds one layer's mutable list of RecordingPoints, which mapLayers fills in place.
 */
package com.garmevex.dictate.rules.domain.mixer

class MappedLayer(val map: MutableList<RecordingPoints>)
