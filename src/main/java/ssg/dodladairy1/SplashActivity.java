/*
 * Shows the splash layout, checks the installed version against a server preference when online,
 * and after a two-second delay routes to the login page or the home screen. onCreate asks
 * CallWebService for the version record; the reply arrives in parseJsonResult or
 * onNetworkRequestError. Both callbacks continue to next, except when the versions differ, which
 * opens a blocking update dialog instead. Without connectivity next runs straight away. next
 * restores the saved session into LoginPage's static fields and reloads the ratechart table from a
 * cached JSON file when that file is valid for today. Where the platform allows, it also sets the
 * app storage path before opening Home.
 */
package ssg.dodladairy1;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.fragments.SupervisorConfirmationMainFragment;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.CheckNetworkConnctivity;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

public class SplashActivity extends AppCompatActivity implements IJsonParserInterface {
    public static String onesignalappid;
    /**
     * Delay in milliseconds that next waits before routing; 2000 gives a two-second splash.
     */
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * Filled in onCreate from the asset path below. If loading fails the exception is ignored and
     * the field keeps its previous value.
     */
    public static Typeface tf_fontUbuntu_Bold;
    public static String Ubuntu_Bold = "fonts/Ubuntu-M.ttf";
    ImageView splash;
    SharedPref sp;
    int unSynced;
    /**
     * Opened inside next only for the rate chart reload, then closed again there.
     */
    SQLiteDatabase mDb;
    FmrRegDBHelper dbHelper;

    String fcode, fmRec, fmFAT, fmSNF, fmType, fmWeight, fmclr;
    SupervisorConfirmationMainFragment fragment, supervisorConfirmationMainFragment;
    /**
     * Both network callbacks react only when whichServiceCall equals this text, ignoring case.
     * getAppCurrentVersion requests an identical URL, so changing one without the other stops the
     * splash from ever leaving through the online path.
     */
    private String VERSION_LOOKUP_URL=Constants.BASE_RIL_URL+"ADPreference?l=MobileApp&p=PASSWORD_PLACEHOLDER&_where=attribute=%27MobileVersion%27&_startRow=0&_endRow=10";

    CallWebService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        sp = new SharedPref(SplashActivity.this);
        service = new CallWebService(this);
        try {
            tf_fontUbuntu_Bold = Typeface.createFromAsset(getAssets(), Ubuntu_Bold);
        } catch (Exception e) {
        }

        splash = (ImageView) findViewById(R.id.splash);

