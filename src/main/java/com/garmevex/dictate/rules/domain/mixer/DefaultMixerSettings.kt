package com.garmevex.dictate.rules.domain.mixer

/**
 * Also used as NumChannels and in the BlockAlign and ByteRate math, so changing it changes the
 * header and every byte offset.
 */
const val CHANNELS = 1 // one channel for mono |two channels for stereo
const val BYTES_PER_SAMPLE = 16 // bits per sample (16 bit depth)
const val AUDIO_FORMAT_PCM = 1 // PCM format id based on docs (1 = linear quantization)
/**
 * writeHeader emits exactly this many bytes before the PCM data.
 */
const val WAV_HEADER_SIZE = 44 // the WAV header size according to docs
