/*
 * Shows the signed-in user's stored transactions in a vertical list and brings pending ones up to
 * date with the server. When the view is built it reopens Realm, queues one status request per
 * record whose status equals getDeviceItem20(), and fills the list. Each reply arrives at
 * onStatus, which parses it, writes status, transaction id and balance into the matching record,
 * and rebuilds the list. Swipe-to-refresh rebuilds the list from the database, and typing in the
 * number box swaps in search results. Realm and the handler live from onCreate until onDestroy.
 */
package com.garvatix.transactions;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.R;
import com.garvatix.adapters.TransactionAdapter;
import com.garvatix.callbacks.StatusListener;
import com.garvatix.core.AppConstants;
import com.garvatix.core.Instances;
import com.garvatix.database.DatabaseManager;
import com.garvatix.models.TransactionRecord;
import com.garvatix.network2.ReferenceStatusRequest;
import com.garvatix.session.SessionManager;
import com.crashlytics.android.Crashlytics;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransactionFragment extends Fragment implements StatusListener {
    /**
     * Label logged to Crashlytics with each caught exception.
     */
    private static final String TAG = "c";
    /**
     * Swipe refresh view
     */
    private android.support.v4.widget.SwipeRefreshLayout refreshLayout;
    /**
     * Marquee text view
     */
    private TextView marqueeText;
    /**
     * Mobile Number View
     */
    private EditText inputNumber;
    /**
     * Last Ten Recycler View
     */
    private RecyclerView recyclerView;
    /**
     * Transaction adapter
     */
    private TransactionAdapter adapter;
    /**
     * Progress dialog
     */
    private ProgressDialog progressDialog;
    /**
     * Root view
     */
    private View rootView;
    /**
     * Source of the login credentials, the notice text and the status values compared in onStatus.
     */
    private SessionManager session;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set to this fragment in onCreate, so status replies reach onStatus.
     */
    private StatusListener listener;
    /**
     * Holds the delayed status requests queued in onCreateView; onDestroy clears them.
     */
    private Handler handler;
    /**
     * Opened in onCreate, replaced in onCreateView and closed in onDestroy; onStatus writes
     * records through it.
     */
    private Realm realm;
    private Calendar calendar;
    /**
     * Records whose status was getDeviceItem20() when the view was built; here it is read only to
     * queue status requests.
     */
    private RealmResults<TransactionRecord> transactions;
    /**
     * Set in onAttach and used for the no-network alert.
     */
    Context context;

    public TransactionFragment() {
    }

    public static TransactionFragment newInstance() {
        return new TransactionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens; onCreateView repeats this.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listener = this;
        progressDialog = new ProgressDialog(getActivity());
        // Not cancellable by the user, so it stays up until hideProgress dismisses it.
        progressDialog.setCancelable(false);
        session = new SessionManager(getActivity());
        calendar = Calendar.getInstance();
        realm = Realm.getDefaultInstance();
        handler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            // Closes the instance opened in onCreate and opens a fresh one for each built view;
            // refresh then brings it to the latest data before the query below.
            realm.close();
            realm = Realm.getDefaultInstance();
            realm.refresh();
            rootView = inflater.inflate(R.layout.fragment_transaction, container, false);
            coordinatorLayout = rootView.findViewById(R.id.coordinator);
            refreshLayout = rootView.findViewById(R.id.swirefersh);
            //swipe refresh scheme color
            refreshLayout.setColorSchemeResources(
                    R.color.swipe_orange,
                    R.color.swipe_green,
                    R.color.swipe_blue);
            marqueeText = rootView.findViewById(R.id.marqueetext);
            // A notice of one character or none hides the strip. Longer text is rendered from HTML
            // and scrolls as a single-line marquee, which needs the selected state to move.
            if (session.getNotice().length() > 1) {
                marqueeText.setText(Html.fromHtml(session.getNotice()));
                marqueeText.setSingleLine(true);
                marqueeText.setSelected(true);
            } else {
                marqueeText.setVisibility(View.GONE);
            }
            inputNumber = rootView.findViewById(R.id.inputnumber);
            recyclerView = rootView.findViewById(R.id.lastten_horizontal_recycler_view);
            // An inner failure skips the list and listener setup but still returns the inflated
            // view. An outer failure before inflation returns whatever rootView already held,
            // which is null on first creation.
            try {
                transactions = DatabaseManager.getInstance().getByStatus(session.getDeviceItem20());
                // One status request per record whose status matches getDeviceItem20(), keyed by
                // its source ref and spaced one second apart on the handler, so the view is not held up.
                for (int i = 0; i < transactions.size(); i++) {
                    final String sourceRef = transactions.get(i).getSourceref();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchTransaction(sourceRef);
                        }
                    }, i * 1000);
                }
                // Built right after queuing so stored values show at once; each reply rebuilds the
                // list again.
                refreshList();
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshList();
                    }
                });
                inputNumber.addTextChangedListener(new NumberTextWatcher(inputNumber));
            } catch (Exception e) {
                Crashlytics.log(TAG);
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Sends the status query for one source ref with the stored login id, password, mobile and
     * getDeviceItem18(); the reply comes back through listener to onStatus. showProgress shows the
     * dialog only if it is hidden, and any reply hides it, so with several queued requests the
     * first reply can clear the dialog while others are still outstanding.
     */
    private void fetchTransaction(String sourceRef) {
        try {
            if (Instances.networkChecker.isNetworkAvailable(getActivity())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                ReferenceStatusRequest.getInstance(getActivity()).sendRequest(listener, session.getLoginId(), session.getUserPass(), session.getLoginMobile(), sourceRef, session.getDeviceItem18());
            } else {
                // Uses the context stored by onAttach(Context).
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onStatus(String srcRef, String oR) {
        try {
            hideProgress();
            // Replies of 70 characters or fewer count as failures too, so a parsable reply must be
            // longer than that. A null reply throws here, before any write begins, and is only
            // logged.
            if (oR.equals("reference not found") || oR.length() <= 70) {
                TransactionRecord record = realm.where(TransactionRecord.class).equalTo("sourceref", srcRef).findFirst();
                realm.beginTransaction();
                record.setStatus(session.getDeviceItem26());
                realm.commitTransaction();
                realm.refresh();
            } else {
                // Fields must appear in this order, separated by single spaces; each lazy group
                // ends at the next label and curbal takes the rest of the text. For example
                // "number=9000 amount=50 status=S transid=T9 yourref=R1 marsref=M2 curbal=120"
                // gives group 3 = S, group 4 = T9, group 5 = R1 and group 7 = 120.
                Pattern pattern = Pattern.compile("number=(?<number>.*?) amount=(?<amount>.*?) status=(?<status>.*?) transid=(?<transid>.*?) yourref=(?<yourref>.*?) marsref=(?<marsref>.*?) curbal=(?<balance>.*?)$");
                Matcher matcher = pattern.matcher(oR);
                // A longer reply that does not fit the pattern writes nothing, but the list is
                // still rebuilt.
                if (matcher.find()) {
                    // The record is looked up by the reply's yourref, not by srcRef. If no record
                    // matches, the setters below throw, the write is cancelled and the exception
                    // is logged.
                    TransactionRecord record = realm.where(TransactionRecord.class).equalTo("sourceref", matcher.group(5)).findFirst();
                    realm.beginTransaction();
                    // Maps the reply status to a stored one: getDeviceItem24() or
                    // getDeviceItem23() stores getDeviceItem20(), getDeviceItem21() or
                    // getDeviceItem22() stores getDeviceItem23(), getDeviceItem25() stores itself,
                    // and any other value leaves the status unchanged. Records left at
                    // getDeviceItem20() get another status request on the next view build.
                    if (matcher.group(3).equals(session.getDeviceItem24())) {
                        record.setStatus(session.getDeviceItem20());
                    } else if (matcher.group(3).equals(session.getDeviceItem21())) {
                        record.setStatus(session.getDeviceItem23());
                    } else if (matcher.group(3).equals(session.getDeviceItem22())) {
                        record.setStatus(session.getDeviceItem23());
                    } else if (matcher.group(3).equals(session.getDeviceItem23())) {
                        record.setStatus(session.getDeviceItem20());
                    } else if (matcher.group(3).equals(session.getDeviceItem25())) {
                        record.setStatus(session.getDeviceItem25());
                    }
                    String txId = matcher.group(4);
                    String bal = matcher.group(7);
                    // An empty transid or curbal in the reply keeps the value already stored.
                    if (!txId.isEmpty() && txId.length() > 0) {
                        record.setTransId(txId);
                    }
                    if (!bal.isEmpty() && bal.length() > 0) {
                        record.setCurbal(bal);
                    }
                    realm.commitTransaction();
                    realm.refresh();
                }
            }
            refreshList();
        } catch (Exception e) {
            // A record that is not found throws inside the write; it is cancelled so later writes
            // can begin.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            Crashlytics.log(TAG + "  oR" + oR);
            Crashlytics.logException(e);
        }
    }

    private void showProgress() {
        // Shows the dialog only when it is hidden, so overlapping requests do not stack dialogs.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a fresh adapter and layout manager from the user's records on each call, so the list
     * reflects the latest writes. The login id and mobile must both be non-empty; otherwise a
     * toast is shown and the list keeps its previous contents.
     */
    private void refreshList() {
        try {
            if (session.getLoginId().length() > 0 && session.getLoginMobile().length() > 0) {
                adapter = new TransactionAdapter(session, DatabaseManager.getInstance().findByUserIdAndAuth(session.getLoginId(), session.getLoginMobile()));
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(horizontalLayoutManagaer);
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
            }
            // Stops the swipe spinner whether or not the list was rebuilt; an exception before
            // this line leaves it spinning.
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Filters the list as the number box changes: non-empty trimmed text shows search results, and
     * empty text restores the user's full list.
     */
    private class NumberTextWatcher implements TextWatcher {
        private View view;

        private NumberTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (view.getId() == R.id.inputnumber) {
                try {
                    if (!inputNumber.getText().toString().trim().isEmpty()) {
                        if (inputNumber.getText().toString().trim().length() > 0) {
                            List<TransactionRecord> da = DatabaseManager.getInstance().search(inputNumber.getText().toString().trim());
                            // search runs once to test for hits and again to build the adapter; a
                            // search with no hits leaves the previous list in place.
                            if (da != null && da.size() > 0) {
                                adapter = new TransactionAdapter(session, DatabaseManager.getInstance().search(inputNumber.getText().toString().trim()));
                                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(horizontalLayoutManagaer);
                                recyclerView.setAdapter(adapter);
                            }
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Same rebuild as refreshList, except that the swipe spinner is not
                        // stopped.
                        if (session.getLoginId().length() > 0 && session.getLoginMobile().length() > 0) {
                            adapter = new TransactionAdapter(session, DatabaseManager.getInstance().findByUserIdAndAuth(session.getLoginId(), session.getLoginMobile()));
                            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(horizontalLayoutManagaer);
                            recyclerView.setAdapter(adapter);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.log(TAG);
                    Crashlytics.logException(e);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending delayed request, so no queued status query starts
        // after the fragment is gone; Realm is closed after that.
        handler.removeCallbacksAndMessages(null);
        realm.close();
    }
}
