/*
 * Reads the signed-in user's settings from Realm for feature checks. Each getter opens the default
 * Realm, reads one value from the valid user's settings, closes the Realm and returns the value.
 * If no valid user or settings exist, the getter falls back to a fixed default. Several functions
 * return constants and touch no storage.
 */
package com.garmevex.dictate.extensions

import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.mappable.parseOpusComplexity
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import io.realm.Realm

fun getSubjectHistorySettings(): SubjectHistorySettings {
    // The defaults mean no automatic history deletion: zero seconds and no midnight reset.
    var subjectHistorySettings = SubjectHistorySettings(0, false)
    val realm = Realm.getDefaultInstance()
    realm.loadValidUser()?.userSettings?.let {
        subjectHistorySettings = SubjectHistorySettings(it.patientHistoryDeleteSeconds, it.patientHistoryDeleteResetMidnight)
    }
    realm.close()
    return subjectHistorySettings
}

fun isIntercomEnabled(): Boolean {
    // Intercom is on by default, unlike the other stored flags, which default to false.
    var intercomEnabled = true
    val realm = Realm.getDefaultInstance()
    realm.loadValidUser()?.userSettings?.let {
        intercomEnabled = it.intercomEnabled
    }
    realm.close()
    return intercomEnabled
}

fun isAccessGranted() : Boolean {
    return true
}

fun isAccessDenied() : Boolean {
    return false
}

fun isDarkModeEnabled(): Boolean {
    var darkModeEnabled = false
    val realm = Realm.getDefaultInstance()
    realm.loadValidUser()?.userSettings?.let {
        darkModeEnabled = it.darkModeEnabled
    }
    realm.close()
    return darkModeEnabled
}

fun isGarmeRexEnabled(): Boolean {
    var garmeRexEnabled = false
    val realm = Realm.getDefaultInstance()
    realm.loadValidUser()?.userSettings?.let {
        garmeRexEnabled = it.garmeRexEnabled
    }
    realm.close()
    return garmeRexEnabled
}

fun getOpusComplexitySetting(): OpusComplexity {
    // This JSON is the fallback range, used when the stored value is missing or does not parse.
    var opusComplexity = parseOpusComplexity("{\"low_end\":2,\"high_end\":5}")
    val realm = Realm.getDefaultInstance()
    realm.loadValidUser()?.let {
        it.userSettings?.let {
            parseOpusComplexity(it.opusComplexity)?.let {
                opusComplexity = it
            }
        }
    }
    realm.close()
    return opusComplexity
}

fun getPatientListUsers() : List<String> {
    // An empty list is returned when no user, settings or list is stored.
    var patientListExclude : List<String> = listOf()
    val realm = Realm.getDefaultInstance()
    realm.loadValidUser()?.let {
        it.userSettings?.let {
            it.patientListUser?.let {
                patientListExclude = it
            }
        }
    }
    realm.close()
    return patientListExclude
}

fun hasPatientHistoryDelete() : Boolean {
    val patientHistoryDelete = getSubjectHistorySettings()
    // Either a positive delay or the midnight reset counts as history deletion; zero seconds with
    // midnight false returns false.
    if (patientHistoryDelete.seconds > 0 || patientHistoryDelete.midnight)
    {
        return true
    }
    return false
}

fun isLegacyMode(): Boolean {
    return false
}

fun isLargeScreen(widthPixels: Int): Boolean {
    // The threshold is inclusive: 1080 counts as large and 1079 does not.
    if (widthPixels >= 1080)
        return true
    else
        return false
}

fun isTaskAttachmentsEnabled() : Boolean
{
    var taskAttachmentsEnabled = false
    val realm = Realm.getDefaultInstance()
    realm.loadValidUser()?.userSettings?.let {
        taskAttachmentsEnabled = it.taskAttachmentsEnabled
    }
    realm.close()
    return taskAttachmentsEnabled
}

fun isTaskHistoryEnabled(): Boolean
{
    var taskHistoryEnabled = false
    val realm = Realm.getDefaultInstance()
    realm.loadValidUser()?.userSettings?.let {
        taskHistoryEnabled = it.taskHistoryEnabled
    }
    realm.close()
    return taskHistoryEnabled
}

fun isModernMode(): Boolean {
    return true
}

fun isExperimentalMode(): Boolean {
    return false
}

fun isSupportedByDevice(): Boolean {
    return true
}

fun isFallbackAllowed(): Boolean {
    return true
}
