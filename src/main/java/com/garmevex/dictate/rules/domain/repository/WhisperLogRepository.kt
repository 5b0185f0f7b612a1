/*
 * Writes, reads and prunes per-user WhisperLog records in Realm, and shapes reads into batches
 * bounded by 10,000 events, 1 MiB and a maximum time gap between consecutive logs. Reads start
 * from queryAllWhispersForUser. queryWhispers narrows that query to one uuid or taskId, and
 * limitedWhisperLogs cuts the result at whichever bound is reached first. Age-based pruning goes
 * through queryAllInvalidWhispers and is used both by deleteLogs and by appendOldTasks. Each
 * deletion pass appends its own summary log with taskId -1.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.currentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.WhisperLog
import io.realm.Realm
import io.realm.RealmQuery
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

fun appendWhisperLog(whisperLog: WhisperLog) {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(currentClassAndMethodNames)
    trace.start()
    realm.executeTransaction {
        realm.insert(whisperLog)
    }
    trace.stop()
    realm.close()
}

/**
 * Joins a transaction the caller already has open and commits only a transaction it began itself,
 * so it works both inside and outside a write.
 */
fun appendWhisperLog(realm: Realm, whisperLog: WhisperLog) {
    val wasTransaction = realm.isInTransaction
    if (!wasTransaction){
        realm.beginTransaction()
    }
    realm.insert(whisperLog)
    if (!wasTransaction){
        realm.commitTransaction()
    }
}


/**
 * A daysOffset of 0 or -1 removes all of the user's logs. Any other value is negated and used as
 * the age cutoff, so it must be positive: queryAllInvalidWhispers rejects a positive offset, so a
 * value such as -5 ends in the catch below. The callback runs on success and on failure alike.
 */
fun deleteLogs(userId: Int, daysOffset: Int, callback: (() -> Unit)? = null) {
    try {
        val realm = Realm.getDefaultInstance()
        var whisperCount = -1L
        // If the transaction fails, runCatching closes the Realm and rethrows, so the catch below
        // still logs the error and calls the callback.
        runCatching { realm.executeTransaction {
            if (daysOffset == 0 || daysOffset == -1) {
                //Delete all logs of the user (0 or -1).
                val whisperToDelete = queryAllWhispersForUser(realm, userId)
                whisperCount = whisperToDelete.count()
                whisperToDelete.findAll().deleteAllFromRealm()
            } else {
                val whisperToDelete =
                    queryAllInvalidWhispers(realm, userId, -daysOffset)?.findAll()
                if (whisperToDelete != null) {
                    whisperCount = whisperToDelete.size.toLong()
                    whisperToDelete.deleteAllFromRealm()
                }
            }
            //Append meta logging on deleting the logs.
            val description =
                if (whisperCount > 0) "$whisperCount whisperLogs deleted" else "No whisperLogs deleted"
            // The summary is inserted in the same transaction, so it records the count, or "No
            // whisperLogs deleted" when whisperCount is still -1 or is 0.
            realm.insert(
                WhisperLog(
                    userId,
                    -1,
                    "",
                    Date(Instant.now().toEpochMilli()),
                    description,
                )
            )
        } }.onFailure { realm.close() }.getOrThrow()
        realm.close()
        callback?.invoke()
    } catch (e: Exception) {
        callback?.invoke()
        LoggerDelegate.emitter?.invoke(e)
    }
}

/**
 * Builds one batch around the user's first log: the logs that share its uuid, or its taskId when
 * the uuid is blank. The batch is sorted by date and cut by limitedWhisperLogs.
 */
fun queryWhispers(realm: Realm, userId: Int): List<WhisperLog> {
    val query = queryAllWhispersForUser(realm, userId)
    if (query.count() == 0L) {
        return emptyList()
    }
    val firstWhisper = query.findFirst()
    if (firstWhisper != null) {
        return if (firstWhisper.uuid.trim().isNotEmpty()) {
            query
                .equalTo("uuid", firstWhisper.uuid)
                .sort("date")
                .limitedWhisperLogs()
        } else {
            query.equalTo("taskId", firstWhisper.taskId)
                .sort("date")
                .limitedWhisperLogs()
        }
    }
    return query.sort("date")
        .limitedWhisperLogs()
}

