// Stand-in for io.realm.RealmObjectSchema: one class's fields, primary key and indexes, as a migration
// changes them. Rows to transform come from the dynamic store, which starts empty in every process.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    String className;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final List<DynamicRealmObject> rows = new ArrayList<>();
    private final java.util.Set<String> indexes = new java.util.HashSet<>();
    private String primaryKey;

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, fieldType);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        // The target schema is ignored and only a marker type is stored; Realm links the field to
        // that class.
        return addField(fieldName, RealmObjectSchema.class);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, RealmList.class);
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return addField(fieldName, RealmList.class);
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (fields.remove(fieldName) == null) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        Object type = fields.remove(currentFieldName);
        if (type == null) {
            throw new IllegalArgumentException("Field '" + currentFieldName + "' does not exist.");
        }
        // Realm rejects a new name already in use; here that field is replaced, and the primary
        // key and indexes keep the old name.
        fields.put(newFieldName, type);
        for (DynamicRealmObject row : rows) {
            row.values.put(newFieldName, row.values.remove(currentFieldName));
        }
        return this;
    }

    public boolean hasPrimaryKey() {
        return primaryKey != null;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        if (primaryKey != null) {
            throw new IllegalStateException("A primary key is already defined");
        }
        primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        primaryKey = null;
        return this;
    }

    public RealmObjectSchema addIndex(String fieldName) {
        // Any name is accepted; Realm throws for a missing or already indexed field.
        indexes.add(fieldName);
        return this;
    }

    public boolean hasIndex(String fieldName) {
        return indexes.contains(fieldName);
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : new ArrayList<>(rows)) {
            function.apply(row);
        }
        return this;
    }
}
