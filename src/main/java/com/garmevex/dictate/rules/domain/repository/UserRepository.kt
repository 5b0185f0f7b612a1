/*
 * Keeps the per-user records in the default Realm: it finds the signed-in user, clears
 * credentials, and rewrites settings and defaults. A user counts as signed in when its token is
 * non-empty, which is what loadValidUser checks. Each public writer opens the default Realm, runs
 * one transaction and then closes the Realm. The helpers that take a Realm expect the caller to
 * own it and, for writes, to have a transaction already open.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.currentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings
import io.realm.Realm
import io.realm.RealmResults

/**
 * With no signed-in user the transaction commits with nothing changed. Exceptions go to
 * LoggerDelegate's emitter, if one is set, and are not passed to the caller.
 */
fun invalidateCurrentUserSecurityPin() {
    try {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            loadValidUser(realm)?.apply {
                securityPin = null
            }
        }
        realm.close()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

fun invalidateAllUsers() {
    try {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            invalidateAllUsers(realm)
        }
        realm.close()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

/**
 * Does nothing unless the Realm is open and already in a transaction, because the bulk setString
 * is a write. Once every token is blank, loadValidUser returns null.
 */
fun invalidateAllUsers(realm: Realm) {
    if (realm.isClosed) return
    if (realm.isInTransaction.not()) return

    loadAllUsers(realm).setString("token", "")
}

/**
 * If several users have tokens, the one returned is whichever Realm's result order puts first.
 */
fun loadValidUser(realm: Realm): User? {
    if (realm.isClosed) return null

    return realm.where(User::class.java)
        .isNotEmpty("token")
        .findFirst()
}

fun loadAllUsers(realm: Realm): RealmResults<User> {
    return realm.where(User::class.java).findAll()
}

fun loadUser(realm: Realm, userId: Int): User? {
    return if (realm.isClosed) null
    else realm.where(User::class.java)
        .equalTo("id", userId)
        .findFirst()
}

/**
 * Settings are stored under the same id as their user. A null user gives null without running a
 * query.
 */
fun loadUserSettings(realm: Realm, user: User?): UserSettings? {
    return user?.let {
        realm.where(UserSettings::class.java)
            .equalTo("id", it.id)
            .findFirst()
    }
}

/**
 * Stores userSettings for the signed-in user, then picks that user's active group and document
 * type, preferring the ids in defaultSettings. All of this runs in one transaction timed by a
 * Firebase Performance trace, and nothing is written when no user is signed in.
 */
fun updateLoggedUserSettings(userSettings: UserSettings, defaultSettings: DefaultSettings) {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(currentClassAndMethodNames)
    trace.start()
    realm.executeTransaction {
        loadValidUser(realm)?.apply {
            // The id is set before the copy so that loadUserSettings, which matches on the user's
            // id, finds this record.
            userSettings.id = id
            this.userSettings = realm.copyToRealm(userSettings)
            val defaultGroupId = defaultSettings.defaultGroupId
            val defaultDocumentTypeId = defaultSettings.defaultDocumentTypeId

            val groupList = realm.where(Group::class.java)
                .equalTo("old", false)
                .findAll()

            // Looks for the group with id defaultGroupId among all groups not marked old. If it is
            // missing, the first non-old group in the user's own groups is used, or null. Example:
            // defaultGroupId 7 with active groups 3 and 7 selects 7; with only 3 active, the
            // fallback applies.
            if (groupList.isNotEmpty()) {
                val safeGroup = groupList.firstOrNull { group -> group.id == defaultGroupId }
                if (safeGroup != null) {
                    this.group = safeGroup
                } else {
                    this.group = this.groups
                        .firstOrNull { group -> !group.old }
                }
            } else {
                this.group = this.groups
                    .firstOrNull { group -> !group.old }
            }

            // Uses the same rule, but the fallback comes from the group chosen above, so this step
            // must run after the group step. A null group gives a null document type.
            val documentTypeList = realm.where(DocumentType::class.java)
                .equalTo("old", false)
                .findAll()

            if (documentTypeList.isNotEmpty()) {
                val safeDocumentType =
                    documentTypeList.firstOrNull { documentType -> documentType.id == defaultDocumentTypeId }
                if (safeDocumentType != null) {
                    this.documentType = safeDocumentType
                } else {
                    this.documentType = this.group?.documentTypes
                        ?.firstOrNull { documentType -> !documentType.old }
                }
            } else {
                this.documentType = this.group?.documentTypes
                    ?.firstOrNull { documentType -> !documentType.old }
            }
        }
    }
    trace.stop()
    realm.close()
}


/**
 * Scans all users in memory for the id. An unknown id, or a user without settings, changes
 * nothing.
 */
fun enableDebugMode(userId: Int, enabled: Boolean) {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(currentClassAndMethodNames)
    trace.start()
    realm.executeTransaction {
        loadAllUsers(realm).find { user -> user.id == userId }
            ?.userSettings
            ?.debug = enabled
    }
    trace.stop()
    realm.close()
}

@JvmName("loadValidUserOnRealm")
fun Realm.loadValidUser(): User? = loadValidUser(this)
