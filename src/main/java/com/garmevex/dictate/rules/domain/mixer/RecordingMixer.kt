package com.garmevex.dictate.rules.domain.mixer

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.roundLastNumberDiffZero
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.appendingSink
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToLong

// Main recording architecture - the one audio as wav

private const val TEMP_FIRST_OVERWRITE = "temp_first_overwrite.pcm"
private const val TEMP_LAST_OVERWRITE = "temp_last_overwrite.pcm"

private const val TEMP_FIRST_INSERT = "temp_first_insert.pcm"
private const val TEMP_LAST_INSERT = "temp_last_insert.pcm"

/**
 * Canonical 44-byte PCM WAV header. Multi-byte fields are little-endian, and masterLength is the
 * PCM byte count.
 */
fun writeHeader(masterLength: Int, sampleRate: Int, byteRate: Int): Buffer {
	val buffer = Buffer()

	buffer.apply {
		//RIFF Header
		writeUtf8("RIFF") // ChunkID, 4 bytes
		writeIntLe(masterLength + WAV_HEADER_SIZE - 8) // ChunkSize, 4 bytes: the file size less this ID and size
		writeUtf8("WAVE") // Format, 4 bytes

		// "fmt " sub-chunk - describe the audio data format
		writeUtf8("fmt ") // Subchunk1ID
		// Subchunk1Size, 16 for PCM, 4 bytes
		writeByte(16)
		// writeByte writes a single byte, so the high bytes of each little-endian field are
		// written out one by one.
		writeByte(0)
		writeByte(0)
		writeByte(0)

		// AudioFormat, PCM = 1, linear quantization, 2 bytes
		writeByte(AUDIO_FORMAT_PCM)
		writeByte(0)
		// NumChannels, 2 bytes
		writeByte(CHANNELS)
		writeByte(0)

		writeIntLe(sampleRate) // SampleRate, 4 bytes

		writeIntLe(byteRate) // ByteRate == SampleRate * NumChannels * BitsPerSample/8, 4 bytes
		// From doc: The byte rate is just the bit rate
		// divided by eight (8bits in a byte).

		// BlockAlign == NumChannels * BitsPerSample/8, 2 bytes
		writeByte(CHANNELS * BYTES_PER_SAMPLE / 8)
		writeByte(0)

		// BitsPerSample, 2 bytes
		writeByte(BYTES_PER_SAMPLE)
		writeByte(0)


		// "data" sub-chunk - contains the size of the data and the actual sound
		writeUtf8("data")

		// masterLength = NumSamples * NumChannels * BitsPerSample/8
		writeIntLe(masterLength) // 4 bytes
	}

	return buffer
}

/**
 * A sample rate of 0 falls back to 48000. Mono 16-bit example: 44100 * 1 * 16 / 8 = 88200 bytes
 * per second.
 */
fun getByteRateFromSampleRate(sampleRate: Int): Int {
	return (if (sampleRate == 0) {
		48000
	} else {
		sampleRate
	}) * CHANNELS * BYTES_PER_SAMPLE / 8
}

/**
 * Throws on a size mismatch and returns an empty list for no layers. Positions must be exactly
 * 0..size-1, because they index both map and bytesCount.
 */
