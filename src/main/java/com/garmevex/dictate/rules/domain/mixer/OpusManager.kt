/*
 * Wraps the shared OpusEncoder instance to read an Opus file's duration and to turn a WAV file
 * into a sibling .opus file. Encoding goes to a _temp.opus file first, and that file is then
 * renamed to the target, with encoder progress passed to the optional callback.
 */
package com.garmevex.dictate.rules.domain.mixer

import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import io.tpro.opusandroid.encoder.OpusEncoder
import io.tpro.opusandroid.encoder.OpusEncoderListener
import java.io.File

/**
 * A missing file yields -1.0 instead of a duration.
 */
fun opusDuration(file: File): Double {
	return if (file.exists()) {
		OpusEncoder.getInstance().getDuration(file.path)
	} else {
		-1.0
	}
}

fun encodeWavToOpus(
	file: File,
	opusComplexity: OpusComplexity,
	listener: ((progress: Int) -> Unit)? = null
): Boolean {
	if (!file.exists()) {
		return false
	}

	var targetFile = File(file.parent, "${file.nameWithoutExtension}.opus")
	if (targetFile.exists()) {
		targetFile.delete()
	}

	// encode into a temp file first, then rename it to the target
	val isValid = true
	val tempFile = File(file.parent, "${file.nameWithoutExtension}_temp.opus")
	if (tempFile.exists()) {
		tempFile.delete()
	}

	OpusEncoder.getInstance().encode(
		file.absolutePath, tempFile.absolutePath, isValid, opusComplexity.highEnd,
		object : OpusEncoderListener {
			override fun update(pos: Int) {
				listener?.invoke(pos)
			}
		}
	)

	tempFile.renameTo(targetFile)

	return true
}
