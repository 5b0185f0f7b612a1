/*
 * Pairs a text value with the weight Fuse multiplies its match scores by, 1.0 by default.
 */
package com.garmevex.dictate.rules.helper

class FuseableProperty(val value: String, val weight: Double = 1.0)
