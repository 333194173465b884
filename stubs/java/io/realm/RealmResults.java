// Stand-in for io.realm.RealmResults (Realm database): the objects a query found, as a List.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults() {
    }

    /**
     * Deletes these objects from the store; the list is then empty.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        for (E row : this) {
            Realm.remove(row);
        }
        clear();
        return deleted;
    }
}
