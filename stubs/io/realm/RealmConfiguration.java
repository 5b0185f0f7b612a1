// Stand-in for io.realm.RealmConfiguration: the settings a Realm is opened with.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final String name;
    private final byte[] key;
    private final long schemaVersion;
    private final RealmMigration migration;

    RealmConfiguration(Builder b) {
        this.name = b.name;
        this.key = b.key;
        this.schemaVersion = b.schemaVersion;
        this.migration = b.migration;
    }

    static void checkKey(byte[] key) {
        if (key == null || key.length != 64) {
            throw new IllegalArgumentException("The provided key must be 64 bytes.");
        }
    }

    public String getRealmFileName() {
        return name;
    }

    public String getPath() {
        return new File(Realm.filesDir(), name).getAbsolutePath();
    }

    public byte[] getEncryptionKey() {
        return key == null ? null : key.clone();
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private byte[] key;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            Realm.filesDir();
        }

        public Builder name(String name) {
            // Null or empty names are accepted here; Realm rejects both.
            this.name = name;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            checkKey(key);
            this.key = key.clone();
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher.");
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            // Null is accepted here, whereas Realm rejects a null migration.
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
