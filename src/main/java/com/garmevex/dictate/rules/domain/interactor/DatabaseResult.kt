/*
 * Groups a user id, that user's token and a mutable list of task ids to reset.
 */
package com.garmevex.dictate.rules.domain.interactor

class DatabaseResult(val userId: Int, val userToken: String, val taskIdsToReset: MutableList<Int>)
