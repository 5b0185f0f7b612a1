/*
 * Sets the cache budget to one eighth of the maximum heap, in KiB, and names the snapshot entry's
 * key.
 */
package com.garmevex.dictate.extensions

val cacheSize: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt() / 8
val snapshotKey = "snapshot"
