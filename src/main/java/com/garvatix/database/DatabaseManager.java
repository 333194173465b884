package com.garvatix.database;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.garvatix.models.ContactRecord;
import com.garvatix.models.TransactionRecord;

import io.realm.aa;
import io.realm.ad;
import io.realm.b;
import io.realm.Realm;

/**
 * Holds one Realm, taken from Realm.l(), for the whole process. The first initialize call creates it, and
 * later calls return the same object.
 */
public class DatabaseManager {

    private static final String TAG = "a";
    private static DatabaseManager instance;

    /**
     * Every query below uses these names. Changing one changes what each of those queries filters
     * or sorts on.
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

    private final Realm realm;

    public DatabaseManager(Application application) {
        realm = Realm.l();
    }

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
     * Returns null until one of the initialize methods has run.
     */
    public static DatabaseManager getInstance() {
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * The calls run in the order c, b(ContactRecord.class), d. Any exception is passed to a_2 with
     * TAG and then swallowed, so the caller is not told of the failure.
     */
    public void clearAll() {

        try {
            realm.c();

            realm.b(ContactRecord.class);

            realm.d();
        } catch (Exception e) {
            com.crashlytics.android.a_2.a(TAG);
            com.crashlytics.android.a_2.a(e);
            e.printStackTrace();
        }

    }

    /**
     * Returns null on failure, so callers must check for null as well as for an empty result.
     */
    public aa<ContactRecord> getAllRecords() {
        try {
            return realm.a(ContactRecord.class).f();
        } catch (Exception e) {
            com.crashlytics.android.a_2.a(TAG);
            com.crashlytics.android.a_2.a(e);
            e.printStackTrace();
        }
        return null;
    }

    public aa<TransactionRecord> getByStatus(String value) {
        try {
            return realm.a(TransactionRecord.class)
                    .a(statusColumn, value)
                    .f();
        } catch (Exception e) {
            com.crashlytics.android.a_2.a(TAG);
            com.crashlytics.android.a_2.a(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The conditions are chained in the order userId, d(), authNumber. Results are sorted on id
     * with ad.DESCENDING, so the highest id comes first.
     */
    public aa<TransactionRecord> findByUserIdAndAuth(String userId, String auth) {
        try {
            return realm.a(TransactionRecord.class)
                    .a(userIdColumn, userId)
                    .d()
                    .a(authNumberColumn, auth)
                    .a(idColumn, ad.DESCENDING)
                    .f();
        } catch (Exception e) {
            com.crashlytics.android.a_2.a(TAG);
            com.crashlytics.android.a_2.a(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The same term is tested against six columns, with c() between each pair inside a() ... b().
     * A null term throws at toString() and yields null.
     */
    public aa<TransactionRecord> search(String term) {
        try{return realm.a(TransactionRecord.class)
                .a()
                .b(numberColumn, term.toString(), b.INSENSITIVE).c()
                .b(amountColumn, term.toString(), b.INSENSITIVE).c()
                .b(opNameColumn, term.toString(), b.INSENSITIVE).c()
                .b(statusColumn, term.toString(), b.INSENSITIVE).c()
                .b(dateColumn, term.toString(), b.INSENSITIVE).c()
                .b(timeColumn, term.toString(), b.INSENSITIVE)
                .b()
                .a(idColumn, ad.DESCENDING)
                .f();}catch (Exception e) {
            com.crashlytics.android.a_2.a(TAG);
            com.crashlytics.android.a_2.a(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other queries this one has no catch, so exceptions reach the caller.
     */
    public aa<TransactionRecord> findByDate(String value) {
        return realm.a(TransactionRecord.class)
                .a(dateColumn, value)
                .f();
    }

    /**
     * Returns 0 on failure, which cannot be told apart from no matching rows.
     */
    public long countByStatusUserDate(String status, String userId, String date) {
        try {
            return realm.a(TransactionRecord.class)
                    .a(statusColumn, status)
                    .d()
                    .a(userIdColumn, userId)
                    .a(dateColumn, date)
                    .e();
        } catch (Exception e) {
            com.crashlytics.android.a_2.a(TAG);
            com.crashlytics.android.a_2.a(e);
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Sums intAmountColumn ("intamt"), not amountColumn. The result is narrowed with intValue(),
     * and a failure also returns 0.
     */
    public int sumAmountByStatusUserDate(String status, String userId, String date) {

        try {
            return realm.a(TransactionRecord.class)
                    .a(statusColumn, status)
                    .d()
                    .a(userIdColumn, userId)
                    .a(dateColumn, date)
                    .a(intAmountColumn).intValue();
        } catch (Exception e) {
            com.crashlytics.android.a_2.a(TAG);
            com.crashlytics.android.a_2.a(e);
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same call order as clearAll, but for TransactionRecord. ContactRecord rows are left in
     * place.
     */
    public void clearTransactions() {
        try {
            realm.c();

            realm.b(TransactionRecord.class);

            realm.d();

        } catch (Exception e) {
            com.crashlytics.android.a_2.a(TAG);
            com.crashlytics.android.a_2.a(e);
            e.printStackTrace();
        }

    }
}
