// Stand-in for io.realm.RealmObject (Realm database, shortened to w): the base of stored models.
package io.realm;

public abstract class w {
}
