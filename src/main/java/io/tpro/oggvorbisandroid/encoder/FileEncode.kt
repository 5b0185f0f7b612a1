/*
 * Feeds the bytes of an input file to an encoder through the EncodeFeed methods and writes the
 * encoded output to a matching .ogg file in the target directory. The constructor opens both
 * streams and skips the first HEADER_SKIP bytes. readPCMData then counts down the remaining bytes,
 * and writeVorbisData appends and flushes each output chunk. stop or stopEncoding closes all four
 * streams and reports the result through EncodeCallback.
 */
package io.tpro.oggvorbisandroid.encoder

import java.io.File

import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

private const val HEADER_SKIP:Long = 44

class FileEncode(file:File, targetDirectory:File, private val encodeCallback: EncodeCallback):EncodeFeed {
    private val oggFile : File
    /**
     * Bytes still to hand out. Reads return 0 once this reaches zero.
     */
    private var inputBytesToRead:Long
    private val fileSource:Source
    private val input: BufferedSource
    private val oggFileSink: Sink
    private val output: BufferedSink
    /**
     * Set when a read throws, so stop reports onError instead of onCompleted.
     */
    private var readFailed = false

    init {
        // Replaces the last four characters of the name with .ogg, so take.wav becomes take.ogg. A
        // name shorter than four characters throws here.
        oggFile=File(targetDirectory,file.name.removeRange(file.name.length-4,file.name.length)+".ogg")
        if (oggFile.exists()) oggFile.delete()
        inputBytesToRead=file.length()
        fileSource= file.source()
        input=fileSource.buffer()
        oggFileSink= oggFile.sink()
        output=oggFileSink.buffer()
        // Skips only when at least HEADER_SKIP bytes exist, so shorter files are read whole.
        if (!input.exhausted() && inputBytesToRead >= HEADER_SKIP) {
            input.skip(HEADER_SKIP)
            inputBytesToRead -= HEADER_SKIP
        }
    }

    override fun readPCMData(pcmDataBuffer: ByteArray, maxElements: Int): Long {
        return try {
            if (inputBytesToRead <= 0) {
                0
            }else {
                // Asks for at most maxElements bytes, or for the remaining count when that is
                // smaller. For example, a 100-byte remainder with maxElements 4096 requests just
                // 100.
                if (inputBytesToRead >= maxElements) {
                    val bytesRead = input.read(pcmDataBuffer, 0, maxElements).toLong()
                    inputBytesToRead -= bytesRead
                    bytesRead
                } else {
                    val bytesRead = input.read(pcmDataBuffer, 0, inputBytesToRead.toInt()).toLong()
                    // A non-positive read before the count runs out ends the stream by forcing the
                    // count to zero.
                    if (bytesRead <= 0) {
                        inputBytesToRead = 0
                        inputBytesToRead
                    } else {
                        inputBytesToRead -= bytesRead
                        bytesRead
                    }
                }
            }
        }catch (e:Exception){
            readFailed = true
            0
        }
    }

    override fun start() {
        encodeCallback.onStarted()
    }

    override fun stop() {
        // The buffered wrappers are closed before their underlying sink and source, so pending
        // output is flushed first.
        output.close()
        oggFileSink.close()
        input.close()
        fileSource.close()
        if (readFailed) encodeCallback.onError() else encodeCallback.onCompleted()
    }

    override fun stopEncoding() {
        output.close()
        oggFileSink.close()
        input.close()
        fileSource.close()
        encodeCallback.onError()
    }

    override fun writeVorbisData(vorbisData: ByteArray, numBytes: Int): Int {
        // Each chunk is written and flushed at once. The return value is always numBytes, even
        // when nothing was written.
        if (numBytes>0) {
            output.write(vorbisData,0,numBytes)
            output.flush()
        }
        return numBytes
    }
}
