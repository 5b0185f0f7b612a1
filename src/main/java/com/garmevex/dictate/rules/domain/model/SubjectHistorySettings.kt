/*
 * Settings count as enabled when seconds is positive or midnight is set.
 */
package com.garmevex.dictate.rules.domain.model

class SubjectHistorySettings(
    val seconds : Int,
    val midnight : Boolean
){
    fun enabled() : Boolean
    {
        return seconds > 0 || midnight
    }

}
