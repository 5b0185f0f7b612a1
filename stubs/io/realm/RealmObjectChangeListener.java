// Stand-in for io.realm.RealmObjectChangeListener.
package io.realm;

public interface RealmObjectChangeListener<T> {
    void onChange(T t, ObjectChangeSet changeSet);
}
