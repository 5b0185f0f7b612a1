/*
 * Carries the mixer's accumulated log text plus the written master file's size and absolute path.
 */
package com.garmevex.dictate.rules.domain.mixer

class MasterFileResult(
	val mixerLogs: String, val fileSize: Long, val filePath: String
)
