/*
 * Builds the default Realm configuration at schema version 38, with an optional encryption key and
 * a migration that runs three version-gated steps in order. When encryption is requested, it first
 * tries to open the stored file with the key. If that fails or reports a version below 20, it
 * reopens the file without a key. If that version is below the current one, it moves the file
 * aside and writes an encrypted copy at the original path. The default configuration is set only
 * after any conversion has finished.
 */
package com.garmevex.dictate.rules.domain.repository.migration

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.RealmSchema
import io.realm.exceptions.RealmFileException
import java.io.File

/**
 * The highest oldVersion threshold checked in migrationRealm2020_2021 is 38, equal to this value,
 * so raising it needs a matching new block.
 */
const val REALM_SCHEMA_VERSION = 38L

private fun encryptRealmIfNeeded(
    keyProvider: () -> ByteArray?,
) {
    // Becomes false if opening with the key throws, so a failure there leads to conversion.
    var alreadyEncrypted = true
    try {
        val config =
            RealmConfiguration
                .Builder()
                .apply {
                    encryptionKey(keyProvider())
                    schemaVersion(REALM_SCHEMA_VERSION)
                }.build()
        val realm = DynamicRealm.getInstance(config)
        val previousRealmSchemaVersion = realm.version
        realm.close()
        // A file that opens with the key but reports a version below 20 is still treated as
        // needing conversion.
        if (previousRealmSchemaVersion < 20) {
            alreadyEncrypted = false
        }
    } catch (e: Exception) {
        alreadyEncrypted = false
        LoggerDelegate.emitter?.invoke(e)
    }

    if (alreadyEncrypted) {
        return
    }

    try {
        // Opens with no key only to read the stored version. The next configuration reuses that
        // version, so opening it does not call for a migration.
        val unencryptedRealm = DynamicRealm.getInstance(RealmConfiguration.Builder().build())
        val previousRealmSchemaVersion = unencryptedRealm.version
        unencryptedRealm.close()
        val config =
            RealmConfiguration
                .Builder()
                .apply {
                    schemaVersion(previousRealmSchemaVersion)
                }.build()
        val realm = Realm.getInstance(config)
        try {
            // For example, a stored version of 30 is re-encrypted, while a file already at 38 is
            // left unchanged here.
            if (realm.version < REALM_SCHEMA_VERSION) {
                val realmPath = realm.path
                val realmFile = File(realmPath)
                if (realmFile.exists()) {
                    // Renaming frees the original path for writeEncryptedCopy. The renamed file is
                    // deleted once the copy is written.
                    val oldPath = realmPath.replace("default.realm", "old_default.realm")
                    val oldFile = File(oldPath)
                    val result = realmFile.renameTo(oldFile)
                    if (!result) {
                        throw IllegalStateException("Failed to rename old realm file")
                    }
                }
                realm.writeEncryptedCopy(realmFile, keyProvider())
                File(realmPath.replace("default.realm", "old_default.realm")).delete()
            }
        } finally {
            realm.close()
        }
    } catch (e: RealmFileException) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

/**
 * Migrate Realm in case of schema change.
 * */
fun prepareRealmIfNeeded(
    encrypt: Boolean,
    keyProvider: (() -> ByteArray?)?,
    notifyMigration: ((oldVersion: Long, newVersion: Long) -> Unit)? = null,
) {
    val migration =
        object : RealmMigration {
            override fun migrate(
                realm: DynamicRealm,
                oldVersion: Long,
                newVersion: Long,
            ) {
                // With no schema, nothing is migrated and notifyMigration is not called.
                val schema: RealmSchema = realm.schema ?: return
                notifyMigration?.invoke(oldVersion, newVersion)
                // All three steps receive the same oldVersion and run oldest first.
                migrateRealm2016_2018(realm, schema, oldVersion)
                migrateRealm2019_2020(schema, oldVersion)
                migrationRealm2020_2021(schema, oldVersion)
            }
        }
    val config =
        RealmConfiguration
            .Builder()
            .apply {
                // keyProvider is invoked again here. A null provider or a null key leaves the
                // configuration unencrypted.
                val key = keyProvider?.invoke()
                key?.let { encryptionKey(it) }
            }.schemaVersion(REALM_SCHEMA_VERSION)
            .migration(migration)
            .build()

    // Conversion uses its own configurations and must finish before this configuration becomes the
    // default.
    if (encrypt && keyProvider != null) {
        encryptRealmIfNeeded(keyProvider)
    }

    Realm.setDefaultConfiguration(config)
}
