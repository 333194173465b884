// Stand-in for io.realm.RealmObject (Realm database): the base of stored models.
package io.realm;

public abstract class RealmObject {
}
