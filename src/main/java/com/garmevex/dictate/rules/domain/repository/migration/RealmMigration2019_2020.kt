/*
 * Continues the Realm schema upgrade for stored versions below 34, changing only the schema and
 * never reading or writing rows, since it gets no realm handle. Blocks run in ascending order, and
 * each `version < N` block fires for every older version, so a realm at version 27 runs the blocks
 * for 28 through 34. Most changes are guarded by hasField, hasIndex, hasPrimaryKey or contains,
 * and the `!!` lookups throw if a named class is missing.
 */
package com.garmevex.dictate.rules.domain.repository.migration

import io.realm.RealmSchema
import java.util.Date

@Suppress("NAME_SHADOWING")
fun migrateRealm2019_2020(
    schema: RealmSchema,
    version: Long
) {
    if (version < 24L) {
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema.apply {
            if (!hasField("qrCodeEnabled")) {
                addField("qrCodeEnabled", java.lang.Boolean.TYPE)
            }
        }
    }

    if (version < 25L) {
        val whisperLogSchema = schema.get("WhisperLog")!!
        whisperLogSchema.apply {
            if (!hasField("uploadHash")) {
                addField("uploadHash", Integer.TYPE)
            }
        }
    }
    if (version < 26L) {
        val taskSchema = schema.get("Task")!!
        taskSchema.apply {
            // latestAttachment is added only together with hasNotes, so a Task that already has
            // hasNotes but lacks latestAttachment does not get it; the block for versions below 28
            // removes latestAttachment again.
            if (!hasField("hasNotes")) {
                addField("hasNotes", java.lang.Boolean.TYPE)
                addField("latestAttachment", String::class.java)
            }
        }

        // TaskNoteDraft is created with id as its primary key from the start, so the new class
        // holds no rows that would need unique ids filled in.
        schema.create("TaskNoteDraft")
            .addField("id", Integer.TYPE)
            .addPrimaryKey("id")
            .addField("status", Integer.TYPE)
            .addField("userId", Integer.TYPE)
            .addField("taskId", Integer.TYPE)
            .addField("content", String::class.java)
            .addField("createdAt", Date::class.java)

        var taskQueueSchema = schema.get("TaskQueue")!!
        taskQueueSchema.apply {
            if (!hasField("note")) {
                addField("note", String::class.java)
            }
        }
    }

    if (version < 27L) {
        var taskQueueSchema = schema.get("TaskQueue")!!
        taskQueueSchema.apply {
            if (hasField("fileSize")) {
                removeField("fileSize")
            }
        }
    }

    if (version < 28L) {
        // TaskAttachment is created without a primary key; the next block adds the index and the
        // key on id.
        if(!schema.contains("TaskAttachment")) {
            schema.create("TaskAttachment")
                .addField("id", Integer.TYPE)
                .addField("taskId", Integer.TYPE)
                .addField("userId", Integer.TYPE)
                .addField("format", String::class.java)
                .addField("fileName", String::class.java)
                .addField("originalFileName", String::class.java)
                .addField("createdAt", Date::class.java)
                .addField("lastModified", Date::class.java)
                .addField("ownerName", String::class.java)
                .addField("include", java.lang.Boolean.TYPE)
                .addField("fileMd5", String::class.java)
                .addField("uploadStatus", Integer.TYPE)
                .addField("uploadId", String::class.java)
        }

        // Task's latestAttachment string is dropped with its values, and the hasAttachments and
        // documentPrinted booleans are added; a realm at version 25 gains latestAttachment in the
        // block above and loses it here.
        val schedule = schema.get("Task")!!
        schedule.apply {
            if(hasField("latestAttachment")) {
                removeField("latestAttachment")
            }
            if(!hasField("hasAttachments")) {
                addField("hasAttachments", java.lang.Boolean.TYPE)
            }
            if (!hasField("documentPrinted")) {
                addField("documentPrinted", java.lang.Boolean.TYPE)
            }
        }

        var taskQueueSchema = schema.get("TaskQueue")!!
        taskQueueSchema.apply {
            // The TaskAttachment lookup relies on the class created at the top of this block.
            if(!hasField("taskAttachments")) {
                val taskAttachmentSchema = schema.get("TaskAttachment")!!
                addRealmListField("taskAttachments", taskAttachmentSchema)
            }

            if(!hasField("userId")) {
                addField("userId", Integer.TYPE)
            }
        }

        val patientSchema = schema.get("Patient")!!
        patientSchema.apply {
            if (!hasField("orderId")) {
                addField("orderId", String::class.java)
            }
        }
    }

    if (version < 29L) {
        val taskAttachmentSchema = schema.get("TaskAttachment")!!
        taskAttachmentSchema.apply {
            // Adding the primary key requires the id values already stored in TaskAttachment rows
            // to be distinct.
            if(!hasIndex("id")) {
                addIndex("id")
            }    
            if(!hasPrimaryKey()) {
                addPrimaryKey("id")
            }
            // userId is already part of the class as created above, so this add only applies when
            // TaskAttachment existed without it.
            if(!hasField("userId")) {
                addField("userId", Integer.TYPE)
            }
        }
    }

    if (version < 30L) {
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema.apply {
            if (!hasField("contactEmailAddress")) {
                addField("contactEmailAddress", String::class.java)
            }
        }
    }

    if (version < 31L) {
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema.apply {
            if (!hasField("allowSecurityPin")) {
                addField("allowSecurityPin", java.lang.Boolean.TYPE)
            }
        }
        // User gains a string securityPin next to the allowSecurityPin setting added just above.
        val userSchema = schema.get("User")!!
        userSchema.apply {
            if (!hasField("securityPin")) {
                addField("securityPin", String::class.java)
            }
        }
    }

    if (version < 32L) {
        // lastUsedPatients is a list link to Patient, so Patient must exist for the `!!`.
        val userSchema = schema.get("User")!!
        userSchema.apply {
            if (!hasField("lastUsedPatients")) {
                val patientSchema = schema.get("Patient")!!
                addRealmListField("lastUsedPatients", patientSchema)
            }
        }
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema.apply {
            if (!hasField("rememberPatients")) {
                addField("rememberPatients", java.lang.Boolean.TYPE)
            }
        }
    }

    if (version < 33L) {
        val patientSchema = schema.get("Patient")!!
        patientSchema.apply {
            if (!hasField("custom")) {
                addField("custom", java.lang.Boolean.TYPE)
            }
        }
    }

    // Each of the eight UserSettings fields has its own guard, so a partly updated class gets only
    // the missing ones; opusComplexity is a string, patientHistoryDeleteSeconds is an int, and the
    // rest are booleans.
    if (version < 34L) {
        val userSettingsSchema = schema.get("UserSettings")!!
        userSettingsSchema.apply {
            if (!hasField("taskAttachmentsEnabled")) {
                addField("taskAttachmentsEnabled", java.lang.Boolean.TYPE)
            }
            if (!hasField("taskHistoryEnabled")) {
                addField("taskHistoryEnabled", java.lang.Boolean.TYPE)
            }
            if (!hasField("opusComplexity")) {
                addField("opusComplexity", String::class.java)
            }
            if (!hasField("darkModeEnabled")) {
                addField("darkModeEnabled", java.lang.Boolean.TYPE)
            }
            if (!hasField("intercomEnabled")) {
                addField("intercomEnabled", java.lang.Boolean.TYPE)
            }
            if (!hasField("garmeRexEnabled")) {
                addField("garmeRexEnabled", java.lang.Boolean.TYPE)
            }
            if (!hasField("patientHistoryDeleteSeconds")) {
                addField("patientHistoryDeleteSeconds", Integer.TYPE)
            }
            if (!hasField("patientHistoryDeleteResetMidnight")) {
                addField("patientHistoryDeleteResetMidnight", java.lang.Boolean.TYPE)
            }
        }
    }
}
