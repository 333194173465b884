/*
 * Wraps a single Realm for reading and clearing ContactRecord and TransactionRecord rows. One of
 * the two initialize overloads must run before getInstance returns anything but null. Each
 * overload builds the object on its first call only and then hands back the same one. Queries
 * filter TransactionRecord by the string column names held in the fields. Most methods catch any
 * exception, report it to Crashlytics with TAG, and fall back to null, 0 or no action; findByDate
 * has no such catch, so its failures reach the caller.
 */
package com.garvatix.database;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.garvatix.models.ContactRecord;
import com.garvatix.models.TransactionRecord;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Holds one Realm, taken from Realm.getDefaultInstance(), for the whole process. The first
 * initialize call creates it, and later calls return the same object.
 */
public class DatabaseManager {

    private static final String TAG = "a";
    private static DatabaseManager instance;

    /**
     * Column names used in TransactionRecord queries; Realm looks them up by name when the query
     * runs, so renaming a model field means changing the matching string here.
     */
    private String idColumn = "id";
    private String userIdColumn = "userid";
    private String authNumberColumn = "authnumber";
    private String opCodeColumn = "opcode";
    private String opNameColumn = "opname";
    private String opUrlColumn = "opurl";
    private String numberColumn = "number";
    private String amountColumn = "amount";
    private String intAmountColumn = "intamt";
    private String typeColumn = "type";
    private String statusColumn = "status";
    private String balanceColumn = "balance";
    private String messageColumn = "message";
    private String sourceRefColumn = "sourceref";
    private String dateColumn = "date";
    private String timeColumn = "time";

    /**
     * Set once at construction and shared by every caller through getInstance and getRealm.
     */
    private final Realm realm;

    /**
     * The Realm comes from Realm's default configuration, which must already be set up when the
     * first initialize call runs.
     */
    public DatabaseManager(Application application) {
        realm = Realm.getDefaultInstance();
    }

    /**
     * The fragment must be attached to an activity, because the Application is reached through
     * getActivity().
     */
    public static DatabaseManager initialize(Fragment fragment) {
        if (instance == null) {
            instance = new DatabaseManager(fragment.getActivity().getApplication());
        }
        return instance;
    }

    public static DatabaseManager initialize(Activity activity) {
        if (instance == null) {
            instance = new DatabaseManager(activity.getApplication());
        }
        return instance;
    }


    /**
     * Returns null until one of the initialize overloads has run.
     */
    public static DatabaseManager getInstance() {
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Any exception is passed to Crashlytics with TAG and then swallowed, so the caller is not told
     * of the failure.
     */
    public void clearAll() {

        try {
            realm.beginTransaction();

            realm.delete(ContactRecord.class);

            realm.commitTransaction();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * Returns null rather than an empty result when the query throws, so callers must check for
     * null.
     */
    public RealmResults<ContactRecord> getAllRecords() {
        try {
            return realm.where(ContactRecord.class).findAll();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exact match on status; returns null if the query fails.
     */
    public RealmResults<TransactionRecord> getByStatus(String status) {
        try {
            return realm.where(TransactionRecord.class)
                    .equalTo(statusColumn, status)
                    .findAll();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Results are sorted on id with Sort.DESCENDING, so the highest id comes first.
     */
    public RealmResults<TransactionRecord> findByUserIdAndAuth(String userId, String authNumber) {
        try {
            return realm.where(TransactionRecord.class)
                    .equalTo(userIdColumn, userId)
                    .and()
                    .equalTo(authNumberColumn, authNumber)
                    .sort(idColumn, Sort.DESCENDING)
                    .findAll();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The same term is tested against six columns, joined by or inside one group. A null term
     * throws at toString() and yields null.
     */
    public RealmResults<TransactionRecord> search(String term) {
        // For example, the term "05" keeps a row whose number or date contains 05, in any letter
        // case.
        try{return realm.where(TransactionRecord.class)
                .beginGroup()
                .contains(numberColumn, term.toString(), Case.INSENSITIVE).or()
                .contains(amountColumn, term.toString(), Case.INSENSITIVE).or()
                .contains(opNameColumn, term.toString(), Case.INSENSITIVE).or()
                .contains(statusColumn, term.toString(), Case.INSENSITIVE).or()
                .contains(dateColumn, term.toString(), Case.INSENSITIVE).or()
                .contains(timeColumn, term.toString(), Case.INSENSITIVE)
                .endGroup()
                .sort(idColumn, Sort.DESCENDING)
                .findAll();}catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Not wrapped in try/catch, so a Realm error propagates to the caller.
     */
    public RealmResults<TransactionRecord> findByDate(String date) {
        return realm.where(TransactionRecord.class)
                .equalTo(dateColumn, date)
                .findAll();
    }

    /**
     * Counts rows matching all three values; the and() and the implicit join between the last two
     * conditions both mean AND. Returns 0 both on failure and when nothing matches.
     */
    public long countByStatusUserDate(String status, String userId, String date) {
        try {
            return realm.where(TransactionRecord.class)
                    .equalTo(statusColumn, status)
                    .and()
                    .equalTo(userIdColumn, userId)
                    .equalTo(dateColumn, date)
                    .count();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Adds up the intamt column over the same filter as countByStatusUserDate and narrows the sum
     * to int; the result is 0 when nothing matches or when the query throws.
     */
    public int sumAmountByStatusUserDate(String status, String userId, String date) {

        try {
            return realm.where(TransactionRecord.class)
                    .equalTo(statusColumn, status)
                    .and()
                    .equalTo(userIdColumn, userId)
                    .equalTo(dateColumn, date)
                    .sum(intAmountColumn).intValue();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Deletes every TransactionRecord row in one write transaction and leaves ContactRecord rows,
     * which clearAll handles.
     */
    public void clearTransactions() {
        try {
            realm.beginTransaction();

            realm.delete(TransactionRecord.class);

            realm.commitTransaction();

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

    }
}
