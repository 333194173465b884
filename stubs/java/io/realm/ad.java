// Stand-in for io.realm.Sort (Realm database, shortened to ad).
package io.realm;

public enum ad {
    ASCENDING,
    DESCENDING
}
