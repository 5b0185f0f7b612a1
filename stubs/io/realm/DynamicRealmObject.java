// Stand-in for io.realm.DynamicRealmObject: a row seen through its field names during a migration.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject implements RealmModel {
    final Map<String, Object> values = new HashMap<>();

    public int getInt(String fieldName) {
        Object v = values.get(fieldName);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public String getString(String fieldName) {
        return (String) values.get(fieldName);
    }

    public DynamicRealmObject getObject(String fieldName) {
        return (DynamicRealmObject) values.get(fieldName);
    }

    /**
     * Only clears the values in this stub; Realm deletes the object itself from the Realm.
     */
    public void deleteFromRealm() {
        values.clear();
    }

    public void setInt(String fieldName, int value) {
        values.put(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        values.put(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        values.put(fieldName, value);
    }
}
