// Stand-in for io.realm.RealmResults (Realm database, shortened to aa): the objects a query
// found, as a List.
package io.realm;

import java.util.ArrayList;

public class aa<E extends w> extends ArrayList<E> {

    aa() {
    }

    /**
     * Deletes these objects from the store; the list is then empty.
     */
    public boolean a() {
        boolean deleted = !isEmpty();
        for (E row : this) {
            Realm.remove(row);
        }
        clear();
        return deleted;
    }
}