fun mapLayers(
	byteRate: Int,
	bytesCount: List<Long>,
	layers: List<Layer>
): List<MappedLayer> {
	if (bytesCount.size != layers.size) {
		throw IllegalStateException("The number of bytesCount and layers must be the same")
	}
	if (layers.isEmpty()) return emptyList()

	// Optimization where map will not be required
	if (layers.size == 1) {
		return listOf(MappedLayer(arrayListOf(RecordingPoints(0, bytesCount[0]))))
	}

	// Build the initial map (abstract mapping of allocation for byteRate)
	val map = mutableListOf<MappedLayer>()

	// Initialize a map for each layer
	for (i in layers.indices) {
		map.add(MappedLayer(arrayListOf()))
	}

	// Populate each layer's map with its RecordingPoints where it's overwritten by layers above
	for (s in layers) {
		val currentLayerMap = map[s.position].map

		var potentialOverwrite: Long = -1
		for (t in layers) {
			// Only matter if the layer 't' is above the current layer 's'
			if (t.position > s.position) {
				// Example: startTime 2000 (msec) with byteRate 96000 gives a start of 192000 bytes.
				val upperPartStartTime = (t.startTime * byteRate / 1000.0).roundToLong()
				val upperPartEndTime = upperPartStartTime + bytesCount[t.position]

				// To ensure that there isn't an overwrite between layers
				potentialOverwrite = if (potentialOverwrite != -1L) {
					max(potentialOverwrite, upperPartEndTime)
				} else {
					upperPartEndTime
				}

				// Add the RecordingPoints to the layer map
				currentLayerMap.add(
					RecordingPoints(
						upperPartStartTime,
						potentialOverwrite
					)
				)
			}
		}
	}

	// Check pass: it derives the kept gaps between covered spans, prints them, and throws if any
	// gap is left unset. The covered spans are what gets returned.
	var map_i = 0
	val validationErrors = mutableListOf<String>()
	for (layer in map) {
		val layerAudioLength = bytesCount[map_i]
		var start: RecordingPoints
		val per_layer_map = mutableListOf<RecordingPoints>()
		// indices + 1 adds one element, so n covered spans give n + 1 gap slots.
		for (x in layer.map.indices + 1) {
			per_layer_map.add(RecordingPoints(-1, -1))
		}
		var prevPointToEnd: Long = 0
		var it = 0
		for (pointToStart in layer.map) {
			start = per_layer_map[it]
			if (it == 0) {
				prevPointToEnd = pointToStart.end
				// the first part starts from 0 till the pointToStart.start
				start.start = 0
				start.end = pointToStart.start
			} else {
				start.start = prevPointToEnd
				start.end = pointToStart.start
				prevPointToEnd = pointToStart.end
			}
			it++
		}
		// The last gap runs from the last covered end to the layer's own byte length.
		val point = per_layer_map.lastOrNull()
		point?.let {
			it.start = prevPointToEnd
			it.end = layerAudioLength
		}
		if (per_layer_map.firstOrNull { p -> p.start == -1L || p.end == -1L } != null) {
			throw IllegalStateException("Invalid map found, aborting.")
		}

		for (x in per_layer_map) {
			println("[$map_i] points ${x.start} - ${x.end}")
		}
		map_i++
	}

	return map
}

/**
 * Rewrites the master as the bytes before startOffset (clamped to the master length), then
 * partSource, then the rest. An empty master becomes the part alone. Errors go to LoggerDelegate
 * and are rethrown. Temp files are removed either way.
 */
private fun insertLayer(
	path: File,
	masterExec: File,
	startOffset: Long, /* bytes */
	partSource: BufferedSource,
) {
	val tempFileFirst = File(path, TEMP_FIRST_INSERT)
	val tempFileLast = File(path, TEMP_LAST_INSERT)

	tempFileFirst.delete()
	tempFileLast.delete()

	try {
		val firstFileSink = tempFileFirst.sink()
		val first_: BufferedSink = firstFileSink.buffer()
		val lastFileSink = tempFileLast.sink()
		val last_: BufferedSink = lastFileSink.buffer()
		val masterExecLength = masterExec.length()
		if (masterExecLength > 0) {
			val masterSource = masterExec.source()
			val master_ = masterSource.buffer()
			// write first part that has to be there
			first_.write(
				master_,
				if (startOffset < masterExecLength)
					startOffset
				else
					masterExecLength
			)
			if (master_.exhausted().not()) {
				// write the rest of the master
				last_.writeAll(master_)
			}
			master_.close()
			masterSource.close()
			masterExec.delete()
		}
		first_.close()
		firstFileSink.close()
		last_.close()
		lastFileSink.close()

		val firstFileSourceFile = tempFileFirst.source()
		val firstFileSource_ = firstFileSourceFile.buffer()
		val lastFileSourceFile = tempFileLast.source()
		val lastFileSource_ = lastFileSourceFile.buffer()

		val masterSink = masterExec.sink()
		val master_ = masterSink.buffer()

		// perform writes: first part, inserted part, last part
		arrayOf(firstFileSource_, partSource, lastFileSource_).forEach { source ->
			if (source.exhausted().not()) {
				master_.writeAll(source)
			}
			source.close()
		}
		master_.close()
		masterSink.close()
		firstFileSourceFile.close()
		lastFileSourceFile.close()
	} catch (err: Exception) {
		LoggerDelegate.emitter?.invoke(err)
		tempFileFirst.delete()
		tempFileLast.delete()
		throw err
	}


	tempFileFirst.delete()
	tempFileLast.delete()
}

/**
 * Rewrites the master as the bytes before startOffset, the whole payload, and then the master
 * bytes after the replaced span. Example: master 1000, offset 200, payload 300 gives 0..200 +
 * payload + 500..1000, which is 1000 bytes. With payload 900 only 800 bytes remain to replace, so
 * the result is 1100 bytes.
 */
