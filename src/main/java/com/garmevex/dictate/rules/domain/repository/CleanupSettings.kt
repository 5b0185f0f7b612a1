/*
 * Plain holder for cleanup settings: an enabled flag, size and length limits, and a day offset.
 */
package com.garmevex.dictate.rules.domain.repository

class CleanupSettings (
  val enabled: Boolean,
  val maxLogSize: Int,
  val maxLogLength: Int,
  val daysOffset: Int
)
