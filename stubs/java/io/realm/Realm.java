// Stand-in for io.realm.Realm (Realm database): an in-memory object store shared by the whole
// process, with only the members the app calls.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /**
     * Stored objects by their class. Every instance reads and writes the same rows.
     */
    private static final Map<Class<?>, List<Object>> store = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private static Realm defaultInstance;
    private boolean inTransaction;

    /**
     * A transaction run by executeTransaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static void init(Context context) {
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        // Works without init and gives every thread the same instance, whereas Realm throws before
        // init and keeps instances per thread.
        if (defaultInstance == null) {
            defaultInstance = new Realm();
        }
        return defaultInstance;
    }

    /**
     * Changes apply to the stored objects at once, so a transaction only marks the write as open:
     * beginning one while another is open throws, as Realm does.
     */
    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        // Committing with no transaction open passes silently here, whereas Realm throws.
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Ends the open write; changes already made to stored objects stay.
     */
    public void cancelTransaction() {
        inTransaction = false;
    }

    /**
     * The store holds nothing an instance must release.
     */
    public void close() {
    }

    /**
     * The store is always current.
     */
    public void refresh() {
    }

    /**
     * Stores the object itself, so later setter calls on it change the stored record.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        // There is no open-transaction check here, unlike Realm, which throws when it is called
        // outside a write transaction.
        List<Object> rows = rows(object.getClass());
        for (Object row : rows) {
            if (row == object) {
                return object;
            }
        }
        rows.add(object);
        return object;
    }

    /**
     * Deletes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        rows(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Runs the transaction between beginTransaction() and commitTransaction().
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    static List<Object> rows(Class<?> clazz) {
        List<Object> rows = store.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            store.put(clazz, rows);
        }
        return rows;
    }

    static void remove(Object object) {
        List<Object> rows = rows(object.getClass());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                rows.remove(i);
                return;
            }
        }
    }
}