/**
 * Selects the user's logs dated outside the range from the cutoff to the largest Date, that is,
 * older than the cutoff. Example: a daysOffset of -30 matches logs more than 30 days older than
 * the current time.
 */
fun queryAllInvalidWhispers(
    realm: Realm,
    userId: Int,
    daysOffset: Int,
): RealmQuery<WhisperLog>? {
    val now = Date(Long.MAX_VALUE)

    if (daysOffset > 0) throw IllegalArgumentException("daysOffset must be negative")
    val cal = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, daysOffset)
    }

    val from = cal.time

    return queryAllWhispersForUser(realm, userId)
        .not()
        .beginGroup()
        .between("date", from, now)
        .endGroup()
}

/**
 * Walks up to MAX_LOGS_PER_BATCH results, adding 26 bytes plus each log's line size to a running
 * total. When the total passes 1 MiB it returns the logs gathered so far, without the one that
 * crossed the limit. It also returns right after adding a log whose gap in minutes from the
 * previous one exceeds MAX_DIFF_TIME_SPAN_CLOUDWATCH. A log without a date throws.
 */
private fun RealmQuery<WhisperLog>.limitedWhisperLogs(): List<WhisperLog> {
    val fullSize = this.count()

    if (fullSize == 0L) return emptyList()
    val whisperLogList = arrayListOf<WhisperLog>()

    // The list is still empty here, so the first gap is measured from the current time.
    var lastDate = whisperLogList.lastOrNull()?.date ?: Calendar.getInstance().time

    var sum = 0L
    var count = 0

    val chunkSize = this.count()
    limit(MAX_LOGS_PER_BATCH.toLong())

    val results = findAll()

    while (count < MAX_LOGS_PER_BATCH) {
        results[count]?.apply {
            // Each log event adds 26 bytes (OFFSET_LOG_EVENT) to the batch size.
            sum += 26 + cloudWatchLogLine().toByteArray().size
            if (sum > MAX_BYTES_BATCH_CLOUDWATCH) {
                //If more than 1 MB return list already.
                return whisperLogList
            } else {
                val date = this.date
                if (date != null) {
                    val diffTime = ChronoUnit.MINUTES.between(
                        LocalDateTime.ofInstant(Instant.ofEpochMilli(lastDate.time), ZoneId.systemDefault()),
                        LocalDateTime.ofInstant(Instant.ofEpochMilli(date.time), ZoneId.systemDefault())
                    )
                    whisperLogList.add(this)
                    count++
                    // Stop when the span to the previous log exceeds the maximum in minutes.
                    if (diffTime > MAX_DIFF_TIME_SPAN_CLOUDWATCH) return whisperLogList
                    lastDate = date
                } else {
                    throw IllegalStateException("Last date for whisper was not set, this is illegal")
                }
            }
        }
        // chunkSize is the full count before the limit, so this check keeps the index inside
        // results when fewer logs than the cap exist. For example, with 3 matching logs the loop
        // ends once count reaches 3.
        if (count >= chunkSize) break
    }
    return whisperLogList
}

fun queryAllWhispersForUser(realm: Realm, userId: Int): RealmQuery<WhisperLog> {
    return realm.where(WhisperLog::class.java).equalTo("userId", userId)
}

/**
 * Returns fixed values, so cleanup is always enabled here.
 */
fun logCleanupSettings(): CleanupSettings {
    return CleanupSettings(true, 10_000, 1_000, 30)
}

private const val MAX_LOGS_PER_BATCH = 10_000

//amount of bytes allowed per batch.
private const val MAX_BYTES_BATCH_CLOUDWATCH = 1_048_576L

//time span for single batch in min
private const val MAX_DIFF_TIME_SPAN_CLOUDWATCH = 86_399
private const val OFFSET_LOG_EVENT = 26
/**
 * The Z is a literal, which is why the formatter below is set to UTC.
 */
private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

/**
 * Works in two phases on the user's old logs. In the first, inside one manual transaction, it
 * deletes them all when there are more than maxLogSize; otherwise it deletes only those whose
 * description exceeds maxLogLength and whose event passes 1 MiB, then records a summary. In the
 * second, any old logs left are folded into chunked OLD LOGS entries and deleted, and every stored
 * log over the event limit is removed. The Realm must have no transaction open on entry.
 */
