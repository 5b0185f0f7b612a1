/*
 * Immutable value holding a single string id for an uploaded audio.
 */
package com.garmevex.dictate.rules.domain.model.event

data class AudioUploadedResult(val id: String)
