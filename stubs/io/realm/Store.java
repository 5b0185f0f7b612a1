// Stand-in for Realm's native core (not served for the JVM): the process-wide in-memory store behind every
// Realm instance. Tables of live model objects, one write lock, and the listeners that commits notify.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

final class Store {
    static final Map<Class<?>, List<Object>> tables = new HashMap<>();
    static final Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<>());
    static final Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<>());
    static final ReentrantLock writeLock = new ReentrantLock();
    static final List<Listener> listeners = new ArrayList<>();
    static long version = -1;
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    private Store() {
    }

    /** A registered listener: what it watches, where it runs, and what it last saw. */
    abstract static class Listener {
        final Looper looper = Looper.myLooper();
        final Object key;
        final Object owner;
        Object seen;

        Listener(Object owner, Object key) {
            this.owner = owner;
            this.key = key;
        }

        /** The watched data as it stands now, comparable with equals. */
        abstract Object state();

        abstract void fire(Object before, Object now);

        /** Returns what to run after a commit, or null when nothing it watches changed. */
        Runnable check() {
            Object now = state();
            if (same(now, seen)) {
                return null;
            }
            Object before = seen;
            seen = now;
            return () -> fire(before, now);
        }
    }

    /** Equal as Realm compares stored values: item by item, never calling a model's equals with null. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!same(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }

    static List<Object> table(Class<?> type) {
        List<Object> t = tables.get(type);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(type, t);
        }
        return t;
    }

    static synchronized List<Object> rows(Class<?> type) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
            if (type.isAssignableFrom(e.getKey())) {
                out.addAll(e.getValue());
            }
        }
        return out;
    }

    static synchronized List<Field> fields(Class<?> type) {
        List<Field> cached = fieldCache.get(type);
        if (cached != null) {
            return cached;
        }
        List<Field> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                out.add(f);
            }
        }
        fieldCache.put(type, out);
        return out;
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Object o, Field f) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, Field f, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isModel(Object o) {
        return o instanceof RealmModel;
    }

    static synchronized Object findByKey(Class<?> type, Object key) {
        Field pk = primaryKey(type);
        if (pk == null) {
            return null;
        }
        for (Object o : table(type)) {
            if (Values.same(get(o, pk), key)) {
                return o;
            }
        }
        return null;
    }

    /** Adds or updates an object and, as Realm does, the objects it links to. Returns the managed object. */
    @SuppressWarnings("unchecked")
    static synchronized Object put(Object o, boolean update, Map<Object, Object> done) {
        Object known = done.get(o);
        if (known != null) {
            return known;
        }
        Class<?> type = o.getClass();
        Object target = o;
        if (!managed.contains(o)) {
            Field pk = primaryKey(type);
            Object existing = pk == null ? null : findByKey(type, get(o, pk));
            if (existing != null) {
                if (!update) {
                    throw new io.realm.exceptions.RealmPrimaryKeyConstraintException(
                            "Primary key value already exists: " + get(o, pk));
                }
                for (Field f : fields(type)) {
                    set(existing, f, get(o, f));
                }
                target = existing;
            } else {
                // The caller's own instance becomes the managed row, whereas Realm stores a
                // managed copy and leaves the argument unmanaged.
                table(type).add(o);
                managed.add(o);
                deleted.remove(o);
            }
        }
        done.put(o, target);
        for (Field f : fields(type)) {
            Object v = get(target, f);
            if (isModel(v)) {
                set(target, f, put(v, update, done));
            } else if (v instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) v;
                for (int i = 0; i < list.size(); i++) {
                    if (isModel(list.get(i))) {
                        list.set(i, put(list.get(i), update, done));
                    }
                }
                list.managed = true;
            }
        }
        return target;
    }

    static synchronized void remove(Object o) {
        List<Object> t = tables.get(o.getClass());
        if (t != null) {
            for (int i = 0; i < t.size(); i++) {
                if (t.get(i) == o) {
                    t.remove(i);
                    break;
                }
            }
        }
        managed.remove(o);
        deleted.add(o);
        for (List<Object> rows : tables.values()) {
            for (Object row : rows) {
                for (Field f : fields(row.getClass())) {
                    Object v = get(row, f);
                    if (v == o) {
                        set(row, f, null);
                    } else if (v instanceof RealmList) {
                        ((RealmList<?>) v).removeIf(e -> e == o);
                    }
                }
            }
        }
    }

    /** Copies an object and what it links to out of the store. */
    @SuppressWarnings("unchecked")
    static <E> E detach(E o, Map<Object, Object> done) {
        if (o == null) {
            return null;
        }
        Object copy = done.get(o);
        if (copy != null) {
            return (E) copy;
        }
        try {
            java.lang.reflect.Constructor<?> c = o.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            copy = c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        done.put(o, copy);
        for (Field f : fields(o.getClass())) {
            Object v = get(o, f);
            if (isModel(v)) {
                v = detach(v, done);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<Object>) v) {
                    list.add(isModel(e) ? detach(e, done) : e);
                }
                v = list;
            }
            set(copy, f, v);
        }
        return (E) copy;
    }

    /** The values of an object's own fields, to tell later whether it changed. */
    static synchronized List<Object> snapshot(Object o) {
        List<Object> out = new ArrayList<>();
        for (Field f : fields(o.getClass())) {
            Object v = get(o, f);
            out.add(v instanceof RealmList ? new ArrayList<>((RealmList<?>) v) : v);
        }
        return out;
    }

    static void register(Listener l) {
        synchronized (listeners) {
            l.seen = l.state();
            listeners.add(l);
        }
    }

    static void unregister(Object owner, Object key) {
        synchronized (listeners) {
            listeners.removeIf(l -> l.owner == owner && (key == null || l.key == key));
        }
    }

    /** After a commit: refreshes the live results and runs each listener whose data changed, each on its looper. */
    static void notifyCommit() {
        List<Listener> all;
        synchronized (listeners) {
            all = new ArrayList<>(listeners);
        }
        for (WeakReference<RealmResults<?>> ref : RealmResults.live()) {
            RealmResults<?> r = ref.get();
            if (r == null) {
                continue;
            }
            if (r.looper != null && r.looper != Looper.myLooper()) {
                // Before the listeners, which are posted after it on the same looper
                new Handler(r.looper).post(r::reload);
            } else {
                // Results made off any looper reload at once, from whichever thread committed; in
                // Realm such results stay unchanged until that thread refreshes or starts a write.
                r.reload();
            }
        }
        for (Listener l : all) {
            Runnable r = l.check();
            if (r == null) {
                continue;
            }
            if (l.looper != null) {
                new Handler(l.looper).post(() -> {
                    synchronized (listeners) {
                        if (!listeners.contains(l)) {
                            return;
                        }
                    }
                    r.run();
                });
            } else {
                r.run();
            }
        }
    }
}
