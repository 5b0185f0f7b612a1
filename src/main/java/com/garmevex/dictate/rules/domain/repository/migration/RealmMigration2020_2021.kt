/*
 * Upgrades the Realm schema from any version below 35 up to 38 by running, in ascending order,
 * each block whose threshold exceeds oldVersion. For example, oldVersion 36 runs only the 37 and
 * 38 blocks. The blocks for 35 to 37 check hasField first, so a change already present is skipped,
 * and they look up classes with !!, so a missing class throws and aborts the migration. The 38
 * block renames and adds fields without such checks and skips a class only when its lookup returns
 * null.
 */
package com.garmevex.dictate.rules.domain.repository.migration

import io.realm.RealmSchema

fun migrationRealm2020_2021(
    schema: RealmSchema,
    oldVersion: Long,
) {
    if (oldVersion < 35) {
        val userSettingsSchema = schema.get("UserSettings")!!
        if (!userSettingsSchema.hasField("rememberPatientsLimit")) {
            userSettingsSchema.addField("rememberPatientsLimit", Int::class.java)
        }
    }

    // The device-side name becomes uuid and the server-side name becomes fileName. PatientHistory
    // and WhisperLog only have the device field renamed.
    if (oldVersion < 36) {
        val taskQueueSchema = schema.get("TaskQueue")!!
        val taskSchema = schema.get("Task")!!
        val patientHistorySchema = schema.get("PatientHistory")!!
        val whisperLogSchema = schema.get("WhisperLog")!!
        if (taskQueueSchema.hasField("fileNameOnDevice")) {
            taskQueueSchema.renameField("fileNameOnDevice", "uuid")
        }
        if (taskQueueSchema.hasField("fileNameOnServer")) {
            taskQueueSchema.renameField("fileNameOnServer", "fileName")
        }
        if (taskSchema.hasField("fileNameOnDevice")) {
            taskSchema.renameField("fileNameOnDevice", "uuid")
        }
        if (taskSchema.hasField("fileNameOnServer")) {
            taskSchema.renameField("fileNameOnServer", "fileName")
        }
        if (patientHistorySchema.hasField("fileNameOnDevice")) {
            patientHistorySchema.renameField("fileNameOnDevice", "uuid")
        }
        if (whisperLogSchema.hasField("fileNameOnDevice")) {
            whisperLogSchema.renameField("fileNameOnDevice", "uuid")
        }
    }

    if (oldVersion < 37) {
        val userSchema = schema.get("User")!!
        if (!userSchema.hasField("confirmUploadEnabled")) {
            userSchema.addField("confirmUploadEnabled", Boolean::class.java)
        }
    }

    if (oldVersion < 38) {
        // Rename Patient -> Subject
        schema.rename("Patient", "Subject")
        schema.rename("PatientHistory", "SubjectHistory")
        schema.get("User")?.renameField("lastUsedPatients", "lastUsedSubjects")
        // Looked up by its new name, so it must follow the class rename.
        schema.get("Subject")?.addField("subjectSex", String::class.java)
        // TaskQueue keeps its class name; only its reference field is renamed.
        schema.get("TaskQueue")?.renameField("patient", "subject")
        val userSettings = schema.get("UserSettings")
        // This renames the field that the version 35 block added.
        userSettings?.renameField("rememberPatientsLimit", "rememberSubjectsLimit")
        userSettings?.addRealmListField("patientListUser", String::class.java)
    }
}
