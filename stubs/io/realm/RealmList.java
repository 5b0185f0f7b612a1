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

    private java.util.List<E> snapshot() {
        synchronized (Store.class) {
            return new ArrayList<>(this);
        }
    }
}
