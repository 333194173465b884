/*
 * Shows the main menu as a grid of actions and opens the matching screen when an item is tapped.
 * onCreate sets up the session store, a Realm instance and the shared ImageLoader. onCreateView
 * reopens Realm, shows the notice and title, and fills the static ProviderRegistry.providers list
 * from stored records or from OperatorFactory. It then calls setupMenu, which maps a tapped grid
 * position back to a menu id by calling buildMenuItems again; that method decides which items
 * appear from the session's distributor-login flag. Exceptions in each step are printed and
 * reported to Crashlytics instead of being thrown.
 */
package com.garvatix.transactions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.R;
import com.garvatix.activity.BalanceCheckActivity;
import com.garvatix.activity.BalanceTransferActivity;
import com.garvatix.activity.ChangePasswordActivity;
import com.garvatix.activity.ContactUsActivity;
import com.garvatix.activity.CreateUsersActivity;
import com.garvatix.activity.OperatorsActivity;
import com.garvatix.activity.PaymentReportsActivity;
import com.garvatix.activity.RechargeStatusActivity;
import com.garvatix.adapter.MenuAdapter;
import com.garvatix.core.AppConstants;
import com.garvatix.core.ContextHolder;
import com.garvatix.database.DatabaseManager;
import com.garvatix.models.RechargeLimit;
import com.garvatix.image.OperatorFactory;
import com.garvatix.image.ProviderRegistry;
import com.garvatix.session.SessionManager;
import com.garvatix.splash.SplashActivity;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import static com.garvatix.core.AppConstants.BALANCE_CHECK_TITLE;
import static com.garvatix.core.AppConstants.CONTACT_US_TITLE;
import static com.garvatix.core.AppConstants.CREATE_USER_TITLE;
import static com.garvatix.core.AppConstants.DTH_RECHARGE_TITLE;
import static com.garvatix.core.AppConstants.LOGOUT_TITLE;
import static com.garvatix.core.AppConstants.MOBILE_RECHARGE_TITLE;
import static com.garvatix.core.AppConstants.PAYMENT_REPORT_TITLE;
import static com.garvatix.core.AppConstants.RECHARGE_STATUS_TITLE;
import static com.garvatix.core.AppConstants.TRANSFER_AMOUNT_TITLE;
import static com.garvatix.core.AppConstants.TYPE_KEY;

public class RechargesFragment extends Fragment implements View.OnClickListener {
     /**
      * Breadcrumb logged to Crashlytics before each reported exception.
      */
     private static  final   String                     TAG                 = "b" ;
    private  GridView                   menuGrid;
    private  MenuAdapter                                menuAdapter;
     private  TextView                   titleText;
    private  TextView                   marqueeText;
    /* vectore drawable */
    static {
        // Runs once when the class loads, before any instance exists, and lets AppCompat load
        // vector drawables from resources on older Android versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private  RecyclerView             recyclerView;

    private  SessionManager                             sessionStore;
    private  ContextHolder                              contextHolder;
    /**
     * Passed unchanged to MenuAdapter as its third argument.
     */
    private  String                                     operatorType    =   "OP";
    public  static RechargesFragment newInstance() {
        return new RechargesFragment();
    }
    private View rootView;
    /* REALM OBJECT */
    private Realm realm;
    /* initialize variables */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //call parent oncreate method
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The soft keyboard mode is set on the host activity's window, so it holds for the whole
        // screen; onCreateView sets it again.
        super.onCreate(savedInstanceState);
        //Initialize session object
        sessionStore = new SessionManager(getActivity());
        /* app context object set in helper class */
        contextHolder       = new ContextHolder(getActivity());
        /* instance of real object pass context */
        realm           =  Realm.getDefaultInstance();
        // Initialize image loader
        ImageLoader  imageLoader =  ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton. Initializing it only when it is not yet
        // initialized keeps the first configuration and avoids re-initializing it for each new
        // fragment.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault( getActivity()));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception here is caught and reported, and rootView is returned as far as it got:
        // null if inflation failed, partly wired otherwise.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            rootView    = inflater.inflate(R.layout.fragment_recharges, container, false);
            //initialize helper
            realm.close();
            // Closes the instance opened in onCreate or in an earlier view creation before opening
            // a fresh one, so only one stays open for onDestroy to close.
            realm           =    Realm.getDefaultInstance();
            //intialize UI
            marqueeText     =(TextView) rootView .findViewById(R.id.marqueetext);
            // Notices of zero or one character hide the bar; longer ones render as HTML on one
            // line.
            if(sessionStore.getNotice().length() > 1) {
                marqueeText.setText(Html.fromHtml(sessionStore.getNotice()));
                marqueeText.setSingleLine(true);
                // Must use marquee to make it run
                marqueeText.setSelected(true);
            }else {
                marqueeText.setVisibility(View.GONE);
            }
            menuGrid        =   (GridView)     rootView.findViewById(R.id.gridview);
            recyclerView    =   (RecyclerView) rootView.findViewById(R.id.recycler_view);
            titleText       =   (TextView) rootView.findViewById(R.id.rechargtext);
            // The title is the app name followed by a fixed version label in parentheses.
            titleText.setText(getResources().getString(R.string.app_name) + " ( 1.5 )");
            //check record count
            if (DatabaseManager.initialize(this).getAllRecords().size() > 0) {
                ProviderRegistry.providers = DatabaseManager.initialize(this).getAllRecords();

            } else {
                ProviderRegistry.providers =  OperatorFactory.buildOperators(sessionStore);

            }
            //setup menu with view mode
            setupMenu();
            // Taps on the floating button go to onClick below.
            rootView.findViewById(R.id.fab).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
        return rootView;

    }

