/*
 * Uploads a user's stored log entries in batches and removes each batch from the local Realm
 * database once its upload succeeds. sendAllLogs resolves the current user id, and sendLogsForUser
 * tags pending entries with an upload hash, detaches copies of them and passes them to
 * AWSLogsManager.send with a credential supplier. On success only the tagged rows are deleted and
 * the function calls itself to take the next batch. An upload failure, an empty batch or a missing
 * user ends the run through the completion callback. Each step opens and closes its own Realm
 * instance.
 */
package com.garmevex.dictate.rules.domain.helper

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.addOrUpdateCredential
import com.garmevex.dictate.rules.domain.repository.appendOldTasks
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryAllWhispersForUser
import com.garmevex.dictate.rules.domain.repository.queryWhispers
import com.garmevex.dictate.rules.domain.request.AWSLogStatus
import com.garmevex.dictate.rules.domain.request.AWSLogsManager
import com.garmevex.dictate.rules.domain.request.refreshCredential
import io.realm.Realm
import java.util.Calendar
import java.util.TimeZone
import okhttp3.OkHttpClient
import org.threeten.bp.Instant

@JvmOverloads
fun sendAllLogs(okHttpClient: OkHttpClient, completed: (() -> Unit)? = null) {
    var realm = Realm.getDefaultInstance()
    val user = loadValidUser(realm)
    // The value -1 stands for the absence of a valid user, which ends the run before any query or
    // upload.
    val userId = user?.id ?: -1
    realm.close()

    if (userId == -1) {
        completed?.invoke()
        return
    }

    sendLogsForUser(okHttpClient, userId, completed)
}

private fun sendLogsForUser(okHttpClient: OkHttpClient, userId: Int, completed: (() -> Unit)?) {
    // Hands a valid credential to the callback, refreshing it when it is expired or a refresh is forced
    val checkCredential: (Boolean, (Credential) -> Unit) -> Unit = { isFresh, onCredential ->
        val credential = loadCredential()

        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar.timeInMillis = Instant.now().toEpochMilli()
        val now = calendar.time

        val credentialExpiration = credential?.expiration

        if (credentialExpiration != null && now.before(credentialExpiration) && !isFresh) {
            credential?.let {
                onCredential(it)
            }
        } else {
            try {
                val realmForUser = Realm.getDefaultInstance()
                val user = loadValidUser(realmForUser)
                val token = user?.token ?: ""
                realmForUser.close()

                // Without a token no refresh is tried and the credential callback is never invoked;
                // the completion fires at once, as it does when the refresh fails.
                if (token.isNotEmpty()) {
                    refreshCredential(
                        okHttpClient,
                        token,
                        { newCredential ->
                            try {
                                val realmForCredential = Realm.getDefaultInstance()
                                // The new credential is saved, so later loadCredential calls can
                                // reuse it until it expires instead of refreshing again.
                                realmForCredential.executeTransaction {
                                    addOrUpdateCredential(realmForCredential, newCredential)
                                }
                                realmForCredential.close()
                            } catch (e: Exception) {
                                LoggerDelegate.emitter?.invoke(e)
                            }
                            // This runs even when saving failed, so the upload can still go ahead
                            // with the new credential.
                            onCredential.invoke(newCredential)
                        },
                        { completed?.invoke() }
                    )
                } else {
                    completed?.invoke()
                }
            } catch (e: Exception) {
                // An exception here is only reported, and neither onCredential nor completed is
                // invoked.
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }

    var realmForQuery = Realm.getDefaultInstance()
    // Refreshing brings this instance up to date with writes committed elsewhere before the
    // pending entries are read.
    realmForQuery.refresh()

    appendOldTasks(realmForQuery, userId)

    val whispers = queryWhispers(realmForQuery, userId)
    // The array is sized for every queried entry, but slots are filled in order only for valid
    // ones.
    val uploadHashes = IntArray(whispers.size)
    // Tag the logs being uploaded so only these entries are deleted after a successful upload
    if (whispers.isNotEmpty()) {
        realmForQuery.executeTransaction {
            var i = 0
            whispers.forEach { it ->
                if (it.isValid) {
                    val hash = it.hashCode()
                    it.uploadHash = hash
                    uploadHashes[i++] = hash
                }
            }
        }
    }

    val copiedWhispers = mutableListOf<WhisperLog>()
    whispers.forEach {
        val copy =
            if (it.isValid) {
                // Detached copies stay readable after the Realm is closed below and while the
                // asynchronous upload runs.
                realmForQuery.copyFromRealm(it)
            } else {
                null
            }
        copy?.let {
            copiedWhispers.add(it)
        }
    }

    realmForQuery.close()

    if (copiedWhispers.isNotEmpty()) {
        // Whether and when the credential check runs is left to send, which reports the outcome
        // through the status callback.
        AWSLogsManager.send(userId, copiedWhispers, checkCredential) { status ->
            if (status == AWSLogStatus.SUCCESS) {
                val realmToDelete = Realm.getDefaultInstance()
                val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                trace.start()
                realmToDelete.executeTransaction {
                    queryAllWhispersForUser(realmToDelete, userId).also {
                        // The delete is limited to rows tagged in this pass, so entries written
                        // during the upload stay for the next batch.
                        it.`in`("uploadHash", uploadHashes.toTypedArray())
                        it.findAll().deleteAllFromRealm()
                    }
                }
                trace.stop()
                realmToDelete.close()

                // The recursion goes on until a query finds no entries or an upload fails, so
                // completed is invoked once, at the end of the whole run.
                sendLogsForUser(okHttpClient, userId, completed)
            } else {
                completed?.invoke()
            }
        }
    } else {
        completed?.invoke()
    }
}

/**
 * Without the JVM name, this extension and the top-level sendAllLogs would compile to the same
 * static signature.
 */
@JvmName("sendAllLogsOnClient")
fun OkHttpClient.sendAllLogs(completed: (() -> Unit)? = null) = sendAllLogs(this, completed)
