// Stand-in for io.realm.DynamicRealm: the schema-level view that migrations run on. The in-memory store
// starts empty in every process, so it holds no rows of its own to migrate.
package io.realm;

public class DynamicRealm {
    private final RealmConfiguration configuration;
    private final RealmSchema schema = new RealmSchema();
    private boolean closed;

    DynamicRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm(configuration);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public long getVersion() {
        synchronized (Store.class) {
            return Store.version < 0 ? configuration.getSchemaVersion() : Store.version;
        }
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(null, java.util.ArrayList::new);
    }

    public void delete(String className) {
        schema.get(className);
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
