// Stand-in for io.realm.internal.RealmObjectProxy (Realm database). The stand-in store uses no
// proxies, so no model implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
