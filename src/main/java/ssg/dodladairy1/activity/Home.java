/*
 * Runs the main screen: a toolbar, a navigation drawer and one frame into which drawer items,
 * options items, an Intent extra or keyboard shortcuts swap fragments, with stored role values
 * deciding which drawer items stay visible. It is also the shared reply handler: parseJsonResult
 * compares each request type with a base URL joined to a public static suffix field and passes the
 * JSON to the static fragment kept for that screen. getInstance() exposes the newest instance.
 * Three logout paths clear the same session keys before opening LoginPage.
 */
package ssg.dodladairy1.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.LoginPage;
import ssg.dodladairy1.R;
import ssg.dodladairy1.Settings;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.android_service.syncOfflinedata;
import ssg.dodladairy1.android_service.syncRateChart;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.fragments.AcceptedMilkReceiptFragment;
import ssg.dodladairy1.fragments.AgentIssuevoucherFragment;
import ssg.dodladairy1.fragments.AgentissuevoucherListfragment;
import ssg.dodladairy1.fragments.Analyzerfarmersfragment;
import ssg.dodladairy1.fragments.BillSummaryFragment;
import ssg.dodladairy1.fragments.DashboardFragment;
import ssg.dodladairy1.fragments.DaywiseavgfatMilkReceiptFragment;
import ssg.dodladairy1.fragments.DeviceSettingsFragment;
import ssg.dodladairy1.fragments.ExecutiveConformationFragment;
import ssg.dodladairy1.fragments.ExecutiveFieldStaffList;
import ssg.dodladairy1.fragments.FarmerBillSummaryFragment;
import ssg.dodladairy1.fragments.FarmerIssueVoucher;
import ssg.dodladairy1.fragments.FarmerIssuevoucherListfragment;
import ssg.dodladairy1.fragments.FarmerPreRegistrationFragment;
import ssg.dodladairy1.fragments.FieldstaffFragment;
import ssg.dodladairy1.fragments.FieldstafflistFragment;
import ssg.dodladairy1.fragments.FormerIssueList;
import ssg.dodladairy1.fragments.MaterialIndentfragment;
import ssg.dodladairy1.fragments.MaterialidentApprovalFragment;
import ssg.dodladairy1.fragments.MilkdataFragment;
import ssg.dodladairy1.fragments.MilkreceiptDetailsFragment;
import ssg.dodladairy1.fragments.NewMaterialIndentListfragment;
import ssg.dodladairy1.fragments.NewRegisterFarmersfragment;
import ssg.dodladairy1.fragments.NewregisteredFarmersDetailsFragment;
import ssg.dodladairy1.fragments.RateChartFragment;
import ssg.dodladairy1.fragments.RejectAgentissueRecordsFragment;
import ssg.dodladairy1.fragments.RejectedFarmersfragment;
import ssg.dodladairy1.fragments.RejectedMilkReceiptFragment;
import ssg.dodladairy1.fragments.Rejectesagentissuelist;
import ssg.dodladairy1.fragments.SalesAtVLCCFragment;
import ssg.dodladairy1.fragments.ShiftSummaryFragment;
import ssg.dodladairy1.fragments.SupervisorConfirmationFinalFragment;
import ssg.dodladairy1.fragments.SupervisorConfirmationMainFragment;
import ssg.dodladairy1.fragments.executiveConfirmationFragmentList;
import ssg.dodladairy1.fragments.farmerregthroughanalyzerFragment;
import ssg.dodladairy1.fragments.languagesfragment;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.interfaces.IMultiPartParserInterface;
import ssg.dodladairy1.listener.SyncOfflineData;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.CheckNetworkConnctivity;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.CustomTypefaceSpan;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.InputStreamVolleyRequest;
import ssg.dodladairy1.utils.SharedPref;
import ssg.dodladairy1.utils.ToolbarConfigurer;
import ssg.dodladairy1.utils.Utility;

/**
 * Both parser interfaces are implemented here, so parseJsonResult and parseMultiPartResult are
 * where server replies enter the activity. The CallWebService built in onCreate is given this
 * activity as its context, and the static fragment fields below let those two methods reach
 * whichever screen asked for the data.
 */
public class Home extends AppCompatActivity implements IJsonParserInterface, IMultiPartParserInterface {

