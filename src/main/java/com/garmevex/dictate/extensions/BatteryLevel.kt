/*
 * Holds a raw battery level with its scale, as getBatteryStatus fills in.
 */
package com.garmevex.dictate.extensions

class BatteryLevel(val level: Int, val scale: Int)
