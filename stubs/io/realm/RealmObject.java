// Stand-in for io.realm.RealmObject, over the in-memory store of this folder (Realm's native core is not
// served for the JVM).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RealmObject implements RealmModel {

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final Realm getRealm() {
        return isManaged() ? Realm.getDefaultInstance() : null;
    }

    public final boolean isLoaded() {
        return true;
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        addChangeListener((E) this, listener);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        addChangeListener((E) this, listener);
    }

    public final void removeChangeListener(Object listener) {
        Store.unregister(this, listener);
    }

    public final void removeAllChangeListeners() {
        Store.unregister(this, null);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        synchronized (Store.class) {
            return object != null && !Store.deleted.contains(object);
        }
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        synchronized (Store.class) {
            return Store.managed.contains(object);
        }
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        if (!Store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        if (!isManaged(object)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Store.remove(object);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        Store.register(new ObjectListener<>(object, listener, (o, changes) -> listener.onChange(o)));
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmObjectChangeListener<E> listener) {
        Store.register(new ObjectListener<>(object, listener, listener::onChange));
    }

    /** Fires when a commit changed the object's fields or deleted it. */
    private static final class ObjectListener<E> extends Store.Listener {
        private final E object;
        private final RealmObjectChangeListener<E> target;

        ObjectListener(E object, Object key, RealmObjectChangeListener<E> target) {
            super(object, key);
            this.object = object;
            this.target = target;
        }

        @Override
        Object state() {
            synchronized (Store.class) {
                return Store.deleted.contains(object) ? "deleted" : Store.snapshot(object);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        void fire(Object before, Object now) {
            boolean gone = "deleted".equals(now);
            List<String> changed = new ArrayList<>();
            if (!gone && before instanceof List) {
                List<Field> fields = Store.fields(object.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    Object a = ((List<Object>) before).get(i);
                    Object b = ((List<Object>) now).get(i);
                    // Realm compares columns, never the model's equals (an app's equals need not take null).
                    if (a == null ? b != null : b == null || !a.equals(b)) {
                        changed.add(fields.get(i).getName());
                    }
                }
            }
            String[] names = changed.toArray(new String[0]);
            target.onChange(object, new ObjectChangeSet() {
                @Override
                public boolean isDeleted() {
                    return gone;
                }

                @Override
                public String[] getChangedFields() {
                    return names;
                }

                @Override
                public boolean isFieldChanged(String fieldName) {
                    return Arrays.asList(names).contains(fieldName);
                }
            });
        }
    }
}
