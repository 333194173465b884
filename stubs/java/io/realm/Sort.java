// Stand-in for io.realm.Sort (Realm database).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
