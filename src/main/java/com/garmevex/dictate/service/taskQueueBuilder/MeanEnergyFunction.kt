package com.garmevex.dictate.service.taskQueueBuilder

/**
 * Running mean of the energy: given the previous running value, returns the mean of it and this
 * chunk's mean-square energy (an exponential mean with weight 1/2), so levels are smoothed from one
 * chunk to the next.
 */
class MeanEnergyFunction(private val value: Float) : (Float) -> Float {
    override fun invoke(previous: Float): Float = (previous + value) / 2f
}
