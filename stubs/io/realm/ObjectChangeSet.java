// Stand-in for io.realm.ObjectChangeSet: which fields of an object a commit changed, or that it was deleted.
package io.realm;

public interface ObjectChangeSet {
    boolean isDeleted();

    String[] getChangedFields();

    boolean isFieldChanged(String fieldName);
}
