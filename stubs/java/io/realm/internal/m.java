// Stand-in for io.realm.internal.RealmObjectProxy (Realm database, shortened to m). The stand-in
// store uses no proxies, so no model implements it.
package io.realm.internal;

public interface m {
    void n_();
}