        // An empty stored ID is passed to next, which then routes to the login page.
        final String sId = SharedPref.readString("ID", "");
        try {
            // Only an online start checks the version. In that case next is reached from the
            // network callbacks rather than from here.
            if(CheckNetworkConnctivity.checkConnectivity(SplashActivity.this))
            {
                getAppCurrentVersion();
            }
            else {
                next(sId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Schedules routing on the main thread after SPLASH_TIME_OUT. finish() runs at the end of
     * every path, so this splash does not stay on the back stack.
     */
    private void next(final String sId) {
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your apps main activity
                try {
                    // With no stored ID the login page opens; otherwise the saved session is
                    // restored and Home opens.
                    if (DataValidation.isNullString(sId)) {
                        startActivity(new Intent(SplashActivity.this,
                                LoginPage.class));
                        overridePendingTransition(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                    } else {
                        try {
                            // Copies the persisted session values into LoginPage's static fields
                            // before Home is started.
                            LoginPage.id = sp.readString("ID", "");
                            LoginPage.bp = sp.readString("BPartnerId", "");
                            LoginPage.bpname = sp.readString("BPartnerName", "");
                            LoginPage.vlccname = sp.readString("VlccName", "");
                            LoginPage.vlcc = sp.readString("VlccId", "");
                            LoginPage.username = sp.readString("Username", "");
                            LoginPage.password = sp.readString("password", "");
                            LoginPage.ratechartid = sp.readString("ratechartID");
                            LoginPage.ratechartname = sp.readString("ratechartName");

                            // The cached chart file name includes the VLCC value from Constants.
                            // If the file is absent the existing table is left as it is.
                            File file = new File(Constants.PATH, "RateChart_" + new Constants().VLCC + ".txt");

                            if (file.exists()) {
                                Calendar calndr = Calendar.getInstance();
                                int month = calndr.get(Calendar.MONTH);
                                // Calendar.MONTH is zero-based, so 1 is added. The format gives
                                // zero-padded year-month-day, so month index 0 becomes "01",
                                // matching the text form of validFromDate.
                                String cDate = String.format(Locale.US, "%d-%02d-%02d", calndr.get(Calendar.YEAR), month + 1, calndr.get(Calendar.DATE));
                                SaveDataInExternalStorage fileRead = new SaveDataInExternalStorage();
                                String fileData = fileRead.readFromFile("RateChart_" + new Constants().VLCC + ".txt");
                                JSONObject main_obj = new JSONObject(fileData);
                                JSONArray versiondata = main_obj.optJSONObject("response").optJSONArray("ratechartversiondata");
                                JSONObject versiondata_obj = versiondata.optJSONObject(0);
                                // Reloads only when the first version entry's validFromDate is
                                // today. Any other date leaves the current table and preferences
                                // untouched.
                                if (cDate.equalsIgnoreCase(versiondata_obj.optString("validFromDate"))) {
                                    int totalrowsrc = main_obj.optJSONObject("response").optInt("totalRows");
                                    System.out.println("--<totalrows" + totalrowsrc);
                                    // Stores the row count and the version entry in preferences,
                                    // and writes the version entry to its own file, before the
                                    // table is rebuilt.
                                    sp.writeString("totalrowsofrc", totalrowsrc + "");
                                    sp.writeString("ratechartversion", versiondata_obj.toString());
                                    String path = "RateChart_Version_" + new Constants().VLCC + ".txt";
                                    SaveDataInExternalStorage fileWrite = new SaveDataInExternalStorage();
                                    fileWrite.writeToFile(versiondata_obj.toString(), path);
                                    try {
                                        dbHelper = new FmrRegDBHelper(getApplicationContext());
                                        mDb = dbHelper.getWritableDatabase();
                                        // Delete and inserts share one transaction. If anything
                                        // throws before setTransactionSuccessful, endTransaction
                                        // rolls back and the previous chart rows remain.
                                        mDb.beginTransaction();
                                        try {
                                        // Passing null for the where clause deletes every row in
                                        // ratechart.
                                        long delete = mDb.delete("ratechart", null, null);
                                        System.out.println("delete" + delete);
                                        JSONArray rcarray = main_obj.optJSONObject("response").optJSONArray("data");

                                        if (rcarray.length() > 0) {

                                            // The four positional values follow the binding order
                                            // product, fat, snf, finalRate, which must match the
                                            // table's column order.
                                            SQLiteStatement statement = mDb.compileStatement("INSERT INTO ratechart VALUES (?,?,?,?);");
                                            try {

                                            for (int j = 0; j < rcarray.length(); j++) {
                                                String product = rcarray.optJSONObject(j).optString("product");
                                                String fat = rcarray.optJSONObject(j).optString("fat");
                                                String snf = rcarray.optJSONObject(j).optString("snf");
                                                String finalRate = rcarray.optJSONObject(j).optString("finalRate");


                                                // One compiled statement is reused for every row, so
                                                // old bindings are cleared first.
                                                statement.clearBindings();
                                                statement.bindString(1, product);
                                                // fat and snf are stored as numbers, so "4.5" binds
                                                // as 4.5. A non-numeric value throws
                                                // NumberFormatException, which rolls back the whole
                                                // reload.
                                                statement.bindDouble(2, Double.parseDouble(fat));
                                                statement.bindDouble(3, Double.parseDouble(snf));
                                                statement.bindString(4, finalRate);
                                                statement.execute();
                                                System.out.println("Inserted : " + j);
                                            }
                                            } finally {
                                                statement.close();
                                            }

                                        }
                                        // Marks the transaction for commit only after every row
                                        // has been inserted.
                                        mDb.setTransactionSuccessful();
                                        } finally {
                                            // Commits or rolls back depending on whether the mark
                                            // was set, then closes the database.
                                            mDb.endTransaction();
                                            mDb.close();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    System.out.println("ratechart date is not equal");
                                }
                            } else {
                                System.out.println("file not exists");
                            }


                            Intent intent = new Intent(SplashActivity.this, Home.class);
                            try {
                                // A launch carrying a non-empty message_id extra is treated as a
                                // push notification. Home receives IS_PUSH "Y", and the billno
                                // extra is passed as ID.
                                if (getIntent().getExtras() != null && !DataValidation
                                        .isNullString(getIntent().getExtras()
                                                .getString("message_id"))) {
                                    intent.putExtra("IS_PUSH", "Y");
                                    intent.putExtra("ID", getIntent().getExtras().getString("billno"));
                                }
                            } catch (Exception exc) {
                            }
                            // Strictly greater than N, so only API level 25 and above set the
                            // storage path here.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                setAppStoragePath();
                            }
                            startActivity(intent);
                            overridePendingTransition(
                                    android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure outside the inner handler still opens Home, not the login page.
                    e.printStackTrace();
                    startActivity(new Intent(SplashActivity.this,
                            Home.class));
                    overridePendingTransition(
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                }

                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Uses a DodlaStore folder under the app-specific external files directory. The path is handed
     * to AppController even if mkdirs fails, after a toast about the failure.
     */
    private void setAppStoragePath() {
        String storagePath = getExternalFilesDir(null).getAbsolutePath()+"/DodlaStore";
        File myStorage = new File(storagePath);
        if (!myStorage.exists()) {
            boolean directoryCreated = myStorage.mkdirs();
            if (!directoryCreated) {
                Toast.makeText(this, "Could not create app storage directory", Toast.LENGTH_SHORT).show();
            }
        }
        AppController.getInstance().setStoragePath(myStorage.getAbsolutePath());
    }

    /**
     * The request runs asynchronously; its outcome arrives in parseJsonResult or
     * onNetworkRequestError.
     */
    private void getAppCurrentVersion() {
        String url = Constants.BASE_RIL_URL+"ADPreference?l=MobileApp&p=PASSWORD_PLACEHOLDER&_where=attribute=%27MobileVersion%27&_startRow=0&_endRow=10";
        service.makeJsonObjectRequestGet(url, false);
    }

    @Override
    public void parseJsonResult(JSONObject json, String whichServiceCall) {
        Log.d("Splash Activity", "Control returned");
        if (whichServiceCall.equalsIgnoreCase(VERSION_LOOKUP_URL)) {

            // Only a status of "0" is treated as a valid version record. Any other status skips
            // the comparison and continues normally.
            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                PackageManager manager = getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(
                            getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

String version=info.versionName;

JSONArray dataArray=json.optJSONObject("response").optJSONArray("data");
JSONObject dataObj=dataArray.optJSONObject(0);
String searchkey=dataObj.optString("searchKey");
// Versions are compared as text, ignoring case; "1.2" and "1.2.0" count as different.
if(version.equalsIgnoreCase(searchkey)){

    next(sp.readString("ID", ""));

}else {
    // next is not called on this path, so the splash does not advance on its own.
    VersionPOPUP();
}
            } else {
                next(sp.readString("ID", ""));
            }
        }
    }

    @Override
    public void onNetworkRequestError(JSONObject jError, String whichServiceCall,int enumnum) {
        // When the version check fails the user is told, and startup continues as if no update
        // were needed.
        if (whichServiceCall.equalsIgnoreCase(VERSION_LOOKUP_URL)) {
            Toast.makeText(this, "Could not check for app update", Toast.LENGTH_SHORT).show();
            next(sp.readString("ID", ""));
        }

    }
    /**
     * Builds an update prompt with a single Update button that opens the app's Play Store listing
     * in a viewer.
     */
    public void VersionPOPUP(){
        AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);


        alert.setMessage("New version available please update your app");

        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ssg.dodladairy1"));
                startActivity(browserIntent);

            }
        });

        AlertDialog dialog = alert.create();
        // Sets the window animation through the dialog's window before show, so the Fade style
        // applies when the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Fade;
        // Back presses and outside touches cannot dismiss the dialog; only the Update button acts
        // on it.
        dialog.setCancelable(false);
        dialog.show();

    }
}
