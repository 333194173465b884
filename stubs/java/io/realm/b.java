// Stand-in for io.realm.Case (Realm database, shortened to b): string matching with or without
// case.
package io.realm;

public enum b {
    SENSITIVE,
    INSENSITIVE
}