    /**
     * Used only as the log tag for the error that setFont logs when styling or hiding drawer items
     * fails.
     */
    private static final String TAG = Home.class.getSimpleName();
    /**
     * Set by the first back press when the fragment back stack is empty. A Handler clears it 3000
     * ms later, and a second press while it is still true ends the process.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Static so code outside the activity can reach the toolbar. Every screen change in this class
     * passes it to a new ToolbarConfigurer, and it keeps pointing at the toolbar of the last Home
     * whose onCreate ran.
     */
    public static Toolbar mToolbar;
    private DrawerLayout drawerLayout;
    /**
     * Shared slot for the fragment most recently built by onCreate's default path, a drawer case,
     * the language options item or Ctrl+M. The rate chart and device settings options items do not
     * touch it, and the Intent-driven branches in onCreate use a local variable of the same name.
     */
    Fragment fragment;
    private NavigationView navigationView;
    private TextView counter;
    private ImageView bell;
    private MenuItem notification;
    private View menu_list;
    /**
     * Loaded in onCreate from the AvenirNextLTPro_Regular asset path and applied to the toolbar's
     * TextView children. Because it is static and only assigned when loading succeeds, a failed
     * load leaves whatever value it held before.
     */
    public static Typeface tf_fontAvenirNextLTPro_Regular;
    /**
     * Asset paths are relative to the app's assets folder, the form Typeface.createFromAsset
     * expects. Ubuntu_Bold is loaded into SplashActivity.tf_fontUbuntu_Bold, which setFont then
     * applies to the drawer item titles.
     */
    public static String AvenirNextLTPro_Regular ="fonts/AvenirNextLTPro-Regular.ttf";
    public static  String Ubuntu_Bold ="fonts/Ubuntu-M.ttf";
    FrameLayout frame;
    /**
     * Opened only in onCreate to count the rows of the ratechart table, and closed right after the
     * count is read.
     */
    private SQLiteDatabase mDb;
    /**
     * Static handles to screens, assigned when each screen is created so that parseJsonResult,
     * parseMultiPartResult and onKeyDown can call back into it. Each keeps its last instance until
     * overwritten, so a late reply goes to that instance even after its screen was replaced. Call
     * sites outside a try block need the reference to be set before the matching reply arrives.
     */
    public static DashboardFragment dashboardFragment;
    public static ShiftSummaryFragment shiftsummaryFragment;
    public static BillSummaryFragment billsummaryFragment;
    public static FarmerBillSummaryFragment farmerBillsummaryFragment;
    public static MaterialIndentfragment materialIndentfragment;
    public static AcceptedMilkReceiptFragment milkReceiptFragment;
    public static AcceptedMilkReceiptFragment acceptedMilkReceiptFragment;
    public static DaywiseavgfatMilkReceiptFragment daywiseavgfatMilkReceiptFragment;
    public static  RejectedMilkReceiptFragment rejectedMilkReceiptFragment;
    public static NewregisteredFarmersDetailsFragment newregisteredFarmersDetailsFragment;
    public static RateChartFragment rateChartFragment;
    public static NewRegisterFarmersfragment newRgisterFarmersfragment;
    public static NewMaterialIndentListfragment newMaterialIndentListfragment;
    public static executiveConfirmationFragmentList executiveconfirmationFragmentList;
    public static FarmerIssuevoucherListfragment farmerIssuevoucherListfragment;
    public static AgentIssuevoucherFragment agentIssuevoucherFragment;
    public static farmerregthroughanalyzerFragment farmerregthroughanalyzerFragment;
    public static AgentissuevoucherListfragment agentissuevoucherListfragment;
    public static RejectAgentissueRecordsFragment rejectRecordsForm;
    public static Rejectesagentissuelist rejectRecords;
    public static SalesAtVLCCFragment salesAtVLCCFragment;
    public static FarmerIssueVoucher farmerIssueVoucher;
    public static FormerIssueList formerIssueList;
    public static MilkreceiptDetailsFragment milkreceiptDetailsFragment;
    public static MaterialidentApprovalFragment materialidentApprovalFragment;
    public static MilkdataFragment milkdataFragment;
    public static RejectedFarmersfragment rejectedFarmersfragment;
    public static FieldstafflistFragment fieldstafflistFragment;
    public static FieldstaffFragment fieldstaffFragment;
    public static ExecutiveFieldStaffList executiveFieldStaffListFragment;
    public static Analyzerfarmersfragment analyzerfarmersfragment;
    public static ExecutiveConformationFragment executiveConformationFragment;
    public static SupervisorConfirmationMainFragment supervisorConfirmationMainFragment;
    public static SupervisorConfirmationFinalFragment supervisorConfirmationFinalFragment;
    public static FarmerPreRegistrationFragment farmerPreRegistrationFragment;
    /**
     * Request client built with this activity in onCreate; this class uses it for the logout POST
     * in both the rate-chart logout dialog and exit().
     */
    CallWebService service;
    /**
     * Assigned in onCreate right after the request client is built. Being static, it points at the
     * most recently created Home, and it is null before the first onCreate.
     */
    private static Home instance;
    /**
     * Fragment transactions and logout steps in this class go through this accessor rather than
     * this, so they act on the newest Home when more than one instance has existed.
     */
    public static Home getInstance() {
        return instance;
    }
    /**
     * Request suffixes, public and static so request code can set them. parseJsonResult rebuilds
     * each key as BASE_RIL_URL or BASE_RIL plus a suffix and compares it case-insensitively with
     * the request type, taking the first match; if two suffixes hold the same text, the later
     * branch never runs. A null suffix concatenates as the text null, so its branch only matches a
     * request type ending in null.
     */
    public static String registeredFarmers_url;
    public static String regectedFarmers_url;
    public static String agentissue_Issue_url;
    public static String agentissue_accept_url;
    public static String agentissue_reject_url;
    public static String rejectagentissue_Issue_url;
    public static String datailsofmaterialindent_url;
    public static String executive_url;
    public static String farmerIssueVoucher_url;
    public static String farmerIssueList_url;
    public static String salesAtVLCCBusinessPartner_url;
    public static String salesAtVLCCvlcc_url;
    public static String salesAtVLCCPriceListVersion_url;
    public static String salesAtVLCCPriceList_url;
    public static String salesAtVLCCpost_url;
    public static String agentissuelist_url;
    public static String materialindentlist_url;
    public static String materialindentpost_url;
    public static String postmaterialindentapproval_url;
    public static String farmerIssuelist_url;
    public static String farmerIssuelistData_url;
    public static String rejectagentissuedetails_url;
    public static String agentissuedetails_url;
    public static String rejectrecords_url;
    public static String fieldstafflist_url;
    public static String analyzerregisteredFarmers_url;
    public static String analyzer_farmerdata_url;
    public static String analyzer_farmerdatapost_url;
    public static String fieldStaffDashboard;
    public static String fieldStaffActivityDetails;
    public static String fsaLines;
    public static String CCname;
    public static String CCnameForExecutive;
    public static String VLCCname;
    public static String activeFarmer;
    public static String activity;
    public static String subActivity;
    public static String subActivityDetails;
    public static String farmerregUrl;
    /**
     * One of the suffixes parseJsonResult joins to BASE_RIL rather than BASE_RIL_URL; a request
     * built on the other base would not match its branch.
     */
    public static String notifi;
    /**
     * Compared with the request type as it stands, with no base prefix joined on, so it has to
     * hold the whole URL the request was sent to.
     */
    public static String latestRatechart_url;
    public static String farmerdata_url;
    public static String executivestatus_url;
    public static String finalapprover_url;
    public static String supervisorid_url;
    public static String supervisoronesig_url;
    public static String supervisorstatus_url;
    public static String executivereject_url;
    public static String executiveFarmers_url;
    public static String rejapprover_url;
    public static String s_farmerdata_url;
    public static String s_executive_url;
    public static String s_executiveonesig_url;
    public static String s_supervisor_url;
    public static String s_farmerdatapost_url;
    public static String s_supervisorstatus_url;
    public static String s_executivestatus_url;
    public static String materialindentproducts_url;
    public static String farmerInfo;
    public static String milkreiept;
    public static String products_url;
    public static String finalrate_url;
    /**
     * Built in both dialog logout paths as an ADUser query with the stored credentials, an id
     * filter and the row range 0 to 1. The same string lets parseJsonResult recognise the reply to
     * the logout POST.
     */
    public static String mobileuniqueid;
    /**
     * Rebuilt on every onCreate from the current credentials and user id, without the row range
     * that mobileuniqueid carries, so the two keys differ. A status 0 reply under this key clears
     * the session and opens LoginPage.
     */
    public static String logouttwousers;
    /**
     * Suffix of the one multipart reply that parseMultiPartResult handles; it is joined to
     * BASE_RIL.
     */
    public static String attachmentPath;
    SharedPref sp;
    /**
     * Last acknowledgement result. It starts as N, becomes Y when a milkreiept reply has response
     * status 0 and returns to N for any other status; being static it can be read without a Home
     * reference.
     */
    public static String ackn = "N";

