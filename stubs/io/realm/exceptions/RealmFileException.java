// Stand-in for io.realm.exceptions.RealmFileException.
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    /**
     * Realm's constructor also takes a Kind, which this stub lacks.
     */
    public RealmFileException(String message) {
        super(message);
    }
}
