// Stand-in for io.realm.Case.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
