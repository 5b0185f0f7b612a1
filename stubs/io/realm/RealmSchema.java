// Stand-in for io.realm.RealmSchema: the class schemas a migration reads and changes. The in-memory store
// keeps its objects as Java instances, so the schema only records what migrations ask of it.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public boolean contains(String className) {
        return classes.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema s = new RealmObjectSchema(className);
        classes.put(className, s);
        return s;
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        RealmObjectSchema s = classes.remove(oldClassName);
        if (s == null) {
            throw new IllegalArgumentException("Cannot rename class because it doesn't exist: " + oldClassName);
        }
        s.className = newClassName;
        classes.put(newClassName, s);
        return s;
    }

    public void remove(String className) {
        classes.remove(className);
    }
}
