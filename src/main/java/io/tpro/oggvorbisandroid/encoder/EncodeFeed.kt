package io.tpro.oggvorbisandroid.encoder

/**
 * What the Vorbis encoder pulls PCM from and pushes encoded data to. The encoder calls start(),
 * reads PCM until readPCMData returns 0, hands each encoded chunk to writeVorbisData, then calls
 * stop() when done or stopEncoding() after an error.
 */
interface EncodeFeed {
    /**
     * Fills pcmDataBuffer with at most maxElements bytes and returns how many were read, 0 at the
     * end of the input.
     */
    fun readPCMData(pcmDataBuffer: ByteArray, maxElements: Int): Long

    /**
     * Writes the first numBytes of vorbisData and returns the count written.
     */
    fun writeVorbisData(vorbisData: ByteArray, numBytes: Int): Int

    fun start()

    fun stop()

    fun stopEncoding()
}