    /*
    Initialize menu adapter
     */
    private void setupMenu() {
        // Each call to buildMenuItems builds a new list from the current session, so the size
        // checks, the adapter and the click handler each get their own copy.
        try {
            if (buildMenuItems().size() > 0) {
                //initize adapter
                menuAdapter = new MenuAdapter(getActivity(), buildMenuItems(), operatorType);
                //set adaoter to grid view
                menuGrid.setAdapter(menuAdapter);
                //add item click listener
                menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped position is looked up in a freshly built list, so it matches
                        // the adapter's list only while the distributor-login flag is unchanged.
                        // Without that flag the list has 8 items, so position 4 gives the value 7
                        // (contact) rather than 4.
                        int menuId = buildMenuItems().get(position).getMinValue();
                        //change activity
                        if(menuId==0){
                            //change activity
                            Intent intent = new Intent(getActivity(), OperatorsActivity.class);
                            // "M" equals MOBILE_TYPE_CODE and, in the next branch, "D" equals
                            // DTH_TYPE_CODE. Both go under TYPE_KEY, and the same
                            // OperatorsActivity opens with only this value differing.
                            intent.putExtra(TYPE_KEY,"M");
                            getActivity().startActivity(intent);
                            // overridePendingTransition must come right after startActivity to
                            // apply to that transition, which is why each branch repeats the pair.
                            getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        }else if(menuId==1){
                            //change activity
                            Intent intent = new Intent(getActivity(), OperatorsActivity.class);
                            intent.putExtra(TYPE_KEY,"D");
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        }
                    else if(menuId==2) {
                      //change activity
                        Intent intent = new Intent(getActivity(), RechargeStatusActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                    else  if(menuId==3) {
                            Intent intent = new Intent(getActivity(), PaymentReportsActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                    else  if(menuId==4) {
                            Intent intent = new Intent(getActivity(), CreateUsersActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                    else  if(menuId==5) {
                        Intent intent = new Intent(getActivity(), BalanceTransferActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                        else  if(menuId==6) {
                            Intent intent = new Intent(getActivity(), BalanceCheckActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                    else  if(menuId==7){
                        Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }else if(menuId==8){
                        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                    }else if(menuId==9){

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // First tries the store app's market link; startActivity throws
                            // ActivityNotFoundException when no app handles that scheme.
                            intent.setData(Uri.parse(AppConstants.MARKET_URL + getActivity().getPackageName()));
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                        } catch (Exception e) {
                            // Falls back to the web store address for the same package, then
                            // reports the first failure to Crashlytics.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(AppConstants.PLAY_STORE_URL + getActivity().getPackageName()));
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                            Crashlytics.log(TAG);
                            Crashlytics.logException(e);
                        }
                    }else if(menuId==10){
                        /* remove prefs data */
                        sessionStore.setLoginOldId(sessionStore.getLoginId());
                        // The current login id is copied to the old-id slot before
                        // saveLoginSession rewrites the session with the logout action and blank
                        // fields. After that, the distributor flag is set to "true".
                        sessionStore.saveLoginSession(getActivity(), "logout", "", "", "", "");
                        sessionStore.setDistLogin("true");
                        Intent logout = new Intent(getActivity(), SplashActivity.class);
                        startActivity(logout);
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        // finish removes this screen, so Back from the splash screen does not
                        // return to the menu.
                        getActivity().finish();
                    }
                        else
                    {
                        // Any id outside 0 to 10 only shows a short toast.
                        Toast.makeText(getActivity(), "Coming soon....",
                                Toast.LENGTH_SHORT).show();
                    }

                    }
                });
            } else {
                // With an empty list, no adapter or listener is attached and the menu container is
                // hidden; the background switch below uses the same size check.
                rootView.findViewById(R.id.liner).setVisibility(View.GONE);
            }
            if (buildMenuItems().size() > 0) {
                rootView.findViewById(R.id.coordinator).setBackgroundResource(R.color.black_semi_transparent_10);
            } else {
                rootView.findViewById(R.id.coordinator).setBackgroundResource(R.drawable.no_records);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

    }
    /**
     * Builds the grid menu items.
     *
     * @return the list of grid menu items
     */
    public  List<RechargeLimit> buildMenuItems() {
        // Ids 0 to 3 and 7 to 10 are added in that order. Ids 4 to 6 are added only when the
        // session's distributor flag is exactly "true", giving 11 items instead of 8.
        List<RechargeLimit> data = new ArrayList<>();
        try {
            /*
                   * each item: menu id, icon drawable, menu title and flag */
            data.add(new RechargeLimit(0, R.drawable.ic_prepaid, MOBILE_RECHARGE_TITLE, "true"));
            data.add(new RechargeLimit(1, R.drawable.ic_computer, DTH_RECHARGE_TITLE, "true"));
            data.add(new RechargeLimit(2, R.drawable.ic_create_user, RECHARGE_STATUS_TITLE, "true"));
            data.add(new RechargeLimit(3, R.drawable.ic_recharge_report, PAYMENT_REPORT_TITLE , "true"));
            if(sessionStore.getDistLogin().equals("true")){
                if(sessionStore.getDistLogin().length() > 0){
                    //show user can create user
                    data.add(new RechargeLimit(4, R.drawable.ic_adduser_new, CREATE_USER_TITLE , "true"));
                    //balance transfer
                    data.add(new RechargeLimit(5, R.drawable.ic_credit_debit_new, TRANSFER_AMOUNT_TITLE , "true"));
                    data.add(new RechargeLimit(6, R.drawable.ic_profit,BALANCE_CHECK_TITLE , "true"));
                }
            }
            data.add(new RechargeLimit(7, R.drawable.ic_contactus, CONTACT_US_TITLE , "true"));
            data.add(new RechargeLimit(8, R.drawable.ic_key, AppConstants.CHANGE_PASSWORD_LABEL, "true"));
            data.add(new RechargeLimit(9, R.drawable.ic_download, AppConstants.UPDATE_APP_TITLE, "true"));
            data.add(new RechargeLimit(10,R.drawable.ic_out,LOGOUT_TITLE , "true"));


           } catch (Exception e) {
            // On an exception the list holds only the items added before it, so the menu may be
            // shorter.
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

        // The list is created before the try, so the return value is never null, though it may be
        // partly filled.
        return data;
    }
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case  R.id.fab:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /* override and call parent onAttach  Context  */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the last Realm instance opened in onCreateView, or the one from onCreate if no
        // view was made.
        realm.close();
    }

}
