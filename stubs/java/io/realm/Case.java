// Stand-in for io.realm.Case (Realm database): string matching with or without case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
