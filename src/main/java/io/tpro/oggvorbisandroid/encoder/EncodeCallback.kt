/*
 * Callbacks that report when an encode starts, finishes or fails.
 */
package io.tpro.oggvorbisandroid.encoder

/**
 * OggEncoder callbacks
 */
interface EncodeCallback {
    fun onStarted()

    fun onCompleted()

    fun onError()
}
