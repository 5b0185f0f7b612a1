// Stand-in for io.realm.RealmModel (Realm's native core is not served for the JVM).
package io.realm;

public interface RealmModel {
}
