/*
 * Stores, reads and checks the cached Credential in Realm. addOrUpdateCredential needs a
 * caller-opened transaction and leaves exactly one stored record, while loadCredential and
 * needsRefreshCredential each open and close the default Realm themselves.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Credential
import io.realm.Realm
import java.util.Calendar
import java.util.TimeZone
import org.threeten.bp.Instant

fun addOrUpdateCredential(realm: Realm, credential: Credential) {
    if (!realm.isInTransaction) {
        throw IllegalStateException("Realm is not in transaction")
    }

    // deleting all credentials if it is multiple.
    val credentials = realm.where(Credential::class.java).findAll()
    // With none stored, insert; with exactly one, update it in place; with several, delete them
    // all and insert the new one.
    if (credentials.isEmpty()) {
        realm.insertOrUpdate(credential)
    } else {
        if (credentials.size == 1) {
            credentials.firstOrNull()?.update(credential)
        } else {
            credentials.deleteAllFromRealm()
            realm.insertOrUpdate(credential)
        }
    }

}

fun loadCredential(): Credential? {
    val realm = Realm.getDefaultInstance()
    // copyFromRealm returns a detached copy, so the result stays usable after the realm is closed.
    return realm.where(Credential::class.java).findFirst()?.let { result ->
        realm.copyFromRealm(result)
    }.also { realm.close() }
}

/**
 * Method to know if cached credential requires refresh
 * true - needs refresh
 * false - doesn't needs refresh
 */
fun needsRefreshCredential(): Boolean {
    var needsRefresh = true
    val nowCal = Calendar.getInstance().apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    nowCal.timeInMillis = Instant.now().toEpochMilli()

    val now = nowCal.time

    val realm = Realm.getDefaultInstance()
    realm.executeTransaction{
        val credentials = realm.where(Credential::class.java).findAll()
        if (credentials.isEmpty()) {
            return@executeTransaction
        }
        // Credentials that are expired or have no expiration are deleted; a single unexpired one
        // makes the result false, so one expiring tomorrow gives false, while one expired
        // yesterday is deleted and gives true.
        credentials.forEach {
            if (it.expiration != null) {
                if (now.before(it.expiration)) {
                    needsRefresh = false
                } else  it.deleteFromRealm()
            }
            else it.deleteFromRealm()
        }

    }
    realm.close()
    return needsRefresh
}
