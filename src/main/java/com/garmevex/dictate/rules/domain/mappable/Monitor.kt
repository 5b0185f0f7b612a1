/*
 * Holds a user id and an integer type, as built by parseMonitorRequest.
 */
package com.garmevex.dictate.rules.domain.mappable

class Monitor(val userId: Int, val type: Int)
