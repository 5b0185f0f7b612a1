// Stand-in for io.realm.Realm (its native core is not served for the JVM): a handle on the process-wide
// in-memory store of this folder, with write transactions serialized by one lock.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements java.io.Closeable {
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private final RealmConfiguration configuration;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static synchronized File filesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration c = getDefaultConfiguration();
        if (c == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(c);
    }

    /** Opens the store; a stored schema older than the configuration's is migrated first. */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (Store.class) {
            long version = configuration.getSchemaVersion();
            if (Store.version >= 0 && Store.version < version && configuration.getMigration() != null) {
                DynamicRealm dynamic = new DynamicRealm(configuration);
                configuration.getMigration().migrate(dynamic, Store.version, version);
            }
            if (Store.version < version) {
                Store.version = version;
            }
        }
        return new Realm(configuration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public long getVersion() {
        synchronized (Store.class) {
            return Store.version;
        }
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Realm shares one write transaction among the instances of a thread. */
    public boolean isInTransaction() {
        return Store.writeLock.isHeldByCurrentThread();
    }

    public boolean isEmpty() {
        synchronized (Store.class) {
            return Store.managed.isEmpty();
        }
    }

    public void refresh() {
        checkOpen();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkWrite() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        Store.writeLock.lock();
    }

    public void commitTransaction() {
        checkWrite();
        Store.writeLock.unlock();
        Store.notifyCommit();
    }

    /** Ends the transaction without notifying; what it wrote to the store stays. */
    public void cancelTransaction() {
        checkWrite();
        Store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                       Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        RealmConfiguration c = configuration;
        new Thread(() -> {
            Throwable failure = null;
            Realm background = Realm.getInstance(c);
            try {
                background.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                background.close();
            }
            Throwable error = failure;
            Runnable done = () -> {
                if (error == null && onSuccess != null) {
                    onSuccess.onSuccess();
                } else if (error != null && onError != null) {
                    onError.onError(error);
                }
            };
            if (looper != null) {
                new Handler(looper).post(done);
            } else {
                done.run();
            }
        }).start();
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return RealmQuery.of(this, type);
    }

    public <E extends RealmModel> E createObject(Class<E> type) {
        return createObject(type, null);
    }

    public <E extends RealmModel> E createObject(Class<E> type, Object primaryKey) {
        checkWrite();
        E object;
        try {
            java.lang.reflect.Constructor<E> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            object = c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        java.lang.reflect.Field pk = Store.primaryKey(type);
        if (pk == null && primaryKey != null) {
            throw new IllegalStateException(type.getSimpleName() + " does not have a primary key.");
        }
        if (pk != null && primaryKey != null) {
            Store.set(object, pk, primaryKey);
        }
        Store.put(object, false, new IdentityHashMap<>());
        return object;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite();
        return (E) Store.put(object, false, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkWrite();
        List<E> out = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E e : objects) {
            out.add((E) Store.put(e, false, done));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        return (E) Store.put(object, true, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkWrite();
        List<E> out = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E e : objects) {
            out.add((E) Store.put(e, true, done));
        }
        return out;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        checkWrite();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel e : objects) {
            Store.put(e, false, done);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkWrite();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel e : objects) {
            Store.put(e, true, done);
        }
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        synchronized (Store.class) {
            return Store.detach(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        synchronized (Store.class) {
            Map<Object, Object> done = new IdentityHashMap<>();
            for (E e : objects) {
                out.add(Store.detach(e, done));
            }
        }
        return out;
    }

    public void delete(Class<? extends RealmModel> type) {
        checkWrite();
        for (Object o : Store.rows(type)) {
            Store.remove(o);
        }
    }

    public void deleteAll() {
        checkWrite();
        synchronized (Store.class) {
            for (List<Object> rows : Store.tables.values()) {
                Store.deleted.addAll(rows);
                for (Object row : rows) {
                    Store.managed.remove(row);
                }
                rows.clear();
            }
        }
    }

    /** Writes the store's marker file at the given place; the data stays in memory. */
    public void writeEncryptedCopy(File destination, byte[] key) {
        RealmConfiguration.checkKey(key);
        try {
            if (!destination.createNewFile()) {
                throw new io.realm.exceptions.RealmFileException("File already exists: " + destination);
            }
        } catch (IOException e) {
            throw new io.realm.exceptions.RealmFileException(e.getMessage());
        }
    }
}
