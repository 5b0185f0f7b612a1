/*
 * Upgrades a Realm database's schema, and some stored rows, step by step from an older version,
 * working on classes by name through the dynamic API. Blocks run top to bottom, and each `version
 * < N` block fires for every older version, so a realm at version 5 passes through the blocks for
 * 6, 7, 8 and so on up to 23. Most steps check hasField, hasPrimaryKey or contains first, so they
 * also fit a partly changed schema. The TaskQueue handle is fetched once and shared by later
 * blocks, while a few blocks rewrite rows with transform or delete objects through the realm.
 */
package com.garmevex.dictate.rules.domain.repository.migration

import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import io.realm.DynamicRealm
import io.realm.RealmSchema
import java.util.Date

/**
 * NAME_SHADOWING is suppressed because nested blocks declare names such as groupSchema and
 * documentTypeSchema that repeat handles already in scope.
 */
@Suppress("NAME_SHADOWING")
fun migrateRealm2016_2018(
    realm: DynamicRealm,
    schema: RealmSchema,
    version: Long
) {
    // TaskQueue must exist for every version, since the `!!` throws before any step runs; the same
    // handle is reused by the blocks for version 0, below 1, below 21 and below 22, so each sees
    // the changes made before it.
    val taskQueueSchema = schema.get("TaskQueue")!!

    // Runs only for version exactly 0; such a realm then also runs every `version < N` block
    // below, starting with the one for versions below 1.
    if (version == 0L) {
        // Credential and RealmETag are created only when missing, and they must exist before the
        // TaskQueue link fields further down look them up with `!!`.
        if (!schema.contains("Credential")) {
            schema.create("Credential")
            .addField("accessKeyId", String::class.java)
            .addField("secretAccessKey", String::class.java)
            .addField("sessionToken", String::class.java)
            .addField("bucketName", String::class.java)
            .addField("key", String::class.java)
            .addField("duration", java.lang.Long.TYPE)
            .addField("created", Date::class.java)
        }
        if (!schema.contains("RealmETag")) {
            schema.create("RealmETag")
            .addField("partNumber", Integer.TYPE)
            .addField("eTag", String::class.java)
        }

        // tokenExpiration is dropped from User together with its stored values.
        val userSchema = schema.get("User")!!
        userSchema.apply {
            if (hasField("tokenExpiration")) {
                removeField("tokenExpiration")
            }
        }

        // Drops countParts and lastPartSent and adds the per-upload fields; each add is guarded,
        // so a field that is already there is left as it is.
        taskQueueSchema.apply {
            if (hasField("countParts")) {
                removeField("countParts")
            }
            if (hasField("lastPartSent")) {
                removeField("lastPartSent")
            }
            if (!hasField("partsSent")) {
                addField("partsSent", Integer.TYPE)
            }
            if (!hasField("uploadId")) {
                addField("uploadId", String::class.java)
            }
            // uploadStatus is replaced only when present, and removing it and adding it back as an
            // int discards the stored values, so every existing row starts at 0.
            if (hasField("uploadStatus")) {
                removeField("uploadStatus")
                addField("uploadStatus", Integer.TYPE)
            }
            if (!hasField("userId")) {
                addField("userId", Integer.TYPE)
            }
            if (!hasField("uploadRetry")) {
                addField("uploadRetry", Integer.TYPE)
            }
            if (!hasField("uploadId")) {
                addField("uploadId", String::class.java)
            }
            // The schemas looked up here are the ones created above when missing, so the `!!`
            // holds once that step has run.
            if (!hasField("credential")) {
                val credentialSchema = schema.get("Credential")!!
                addRealmObjectField("credential", credentialSchema)

            }
            if (!hasField("realmETags")) {
                val realmETagsSchema = schema.get("RealmETag")!!
                addRealmListField("realmETags", realmETagsSchema)
            }
        }
        val taskSchema = schema.get("Task")!!
        taskSchema.apply {
            if (!hasField("uploadProgress")) {
                addField("uploadProgress", Integer.TYPE)
            }
            if (!hasField("uploadStatus")) {
                addField("uploadStatus", Integer.TYPE)
            }
        }
    }

    // Adds Task's patient link, which needs the Patient class to exist; the block for versions
    // below 10 removes it again, so a realm at version 0 gains it here and loses it there.
    if (version < 1L) {
        val taskSchema = schema.get("Task")!!
        taskSchema.apply {
            if (!hasField("patient")) {
                val patientSchema = schema.get("Patient")!!
                addRealmObjectField("patient", patientSchema)
            }
        }
        taskQueueSchema.apply {
            if (!hasField("appVersion")) {
                addField("appVersion", Integer.TYPE)
            }
        }
    }

    // A realm at version 1 gains DocumentType's userId and int old here, loses them in the next
    // block, and gets old back as a boolean in the block after that.
    if (version < 2L) {
        val groupSchema = schema.get("Group")!!
        groupSchema.apply {
            if (!hasField("userId")) {
                addField("userId", Integer.TYPE)
            }
        }
        val documentTypeSchema = schema.get("DocumentType")!!
        documentTypeSchema.apply {
            if (hasPrimaryKey()) {
                removePrimaryKey()
            }
            if (!hasField("userId")) {
                addField("userId", Integer.TYPE)
            }
        }
        documentTypeSchema.apply {
            if (!hasField("old")) {
                addField("old", Integer.TYPE)
            }
        }
    }

    // A realm at version 2 loses DocumentType's int old field here and gets it back as a boolean
    // in the next block, with its stored values gone.
    if (version < 3L) {
        val documentTypeSchema = schema.get("DocumentType")!!
        documentTypeSchema.apply {
            if (hasPrimaryKey()) {
                removePrimaryKey()
            }
        }
        documentTypeSchema.apply {
            if (hasField("groupId")) {
                removeField("groupId")
            }
            if (hasField("userId")) {
                removeField("userId")
            }
            if (hasField("old")) {
                removeField("old")
            }
        }

        // Group gains a list link to DocumentType, plus userId and a boolean old; userId is
        // removed again in the next block.
        val groupSchema = schema.get("Group")!!
        groupSchema.apply {
            if (!hasField("documentTypes")) {
                val documentTypeSchema = schema.get("DocumentType")!!
                addRealmListField("documentTypes", documentTypeSchema)
            }
            if (!hasField("userId")) {
                addField("userId", Integer.TYPE)
            }
            if (!hasField("old")) {
                addField("old", java.lang.Boolean.TYPE)
            }
        }

        // All WhisperLog rows are deleted again in the block for versions below 11, but the class
        // itself stays.
        schema.create("WhisperLog")
                .addField("userId", Integer.TYPE)
                .addField("taskId", Integer.TYPE)
                .addField("fileNameOnDevice", String::class.java)
                .addField("date", Date::class.java)
                .addField("description", String::class.java)
    }

    if (version < 4L) {
        val groupSchema = schema.get("Group")!!
        groupSchema.apply {
            if (hasField("userId")) {
                removeField("userId")
            }
        }

        // Group loses userId just above while User gains a list link to Group.
        val userSchema = schema.get("User")!!
        userSchema.apply {
            if (!hasField("groups")) {
                val groupSchema = schema.get("Group")!!
                addRealmListField("groups", groupSchema)
            }
        }

        val documentTypeSchema = schema.get("DocumentType")!!
        documentTypeSchema.apply {
            if (!hasField("old")) {
                addField("old", java.lang.Boolean.TYPE)
            }
        }
    }

    // UserSettings is created with one boolean and linked to User as a single object; later blocks
    // keep adding fields to this class.
    if (version < 5L) {
        schema.create("UserSettings")
            .addField("debug", java.lang.Boolean.TYPE)

        val userSchema = schema.get("User")!!
        val userSettingsSchema = schema.get("UserSettings")!!
        userSchema
            .addRealmObjectField("userSettings", userSettingsSchema)
    }

    if (version < 6L) {
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema
            .addField("playbackAllowed", java.lang.Boolean.TYPE)
    }

    // Renaming keeps the stored booleans, so a value saved as playbackAllowed now reads as
    // playbackBlocked without being inverted.
    if (version < 7L) {
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema
            .renameField("playbackAllowed", "playbackBlocked")
    }

    // Skipped when Task is absent; when present, userId is added without a hasField check.
    if (version < 8L && schema.contains("Task")) {
        val schedule = schema.get("Task")!!
        schedule.apply {
            addField("userId", Integer.TYPE)
        }
    }

    if (version < 9L && schema.contains("Patient")) {
        val schedule = schema.get("Patient")!!
        schedule.apply {
            if (!hasField("middleName")) {
                addField("middleName", String::class.java)
            }
            if (!hasField("lastName")) {
                addField("lastName", String::class.java)
            }
        }
    }

    // Builds MergeFields, then LatestTranscription linking to it, then links Task to
    // LatestTranscription; this order matters because each `!!` lookup needs the class made just
    // before. Task's patient and subject fields are then dropped with their data.
    if (version < 10L) {
        if (!schema.contains("MergeFields")) {
            schema.create("MergeFields")
                .addField("firstName", String::class.java)
                .addField("middleName", String::class.java)
                .addField("lastName", String::class.java)
                .addField("subjectId", String::class.java)
                .addField("dob", String::class.java)
        }
        if (!schema.contains("LatestTranscription")) {
            val mergeFieldsSchema = schema.get("MergeFields")!!
            schema.create("LatestTranscription")
                .addRealmObjectField("mergeFields", mergeFieldsSchema)
        }

        val taskSchema = schema.get("Task")!!
        taskSchema.apply {
            if (!hasField("latestTranscription")) {
                val latestTranscriptionSchema = schema.get("LatestTranscription")!!
                addRealmObjectField("latestTranscription", latestTranscriptionSchema)
            }
            if (hasField("patient")) {
                removeField("patient")
            }
            if (hasField("subject")) {
                removeField("subject")
            }
        }
    }

    if (version < 11L) {
        // Each of the four classes gets an int id filled with descending negative numbers and then
        // a primary key on it. The counter, captured by each transform lambda, is reset to -1
        // before each class, and since transform visits every row the values are distinct within
        // that class, which the primary key needs. For three LatestTranscription rows the ids come
        // out -1, -2 and -3 in visiting order.
        var id = -1

        val latestTranscriptionSchema = schema.get("LatestTranscription")!!
        if (!latestTranscriptionSchema.hasField("id")) {
            latestTranscriptionSchema.addField("id", Integer.TYPE)
        }
        latestTranscriptionSchema.transform { h ->
            h?.setInt("id", id)
            id--
        }
        // The key is added only after the ids are written, so existing rows already hold distinct
        // values when it is created.
        if (!latestTranscriptionSchema.hasPrimaryKey()) {
            latestTranscriptionSchema.addPrimaryKey("id")
        }

        id = -1
        val mergeFields = schema.get("MergeFields")!!
        if (!mergeFields.hasField("id")) {
            mergeFields.addField("id", Integer.TYPE)
        }
        mergeFields.transform { h ->
            h?.setInt("id", id)
            id--
        }
        if (!mergeFields.hasPrimaryKey()) {
            mergeFields.addPrimaryKey("id")
        }

        id = -1
        val audio = schema.get("Audio")!!
        if (!audio.hasField("id")) {
            audio.addField("id", Integer.TYPE)
        }
        audio.transform { h ->
            h?.setInt("id", id)
            id--
        }
        if (!audio.hasPrimaryKey()) {
            audio.addPrimaryKey("id")
        }

        id = -1
        val audioMeta = schema.get("AudioMeta")!!
        // Drops AudioMeta's size field and its values before the id step.
        audioMeta.removeField("size")
        if (!audioMeta.hasField("id")) {
            audioMeta.addField("id", Integer.TYPE)
        }
        audioMeta.transform { h ->
            h?.setInt("id", id)
            id--
        }
        if (!audioMeta.hasPrimaryKey()) {
            audioMeta.addPrimaryKey("id")
        }

        val userSettings = schema.get("UserSettings")!!
        // Every UserSettings object is deleted first, so the following transform finds no rows and
        // the id primary key and new fields are added on an empty class.
        realm.where("UserSettings").findAll().deleteAllFromRealm()
        
        id = -1
        if (!userSettings.hasField("id")) {
            userSettings.addField("id", Integer.TYPE)
        }
        userSettings.transform { h ->
            h?.setInt("id", id)
            id--
        }
        if (!userSettings.hasPrimaryKey()) {
            userSettings.addPrimaryKey("id")
        }

        userSettings
            .addField("notifyPendingApproval", java.lang.Boolean.TYPE)
            .addField("draftEnabled", java.lang.Boolean.TYPE)
            .addField("approvalEnabled", java.lang.Boolean.TYPE)
            .addField("ipmTable", String::class.java)

        // All Subject and WhisperLog objects are deleted; realm.delete("Subject") clears Subject
        // once more, and neither class is removed from the schema.
        realm.where("Subject").findAll().deleteAllFromRealm()
        realm.where("WhisperLog").findAll().deleteAllFromRealm()
        realm.delete("Subject")
    }

    if (version < 12L) {
        val patientSchema = schema.get("Patient")!!
        patientSchema.apply {
            if (!hasField("alternativeId")) {
                addField("alternativeId", String::class.java)
            }
            if (!hasField("admitDate")) {
                addField("admitDate", Date::class.java)
            }
            if (!hasField("prefix")) {
                addField("prefix", String::class.java)
            }
        }
    }

    if (version < 13L) {
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema.apply {
            if (!hasField("hasPatients")) {
                addField("hasPatients", java.lang.Boolean.TYPE)
            }
        }
        val mergeFieldsSchema = schema.get("MergeFields")!!
        mergeFieldsSchema.apply {
            if (!hasField("prefix")) {
                addField("prefix", String::class.java)
            }
        }
    }

    if (version < 14L) {
        val mergeFieldsSchema = schema.get("MergeFields")!!
        mergeFieldsSchema.apply {
            if (!hasField("visitorId")) {
                addField("visitorId", String::class.java)
            }
        }
        val patientSchema = schema.get("Patient")!!
        patientSchema.apply {
            if (!hasField("visitorId")) {
                addField("visitorId", String::class.java)
            }
        }
    }

    if (version < 15L) {
        // audioSampleRate is added to TaskQueue without a hasField check.
        schema.get("TaskQueue")?.apply {
            addField("audioSampleRate", Integer.TYPE)
        }
    }

    if (version < 16L) {
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema.apply {
            if (!hasField("editApprovalEnabled")) {
                addField("editApprovalEnabled", java.lang.Boolean.TYPE)
            }
        }
    }

    if (version < 17L) {
        // PatientHistory is created with five fields and no primary key.
        schema.create("PatientHistory")
            .addField("fileNameOnDevice", String::class.java)
            .addField("createdAt", Date::class.java)
            .addField("admitDate", Date::class.java)
            .addField("vid", String::class.java)
            .addField("userId", Integer.TYPE)
    }

    if (version < 18L) {
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema.apply {
            if (!hasField("category")) {
                addField("category", String::class.java)
            }
        }
    }

    // The bound is 21, so realms at 18, 19 or 20 all run this block. completed is derived only
    // when the field is first added, so a rerun does not overwrite it; it reads the int
    // uploadStatus set up in the version 0 block. A row holding UploadStatus.DRAFT.value or
    // UploadStatus.NOT_READY.value gets false, and any other value gets true.
    if (version < 21L) {
        if (!taskQueueSchema.hasField("completed")) {
            taskQueueSchema.addField("completed", java.lang.Boolean.TYPE)
            taskQueueSchema.transform { obj ->
                obj?.let {
                    val uploadStatus = obj.getInt("uploadStatus")
                    val draftStatusValue = UploadStatus.DRAFT.value

                    // if draft
                    if (uploadStatus == draftStatusValue) {
                        obj.setBoolean("completed", false)

                        // if not ready
                    } else if (uploadStatus == UploadStatus.NOT_READY.value) {
                        obj.setBoolean("completed", false)

                        // assume complete (ignore existing upload statuses/errors) 
                    } else {
                        obj.setBoolean("completed", true)
                    }
                }
            }
        }
    }

    // For each TaskQueue row with a linked credential, a non-null key is copied into
    // fileNameOnServer and the credential object is deleted. The link field is dropped only after
    // the transform, because the key is read through it. This expects TaskQueue to already have a
    // fileNameOnServer string field.
    if (version < 22L) {
        if (taskQueueSchema.hasField("credential")) {
            taskQueueSchema.transform { obj ->
                obj?.let {
                    if (obj != null) {
                        val credentialObj = obj.getObject("credential")
                        credentialObj?.let {
                            val key = credentialObj.getString("key")
                            key?.let {
                                obj.setString("fileNameOnServer", key)
                            }
                            credentialObj.deleteFromRealm()
                        }
                    }
                }
            }
            taskQueueSchema.removeField("credential")
        }
        // Credential's key is removed even when the TaskQueue step above was skipped.
        val credentialSchema = schema.get("Credential")!!
        credentialSchema.apply {
            if (hasField("key")) {
                removeField("key")
            }
        }
    }

    // Credential loses duration, and created is renamed to expiration, so the stored dates are
    // kept under the new name.
    if (version < 23L) {
        val credentialSchema = schema.get("Credential")!!
        credentialSchema.apply {
            if (hasField("duration")) {
                removeField("duration")
            }
            renameField("created", "expiration")
        }
    }
}