private fun overwriteLayer(
	path: File,
	masterExec: File,
	masterBytesLength: Long,
	startOffset: Long,
	payloadFile: BufferedSource,
	payloadBytesLength: Long
) {
	val tempFileFirst = File(path, TEMP_FIRST_OVERWRITE)
	val tempFileLast = File(path, TEMP_LAST_OVERWRITE)

	if (tempFileFirst.exists()) tempFileFirst.delete()
	if (tempFileLast.exists()) tempFileLast.delete()

	try {
		var isContinuous = false

		// write first part to keep
		if (startOffset >= 0) {
			val masterSource = masterExec.source()
			val master_ = masterSource.buffer()
			// Bytes kept before the payload, clamped to the master length. An offset of 0 keeps
			// none.
			val duration = if (startOffset > 0) (if (startOffset < masterBytesLength) startOffset else masterBytesLength) else 0L

			if (startOffset > 0) {
				val firstFileSink = tempFileFirst.sink()
				val first_ = firstFileSink.buffer()
				first_.write(master_, duration)
				// closing streams
				first_.close()
				firstFileSink.close()
			}

			if (master_.exhausted().not()) {
				val masterLength = masterExec.length()
				var durationRemaining = masterLength - duration
				// limit the overwritten part to the payload length
				if (duration <= 0 || durationRemaining - payloadBytesLength > 0) {
					durationRemaining = payloadBytesLength
				}

				// skip the data that is about to be overwritten
				if (durationRemaining > 0 && master_.exhausted().not()) {
					if (durationRemaining >= masterLength) {
						master_.skip(masterLength)
					} else {
						master_.skip(durationRemaining)
					}
				}

				// indicator for writing the last part
				if (master_.exhausted().not()) {
					// The temp file was deleted above, so appending starts from empty.
					val lastFileSink = tempFileLast.appendingSink()
					val last_ = lastFileSink.buffer()
					last_.writeAll(master_)
					last_.close()
					lastFileSink.close()
					// Marks that a tail exists and must follow the payload.
					isContinuous = true
				}
			}
			// closing streams
			master_.close()
			masterSource.close()
			masterExec.delete()
		}
		// Nothing is kept before the payload when startOffset is 0, so only a non-empty first part
		// is read back.
		val firstFileSource_ = if (tempFileFirst.exists() && tempFileFirst.length() > 0) tempFileFirst.source().buffer() else null
		val masterSink = masterExec.sink()
		val master_ = masterSink.buffer()

		// perform writes
		for (source in listOfNotNull(firstFileSource_, payloadFile)) {
			if (source.exhausted().not()) {
				master_.writeAll(source)
			}
			source.close()
		}
		if (isContinuous) {
			val continuousFileSource = tempFileLast.source()
			val last_ = continuousFileSource.buffer()
			master_.writeAll(last_)
			last_.close()
			continuousFileSource.close()
		}
		// closing streams
		master_.close()
		masterSink.close()
	} catch (err: Exception) {
		LoggerDelegate.emitter?.invoke(err)
		tempFileFirst.delete()
		tempFileLast.delete()
		throw err
	}

	tempFileFirst.delete()
	tempFileLast.delete()
}

/**
 * append=false truncates masterExec. The source is always closed here.
 */
@Throws(IOException::class)
private fun write(append: Boolean, masterExec: File, partRequestedSource_: BufferedSource, partLength: Long) {
	System.nanoTime()

	val sink = if (append) masterExec.appendingSink() else masterExec.sink()
	val sink_ = sink.buffer()

	sink_.writeAll(partRequestedSource_)

	sink_.close()
	sink.close()
	partRequestedSource_.close()

}

@Throws(IOException::class)
fun createMasterFile(
	sampleRate: Int,
	byteRate: Int,
	directory: String,
	uuid: String,
	layers: List<Layer>,
	enablePerformance: Boolean = true
): MasterFileResult {
	// Same as the full overload, with overwriteMix = false.
	return createMasterFile(sampleRate, byteRate, directory, uuid, layers, false, enablePerformance)
}

/*
	Creates/updates a mixer-file
 */
