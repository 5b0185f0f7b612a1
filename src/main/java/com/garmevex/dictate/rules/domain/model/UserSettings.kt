/*
 * Holds per-user settings as a Realm object. Each flag and text is a mutable property, and the
 * no-argument constructor fills them with defaults. The category text drives isMedicalMode, and
 * opusComplexity starts from the JSON text in DEFAULT_OPUS_COMPLEXITY.
 */
package com.garmevex.dictate.rules.domain.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * JSON object text with low_end and high_end numbers, used as the default for opusComplexity.
 */
const val DEFAULT_OPUS_COMPLEXITY = "{\"low_end\":2,\"high_end\":5}"

open class UserSettings(
    var id: Int = 0,
    var debug: Boolean,
    var playbackBlocked: Boolean,
    var notifyPendingApproval: Boolean,
    var draftEnabled: Boolean,
    var approvalEnabled: Boolean,
    var editApprovalEnabled: Boolean,
    var ipmTable: String,
    var hasPatients: Boolean,
    var patientListUser: RealmList<String> = RealmList(),
    var category: String,
    var qrCodeEnabled: Boolean,
    var contactEmailAddress: String,
    var allowSecurityPin: Boolean,
    var rememberPatients: Boolean, // patient history
    var taskAttachmentsEnabled: Boolean,
    var taskHistoryEnabled: Boolean, // task history
    var opusComplexity: String,
    var darkModeEnabled: Boolean,
    var intercomEnabled: Boolean,
    var garmeRexEnabled: Boolean,
    var patientHistoryDeleteSeconds: Int,
    var patientHistoryDeleteResetMidnight: Boolean,
    var rememberSubjectsLimit: Int,
    var monitor: Boolean,
    var eulaRequested: Boolean,
    var contactMailRequested: Boolean,
    var signatureRequested: Boolean,
) : RealmObject() {
    /**
     * Realm needs a no-argument constructor to build objects it reads back. Every flag here is
     * false except intercomEnabled, which is true; numbers are 0, texts are empty, and
     * patientListUser keeps its empty RealmList default.
     */
    constructor() : this(
        id = 0,
        debug = false,
        playbackBlocked = false,
        notifyPendingApproval = false,
        draftEnabled = false,
        approvalEnabled = false,
        editApprovalEnabled = false,
        ipmTable = "",
        hasPatients = false,
        category = CategoryType.MEDICAL.type,
        qrCodeEnabled = false,
        contactEmailAddress = "",
        allowSecurityPin = false,
        rememberPatients = false,
        taskAttachmentsEnabled = false,
        taskHistoryEnabled = false,
        opusComplexity = DEFAULT_OPUS_COMPLEXITY,
        darkModeEnabled = false,
        intercomEnabled = true,
        garmeRexEnabled = false,
        patientHistoryDeleteSeconds = 0,
        patientHistoryDeleteResetMidnight = false,
        rememberSubjectsLimit = 0,
        monitor = false,
        eulaRequested = false,
        contactMailRequested = false,
        signatureRequested = false,
    )

    /**
     * An empty category counts as medical: "" gives true, CategoryType.MEDICAL.type gives true,
     * and any other text gives false.
     */
    val isMedicalMode: Boolean
        get() = if (category.isEmpty()) true else category == CategoryType.MEDICAL.type
}