    /**
     * Sets the title on the Toolbar before installing it as the support action bar. When the
     * activity is recreated from saved state the title is also set through the action bar.
     */
    private void setupToolbar(Bundle savedInstanceState) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Dairy Dashboard");
        setSupportActionBar(mToolbar);
        if(savedInstanceState != null){
            getSupportActionBar().setTitle("Dairy Dashboard");
        }
    }

    /**
     * Order matters here. instance is set before any transaction uses getInstance().
     * setNavigationHeader assigns navigationView before the item listener is attached. setFont
     * runs last because it needs both the drawer menu and the Ubuntu typeface loaded here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dodla_home_activity);
        service = new CallWebService(Home.this);
        instance = this;
        setupToolbar(savedInstanceState);
        setNavigationHeader();
        // Long-pressing the toolbar shows the server base URL as a toast; returning true marks the
        // long click as consumed.
        mToolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(Home.getInstance(), Constants.BASE_RIL_URL, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // R.id.frame is the container that every fragment transaction in this class replaces.
        frame = (FrameLayout) findViewById(R.id.frame);
        try {
            // The Ubuntu load has its own try, so a missing asset there only prints a trace. A
            // failure anywhere else in the outer try is swallowed and skips the SharedPref
            // instance and the toolbar fonts.
            tf_fontAvenirNextLTPro_Regular = Typeface.createFromAsset(getAssets(), AvenirNextLTPro_Regular);
            try {
                SplashActivity.tf_fontUbuntu_Bold = Typeface.createFromAsset(getAssets(), Ubuntu_Bold);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sp = new SharedPref(Home.this);
            // Only the direct TextView children present at this moment are restyled. The loop runs
            // once, so views the toolbar adds later keep their default typeface.
            for (int i = 0; i < mToolbar.getChildCount(); i++) {
                View view2 = mToolbar.getChildAt(i);
                if (view2 instanceof TextView) {
                    ((TextView) view2).setTypeface(tf_fontAvenirNextLTPro_Regular);
                }
            }
        } catch (Exception e) {
        }

        // The filter covers connectivity and Wi-Fi state broadcasts. Filter and receiver are only
        // built here; onResume registers them and onPause unregisters them, so the receiver
        // listens only while Home is resumed.
        syncofflinedataintentFilter = new IntentFilter();
        syncofflinedataintentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        syncofflinedataintentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        syncofflinedatareceiver= new SyncOfflineData();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Set up the hamburger icon to open and close the drawer
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Triggered once the drawer closes
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Triggered once a drawer has opened
                super.onDrawerOpened(drawerView);
            }
        };

        // Registering the toggle as the drawer listener lets its icon follow the drawer as it
        // slides; the overridden open and close callbacks only call super.
        drawerLayout.setDrawerListener(toggle);

        if (mToolbar != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // syncState comes after the listener and home-as-up setup, so the icon matches whether the
        // drawer is currently open or closed.
        toggle.syncState();

        // Runtime permissions exist only from API 23. The request is made only while write access
        // to external storage is missing, and then asks for all eight permissions at once under
        // request code 2; when storage is already granted, none of the others are requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions( this, new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA}, 2);
            }
        }

        // Rebuilt on each onCreate; a new Constants instance supplies the current credentials and
        // user id.
        logouttwousers="ADUser?"+new Constants().USER_N_PASSWORD+"&_where=id=" + "'"+new Constants().USER_ID+"'";
        try {
            // The rate chart count check runs only for role VLCP and when
            // DataValidation.isNullString reports the login extra as empty. If the role cannot be
            // read, the exception lands in the catch below and the check is skipped.
            if(SharedPref.readString("USER_ROLE").equalsIgnoreCase("VLCP") && DataValidation.isNullString(getIntent().getStringExtra("login"))){
                int TotalRows = 0;
                // The database is opened writable only to count rows; a query with every other
                // argument null selects all rows of ratechart.
                mDb = new FmrRegDBHelper(Home.this).getWritableDatabase();
                Cursor cursor = mDb.query(
                        "ratechart",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                TotalRows = cursor.getCount();
                cursor.close();
                mDb.close();
                // Integer.valueOf throws on a missing or non-numeric stored total, which also
                // skips the dialog. Example: a stored total of 1200 with 1200 local rows shows
                // nothing, while 1200 with 1180 rows raises the logout dialog.
                int llable = Integer.valueOf(SharedPref.readString("totalrowsofrc"));
                // Local rate chart row count must match the synced total
                if(llable!=TotalRows){

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
                    // Not cancelable, so the only way out of the dialog is OK, which logs out.
                    builder1.setCancelable(false);
                    builder1.setMessage("Farmer rate chart not synced properly please logout and login");
                    builder1.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // The OK handler repeats exit()'s logout steps, except
                                        // that it does not stop the rate chart service.
                                        Toast.makeText(Home.this, "Logout successfully...", Toast.LENGTH_LONG).show();
                                        // Reassigning mobileuniqueid before the POST makes the
                                        // reply match its branch in parseJsonResult. The body is
                                        // data holding _entityName ADUser, the user id and
                                        // comments set to the four-letter string null, not to JSON
                                        // null.
                                        mobileuniqueid = "ADUser?" + new Constants().USER_N_PASSWORD + "&_where=id=" + "'" + new Constants().USER_ID + "'" + "&_startRow=0&_endRow=1";
                                        try {
                                            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + mobileuniqueid, new JSONObject().put("data", new JSONObject().put("_entityName", "ADUser").put("id", new Constants().USER_ID).put("comments", "null")), true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // Hands the session to the offline sync service: the
                                            // keys below are cleared before the service runs.
                                            getApplicationContext().startService(new Intent(getApplicationContext(), syncOfflinedata.class).putExtra("VlccId", new Constants().VLCC).putExtra("USER_N_PASSWORD", new Constants().USER_N_PASSWORD));
                                        } catch (Exception e) {
                                        }
                                        // These 37 keys are the same ones removed in exit() and in
                                        // the logouttwousers branch of parseJsonResult; a new
                                        // session key must be added to all three lists or it
                                        // survives logout.
                                        SharedPref.removeData("Username");
                                        SharedPref.removeData("ID");
                                        SharedPref.removeData("BPartnerId");
                                        SharedPref.removeData("BPartnerName");
                                        SharedPref.removeData("password");
                                        SharedPref.removeData("VlccName");
                                        SharedPref.removeData("VlccId");
                                        SharedPref.removeData("ratechartID");
                                        SharedPref.removeData("ratechartName");
                                        SharedPref.removeData("FARMER_COUNT");
                                        SharedPref.removeData("USER_ROLE");
                                        SharedPref.removeData("clientId");
                                        SharedPref.removeData("orgID");
                                        SharedPref.removeData("Milkproducts");
                                        SharedPref.removeData("RATE_CHART");
                                        SharedPref.removeData("vlcccode");
                                        SharedPref.removeData("vlcpcode");
                                        SharedPref.removeData("ChillingCenterID");
                                        SharedPref.removeData("CC-Org");
                                        SharedPref.removeData("categiryid");
                                        SharedPref.removeData("categiryname");
                                        SharedPref.removeData("Vlccforemployes");
                                        SharedPref.removeData("Weightround");
                                        SharedPref.removeData("Analyserround");
                                        SharedPref.removeData("Analyserdecimal");
                                        SharedPref.removeData("Weightdecimal");
                                        SharedPref.removeData("ratechartversion");
                                        SharedPref.removeData("norcversion");
                                        SharedPref.removeData("subcategiry");
                                        SharedPref.removeData("localsalesbpid");
                                        SharedPref.removeData("localsalesbpname");
                                        SharedPref.removeData("vlccShowIncentive");
                                        SharedPref.removeData("SNFMultiplier");
                                        SharedPref.removeData("SNFConstant");
                                        SharedPref.removeData("autotare");
                                        SharedPref.removeData("defaultmilktype");
                                        SharedPref.removeData("totalrowsofrc");

                                        Log.d("DEBUG: ", "LOGOUT: 369");
                                        // LoginPage is started before this Home finishes. Any
                                        // exception in the handler falls back to the framework's
                                        // back handling through Home.super, not to Home's own
                                        // two-press override.
                                        startActivity(new Intent(Home.this, LoginPage.class));
                                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        Home.getInstance().finish();
                                    } catch (Exception e) {
                                        Home.super.onBackPressed();
                                    }
                                }
                            });
                    builder1.show();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // A missing From extra makes getStringExtra return null and equalsIgnoreCase throw, so
            // the catch at the end loads the dashboard exactly as an unrecognised value does. Each
            // recognised value opens one screen and passes it an id taken from another extra.
            if(getIntent().getStringExtra("From").equalsIgnoreCase("supervisorconfirmation")){
                try {
                    // Constructed with the toolbar and true before the swap, as every screen
                    // change in this class does; the instance is not kept.
                    ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                    Bundle bundle = new Bundle();
                    // The id arrives in the extra supfarmid and is handed to the screen under the
                    // key farmerid.
                    bundle.putString("farmerid", getIntent().getStringExtra("supfarmid"));
                    Fragment fragment = new SupervisorConfirmationFinalFragment();
                    fragment.setArguments(bundle);
                    // The local fragment is copied into the static field so supervisor replies
                    // handled in parseJsonResult reach this instance.
                    supervisorConfirmationFinalFragment = (SupervisorConfirmationFinalFragment) fragment;
                    FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    // Replaced with tag Home and added to the back stack, so the first back press
                    // pops it and leaves the frame as it was before this transaction.
                    fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                    // commitAllowingStateLoss commits even after state was saved instead of
                    // throwing IllegalStateException; the change can then be lost if the activity
                    // is later restored.
                    fragmentTransaction.commitAllowingStateLoss();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(getIntent().getStringExtra("From").equalsIgnoreCase("executiveconformation")){
                try {
                    ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                    Bundle bundle = new Bundle();
                    // Same pattern as above: exefarmid is carried as farmerid into the executive
                    // confirmation screen, whose static field receives executive replies.
                    bundle.putString("farmerid", getIntent().getStringExtra("exefarmid"));
                    Fragment fragment = new ExecutiveConformationFragment();
                    fragment.setArguments(bundle);
                    executiveConformationFragment = (ExecutiveConformationFragment) fragment;
                    FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                    fragmentTransaction.commitAllowingStateLoss();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(getIntent().getStringExtra("From").equalsIgnoreCase("miapproval")){
                try {
                    ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                    Bundle bundle = new Bundle();
                    // The material indent id comes from miapprid and is passed on as
                    // materialindentid.
                    bundle.putString("materialindentid", getIntent().getStringExtra("miapprid"));
                    Fragment fragment = new MaterialidentApprovalFragment();
                    fragment.setArguments(bundle);
                    materialidentApprovalFragment = (MaterialidentApprovalFragment) fragment;
                    FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                    fragmentTransaction.commitAllowingStateLoss();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(getIntent().getStringExtra("From").equalsIgnoreCase("Analyserfar")){
                try {
                    ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                    Bundle bundle = new Bundle();
                    // Analyserfarid is passed as farmerid. The static reference lets the executive
                    // and analyzer farmer replies in parseJsonResult reach this screen.
                    bundle.putString("farmerid", getIntent().getStringExtra("Analyserfarid"));
                    Fragment fragment = new farmerregthroughanalyzerFragment();
                    fragment.setArguments(bundle);
                    farmerregthroughanalyzerFragment = (farmerregthroughanalyzerFragment) fragment;
                    FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                    fragmentTransaction.commitAllowingStateLoss();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // The dashboard is not added to the back stack, so it is the base screen and a
                // back press with an empty stack goes to the two-press exit prompt.
                fragment = new DashboardFragment();
                dashboardFragment=(DashboardFragment) fragment;
                FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.frame, this.fragment, "Home");
                fragmentTransaction.commitAllowingStateLoss();
            }
        }catch (Exception e){
            // Reached when From is missing or a branch above throws outside its own try; it
            // repeats the default branch's dashboard setup.
            fragment = new DashboardFragment();
            dashboardFragment=(DashboardFragment) fragment;
            FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.frame, this.fragment, "Home");
            fragmentTransaction.commitAllowingStateLoss();
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each tap flips the item's checked state, so tapping the same item twice leaves
                // it unchecked.
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);
                //Closing drawer on item click
                drawerLayout.closeDrawers();

                // A failing item falls through to the next case
                switch (menuItem.getItemId()) {
                    // Each case returns true only after its swap succeeds; its catch has no
                    // return. Example: an exception while opening MilkdataFragment goes on to open
                    // MilkreceiptDetailsFragment.
                    case R.id.nav_mr:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // milkdataFragment receives the farmerInfo, products, finalrate and
                            // latest rate chart replies, and is the target of the N, P, F2 and F10
                            // shortcuts in onKeyDown.
                            fragment = new MilkdataFragment();
                            milkdataFragment=(MilkdataFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_mrd:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            fragment = new MilkreceiptDetailsFragment();
                            milkreceiptDetailsFragment=(MilkreceiptDetailsFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.fpr:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // Both static fields are cleared before the screen is created, so the
                            // new instance does not see values left over from an earlier visit.
                            FarmerPreRegistrationFragment.addharNo = "";
                            FarmerPreRegistrationFragment.addharData = "";
                            fragment = new FarmerPreRegistrationFragment();
                            farmerPreRegistrationFragment =(FarmerPreRegistrationFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_regdetails:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // With these suffixes null, their parseJsonResult branches only match
                            // a request type ending in the text null, so replies to requests made
                            // under the old suffixes are not routed until the fields are set
                            // again.
                            registeredFarmers_url = null;
                            executiveFarmers_url = null;
                            fragment = new SupervisorConfirmationMainFragment();
                            supervisorConfirmationMainFragment=(SupervisorConfirmationMainFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_execonform:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // Same clearing as the supervisor case, done before the executive list
                            // screen is created.
                            registeredFarmers_url = null;
                            executiveFarmers_url = null;
                            fragment = new executiveConfirmationFragmentList();
                            executiveconfirmationFragmentList = (executiveConfirmationFragmentList) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_fsa:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // fieldstaffFragment is the target of the CCname, VLCCname,
                            // activeFarmer, fsaLines, activity and sub activity replies in
                            // parseJsonResult.
                            fragment = new FieldstaffFragment();
                            fieldstaffFragment=(FieldstaffFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_analyzerfarmers:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // analyzerfarmersfragment receives the analyzerregisteredFarmers_url
                            // reply.
                            fragment = new Analyzerfarmersfragment();
                            analyzerfarmersfragment=(Analyzerfarmersfragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_settings:
                        try {
                            // Settings is started as a separate activity rather than swapped into
                            // the frame; setFont keeps this item hidden.
                            startActivity(new Intent(Home.this, Settings.class));
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_Materialindent:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // materialIndentfragment receives the material indent products reply
                            // and is reset by OK in the material indent post dialog.
                            fragment = new MaterialIndentfragment();
                            materialIndentfragment=(MaterialIndentfragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_FarmerIssueList:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // farmerIssuevoucherListfragment receives the farmerIssuelist_url
                            // reply.
                            fragment = new FarmerIssuevoucherListfragment();
                            farmerIssuevoucherListfragment=(FarmerIssuevoucherListfragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_farmerIssue:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // farmerIssueVoucher receives every outcome of the
                            // farmerIssueVoucher_url reply; setFont hides this drawer item.
                            fragment = new FarmerIssueVoucher();
                            farmerIssueVoucher=(FarmerIssueVoucher) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_farmerRegdetails:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            fragment = new NewregisteredFarmersDetailsFragment();
                            newregisteredFarmersDetailsFragment=(NewregisteredFarmersDetailsFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_MIApproval:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // newMaterialIndentListfragment receives the materialindentlist_url
                            // reply.
                            fragment = new NewMaterialIndentListfragment();
                            newMaterialIndentListfragment=(NewMaterialIndentListfragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_AgentIssue:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // agentissuevoucherListfragment receives the agentissuelist_url reply.
                            fragment = new AgentissuevoucherListfragment();
                            agentissuevoucherListfragment=(AgentissuevoucherListfragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_SalesAtVLCC:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // salesAtVLCCFragment receives the four sales lookup replies and is
                            // reset by OK in the sales post dialog.
                            fragment = new SalesAtVLCCFragment();
                            salesAtVLCCFragment=(SalesAtVLCCFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_fsalist:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // The role stored under userCategoryKey picks the screen: EXECUTIVE
                            // opens the executive staff list, SUPERVISOR opens
                            // FieldstafflistFragment with the current user id under userId, and
                            // any other role creates no new screen here. The same role check
                            // routes the staff list replies in parseJsonResult.
                            String role = new Constants().sp.readString(Constants.userCategoryKey);
                            if(Constants.EXECUTIVE.equals(role)){
                                fragment = new ExecutiveFieldStaffList();
                                executiveFieldStaffListFragment = (ExecutiveFieldStaffList) fragment;
                            }else if(Constants.SUPERVISOR.equals(role)){
                                fragment = new FieldstafflistFragment();
                                Bundle bundle=new Bundle();
                                bundle.putString("userId",new Constants().USER_ID);
                                fragment.setArguments(bundle);
                                fieldstafflistFragment = (FieldstafflistFragment) fragment;
                            }
                            if (fragment == null) return true;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_shiftsummary:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            // shiftsummaryFragment is also the target of the F3 shortcut in
                            // onKeyDown.
                            fragment = new ShiftSummaryFragment();
                            shiftsummaryFragment=(ShiftSummaryFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_billsummary:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            fragment = new BillSummaryFragment();
                            billsummaryFragment=(BillSummaryFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case R.id.nav_fbillsummary:
                        try {
                            ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                            fragment = new FarmerBillSummaryFragment();
                            farmerBillsummaryFragment=(FarmerBillSummaryFragment) fragment;
                            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                            fragmentTransaction.commitAllowingStateLoss();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //LOGOUT
                    case R.id.nav_logout:
                        // Logout needs a network connection: online it shows exit()'s confirmation
                        // dialog, offline it shows a toast and consumes the tap. If exit() throws,
                        // the case falls through and opens the upload screen.
                        if (CheckNetworkConnctivity.checkConnectivity(Home.this)) {
                            try {
                                exit();
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Plese check your internet connection and logout", Toast.LENGTH_LONG).show();
                            return true;
                        }
                    case R.id.nav_up_bdf:
                        // UploadBdfFilesActivity is referenced without an import, so it lives in
                        // this package; setFont hides this item for Executive users.
                        Intent intent = new Intent(Home.this, UploadBdfFilesActivity.class);
                        startActivity(intent);
                        return true;
                    // Any other item id is consumed with no action.
                    default:
                        return true;

                }
            }
        });
        setFont();
    }

    /**
     * Inflates the drawer header with no parent, adds it to the navigation view and shows the
     * stored BPartnerName. Any exception, such as a missing view, is swallowed and leaves the
     * header as far as setup got.
     */
    public void setNavigationHeader() {
        try {
            navigationView = (NavigationView) findViewById(R.id.navigation_view);
            LayoutInflater inflater = LayoutInflater.from(Home.this);
            View headerView = inflater.inflate(R.layout.drawer_header, null);
            navigationView.addHeaderView(headerView);
            TextView tv = (TextView) headerView.findViewById(R.id.prifilename);
            tv.setText(SharedPref.readString("BPartnerName"));
        } catch (Exception ex) {
        }
    }

    /**
     * Pops one fragment entry while the back stack is not empty; otherwise two presses within 3000
     * ms end the process. Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 3.5 s
     * show the snackbar twice, because the Handler cleared the flag at 3 s.
     */
    @Override
    public void onBackPressed() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {

                if (doubleBackToExitPressedOnce) {
                    // System.exit ends the whole process rather than finishing this activity, so
                    // no further lifecycle callbacks run.
                    System.exit(0);
                    doubleBackToExitPressedOnce = false;
                    return;
                }
                // The snackbar needs the CoordinatorLayout with id coordlayout; if the lookup or
                // cast fails, the outer catch swallows the press and the flag is not set.
                Snackbar snackbar = Snackbar
                        .make((CoordinatorLayout) findViewById(R.id.coordlayout), "Tap back again to exit", Snackbar.LENGTH_LONG);

                // The 2000 ms display is shorter than the 3000 ms window in which a second press
                // still exits.
                snackbar.setDuration(2000);
                View sbView = snackbar.getView();
                // snackbar_text is the Material library's id for the message TextView; its colour
                // is set to yellow.
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();

                doubleBackToExitPressedOnce = true;
                // Created on the main thread where onBackPressed runs, so the delayed task runs
                // there too; it only clears the flag.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (doubleBackToExitPressedOnce) {
                            doubleBackToExitPressedOnce = false;
                        }
                    }
                }, 3000);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Finishes this Home and starts a fresh one with no extras. Its onCreate then loads the
     * dashboard through the missing From path and, for VLCP users, repeats the rate chart count
     * check because the login extra is absent.
     */
    public void restartHome() {
        finish();
        startActivity(new Intent(Home.this, Home.class));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Routes every JSON reply by its request type; the first branch whose base plus suffix equals
     * it case-insensitively wins. Most branches act only when response.status is 0, but the bare
     * base branch checks a top-level status of OK, the material indent details branch wants 1, and
     * three branches read status from response.data. A request type matching no branch is ignored.
     */
    @Override
    public void parseJsonResult(JSONObject j, String webRequestType) {


        // A request to the bare base URL carries its result in top-level status and Message
        // fields. On OK the activity restarts before the message toast is shown.
        if(webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL)){
            if(j.optString("status").equalsIgnoreCase("OK")){
                restartHome();
                Toast.makeText(this,j.optString("Message"),Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(this,j.optString("Message"),Toast.LENGTH_LONG).show();
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + registeredFarmers_url)) {
            // Hands the list to the registration list screen; a non-zero status is dropped without
            // a message.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                newRgisterFarmersfragment.setNewRegisterFarmerListData(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + regectedFarmers_url)) {
            // The call is wrapped, so a missing rejected-farmers screen only prints a stack trace.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    rejectedFarmersfragment.setRejectedFarmerListData(j);
                }catch (Exception ee){ee.printStackTrace();}
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + farmerregUrl)) {
            // The dialog message reflects the status, but only a successful reply reaches the
            // pre-registration screen; OK just closes the dialog.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                builder1.setMessage("Farmer registered successfully");
                farmerPreRegistrationFragment.setFarmerRegUrlData(j);
            }else{
                builder1.setMessage("Farmer not registered");
            }
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder1.show();
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL + notifi)) {
            // Joined to BASE_RIL rather than BASE_RIL_URL; successful notification data goes to
            // the pre-registration screen.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                farmerPreRegistrationFragment.setNotificationData(j);
            }

        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + executiveFarmers_url)) {
            // Not wrapped in try, so executiveconfirmationFragmentList must be set when this reply
            // arrives.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                executiveconfirmationFragmentList.setExecutiveConfirmationdata(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + CCname)) {
            // The CCname, VLCCname, CCnameForExecutive, activity and sub activity replies all feed
            // fieldstaffFragment, each call wrapped so an error drops the reply silently.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    fieldstaffFragment.setCCName(j);
                }catch (Exception e){}
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + VLCCname)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    fieldstaffFragment.setVLCCName(j);
                }catch (Exception e){}
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + activeFarmer)) {
            // A successful reply is passed to the field staff screen twice, first as active farmer
            // data and then to add the activity details.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    fieldstaffFragment.setActiveFarmer(j);
                    fieldstaffFragment.addDetailsToFieldStaffActivity(j);
                }catch (Exception e){}
            } else{
                // On failure the screen is told first, then the server's response.error.message is
                // shown. If that path is missing, getJSONObject throws JSONException and the fixed
                // message appears instead; the same happens when the screen call itself throws.
                try {
                    fieldstaffFragment.onFieldStaffActivityError();
                    Toast.makeText(this,j.optJSONObject("response").getJSONObject("error").getString("message"),Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(this, "Could not create field staff activity.",Toast.LENGTH_LONG).show();
                }
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+fsaLines)) {
            // Success starts the media upload on the field staff screen; failure is reported like
            // activeFarmer, with its own fallback text.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    fieldstaffFragment.uploadMedia();
                }catch (Exception e){}
            }
            else{
                try {
                    fieldstaffFragment.onFieldStaffActivityError();
                    Toast.makeText(this,j.optJSONObject("response").getJSONObject("error").getString("message"),Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(this, "Could not upload image.",Toast.LENGTH_LONG).show();
                }
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + CCnameForExecutive)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    fieldstaffFragment.setCCNameForExecutve(j);
                }catch (Exception e){}
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + activity)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    fieldstaffFragment.setActivityData(j);
                }catch (Exception e){}
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+subActivity)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    fieldstaffFragment.setSubActivity(j);
                }catch (Exception e){}
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+subActivityDetails)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    fieldstaffFragment.setSubActivityDetails(j);
                } catch (Exception e) {}
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + farmerdata_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    executiveConformationFragment.setFarmerData(j);
                } catch (Exception e) {}
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + executive_url)) {
            // One executive reply can serve two screens: each non-null reference, the executive
            // confirmation and the analyzer registration screen, receives it, and an exception in
            // either is swallowed.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                JSONObject jsonObject = j.optJSONObject("response").optJSONArray("data").optJSONObject(0);
                try {
                    if (executiveConformationFragment != null) {
                        executiveConformationFragment.setExecutiveUserId(j);
                    }
                    if (farmerregthroughanalyzerFragment != null) {
                        farmerregthroughanalyzerFragment.setExecutiveUserId(j);
                    }
                } catch (Exception e) {
                }
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + executivestatus_url)) {
            // The status change is passed on only if the executive confirmation screen exists; a
            // non-zero status shows a toast.
            if(j.optJSONObject("response").optString("status").equalsIgnoreCase("0")){
                if (executiveConformationFragment != null) {
                    executiveConformationFragment.setExecutiveStatus(j);
                }
            }else{
                Toast.makeText(this, "executive status not successfully changed!!!", Toast.LENGTH_SHORT).show();
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + finalapprover_url)) {
            // After the final approver is recorded, one back-stack entry is popped. If either step
            // throws, the whole activity finishes instead.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    executiveConformationFragment.setFinalApprover(j);
                    getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    finish();
                }
            } else {
                Toast.makeText(this, "executive status not successfully changed in Header!!!", Toast.LENGTH_SHORT).show();
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + supervisorid_url)) {
            // This, the supervisor OneSignal and the executive rejection calls are not wrapped, so
            // executiveConformationFragment must be set when these replies arrive.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                executiveConformationFragment.setSupervisorId(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + supervisoronesig_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                executiveConformationFragment.setSupervisorOneSignal(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + supervisorstatus_url)) {
            // The result is reported only by a toast; no screen is updated.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                Toast.makeText(this, "Supervisor status successfully changed !!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Supervisor status not successfully changed!!!", Toast.LENGTH_SHORT).show();
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + executivereject_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                executiveConformationFragment.setExecutiveRejection(j);
            } else {
                Toast.makeText(this, "executive status not successfully changed !!!", Toast.LENGTH_SHORT).show();
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + rejapprover_url)) {
            // Same as the final approver branch, except that an exception is swallowed rather than
            // finishing the activity.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    executiveConformationFragment.setRejectionApprover(j);
                    getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(this, "executive reject status not successfully changed in Header!!!", Toast.LENGTH_SHORT).show();
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + s_farmerdata_url)) {
            // The s_ branches feed supervisorConfirmationFinalFragment; each call is wrapped, so a
            // missing reference drops the reply silently.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    supervisorConfirmationFinalFragment.getFarmerData(j);
                } catch (Exception e) {
                }
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + s_executive_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    supervisorConfirmationFinalFragment.getExecutive(j);
                } catch (Exception e) {
                }
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + s_executiveonesig_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    supervisorConfirmationFinalFragment.getExecutiveOneSignal(j);
                } catch (Exception e) {
                }
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + s_supervisor_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    supervisorConfirmationFinalFragment.getSupervisor(j);
                } catch (Exception e) {
                }
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + s_farmerdatapost_url)) {
            // The dialog shows success or failure by response status; only a successful reply
            // reaches postFarmerData, and OK just closes the dialog.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                builder1.setMessage("Farmer registered successfully!!!");
                try {
                    supervisorConfirmationFinalFragment.postFarmerData(j);
                } catch (Exception e) {
                }
            }
            else
            {
                builder1.setMessage("Farmer not registered");
            }
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder1.show();
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + s_supervisorstatus_url)) {
            // The result is reported only by a toast.
            if(j.optJSONObject("response").optString("status").equalsIgnoreCase("0")){
                Toast.makeText(this, "supervisor status changed successfully !!!", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "supervisor status not changed successfully !!!", Toast.LENGTH_SHORT).show();
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + s_executivestatus_url)) {
            // On success the toast is queued before restartHome finishes this activity.
            if(j.optJSONObject("response").optString("status").equalsIgnoreCase("0")){
                Toast.makeText(this, "executive status changed successfully !!!", Toast.LENGTH_SHORT).show();
                // restartHome restarts Home, so every screen opened so far is dropped.
                restartHome();
            }else{
                Toast.makeText(this, "executive status not changed successfully !!!", Toast.LENGTH_SHORT).show();
            }
        }
        else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + materialindentproducts_url)) {
            // Unwrapped call, so materialIndentfragment must be set when the products reply
            // arrives.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                materialIndentfragment.setMaterialProducts(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + farmerInfo)) {
            // Farmer info goes to the milk data screen; any other status shows a toast.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                milkdataFragment.setFarmerinfo(j);
            } else
                Toast.makeText(this, "Could not get farmer info", Toast.LENGTH_SHORT).show();
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + milkreiept)) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
            // Only ackn changes in this branch: Y for status 0 and N for any other status.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                ackn = "Y";
            } else {
                ackn = "N";
            }
        } else if (webRequestType.equalsIgnoreCase(latestRatechart_url)) {
            // Both consumers are tried separately, so a missing milk data screen does not stop the
            // rate chart screen from refreshing, and the reverse.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                try {
                    milkdataFragment.setLatestRatechart(j);
                } catch (Exception ex) {
                }
                try {
                    rateChartFragment.updateRateChart();
                } catch (Exception ex) {
                }
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + products_url)) {
            // Products and, below, final rate replies go to the milk data screen without a try
            // block.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                milkdataFragment.setProducts(j);
            }

        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + finalrate_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                milkdataFragment.setFinalrate(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL + materialindentpost_url)) {
            // Not cancelable. The message reflects the status, and OK resets the material indent
            // screen whether or not the push succeeded.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
            builder1.setCancelable(false);
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                builder1.setMessage("Material Indent data Successfully Pushed Into Platform");
            } else {
                builder1.setMessage("Material Indent data not Successfully Pushed Into Platform");
            }
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            materialIndentfragment.resetdata();
                            dialog.cancel();
                        }
                    });
            builder1.show();
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + materialindentlist_url)) {
            // List data for the material indent approval list screen.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                newMaterialIndentListfragment.setNewMaterialIndentListData(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL + datailsofmaterialindent_url)) {
            // Unlike the branches around it, this one acts only when response.status is 1.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("1")) {
                materialidentApprovalFragment.setDetailsofmaterialindent(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL + farmerIssueVoucher_url)) {
            // Four outcomes, read from response.data: with status 0, saveResp -1 calls
            // farmerIssueVoucherR, 0 shows the registered dialog and 1 calls
            // setfarmerIssueqtyatvlcc. Any other status or saveResp goes to
            // farmerIssueVoucherStatusWrong; for example status 0 with saveResp 2 reaches that
            // handler.
            if (j.optJSONObject("response").optJSONObject("data").optString("status").equalsIgnoreCase("0") && j.optJSONObject("response").optJSONObject("data").optString("saveResp").equalsIgnoreCase("-1"))  {
                farmerIssueVoucher.farmerIssueVoucherR(j);
            } else if (j.optJSONObject("response").optJSONObject("data").optString("status").equalsIgnoreCase("0") && j.optJSONObject("response").optJSONObject("data").optString("saveResp").equalsIgnoreCase("0"))
            {
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(Home.this);
                // The dialog reuses the form_issue_voucher2 layout, putting the success text in
                // textView1 and the document number from FarIssueDocNo in the input view.
                View promptView = layoutInflaterAndroid.inflate(R.layout.form_issue_voucher2, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
                alertDialogBuilder.setView(promptView);

                final TextView    tt1      = (TextView) promptView.findViewById(R.id.textView1);
                final TextView   userInput =   (TextView) promptView.findViewById(R.id.editTextDialogUserInput);

                tt1.setText("Voucher Successfully Registered");
                userInput.setText("Document No : " +j.optJSONObject("response").optJSONObject("data").optString("FarIssueDocNo"));

                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // The dialog is not cancelable, so OK is the only way to
                                        // close it; it pops one back-stack entry.
                                        getSupportFragmentManager().popBackStack();
                                    }
                                });

                // create alert dialog
                AlertDialog alertD = alertDialogBuilder.create();

                // show it
                alertD.show();


            }   else if (j.optJSONObject("response").optJSONObject("data").optString("status").equalsIgnoreCase("0") && j.optJSONObject("response").optJSONObject("data").optString("saveResp").equalsIgnoreCase("1")) {
                farmerIssueVoucher.setfarmerIssueqtyatvlcc(j);
            }else{
                farmerIssueVoucher.farmerIssueVoucherStatusWrong(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + farmerIssuelist_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                farmerIssuevoucherListfragment.setNewFarmerissueListData(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL + farmerIssuelistData_url)) {
            // The status here is read from response.data, not from response itself.
            if (j.optJSONObject("response").optJSONObject("data").optString("status").equalsIgnoreCase("0")) {
                formerIssueList.farmerIssueVoucherRecords(j);
            }
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL + mobileuniqueid)) {
            j.optJSONObject("response").optString("status").equalsIgnoreCase("0");
        } else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL+postmaterialindentapproval_url)) {
            // Only a status 0 reply shows a dialog: Rejected in response.data.result gives the
            // rejected text and any other result the approved text, and OK pops one back-stack
            // entry. A failed reply shows nothing.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
            builder1.setCancelable(false);
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                if(j.optJSONObject("response").optJSONObject("data").optString("result").equalsIgnoreCase("Rejected")){
                    builder1.setMessage("Material Indent Rejected");
                }else {
                    builder1.setMessage("Material Indent Approved");
                }
                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getSupportFragmentManager().popBackStack();
                                dialog.cancel();
                            }
                        });
                builder1.show();
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+agentissuelist_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                agentissuevoucherListfragment.setNewAgentissueListData(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+salesAtVLCCBusinessPartner_url)) {
            // The four sales lookups, business partner, vlcc, price list version and price list,
            // each feed one method of the sales screen.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                salesAtVLCCFragment.getBusineesPartner(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+salesAtVLCCvlcc_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                salesAtVLCCFragment.getvlccid(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+salesAtVLCCPriceListVersion_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                salesAtVLCCFragment.getPricingListVersion(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+salesAtVLCCPriceList_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                salesAtVLCCFragment.getPriceList(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL+agentissuedetails_url)) {
            // Both screens get the same details, and neither call is wrapped, so both references
            // must be set; the rejected-details branch below makes the same two calls in the
            // opposite order.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                agentIssuevoucherFragment.setAgentisuuedetails(j);
                rejectRecordsForm.setAgentisuuedetails(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL+rejectagentissuedetails_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                rejectRecordsForm.setAgentisuuedetails(j);
                agentIssuevoucherFragment.setAgentisuuedetails(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL+agentissue_Issue_url)) {
            // The message comes from response.data.success: Issued and Rejected get their own
            // text, and anything else reads as Accepted. Only status 0 shows the dialog, and OK
            // pops one back-stack entry.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
            builder1.setCancelable(false);
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                if(j.optJSONObject("response").optJSONObject("data").optString("success").equalsIgnoreCase("Issued")){
                    builder1.setMessage("Agent Issue Issued");
                }else if(j.optJSONObject("response").optJSONObject("data").optString("success").equalsIgnoreCase("Rejected")){
                    builder1.setMessage("Agent Issue Rejected");
                }else{
                    builder1.setMessage("Agent Issue Accepted");
                }
                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getSupportFragmentManager().popBackStack();
                                dialog.cancel();
                            }
                        });
                builder1.show();
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+rejectrecords_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                rejectRecords.rejectrecordslist(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL+rejectagentissue_Issue_url)) {
            // Same handling as the agent issue reply above, applied to the rejected-record issue
            // request.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
            builder1.setCancelable(false);
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                if(j.optJSONObject("response").optJSONObject("data").optString("success").equalsIgnoreCase("Issued")){
                    builder1.setMessage("Agent Issue Issued");
                }else if(j.optJSONObject("response").optJSONObject("data").optString("success").equalsIgnoreCase("Rejected")){
                    builder1.setMessage("Agent Issue Rejected");
                }else{
                    builder1.setMessage("Agent Issue Accepted");
                }
                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getSupportFragmentManager().popBackStack();
                                dialog.cancel();
                            }
                        });
                builder1.show();
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+fieldstafflist_url)) {
            // The role decides which list screen receives the records; for a role other than
            // EXECUTIVE or SUPERVISOR the reply is dropped.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                String role = new Constants().sp.readString(Constants.userCategoryKey);
                if(Constants.EXECUTIVE.equals(role)){
                    executiveFieldStaffListFragment.setFieldStaffrecords(j);
                }else if(Constants.SUPERVISOR.equals(role)){
                    fieldstafflistFragment.setFieldStaffrecords(j);
                }
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL+"ws/com.saksham.dodla.FieldstaffActivityAttendance")) {
            // Keyed on a literal suffix rather than a field, and routed by role like the staff
            // list.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                String role = new Constants().sp.readString(Constants.userCategoryKey);
                if(Constants.EXECUTIVE.equals(role)){
                    executiveFieldStaffListFragment.setFieldStaffDashboard(j);
                }else if(Constants.SUPERVISOR.equals(role)){
                    fieldstafflistFragment.setFieldStaffDashboard(j);
                }
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+analyzerregisteredFarmers_url)) {
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                analyzerfarmersfragment.setNewanalyzerRegisterFarmerListData(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+analyzer_farmerdata_url)) {
            // Analyzer farmer data goes to the analyzer registration screen without a try block.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                farmerregthroughanalyzerFragment.getFarmerData(j);
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+analyzer_farmerdatapost_url)) {
            // On success the screen is told, one back-stack entry is popped and a yellow snackbar
            // confirms the approval; any other status resets the screen.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                farmerregthroughanalyzerFragment.postFarmerDataresponse(j);
                getSupportFragmentManager().popBackStack();
                Snackbar snackbar = Snackbar
                        .make((CoordinatorLayout) findViewById(R.id.coordlayout), "Farmer Approved Succesfully!", Snackbar.LENGTH_LONG);

                snackbar.setDuration(2000);
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }else {
                farmerregthroughanalyzerFragment.reset();
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL  +logouttwousers)) {
            // Status 0 clears the same 37 keys as the other logout paths and opens LoginPage; any
            // other status leaves the session as it is.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                SharedPref.removeData("Username");
                SharedPref.removeData("ID");
                SharedPref.removeData("BPartnerId");
                SharedPref.removeData("BPartnerName");
                SharedPref.removeData("password");
                SharedPref.removeData("VlccName");
                SharedPref.removeData("VlccId");
                SharedPref.removeData("ratechartID");
                SharedPref.removeData("ratechartName");
                SharedPref.removeData("FARMER_COUNT");
                SharedPref.removeData("USER_ROLE");
                SharedPref.removeData("clientId");
                SharedPref.removeData("orgID");
                SharedPref.removeData("Milkproducts");
                SharedPref.removeData("RATE_CHART");
                SharedPref.removeData("vlcccode");
                SharedPref.removeData("vlcpcode");
                SharedPref.removeData("ChillingCenterID");
                SharedPref.removeData("CC-Org");
                SharedPref.removeData("categiryid");
                SharedPref.removeData("categiryname");
                SharedPref.removeData("Vlccforemployes");
                SharedPref.removeData("Weightround");
                SharedPref.removeData("Analyserround");
                SharedPref.removeData("Analyserdecimal");
                SharedPref.removeData("Weightdecimal");
                SharedPref.removeData("ratechartversion");
                SharedPref.removeData("norcversion");
                SharedPref.removeData("subcategiry");
                SharedPref.removeData("localsalesbpid");
                SharedPref.removeData("localsalesbpname");
                SharedPref.removeData("vlccShowIncentive");
                SharedPref.removeData("SNFMultiplier");
                SharedPref.removeData("SNFConstant");
                SharedPref.removeData("autotare");
                SharedPref.removeData("defaultmilktype");
                SharedPref.removeData("totalrowsofrc");
                Log.d("DEBUG: ","LOGOUT: 1764");
                startActivity(new Intent(Home.this, LoginPage.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                Home.getInstance().finish();
            }
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL+salesAtVLCCpost_url)) {
            // response.data.status decides the message; OK resets the sales screen either way.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
            builder1.setCancelable(false);
            if (j.optJSONObject("response").optJSONObject("data").optString("status").equalsIgnoreCase("0")) {
                builder1.setMessage("Sales at Vlcc data Successfully Pushed Into Platform");
            } else {
                builder1.setMessage("Sales at Vlcc data not Successfully Pushed Into Platform");
            }
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            salesAtVLCCFragment.resetdata();
                            dialog.cancel();
                        }
                    });
            builder1.show();
        }else if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL_URL+fieldStaffActivityDetails)) {
            // Activity details go to the role's staff list screen, as with the other field staff
            // replies.
            if (j.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                String role = new Constants().sp.readString(Constants.userCategoryKey);
                if(Constants.EXECUTIVE.equals(role)){
                    executiveFieldStaffListFragment.showActivityDetails(j);
                }else if(Constants.SUPERVISOR.equals(role)){
                    fieldstafflistFragment.showActivityDetails(j);
                }
            }
        }
    }

    /**
     * Handles only the attachmentPath reply. A save that throws counts as not saved. After a
     * successful save, each confirmation screen that exists is told, each in its own try so one
     * failure does not skip the other.
     */
    @Override
    public void parseMultiPartResult(InputStreamVolleyRequest r, byte[] result, String webRequestType) {
        if (webRequestType.equalsIgnoreCase(Constants.BASE_RIL+attachmentPath)) {
            boolean attachmentSaved = false;
            try {
                attachmentSaved = new Utility().saveAttachment(r, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (attachmentSaved) {
                try {
                    if (executiveConformationFragment != null) {
                        executiveConformationFragment.setAttachment();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (supervisorConfirmationFinalFragment != null) {
                        supervisorConfirmationFinalFragment.setAttachment();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps the whole title in one CustomTypefaceSpan built with an empty family name, the given
     * typeface and 16. SPAN_INCLUSIVE_INCLUSIVE also covers text inserted at either end, and a
     * null menu item throws here.
     */
    private void applyFontToItem(MenuItem menuItem, Typeface font) {
        SpannableString mNewTitle = new SpannableString(menuItem.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font, 16), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(mNewTitle);
    }

    /**
     * Styles 20 drawer titles with the Ubuntu typeface, then hides items: settings and farmer
     * issue always, more by role. The first exception stops everything after it, so an item id
     * missing from the menu skips the later styling and all hiding.
     */
    private void setFont() {
        try {
            Menu m = navigationView.getMenu();
            applyFontToItem(m.findItem(R.id.nav_settings), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_logout), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_regdetails), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_execonform), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_fsa), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_mr), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_mrd), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.fpr), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_farmerRegdetails), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_MIApproval), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_Materialindent), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_AgentIssue), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_farmerIssue), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_fsalist), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_FarmerIssueList), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_shiftsummary), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_SalesAtVLCC), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_billsummary), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_analyzerfarmers), SplashActivity.tf_fontUbuntu_Bold);
            applyFontToItem(m.findItem(R.id.nav_fbillsummary), SplashActivity.tf_fontUbuntu_Bold);
            m.findItem(R.id.nav_settings).setVisible(false);
            m.findItem(R.id.nav_farmerIssue).setVisible(false);
            // Role VLCP hides six staff and approval items, plus milk receipt when norcversion is
            // rc. Otherwise subcategiry decides: Supervisor hides nine items and Executive eleven,
            // including the upload item. Other roles keep every item except the two hidden above.
            if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("VLCP")) {
                // nav_mr is hidden only when norcversion is present and equals rc ignoring case;
                // an empty or different value leaves it shown.
                if (!DataValidation.isNullString(SharedPref.readString("norcversion"))
                        && SharedPref.readString("norcversion").equalsIgnoreCase("rc")) {
                    m.findItem(R.id.nav_mr).setVisible(false);
                }
                m.findItem(R.id.nav_regdetails).setVisible(false);
                m.findItem(R.id.nav_execonform).setVisible(false);
                m.findItem(R.id.nav_MIApproval).setVisible(false);
                m.findItem(R.id.nav_fsa).setVisible(false);
                m.findItem(R.id.nav_fsalist).setVisible(false);
                m.findItem(R.id.nav_analyzerfarmers).setVisible(false);


            } else if (SharedPref.readString("subcategiry").equalsIgnoreCase("Supervisor")) {
                m.findItem(R.id.nav_mr).setVisible(false);
                m.findItem(R.id.nav_mrd).setVisible(false);
                m.findItem(R.id.fpr).setVisible(false);
                m.findItem(R.id.nav_execonform).setVisible(false);
                m.findItem(R.id.nav_FarmerIssueList).setVisible(false);
                m.findItem(R.id.nav_farmerRegdetails).setVisible(false);
                m.findItem(R.id.nav_billsummary).setVisible(false);
                m.findItem(R.id.nav_fbillsummary).setVisible(false);
                m.findItem(R.id.nav_shiftsummary).setVisible(false);
            } else if (SharedPref.readString("subcategiry").equalsIgnoreCase("Executive")) {
                m.findItem(R.id.nav_mr).setVisible(false);
                m.findItem(R.id.nav_mrd).setVisible(false);
                m.findItem(R.id.fpr).setVisible(false);
                m.findItem(R.id.nav_regdetails).setVisible(false);
                m.findItem(R.id.nav_Materialindent).setVisible(false);
                m.findItem(R.id.nav_farmerRegdetails).setVisible(false);
                m.findItem(R.id.nav_billsummary).setVisible(false);
                m.findItem(R.id.nav_fbillsummary).setVisible(false);
                m.findItem(R.id.nav_FarmerIssueList).setVisible(false);
                m.findItem(R.id.nav_shiftsummary).setVisible(false);
                m.findItem(R.id.nav_up_bdf).setVisible(false);
            }
        }catch (Exception e){
            Log.e(TAG,"setFont: ",e);
        }
    }

    /**
     * Inflates the options menu and hides the rate chart item for role Employee; if the role
     * cannot be read the item stays visible. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.naviagtiondrawer, menu);
        //hide rate chart for employes
        try{
            if(SharedPref.readString("USER_ROLE").equalsIgnoreCase("Employee")){
                menu.findItem(R.id.ratechart).setVisible(false);
            }
        }catch (Exception e){}
        return true;
    }
    /**
     * These three items replace the frame without adding to the back stack, so back does not
     * return to the screen they replaced.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            ToolbarConfigurer toolbarConfigurer= new ToolbarConfigurer(mToolbar, true);
            // The language screen is kept in the shared fragment field but gets no static
            // reference of its own.
            fragment = new languagesfragment();
            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.frame, fragment, "Home");
            fragmentTransaction.commitAllowingStateLoss();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }
        else if (id == R.id.ratechart) {
            ToolbarConfigurer toolbarConfigurer= new ToolbarConfigurer(mToolbar, true);
            // Stored statically so a latest rate chart reply can call updateRateChart on it.
            rateChartFragment = new RateChartFragment();
            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.frame, rateChartFragment, "Home");
            fragmentTransaction.commitAllowingStateLoss();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }
        else if (id == R.id.action_device_settings) {
            ToolbarConfigurer toolbarConfigurer= new ToolbarConfigurer(mToolbar, true);
            // A local variable, so the shared fragment field keeps its previous screen.
            Fragment fragment= new DeviceSettingsFragment();
            FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.frame, fragment, "Home");
            fragmentTransaction.commitAllowingStateLoss();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns at once while counter is unset; otherwise the change is posted to the UI thread, so
     * callers on any thread can use it. Zero hides the badge, 1 to 100 shows the number, and above
     * 100 shows the badge without changing its text. Example: 150 keeps the last text, 7 shows 7,
     * and a negative value is shown as is.
     */
    public void updateCount(final int new_number) {
        if (counter == null) return;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (new_number == 0)
                counter.setVisibility(View.INVISIBLE);
                else if(new_number > 100){
                    counter.setVisibility(View.VISIBLE);
                }
                else {
                    counter.setVisibility(View.VISIBLE);
                    counter.setText(Integer.toString(new_number));
                }
            }
        });
    }

    /**
     * Built in onCreate and registered only between onResume and onPause.
     */
    SyncOfflineData syncofflinedatareceiver;
    IntentFilter syncofflinedataintentFilter;

    /**
     * Registration errors are only printed, so the activity still resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            this.registerReceiver(syncofflinedatareceiver, syncofflinedataintentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for confirmation first, and No only closes the dialog. Yes posts the logout update,
     * starts the offline sync service with the VLCC and credentials, clears the 37 session keys,
     * opens LoginPage, finishes Home and stops the rate chart service.
     */
    private void exit() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(Home.this);
        builder1.setCustomTitle(getLayoutInflater().inflate(R.layout.custom_title,null));
        builder1.setMessage("Do you want to exit ?");
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Toast.makeText(Home.this, "Logout successfully...", Toast.LENGTH_LONG).show();
                            // Same key as in the rate chart logout path, so the reply reaches the
                            // mobileuniqueid branch.
                            mobileuniqueid = "ADUser?" + new Constants().USER_N_PASSWORD + "&_where=id=" + "'" + new Constants().USER_ID + "'" + "&_startRow=0&_endRow=1";
                            try {
                                service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL+ mobileuniqueid, new JSONObject().put("data", new JSONObject().put("_entityName", "ADUser").put("id", new Constants().USER_ID).put("comments", "null")), true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The extras are read from new Constants instances before the keys
                                // below are removed.
                                getApplicationContext().startService(new Intent(getApplicationContext(), syncOfflinedata.class).putExtra("VlccId", new Constants().VLCC).putExtra("USER_N_PASSWORD", new Constants().USER_N_PASSWORD));
                            } catch (Exception e) {
                            }
                            SharedPref.removeData("Username");
                            SharedPref.removeData("ID");
                            SharedPref.removeData("BPartnerId");
                            SharedPref.removeData("BPartnerName");
                            SharedPref.removeData("password");
                            SharedPref.removeData("VlccName");
                            SharedPref.removeData("VlccId");
                            SharedPref.removeData("ratechartID");
                            SharedPref.removeData("ratechartName");
                            SharedPref.removeData("FARMER_COUNT");
                            SharedPref.removeData("USER_ROLE");
                            SharedPref.removeData("clientId");
                            SharedPref.removeData("orgID");
                            SharedPref.removeData("Milkproducts");
                            SharedPref.removeData("RATE_CHART");
                            SharedPref.removeData("vlcccode");
                            SharedPref.removeData("vlcpcode");
                            SharedPref.removeData("ChillingCenterID");
                            SharedPref.removeData("CC-Org");
                            SharedPref.removeData("categiryid");
                            SharedPref.removeData("categiryname");
                            SharedPref.removeData("Vlccforemployes");
                            SharedPref.removeData("Weightround");
                            SharedPref.removeData("Analyserround");
                            SharedPref.removeData("Analyserdecimal");
                            SharedPref.removeData("Weightdecimal");
                            SharedPref.removeData("ratechartversion");
                            SharedPref.removeData("norcversion");
                            SharedPref.removeData("subcategiry");
                            SharedPref.removeData("localsalesbpid");
                            SharedPref.removeData("localsalesbpname");
                            SharedPref.removeData("vlccShowIncentive");
                            SharedPref.removeData("SNFMultiplier");
                            SharedPref.removeData("SNFConstant");
                            SharedPref.removeData("autotare");
                            SharedPref.removeData("defaultmilktype");
                            SharedPref.removeData("totalrowsofrc");
                            Log.d("DEBUG: ","LOGOUT: 2113");
                            startActivity(new Intent(Home.this, LoginPage.class));
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            Home.getInstance().finish();
                            // Stopping the rate chart service comes after finish; stopService on a
                            // service that is not running has no effect.
                            stopService(new Intent(getBaseContext(), syncRateChart.class));
                        } catch (Exception e) {
                            // Any failure falls back to the framework's back handling, bypassing
                            // Home's two-press exit logic.
                            Home.super.onBackPressed();
                        }
                    }
                });
        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder1.show();
    }

    // Keyboard shortcuts for the milk collection screens
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Activity.onKeyDown only receives keys the focused view did not handle. Every listed key
        // returns true, so it is consumed even when the target screen is not shown or the call
        // fails; other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_M:
                // Plain M is consumed and ignored. Only Ctrl+M opens the milk data screen, and it
                // is not added to the back stack.
                if (event.isCtrlPressed()) {
                    try {
                        ToolbarConfigurer toolbarConfigurer = new ToolbarConfigurer(mToolbar, true);
                        fragment = new MilkdataFragment();
                        milkdataFragment = (MilkdataFragment) fragment;
                        FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.frame, fragment, "Home");
                        fragmentTransaction.commitAllowingStateLoss();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_N:
                try {
                    // N resets the milk data entry; P, F10 and F2 below also act on
                    // milkdataFragment, with failures swallowed.
                    milkdataFragment.reSetData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case KeyEvent.KEYCODE_P:
                try {
                    milkdataFragment.reprintdialogBox();
                } catch (Exception e) {
                }
                return true;
            case KeyEvent.KEYCODE_ESCAPE:
                try {
                    // Escape only shows a toast; returning true keeps it from the default
                    // handling.
                    Toast.makeText(this, "Irrelevant key Pressed", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
                return true;
            case KeyEvent.KEYCODE_F10:
                try {
                    milkdataFragment.rejectMilkReceipt();
                } catch (Exception e) {
                }
                return true;
            case KeyEvent.KEYCODE_F2:
                try {
                    milkdataFragment.acceptMilkReceipt();
                } catch (Exception e) {
                }
                return true;
            case KeyEvent.KEYCODE_F3:
                try {
                    // F3 asks the shift summary screen to print, through the reference set by the
                    // shift summary drawer item.
                    shiftsummaryFragment.onPrintShortcutPressed();
                } catch (Exception e) {
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * caught and printed, so the pause continues.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(syncofflinedatareceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
