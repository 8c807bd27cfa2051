/*
 * Downloads the newest approved price list version and, if its id differs from the one saved in
 * shared preferences under RATE_CHART, downloads that version's rate rows. It then writes the raw
 * rows response to a text file and replaces every row of the local ratechart table with them.
 * onStartCommand builds the version query and calls makeJsonObjectRequestGet. That method's
 * response listener tells the two responses apart by comparing the request URL with the
 * latestRatechart_url and finalDataUrl fields, so those fields are state shared between the two
 * asynchronous callbacks and must be set before their request is queued. The version response
 * waits in pendingRatechart and reaches preferences only after the row transaction commits;
 * request errors become toasts chosen by HTTP status.
 */
package ssg.dodladairy1.android_service;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.AppController;
import ssg.dodladairy1.data.FmrRegConctract;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.utils.CheckNetworkConnctivity;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

public class syncRateChart extends Service {
    /**
     * URL of the version query, also the key that identifies its response in the listener; it is
     * set to null after a response is handled.
     */
    String latestRatechart_url;
     /**
      * Database opened for one row batch; saveratechart inserts through it, so it must be open and
      * inside the transaction begun in the listener.
      */
     SQLiteDatabase mDb;
    FmrRegDBHelper dbHelper;
    WindowManager mWindowManager;
    SharedPref sp;
    private ProgressDialog pDialog;
    /**
     * totalRows reported by the rows response, also stored as a string under "totalrowsofrc".
     */
    public static int totalrows_ofratechart;
    /**
     * URL of the rows query for the newest version; it is assigned before that request is queued
     * so its response can be matched here.
     */
    String finalDataUrl;
    // The version response whose rows are being fetched; it is saved as RATE_CHART once they are stored.
    String pendingRatechart;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be started, and all work begins in
        // onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences are created here, before any request, because both the auth header and the
        // response handling read them.
        sp = new SharedPref(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // When offline nothing is requested and the service just returns; makeJsonObjectRequestGet
        // checks again for the later request.
        if (CheckNetworkConnctivity.checkConnectivity(getApplicationContext())) {

            // The query asks for versions of the configured price list that are approved and valid
            // from now or earlier, newest updated first, rows 0 to 2; the listener reads only the
            // first element.
            latestRatechart_url =  Constants.BASE_RIL_URL +"PricingPriceListVersion"+"?"+ new Constants().USER_N_PASSWORD +
                    "&_where=priceList=%27" + new Constants().RATECHART_ID+ "%27%20and" +
                    "%20ddlApprlstatus=%27Approved%27%20and" +
                    "%20validFromDate<=now()&_sortBy=updated%20desc&_startRow=0&_endRow=2";

            makeJsonObjectRequestGet(latestRatechart_url, true,getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Queues a GET on the shared AppController queue with basic auth. The listener picks its
     * branch by comparing urlJsonObj with the two URL fields, so a URL must be stored in its field
     * before it is passed here.
     */
    public void makeJsonObjectRequestGet(final String urlJsonObj, final boolean isShowProgress, final Context context) {
        if (CheckNetworkConnctivity.checkConnectivity(context)) {
            // Logs only the path before '?'. Both URLs built here contain '?'; a URL without one
            // would make indexOf return -1 and substring throw.
            Log.d("SYNCKING", urlJsonObj.substring(0, urlJsonObj.indexOf("?")));
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlJsonObj,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("SYNCKING", response.toString());

                    try {
                        // Check for url to know which type of response is

                        if (urlJsonObj.equalsIgnoreCase(latestRatechart_url)) {
                            // Status "0" is the only success case; any other status ends the
                            // callback with nothing shown.
                            if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

                                JSONObject sharedratechart_response = null;
                                int size = 0;
                                // size works as a flag: it becomes 1 only when a saved RATE_CHART
                                // string exists and parses as JSON.
                                if (!DataValidation.isNullString(sp.readString("RATE_CHART"))) {
                                    try {
                                        sharedratechart_response = new JSONObject(sp.readString("RATE_CHART"));
                                        size = 1;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                JSONObject latestratechart_response;

                                // If the response lacks a data array, the opt calls return null
                                // and the NullPointerException that follows is caught at the end
                                // of the callback, which only prints it.
                                latestratechart_response = (response.optJSONObject("response").optJSONArray("data")).optJSONObject(0);

                                // With nothing saved, the literal "null" is compared, so any real
                                // server id differs and the rows are fetched.
                                String sharedrtchrt_id = "null";
                                if (size == 1)
                                    sharedrtchrt_id = (sharedratechart_response.optJSONObject("response").optJSONArray("data")).optJSONObject(0).optString("id");

                                // A matching id (case ignored) means the saved version is current,
                                // so only a toast is shown and no row request is sent.
                                if (latestratechart_response.optString("id").equalsIgnoreCase(sharedrtchrt_id)) {
                                    Toast.makeText(context, "there is no update for ratechart", Toast.LENGTH_LONG).show();

                                } else {
                                    // The version response is saved only after its rows are
                                    // stored, so a failed row request is tried again next run.
                                    pendingRatechart = response.toString();
                                    // Rows are filtered by the new version id, and only fat, snf,
                                    // finalRate and product are requested.
                                    finalDataUrl=Constants.BASE_RIL_URL + "DDL_Rcrate"
                                            + "?" + new Constants().USER_N_PASSWORD + "&_where=pricelistVersion=%27"
                                            + latestratechart_response.optString("id") +"%27"+"&_selectedProperties=fat,snf,finalRate,product";
                                    // The rows response comes back into this same listener and is
                                    // matched by finalDataUrl.
                                    makeJsonObjectRequestGet(finalDataUrl, true,context);
                                }
                            }
                        } else if (urlJsonObj.equalsIgnoreCase(finalDataUrl)) {
                            if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                                // optInt gives 0 when totalRows is absent.
                                totalrows_ofratechart = response.optJSONObject("response").optInt("totalRows");
                                System.out.println("--<totalrows"+totalrows_ofratechart);
                                sp.writeString("totalrowsofrc", String.valueOf(totalrows_ofratechart));
                                // The raw rows response replaces the file RateChart_<VLCC>.txt:
                                // the old file is deleted and then the new one is written.
                                String rate_chart_file="RateChart_" + new Constants().VLCC + ".txt";
                                new SaveDataInExternalStorage().deleteFile(rate_chart_file);
                                new SaveDataInExternalStorage().writeToFile(response.toString(),rate_chart_file);

                                try {
                                    dbHelper = new FmrRegDBHelper(context);
                                    mDb = dbHelper.getWritableDatabase();
                                    // The delete and the inserts are one transaction, so a stop
                                    // partway leaves the old rows in place.
                                    mDb.beginTransaction();
                                    try {
                                    // A null where clause deletes every row; the returned count is
                                    // only printed.
                                    long delete=mDb.delete(FmrRegConctract.RATE_CHART.TABLE_NAME, null, null);
                                    System.out.println("delete"+delete);

                                    // If data is missing, the array is null and the loop throws.
                                    // The finally block ends the transaction unmarked, so the
                                    // delete rolls back, and the catch below skips saving
                                    // RATE_CHART.
                                    JSONArray rate_chart_array = response.optJSONObject("response").optJSONArray("data");

                                    for (int i = 0; i < rate_chart_array.length(); i++) {
                                        String prdid = rate_chart_array.optJSONObject(i).optString("product");
                                        String fat=rate_chart_array.optJSONObject(i).optString("fat");
                                        String snf=rate_chart_array.optJSONObject(i).optString("snf");
                                        String finalrate=rate_chart_array.optJSONObject(i).optString("finalRate");
                                        saveratechart(prdid,fat,snf,finalrate,context);
                                    }
                                    // Reached only after every row is inserted; endTransaction
                                    // commits only when this mark is set.
                                    mDb.setTransactionSuccessful();
                                    } finally {
                                        // Runs on success and on failure, so the transaction is
                                        // always ended and the database closed before the next
                                        // sync opens it.
                                        mDb.endTransaction();
                                        mDb.close();
                                    }
                                    // Saved only after the commit. On any exception this is
                                    // skipped, so the next start compares against the old id and
                                    // fetches the rows again.
                                    sp.writeString("RATE_CHART", pendingRatechart);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // After this, a later response can match only finalDataUrl;
                        // equalsIgnoreCase(null) returns false rather than throwing.
                        latestRatechart_url = null;
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("SYNCKING", "Error: " + error.getMessage());
                    try {
                        // When there is no HTTP response, such as a timeout or no connection,
                        // networkResponse is null and this is treated as status 0.
                        switch (error.networkResponse != null ? error.networkResponse.statusCode : 0) {
                            case 0:
                                Toast.makeText(context, "Your internet connection may be super slow, bouncy or dead, please check!", Toast.LENGTH_LONG).show();
                                break;
                            case 408:
                                Toast.makeText(context, "Sorry, your request has timed-out. Please try again!", Toast.LENGTH_LONG).show();
                                break;
                            case 500:
                                Toast.makeText(context, "Sorry, we have encountered an error, we are working on it!", Toast.LENGTH_LONG).show();
                                break;
                            case 400:
                            case 404:
                            case 405:
                                Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                                break;
                            case 401:
                                Toast.makeText(context, "Your session has expired. Please enter Valid Usename and Password!", Toast.LENGTH_LONG).show();
                                break;

                            case 403:
                                Toast.makeText(context, "Sorry, you shall not pass!", Toast.LENGTH_LONG).show();
                                break;

                            case 502:
                            case 503:
                            case 504:
                                Toast.makeText(context, "Sorry, the servers are under maintenace. Please try again in few minutes.", Toast.LENGTH_LONG).show();
                                break;
                            // Any other status code shows nothing.
                            default:

                                break;
                        }

                    } catch (Exception e) {
                    }


                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Credentials come from the "Username" and "password" preferences and are
                    // joined as "user:password" for the Basic scheme.
                    String credentials = String.format("%s:%s", sp.readString("Username", ""), sp.readString("password", ""));
                    // NO_WRAP keeps the Base64 text on one line, since a line break would corrupt
                    // the header value.
                    String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }
            };
            // 30-second timeout with 0 retries, so one timeout goes straight to the error
            // listener.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);
        } else {
            // The service gets this toast only for the rows request, because onStartCommand checks
            // connectivity before the first request.
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows the dialog only if it is not already showing; any exception from showing it is
     * swallowed.
     */
    private void showpDialog() {
        try {
            if (!pDialog.isShowing())
                pDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses only a showing dialog and swallows any exception.
     */
    private void hidepDialog() {
        try {
            if (pDialog.isShowing())
                pDialog.dismiss();
        } catch (Exception e) {

        }
    }
    /**
     * Inserts one rate chart row with the values as received, in the open transaction on mDb. A
     * failed insert throws, which ends the transaction without it.
     */
    public void saveratechart( String productid, String fat, String snf, String finalrate, Context context){
            ContentValues cv = new ContentValues();
            cv.put(FmrRegConctract.RATE_CHART.PRODUCTID, productid);
            cv.put(FmrRegConctract.RATE_CHART.FAT, fat);
            cv.put(FmrRegConctract.RATE_CHART.SNF, snf);
            cv.put(FmrRegConctract.RATE_CHART.FINALRATE, finalrate);


            // Values are stored as received. The fat and snf columns have NUMERIC affinity, so
            // SQLite converts number-like text such as "4.5" into a number.
            long rowId = mDb.insertOrThrow(FmrRegConctract.RATE_CHART.TABLE_NAME, null, cv);
            System.out.println("rcs"+rowId);
    }

    @Override
    public void onDestroy() {

    }
}
