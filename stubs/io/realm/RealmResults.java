// Stand-in for io.realm.RealmResults: a live view of a query over the in-memory store of this folder,
// refreshed on every commit (on their looper when made on one).
package io.realm;

import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private static final List<WeakReference<RealmResults<?>>> LIVE = new ArrayList<>();
    private final Realm realm;
    private final RealmQuery<E> query;
    private volatile List<E> rows;
    /** As in Realm, results made on a looper thread move on with that looper, not with another thread's commit. */
    final Looper looper = Looper.myLooper();

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
        this.rows = query.evaluate();
        synchronized (LIVE) {
            LIVE.removeIf(r -> r.get() == null);
            LIVE.add(new WeakReference<>(this));
        }
    }

    static List<WeakReference<RealmResults<?>>> live() {
        synchronized (LIVE) {
            return new ArrayList<>(LIVE);
        }
    }

    void reload() {
        rows = query.evaluate();
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    /**
     * Always true in this stub, while Realm's async query results report false until their first
     * load finishes.
     */
    public boolean isLoaded() {
        return true;
    }

    public boolean isManaged() {
        return true;
    }

    /**
     * The new query runs over a copy of the rows as they stand now, so its results (and those of
     * sort) never change with later commits, while Realm's query results stay live.
     */
    public RealmQuery<E> where() {
        List<E> now = rows;
        return new RealmQuery<>(realm, () -> new ArrayList<>(now));
    }

    public RealmResults<E> sort(String field) {
        return where().sort(field).findAll();
    }

    public RealmResults<E> sort(String field, Sort sort) {
        return where().sort(field, sort).findAll();
    }

    public E first() {
        List<E> now = rows;
        if (now.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return now.get(0);
    }

    public E first(E defaultValue) {
        List<E> now = rows;
        return now.isEmpty() ? defaultValue : now.get(0);
    }

    public E last() {
        List<E> now = rows;
        if (now.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return now.get(now.size() - 1);
    }

    public boolean deleteAllFromRealm() {
        checkWrite();
        List<E> now = rows;
        for (E e : now) {
            if (Store.managed.contains(e)) {
                Store.remove(e);
            }
        }
        reload();
        return !now.isEmpty();
    }

    public void setString(String field, String value) {
        setValue(field, value);
    }

    public void setInt(String field, int value) {
        setValue(field, value);
    }

    public void setBoolean(String field, boolean value) {
        setValue(field, value);
    }

    private void setValue(String field, Object value) {
        checkWrite();
        synchronized (Store.class) {
            for (E e : rows) {
                Store.set(e, Store.field(e.getClass(), field), value);
            }
        }
    }

    private static void checkWrite() {
        if (!Store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public Number max(String field) {
        return aggregate(rows, field, 1);
    }

    public Number min(String field) {
        return aggregate(rows, field, -1);
    }

    public Number sum(String field) {
        return sum(rows, field);
    }

    static Number aggregate(List<?> rows, String field, int sign) {
        Number best = null;
        for (Object o : rows) {
            for (Object v : RealmQuery.values(o, field)) {
                // Non-numeric values are skipped, so a field of another type yields null here (0
                // from sum), where Realm throws IllegalArgumentException.
                if (v instanceof Number && (best == null || Values.compare(v, best, Case.SENSITIVE) * sign > 0)) {
                    best = (Number) v;
                }
            }
        }
        return best;
    }

    static Number sum(List<?> rows, String field) {
        long whole = 0;
        double real = 0;
        boolean isReal = false;
        for (Object o : rows) {
            for (Object v : RealmQuery.values(o, field)) {
                if (v instanceof Double || v instanceof Float) {
                    isReal = true;
                    real += ((Number) v).doubleValue();
                } else if (v instanceof Number) {
                    whole += ((Number) v).longValue();
                }
            }
        }
        return isReal ? (Number) (real + whole) : (Number) whole;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        RealmResults<E> self = this;
        // No looper check: Realm throws IllegalStateException on a thread without a looper, while
        // this stub runs such a listener on the committing thread.
        Store.register(new Store.Listener(this, listener) {
            @Override
            Object state() {
                List<Object> out = new ArrayList<>();
                synchronized (Store.class) {
                    for (E e : rows) {
                        out.add(System.identityHashCode(e));
                        out.add(Store.snapshot(e));
                    }
                }
                return out;
            }

            @Override
            void fire(Object before, Object now) {
                listener.onChange(self);
            }
        });
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Store.unregister(this, listener);
    }

    public void removeAllChangeListeners() {
        Store.unregister(this, null);
    }
}
