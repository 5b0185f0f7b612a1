/*
 * Builds a UserSettings record from a settings JSON object, using the given int as its id. Each
 * field falls back to a default when the object, the key or the value type is missing, so even a
 * null object gives a complete record. The EULA check decides the last three constructor
 * arguments.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.CategoryType
import com.garmevex.dictate.rules.domain.model.UserSettings
import io.realm.RealmList

/**
 * A body that is not a JSON object gives null, but an empty string parses to an empty object and
 * so gives all-default settings.
 */
fun mapUserSettings(i: Int, string: String): UserSettings? {
    val json = parse(string)
    val jsonObject = json as? JsonObject

    return if (jsonObject != null) {
        mapUserSettingsJsonObject(i, jsonObject)
    } else null
}

fun mapUserSettingsJsonObject(i: Int, obj: JsonObject?): UserSettings {
    val eulaRequested = checkEulaRequested(obj)
    // Patient names are copied into a RealmList, and hasPatients mirrors whether any were sent.
    val patientList = RealmList<String>()
    val patientListUser: List<String> = obj?.array<String>("patientListUser") ?: emptyList()
    if (patientListUser.isNotEmpty()) {
        patientList.addAll(patientListUser)
    }

    // The last three arguments are positional: both outer ones are eulaRequested, and the middle
    // one is true only when the EULA is requested and notifications has no contact_email.
    return UserSettings(
        id = i,
        debug = obj?.boolean("debug") ?: false,
        playbackBlocked = obj?.boolean("playbackBlocked") ?: false,
        notifyPendingApproval = obj?.obj("notifications")?.boolean("push") ?: false,
        draftEnabled = obj?.boolean("draftEnabled") ?: false,
        approvalEnabled = obj?.boolean("approvalEnabled") ?: false,
        editApprovalEnabled = obj?.boolean("editApprovalEnabled") ?: false,
        ipmTable = obj?.string("ipmTable") ?: "",
        hasPatients = patientListUser.isNotEmpty(),
        patientListUser = patientList,
        category = obj?.string("category") ?: CategoryType.MEDICAL.type,
        qrCodeEnabled = obj?.boolean("qrCodeEnabled") ?: false,
        contactEmailAddress = obj?.obj("notifications")?.string("contact_email") ?: "",
        allowSecurityPin = obj?.boolean("allowSecurityPin") ?: false,
        rememberPatients = obj?.boolean("rememberPatients") ?: false,
        taskAttachmentsEnabled = obj?.boolean("taskAttachmentsEnabled") ?: false,
        taskHistoryEnabled = obj?.boolean("taskHistoryEnabled") ?: false,
        opusComplexity = obj?.string("androidOpusComplexity") ?: "{\"low_end\":2,\"high_end\":5}",
        darkModeEnabled = obj?.boolean("androidDarkModeEnabled") ?: false,
        intercomEnabled = obj?.boolean("intercomEnabled") ?: true,
        garmeRexEnabled = obj?.boolean("androidGarmeRexEnabled") ?: false,
        patientHistoryDeleteSeconds = obj?.int("patientHistoryDeleteSeconds") ?: 0,
        patientHistoryDeleteResetMidnight = obj?.boolean("patientHistoryDeleteResetMidnight") ?: false,
        rememberSubjectsLimit = obj?.int("rememberPatientsLimit") ?: 0,
        monitor = obj?.boolean("monitor") ?: false,
        eulaRequested,
        eulaRequested && obj?.obj("notifications")?.string("contact_email").isNullOrEmpty(),
        eulaRequested
    )
}

/**
 * With eula absent, a sign_in_count of 1 gives true and 5 gives false. An explicit false gives
 * true, an explicit true gives false, and a null object gives false.
 */
private fun checkEulaRequested(obj: JsonObject?): Boolean {
    if (obj == null) return false
    val eula = obj.boolean("eula")
    // Without an explicit EULA flag, users with fewer than three sign-ins are asked
    if (eula == null && (obj.int("sign_in_count") ?: 0) < 3) return true

    return !(eula ?: true)
}
