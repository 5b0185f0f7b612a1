// Stand-in for io.realm.RealmList: a plain list that the in-memory store manages once its owner is stored.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    boolean managed;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    public boolean isManaged() {
        return managed;
    }

    public boolean isValid() {
        return true;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, this::snapshot);
    }

    /** Deletes every element from the store and empties the list. */
    public boolean deleteAllFromRealm() {
        if (!Store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        boolean any = !isEmpty();
        for (Object o : snapshot()) {
            if (Store.isModel(o) && Store.managed.contains(o)) {
                Store.remove(o);
            }
        }
        clear();
        return any;
    }

    /** Fires after a commit that added, removed or changed an element of this managed list. */
    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        RealmList<E> self = this;
        Store.register(new Store.Listener(this, listener) {
            @Override
            Object state() {
                java.util.List<Object> out = new ArrayList<>();
                for (E e : snapshot()) {
                    out.add(System.identityHashCode(e));
                    out.add(Store.isModel(e) ? Store.snapshot(e) : e);
                }
                return out;
            }

            @Override
            void fire(Object before, Object now) {
                listener.onChange(self);
            }
        });
    }

    public void removeAllChangeListeners() {
        Store.unregister(this, null);
    }

    private java.util.List<E> snapshot() {
        synchronized (Store.class) {
            return new ArrayList<>(this);
        }
    }
}