@Throws(IOException::class)
fun createMasterFile(
	sampleRate: Int,
	byteRate: Int,
	directory: String,
	uuid: String,
	layers: List<Layer>,
	overwriteMix: Boolean,
	enablePerformance: Boolean = true
): MasterFileResult {
	// Layers are applied in list order onto temp.pcm, which is then wrapped with a WAV header into
	// the master file.
	val trace = FirebasePerformance.getInstance().newTrace("createMasterFile")
	trace.start()
	val startMixDuration = System.currentTimeMillis()
	if (directory.isEmpty()) {
		throw IllegalArgumentException("Directory is empty, aborting")
	}
	if (uuid.isEmpty()) {
		throw IllegalArgumentException("Uuid is empty, aborting")
	}

	val path = File (directory)
	try {
		path.mkdirs() // create directory
	} catch (err: Exception) {
		LoggerDelegate.emitter?.invoke(err)
	}

	var mixerLogs = ""

	val nameOfMasterFile = nameOfMasterFile(uuid) // master file needs to have this name
	val masterExec = File(path, nameOfMasterFile) // final file name of the master
	// The master and temp.pcm are rebuilt from the layers on every call.
	if (masterExec.exists()) {
		masterExec.delete() // remove if already exists
	}
	val tempCacheFile = File(
		path, "temp.pcm"
	)
	if (tempCacheFile.exists()) {
		tempCacheFile.delete()
	}

	mixerLogs += "Mixer started\n\n"
	mixerLogs += "Sample rate: $sampleRate, "
	mixerLogs += "Byte rate: $byteRate\n\n"
	for (layer in layers) {
		mixerLogs += "Layer: ${layer.position}, "
		mixerLogs += "Type: ${layer.type}, "
		mixerLogs += "Start: ${layer.startTime}, "
		mixerLogs += "Duration: ${layer.duration}, "
		mixerLogs += "PartFileName: ${layer.address}\n"

		val partFile = File(layer.address) // get the reference where the layer part is saved
		// Layers whose part file is missing are logged and left out of the mix.
		if (!partFile.exists()) { // if there's no such file to associate with the master, then just don't use it
			mixerLogs += "Layer not found, continuing mix\n"
			continue
		}

		val partRequestedSource_: BufferedSource
		val source = partFile.source() // get it's bytes
		partRequestedSource_ = source.buffer()

		val partLength = partFile.length() // get the bytes count

		// build it
		// formula for getting the offset in samples = (m_i.start * SAMPLE_RATE / 1000.0).roundToLong()
		// m_i = offset in msec , e.g. (10000 * SAMPLE_RATE / 1000) = 10 seconds,
		// formula for getting the offset in byte rate = (m_i.start * byteRate / 1000.0).roundToLong()
		if (layer.position == 0) {
			// Position 0 replaces temp.pcm rather than appending, so it has to come first. Any
			// later position-0 entry discards the earlier mixing.
			write(false, tempCacheFile, partRequestedSource_, partLength)
		} else {
			// Calculate offset in bytes based on the start time in msec
			var m_i: Long =
				if (layer.startTime > 0) (byteRate * layer.startTime / 1000.0).roundToLong() else 0L
			if (!overwriteMix) {
				m_i = m_i.roundLastNumberDiffZero()
			}

			val masterLengthOneLessBlock = tempCacheFile.length()
			// A start at or past the current end is appended directly, with no silence padding,
			// whatever the layer type is.
			if (m_i >= masterLengthOneLessBlock) {
				// If it overflows, it should be processed by the condition that appends to the end.
				write(true, tempCacheFile, partRequestedSource_, partLength)
				source.close()
			} else {
				// A layer type that is neither overwrite nor insert leaves the mix unchanged.
				if (layer.type == AudioRecordingState.OVERWRITE_MODE.value) {
					overwriteLayer(
						path = path,
						masterExec = tempCacheFile,
						masterBytesLength = masterLengthOneLessBlock,
						startOffset = m_i,
						payloadFile = partRequestedSource_,
						payloadBytesLength = partFile.length()
					)
				} else if (layer.type == AudioRecordingState.INSERT_MODE.value) {
					insertLayer(
						path = path,
						masterExec = tempCacheFile,
						startOffset = m_i,
						partSource = partRequestedSource_
					)
				}
				source.close()
			}
		}
	}
	// Narrowed to Int because the header size fields are 32-bit.
	val audioLength: Int = tempCacheFile.length().toInt()

	// encapsulate every mixing result by closing the file with a header
	val header = writeHeader(audioLength, sampleRate, byteRate)
	// copy master
	val sink = masterExec.sink()
	val sink_ = sink.buffer()

	sink_.writeAll(header)

	// If every layer was skipped, temp.pcm never exists and the master is only a header with a
	// data size of 0.
	if (tempCacheFile.exists()) {
		val masterSrc = tempCacheFile.source()
		val master_ = masterSrc.buffer()
		sink_.writeAll(master_)
		master_.close()
		masterSrc.close()
	}

	sink_.close()
	sink.close()
	header.close()
	if (tempCacheFile.exists()) {
		tempCacheFile.delete()
	}


	if (enablePerformance) mixerLogs += "[MIXER] Mix duration: ${System.currentTimeMillis() - startMixDuration}\n"

	trace?.stop()

	return MasterFileResult(mixerLogs, masterExec.length(), masterExec.absolutePath)
}
