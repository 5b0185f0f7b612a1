package com.garmevex.dictate.rules.domain.mixer

/**
 * A byte span of a layer, from start to end; mapLayers fills unset spans with -1.
 */
class RecordingPoints(var start: Long, var end: Long)
