/*
 * Shows a grid of operators for one recharge type and opens the matching recharge screen when one
 * is tapped. onCreate fills the static ProviderRegistry.providers list from stored database
 * records, or from OperatorFactory using the session when none are stored, and then reads the type
 * from the launching intent. loadOperators copies the registry entries of that type into the
 * operators field. That field backs the grid adapter and is read again by the three position
 * lookups in the item click handler. Failures are printed and sent to Crashlytics rather than
 * thrown.
 */
package com.garvatix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garvatix.R;
import com.garvatix.adapter.OperatorGridAdapter;
import com.garvatix.core.AppConstants;
import com.garvatix.database.DatabaseManager;
import com.garvatix.image.OperatorFactory;
import com.garvatix.image.ProviderRegistry;
import com.garvatix.models.ContactRecord;
import com.garvatix.session.SessionManager;
import com.crashlytics.android.Crashlytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class OperatorsActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String logTag = "OperatorsActivity";
    static {
        // Allows vector drawables to be loaded from resources on older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private Realm realm;
    private SessionManager session;
    /**
     * Defaults used when the intent carries no extras: rechargeType stays "Recharge", which then
     * also becomes the filter passed to loadOperators, and serviceMode is handed unchanged to the
     * grid adapter. The three operator fields are overwritten on every grid tap.
     */
    private String rechargeType = "Recharge", serviceMode = "Prepaid", operatorName = "", operatorCode = "", operatorId = "", enabled = "true";
    private GridView gridView;
    private OperatorGridAdapter adapter;
    /**
     * Filtered list shared by the adapter and the position lookups; it is the same list object
     * that loadOperators builds and returns.
     */
    List<ContactRecord> operators;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_operators);
        context = this;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        session = new SessionManager(getApplicationContext());
        realm = DatabaseManager.initialize(this).getRealm();
        // refresh brings this Realm instance up to date before the record count below is read.
        realm.refresh();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(rechargeType);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gridView = (GridView) findViewById(R.id.gridview);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        try {

            // Use stored operators when available, otherwise build them from the session
            if (DatabaseManager.initialize(this).getAllRecords().size() > 0) {
                // The registry is a static field, so the list chosen here stays assigned after
                // this activity finishes.
                ProviderRegistry.providers = DatabaseManager.initialize(this).getAllRecords();
            } else {
                ProviderRegistry.providers = OperatorFactory.buildOperators(session);
            }

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // If extras exist but lack the type key, this yields null and the equals call
                // below throws; the catch at the end logs it, and the grid is left without an
                // adapter or click listener.
                rechargeType = (String) extras.get(AppConstants.TYPE_KEY);
                if (rechargeType.equals("M"))
                    toolbar.setTitle(AppConstants.MOBILE_RECHARGE_TITLE);
                else if (rechargeType.equals("D"))
                    toolbar.setTitle(AppConstants.DTH_RECHARGE_TITLE);
                else
                    toolbar.setTitle(rechargeType);
            }
            // Runs after the intent is read so the filter uses the passed type; for example, "M"
            // keeps only registry records whose getEmail value is "M".
            operators = loadOperators(rechargeType);

            adapter = new OperatorGridAdapter(context, operators, serviceMode);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Each lookup returns an empty string instead of throwing when the list is
                    // empty or the position is out of range.
                    operatorName = operatorNameAt(position);
                    operatorCode = operatorCodeAt(position);
                    operatorId = operatorIdAt(position);

                    if (rechargeType.equals(AppConstants.MOBILE_TYPE_CODE)) {
                        Intent in = new Intent(context, PrepaidActivity.class);
                        in.putExtra(AppConstants.TYPE_KEY, rechargeType);
                        // The extras are keyed as written: the name goes under OPCODE_KEY, the
                        // getAddress value under OPICON_KEY and the getPhoneNumber value under
                        // OPNAME_KEY. A receiver reading OPCODE_KEY therefore gets the operator
                        // name.
                        in.putExtra(AppConstants.OPCODE_KEY, operatorName);
                        in.putExtra(AppConstants.OPICON_KEY, operatorCode);
                        in.putExtra(AppConstants.OPNAME_KEY, operatorId);
                        ((Activity) context).startActivity(in);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (rechargeType.equals(AppConstants.DTH_TYPE_CODE)) {
                        // Same extras as the mobile branch; a type that matches neither code makes
                        // the tap do nothing.
                        Intent in = new Intent(context, DthActivity.class);
                        in.putExtra(AppConstants.TYPE_KEY, rechargeType);
                        in.putExtra(AppConstants.OPCODE_KEY, operatorName);
                        in.putExtra(AppConstants.OPICON_KEY, operatorCode);
                        in.putExtra(AppConstants.OPNAME_KEY, operatorId);
                        ((Activity) context).startActivity(in);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(logTag);
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds a fresh list on each call, assigns it to the operators field and also returns it.
     * Entries are new ContactRecord copies holding name, phone number, address and email. A null
     * or empty registry gives an empty list, and an exception partway through keeps the matches
     * found so far.
     */
    private List<ContactRecord> loadOperators(String type) {
        operators = new ArrayList<>();
        try {
            if (ProviderRegistry.providers != null && ProviderRegistry.providers.size() > 0) {
                for (int i = 0; i < ProviderRegistry.providers.size(); i++) {
                    // The type code is compared with getEmail, so a record with a null email makes
                    // this throw and ends the scan early.
                    if (ProviderRegistry.providers.get(i).getEmail().equals(type)) {
                        ContactRecord operator = new ContactRecord();
                        operator.setName(ProviderRegistry.providers.get(i).getName());
                        operator.setPhoneNumber(ProviderRegistry.providers.get(i).getPhoneNumber());
                        operator.setAddress(ProviderRegistry.providers.get(i).getAddress());
                        operator.setEmail(ProviderRegistry.providers.get(i).getEmail());
                        operators.add(operator);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(logTag);
            Crashlytics.logException(e);
        }
        return operators;
    }

    /**
     * The size check covers null and empty lists, and an out-of-range position is caught and
     * logged; both cases return "".
     */
    private String operatorNameAt(int position) {
        try {
            if (operators != null && operators.size() > 0)
                return operators.get(position).getName();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(logTag);
            Crashlytics.logException(e);
        }
        return "";
    }

    /**
     * The operator code is taken from getAddress, with the same empty-string fallback as
     * operatorNameAt.
     */
    private String operatorCodeAt(int position) {
        try {
            if (operators != null && operators.size() > 0)
                return operators.get(position).getAddress();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(logTag);
            Crashlytics.logException(e);
        }
        return "";
    }

    /**
     * The operator id is taken from getPhoneNumber, with the same empty-string fallback.
     */
    private String operatorIdAt(int position) {
        try {
            if (operators != null && operators.size() > 0)
                return operators.get(position).getPhoneNumber();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(logTag);
            Crashlytics.logException(e);
        }
        return "";
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // finish closes the screen without the default back handling; the toolbar arrow also
        // reaches this method.
        finish();
    }
}