fun appendOldTasks(realm: Realm, userId: Int) {
    val cleanupSettings = logCleanupSettings()
    if (cleanupSettings?.enabled == true) {
        try {
            realm.beginTransaction()
            // Delete Singular log messages that are too long.
            val query = queryAllInvalidWhispers(realm, userId, -cleanupSettings.daysOffset) ?: return
            val count = query.count()
            if (count > 0) {
                var tooLongDeleteCounter = 0
                if (count > cleanupSettings.maxLogSize) {
                    query.findAll().deleteAllFromRealm()
                } else {
                    query.findAll()
                        .forEach { v ->
                            if (v.description.length > cleanupSettings.maxLogLength) {
                                // A long description alone is not enough: the log is deleted only
                                // if its whole event, the line plus 26 bytes, would exceed 1 MiB.
                                val tooLongSize =
                                    OFFSET_LOG_EVENT + v.cloudWatchLogLine().toByteArray().size
                                if (tooLongSize > MAX_BYTES_BATCH_CLOUDWATCH) {
                                    v.deleteFromRealm()
                                    tooLongDeleteCounter++
                                }
                            }
                        }
                }
                val description =
                    "Batch of logs deleted, $count logs deleted, $tooLongDeleteCounter too long log deletes"
                realm.insertOrUpdate(
                    WhisperLog(
                        userId,
                        -1,
                        "",
                        Date(Instant.now().toEpochMilli()),
                        description
                    )
                )
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
        //Move all messages that are too old
        queryAllInvalidWhispers(realm, userId, -cleanupSettings.daysOffset)?.apply {
            // If the first phase deleted every old log, nothing is left to fold and the function
            // returns here.
            if (count() == 0L) return
            val logBuilder = StringBuilder()
            val formatter = SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val whisperToDeleteLoaded = findAll()
            // Each chunk is written as one log, so it stays within the size that the sweep below
            // keeps: a chunk is written before a line would take it past the limit, and the last
            // one after the loop. Sizes are in UTF-8 bytes, as the sweep measures them.
            var chunkBytes = 0
            fun insertChunk() {
                if (logBuilder.isEmpty()) return
                // Each chunk opens its own transaction, which requires none to be open on realm.
                try {
                    realm.executeTransaction {
                        realm.insertOrUpdate(
                            WhisperLog(
                                userId,
                                -1,
                                "",
                                Date(Instant.now().toEpochMilli()),
                                logBuilder.toString()
                            )
                        )
                    }
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                }
                logBuilder.clear()
                chunkBytes = 0
            }
            whisperToDeleteLoaded
                .forEach {
                    // Each line is OLD, then "[taskId] - " when the task is known, then [uuid]
                    // when present, then the UTC date and the bracketed description.
                    val uuid = if (it.uuid.isNotEmpty()) "[${it.uuid}] " else ""
                    val date = it.date?.let { date -> formatter.format(date) } ?: ""
                    val line = (if (it.taskId == -1) "OLD $uuid" else "OLD [${it.taskId}] - $uuid") + "$date - [${it.description}]\n"
                    val lineBytes = line.toByteArray().size
                    if (OFFSET_LOG_EVENT + chunkBytes + lineBytes > MAX_BYTES_BATCH_CLOUDWATCH) insertChunk()
                    if (logBuilder.isEmpty()) {
                        logBuilder.append("OLD LOGS\n")
                        // The OLD LOGS header with its newline is 9 bytes, and every chunk starts
                        // with it.
                        chunkBytes = 9
                    }
                    logBuilder.append(line)
                    chunkBytes += lineBytes
                }
            // Writes the last partial chunk.
            insertChunk()
            try {
                // The summaries are already committed before the loaded old logs are deleted. The
                // sweep that follows also removes any stored log, summaries included, whose event
                // exceeds 1 MiB.
                realm.executeTransaction {
                    whisperToDeleteLoaded.size
                    whisperToDeleteLoaded.deleteAllFromRealm()
                    realm.where(WhisperLog::class.java)
                        .findAll()
                        .forEach { log ->
                            val logSize = OFFSET_LOG_EVENT + log.cloudWatchLogLine().toByteArray().size
                            if (logSize > MAX_BYTES_BATCH_CLOUDWATCH) {
                                log.deleteFromRealm()
                            }
                        }
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }
}

@JvmName("appendWhisperLogOnRealm")
fun Realm.appendWhisperLog(whisperLog: WhisperLog) = appendWhisperLog(this, whisperLog)
