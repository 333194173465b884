/*
 * Shows the home dashboard: a scrolling notice, the time the fragment was created, the server
 * address and port, and four transaction statuses. For each status it shows a label, a count and a
 * rupee total for the logged-in user on the current date. Status labels come from the session
 * store and serve both as on-screen text and as the filter for DatabaseManager queries, together
 * with the login id and NetworkChecker's date. onCreate prepares the session, calendar and Realm;
 * onCreateView reopens Realm and fills every view; onDestroy closes the last Realm instance.
 */
package com.garvatix.transactions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvatix.R;
import com.garvatix.core.Instances;
import com.garvatix.database.DatabaseManager;
import com.garvatix.session.SessionManager;
import com.crashlytics.android.Crashlytics;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.garvatix.core.AppConstants.RUPEE_SYMBOL;

public class HomeFragment extends Fragment {
    /**
     * Breadcrumb logged to Crashlytics just before each reported exception.
     */
    private  static  final  String TAG =   "a";
    /*  create static method and return object */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Built in onCreateView and returned from it; it stays null if inflation never completes.
     */
    private View rootView;
    //UI
    private TextView            marqueeText;
    private TextView            pendingText , successText  ,failedText ,notFoundText , successTotalText , successCountText;
    private TextView            pendingTotalText ,  pendingCountText ;
    private TextView            failedTotalText ,  failedCountText ;
    private TextView            notFoundTotalText ,  notFoundCountText ;
    private TextView            refreshTimeText ;
    private TextView            ipText , portText;
        //SESSION MANAGER
    private SessionManager      sessionStore;
    //REALM Object
    private Realm realm;
    //Calender
    private Calendar            calendar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The calendar taken below is read only once, so the refresh time shows when onCreate ran,
        // not when the view was last rebuilt.
        super.onCreate(savedInstanceState);
        /* preventing automatic keyboard pop up */
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //SESSION MANAGER
        sessionStore            =           new SessionManager(getActivity()) ;
        //calender instance
        calendar                =           Calendar.getInstance() ;
        // onCreateView closes this instance and fetches its own.
        realm                       = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* preventing automatic keyboard pop up */
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {

            // Each getDefaultInstance must be paired with close. The previous instance is closed
            // before a new one is opened, so repeated view creation does not leave several
            // instances open.
            realm.close();
            realm = Realm.getDefaultInstance();
            // refresh moves this instance to the latest committed data before the counts are read.
            realm.refresh();
            rootView    = inflater.inflate(R.layout.fragment_home, container, false);

            marqueeText              = (TextView) rootView .findViewById(R.id.marqueetext);
            // A notice of zero or one character hides the bar. Longer notices render as HTML on
            // one line, and setSelected is what starts the marquee scrolling.
            if(sessionStore.getNotice().length() > 1) {
                marqueeText.setText(Html.fromHtml(sessionStore.getNotice()));
                marqueeText.setSingleLine(true);
                marqueeText.setSelected(true);
            }else {
                marqueeText.setVisibility(View.GONE);
            }
            //REFRESH TIME
            refreshTimeText              = (TextView) rootView .findViewById(R.id.refershtime);
            // Formats as 24-hour time, for example 14:05:09 for 2:05:09 PM.
            refreshTimeText.setText(new SimpleDateFormat("HH:mm:ss").format(calendar.getTime() ));
            //SUCCESS
            successText              = (TextView) rootView .findViewById(R.id.textsuccess);
            successText.setText(sessionStore.getDeviceItem23());
            //success count
            successCountText    =   (TextView) rootView.findViewById(R.id.totalsuccesscount);
            // The status label from the session is the count's filter. The count becomes text by
            // appending an empty string, so 3 shows as "3".
            successCountText.setText(DatabaseManager.initialize(getActivity()).countByStatusUserDate(sessionStore.getDeviceItem23(), sessionStore.getLoginId(), Instances.networkChecker.getCurrentDate())+"");
            // success total amount
            successTotalText    =   (TextView) rootView.findViewById(R.id.totalsuccess);
            // The sum is prefixed with RUPEE_SYMBOL, which already ends in a space, so a total
            // printed as 250 shows as the sign, a space, then 250.
            successTotalText.setText(RUPEE_SYMBOL+DatabaseManager.initialize(getActivity()).sumAmountByStatusUserDate(sessionStore.getDeviceItem23(), sessionStore.getLoginId(), Instances.networkChecker.getCurrentDate()));

            //PENDING
            pendingText              = (TextView) rootView .findViewById(R.id.textpending);
            // The pending, failed and not-found rows repeat the same label, count and sum steps,
            // each with its own session status label.
            pendingText.setText(sessionStore.getDeviceItem20());
            // / pending count
            pendingCountText    =   (TextView) rootView.findViewById(R.id.totalpendingcount);
            pendingCountText.setText(DatabaseManager.initialize(getActivity()).countByStatusUserDate(sessionStore.getDeviceItem20(), sessionStore.getLoginId(), Instances.networkChecker.getCurrentDate())+"");
            // pending total amount
            pendingTotalText    =   (TextView) rootView.findViewById(R.id.totalpending);
            pendingTotalText.setText(RUPEE_SYMBOL+ DatabaseManager.initialize(getActivity()).sumAmountByStatusUserDate(sessionStore.getDeviceItem20(),sessionStore.getLoginId(),Instances.networkChecker.getCurrentDate()));

            //Failed

            failedText              = (TextView) rootView .findViewById(R.id.textfailed);
            failedText.setText(sessionStore.getDeviceItem25());
            // / failed count
            failedCountText    =   (TextView) rootView.findViewById(R.id.totalfailedcount);
            failedCountText.setText(DatabaseManager.initialize(getActivity()).countByStatusUserDate(sessionStore.getDeviceItem25(), sessionStore.getLoginId(), Instances.networkChecker.getCurrentDate())+"");
            // failed total amount
            failedTotalText    =   (TextView) rootView.findViewById(R.id.totalfailed);
            failedTotalText.setText(RUPEE_SYMBOL+DatabaseManager.initialize(getActivity()).sumAmountByStatusUserDate(sessionStore.getDeviceItem25(),sessionStore.getLoginId(),Instances.networkChecker.getCurrentDate()));


            //not found

            notFoundText              = (TextView) rootView .findViewById(R.id.textnotfound);
            notFoundText.setText(sessionStore.getDeviceItem26());
            //not found count
            notFoundCountText     =   (TextView) rootView.findViewById(R.id.notfoundcount);
            notFoundCountText.setText(DatabaseManager.initialize(getActivity()).countByStatusUserDate(sessionStore.getDeviceItem26(), sessionStore.getLoginId(), Instances.networkChecker.getCurrentDate())+"");
            //not found total amount
            notFoundTotalText    =   (TextView) rootView.findViewById(R.id.notfound);
            notFoundTotalText.setText(RUPEE_SYMBOL+DatabaseManager.initialize(getActivity()).sumAmountByStatusUserDate(sessionStore.getDeviceItem26(),sessionStore.getLoginId(),Instances.networkChecker.getCurrentDate()));

            //profile text

            ipText              =   (TextView) rootView.findViewById(R.id.ip);
            // The server address and port come straight from the session store.
            ipText.setText(sessionStore.getIp());
            portText              =   (TextView) rootView.findViewById(R.id.port);
            portText.setText(sessionStore.getPort());
            // The port gets a click listener only when the session's item 0 is exactly "true"; any
            // other value, including "TRUE", leaves it without one.
            if(sessionStore.getDeviceItem0().equals("true")){
                portText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(sessionStore.getDeviceItem0().equals("true")){
                        }
                    }
                });
            }

        } catch (Exception e) {
            /* report exception to Crashlytics */
            Crashlytics.log(TAG);
            // Any failure above is logged to Crashlytics and printed. The method still returns
            // rootView, which may be partly filled or null.
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        /* call parent method */
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance last opened in onCreateView, or the one from onCreate if no view was
        // created.
        realm.close();
    }
}
