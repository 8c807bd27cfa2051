/*
 * Pulls rate chart data from the server, prunes old milk receipts and, when a flag asks for it,
 * sends unsynced receipts whenever a broadcast arrives while the device is online. Three server
 * calls share makeJsonObjectRequestPost, which picks how to handle each response by matching the
 * request URL against the URL fields finalDataUrl, advanceratechart_url and approval_url; those
 * fields therefore have to hold their values until the responses come back. makeJsonObjectRequest
 * posts a batch of stored records, merges the per-record server results back into the local
 * records file, and can chain approval-history posts, which in turn trigger push notifications.
 * Local record files hold JSON objects written back to back with no separator, and every reader
 * here rebuilds them by splitting on "}".
 */
package ssg.dodladairy1.listener;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.AppController;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.fragments.FarmerPreRegistrationFragment;
import ssg.dodladairy1.fragments.MilkdataFragment;
import ssg.dodladairy1.utils.CheckNetworkConnctivity;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

/**
 * Fields carry state between a request and its asynchronous Volley callbacks, so one instance's
 * requests and responses read and write the same values.
 */
public class SyncOfflineData extends BroadcastReceiver {

    boolean calledMildata = false;
    /**
     * Set only just before the pre-registration batch is sent; the batch response handler reads it
     * to decide whether to post approval history for each returned id.
     */
    boolean calledAppro = false;

    /**
     * Holds the relative path plus credential query of the rate chart call; the response handler
     * compares Constants.BASE_RIL plus this value with the request URL, ignoring case, to
     * recognise the rate chart reply.
     */
    String finalDataUrl;
    FmrRegDBHelper dbHelper;
    String latestRatechart_url;
    SQLiteDatabase mDb;
    /**
     * Same routing role as finalDataUrl, for the advance rate chart call whose reply is written to
     * a file instead of the database.
     */
    String advanceratechart_url;
    /**
     * Parses dates stored on milk receipts and the pruning cutoff; single-digit day or month
     * values such as "5-3" still parse under the "dd-MM" pattern.
     */
    SimpleDateFormat inputParserdate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    /**
     * Created in makeJsonObjectRequest; showpDialog and hidepDialog swallow any exception, so
     * touching it before it exists does not propagate.
     */
    private ProgressDialog pDialog;

    SharedPref sp;
    /**
     * Assigned inside the batch response loop before each approval post, so the post's own
     * response can be recognised by URL.
     */
    String approval_url;
    /**
     * Overwritten on each pass of the approval loop; the approval response callback reads the
     * field when it runs, so it sees whichever id was assigned last before then.
     */
    String farmerid;
    JSONObject responce = null;
    /**
     * Push player id taken from the approval response and used as the single notification
     * recipient.
     */
    String newonesignalid;

    /**
     * Does nothing without connectivity. Otherwise it queues two rate chart requests without
     * waiting for them, prunes old receipts, then sends milk data only if the stored flag says so;
     * the network replies are handled later on Volley callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {


        sp = new SharedPref(context);
        if (CheckNetworkConnctivity.checkConnectivity(context)) {

            // The base address is prepended only at the call, and the response router compares the
            // same concatenation.
            finalDataUrl = "ws/com.saksham.dodla.getRateChartData" + "?" + new Constants().USER_N_PASSWORD;
            JSONObject paramsnew = null;
            try {
                // Reads the previously stored rate chart version object; a parse failure is only
                // printed and leaves paramsnew null.
                paramsnew = new JSONObject(SharedPref.readString("ratechartversion"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // When a version is stored, its "id" is sent as ddl_rcv_id; with nothing stored
                // the request carries an empty id instead.
                if (!DataValidation.isNullString(SharedPref.readString("ratechartversion"))) {
                    makeJsonObjectRequestPost(Constants.BASE_RIL + finalDataUrl, new JSONObject()
                            .put("data", new JSONObject()
                                    .put("ddl_vlcc_id", new Constants().VLCC)
                                    .put("ddl_rcv_id", paramsnew.optString("id"))), false, context);

                } else {
                    makeJsonObjectRequestPost(Constants.BASE_RIL + finalDataUrl, new JSONObject()
                            .put("data", new JSONObject()
                                    .put("ddl_vlcc_id", new Constants().VLCC)
                                    .put("ddl_rcv_id", "")), false, context);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The advance chart is always requested with an empty version id, whatever is stored.
            advanceratechart_url = "ws/com.saksham.dodla.getNewRateChartData" + "?" + new Constants().USER_N_PASSWORD;
            try {
                makeJsonObjectRequestPost(Constants.BASE_RIL + advanceratechart_url, new JSONObject()
                        .put("data", new JSONObject()
                                .put("ddl_vlcc_id", new Constants().VLCC)
                                .put("ddl_rcv_id", "")), false, context);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Old receipts are pruned before the pending ones are read for sending, because the
            // sync's reply rewrites the file from the records read here.
            try {
                // Exceptions are caught here as well as inside the method, so a bad receipts file
                // cannot stop the sync step below.
                deletemilkreceiptdata();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The flag is a string compared with "true"; an unset value defaults to "false", so no
            // milk data is sent.
            if (SharedPref.readString("should_sync", "false").equals("true")) {
                SharedPref.readString("should_sync", "false");
                sendMilkData(context);
            }
        }
    }

    /**
     * Reads the pre-registration file, picks the records still marked offline, and posts them to
     * the BusinessPartner endpoint together with the full record list, so the response handler can
     * rewrite the whole file.
     */
    private void sendFarmerPreRegistrationData(Context context) {

        try {
            // The file name is the fragment class name, "_", the VLCC code and ".txt"; the same
            // pattern names the milk receipts file.
            if (!DataValidation.isNullString(new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt"))) {

                JSONArray data = new JSONArray();
                try {
                    String[] strReceipts;
                    try {
                        // Splitting on "}" drops each closing brace, so it is appended back per
                        // piece; for example '{"a":1}{"b":2}' becomes '{"a":1' and '{"b":2', each
                        // rebuilt into one object. Trailing empty pieces are dropped by split, and
                        // nested objects or a "}" inside a string would break this. The "}," split
                        // below runs only if this read throws.
                        strReceipts = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\}");
                    } catch (Exception e) {
                        e.printStackTrace();
                        strReceipts = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\},");
                    }
                    for (int n = 0; n < strReceipts.length; n++) {
                        // A piece that fails to parse ends the loop through the outer catch, but
                        // objects parsed before it stay in data and are still processed.
                        data.put(new JSONObject(strReceipts[n].trim() + "}"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray temp_farmer_reg_array = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    // optBoolean accepts both a boolean true and the string "true"; records
                    // without the key count as already synced.
                    if (data.optJSONObject(i).optBoolean("isOffline", false)) {

                        // These keys are stripped so they are not sent. The same object is
                        // referenced from both arrays, so the isOffline "false" added next is also
                        // present in the object placed in the outgoing array.
                        data.optJSONObject(i).remove("isOffline");
                        data.optJSONObject(i).remove("description");
                        temp_farmer_reg_array.put(data.optJSONObject(i));
                        data.optJSONObject(i).put("isOffline", "false");
                    }
                }

                JSONObject objSend = new JSONObject();
                objSend.put("data", temp_farmer_reg_array);
                // No request is made when no record is marked offline.
                if (temp_farmer_reg_array.length() > 0) {
                    calledAppro = true;
                    // Passes the whole parsed list, not only the sent subset, because the response
                    // handler rewrites the file from this array.
                    makeJsonObjectRequest(Constants.BASE_RIL_URL + "BusinessPartner" + "?" + new Constants().USER_N_PASSWORD, objSend, true, context, FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt", data);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMilkData(Context context) {

        // The right side must carry a "data" array whose length decides whether anything is sent;
        // the left array is handed on with the milk receipts file name so the stored file can be
        // rebuilt from it.
        Pair<JSONArray, JSONObject> dataToSend = SyncUtils.getUnSyncedRecords();

        if (dataToSend.getRight().optJSONArray("data").length() > 0) {
            // The completion callback passed here does nothing.
            SyncUtils.syncMilkReceipts(
                Constants.syncService + "?" + new Constants().USER_N_PASSWORD,
                    dataToSend.getRight(),
                    true,
                    context,
                    MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt",
                    dataToSend.getLeft(),
                    () -> {
                    }
            );
        }


    }

    /**
     * Posts a batch and, on a "0" status, replaces fileName with jsonArray after annotating each
     * record with the matching server result. It then optionally chains approval posts and
     * refreshes the Home fragments. Any other status is only logged to Crashlytics.
     */
    public void makeJsonObjectRequest(final String urlJsonObj, JSONObject jb, final boolean isShowProgress,
                                      final Context context, final String fileName, final JSONArray jsonArray) {

        try {
            // A new dialog is built on every call and replaces the field that hidepDialog reads.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading Jobcard data...");
            pDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Creating volley request obj
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                urlJsonObj, jb, new Response.Listener<JSONObject>() {

            SharedPref sp = new SharedPref(context);

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("DEBUG: ", response.toString());
                    // A missing "response" object throws here, and the outer catch records it to
                    // Crashlytics, so nothing is deleted or rewritten.
                    if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                        // The file is deleted first and rebuilt below from jsonArray, not appended
                        // to.
                        new SaveDataInExternalStorage().deleteFile(fileName);
                        JSONArray dataResponse = response.optJSONObject("response").optJSONArray("data");

                        StringBuilder receiptsStr = new StringBuilder();
                        try {
                            // Each local record is compared with the server results in order, and
                            // the first match ends the inner loop, so a later duplicate server
                            // entry for the same key is ignored.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject originalJSON = jsonArray.optJSONObject(i);
                                try {
                                    String originalDate = originalJSON.optString("Date");
                                    String originalTxnType = originalJSON.optString("transtype");
                                    String originalShift = originalJSON.optString("shift");
                                    String originalFarcode = originalJSON.optString("farcode");

                                    for (int j = 0; j < dataResponse.length(); j++) {

                                        JSONObject serverJSON = dataResponse.optJSONObject(j);

                                        String serverDate = serverJSON.optString("Date");
                                        String serverTxnType = serverJSON.optString("transtype");
                                        String serverShift = serverJSON.optString("shift");
                                        String serverFarcode = serverJSON.optString("farcode");
                                        String message = serverJSON.optString("message");
                                        String description = serverJSON.optString("description");

                                        boolean isOldSyncedRecord = serverJSON.optBoolean(
                                                "synced",
                                                false
                                        );

                                        // the server sends the full shift name, stored records use its initial
                                        String currentShift = "Evening".equalsIgnoreCase(serverShift) ? "E" : "M";

                                        // A record matches when date, shift, transaction type and
                                        // farmer code all agree, ignoring case. For example, local
                                        // shift "E" with server shift "Evening" matches, while any
                                        // other server shift, even an empty one, maps to "M".
                                        boolean isDuplicate = originalDate.equalsIgnoreCase(serverDate)
                                                && originalShift.equalsIgnoreCase(currentShift)
                                                && originalTxnType.equalsIgnoreCase(serverTxnType)
                                                && originalFarcode.equalsIgnoreCase(serverFarcode);

                                        if (isDuplicate) {

                                            // Message and description are copied onto the stored
                                            // record so the accepted and rejected receipt lists
                                            // can show them.
                                            originalJSON.put(
                                                    "sync_message",
                                                    message
                                            );

                                            originalJSON.put(
                                                    "sync_description",
                                                    description
                                            );

                                            /**
                                              if record already synced or duplicate get rejected by server
                                             */
                                            originalJSON.put(
                                                    "isOffline",
                                                    (isOldSyncedRecord || "Duplicate Entry".equalsIgnoreCase(description)) ? "false" : "true"
                                            );

                                            // Stops after the first matching server entry for this
                                            // record.
                                            break;
                                        }
                                    }

                                } catch (Exception e) {
                                    // A failure on one record is recorded and the record is still
                                    // written back unchanged.
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                                // Records are appended with no separator, the format the "}"
                                // splitting readers expect.
                                receiptsStr.append(originalJSON.toString());


                            }
                            Log.d("DEBUG: ", receiptsStr.toString());
                            // Writing the rebuilt list restores the file deleted above; records
                            // with no server match keep their previous fields.
                            new SaveDataInExternalStorage().writeToFile(receiptsStr.toString().trim(), fileName);

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }


                        try {
                            JSONArray strReceipts = response.optJSONObject("response").optJSONArray("data");

                            // Approval history is posted only when this instance sent a
                            // pre-registration batch, once per returned "id".
                            if (calledAppro) {

                                for (int i = 0; i < strReceipts.length(); i++) {

                                    farmerid = strReceipts.optJSONObject(i).optString("id");
                                    // Must be set before the post so its response is routed to the
                                    // notification branch.
                                    approval_url = "ws/com.saksham.dodla.postApprovalHistory" + "?" + new Constants().USER_N_PASSWORD;
                                    makeJsonObjectRequestPost(Constants.BASE_RIL + approval_url, new JSONObject()
                                            .put("data", new JSONObject()
                                                    .put("farmer", farmerid)
                                                    .put("vlcp", new Constants().BUSINESS_PARTNER_ID)), false, context);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The fragments are static references on Home; each is refreshed only
                            // if it currently exists, each in its own try so one failure does not
                            // skip the others.
                            if (Home.acceptedMilkReceiptFragment != null)
                                Home.acceptedMilkReceiptFragment.setMilkReceiptRecords();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (Home.rejectedMilkReceiptFragment != null)
                                Home.rejectedMilkReceiptFragment.setMilkReceiptRecords();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (Home.newregisteredFarmersDetailsFragment != null) {
                                Home.newregisteredFarmersDetailsFragment.setRegisteredFarmersRecords();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The URL is cut at "?" so the credential query is not logged; a URL
                        // without "?" would make substring throw, which the outer catch records.
                        FirebaseCrashlytics.getInstance().setCustomKey("url", urlJsonObj.substring(0, urlJsonObj.indexOf("?")));
                        FirebaseCrashlytics.getInstance().log(jb.toString());
                        FirebaseCrashlytics.getInstance().setCustomKey("server_response", response.toString());
                        FirebaseCrashlytics.getInstance().log("Error syncing data with the server");

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("CallWebService", "Error: " + error.getMessage());
                // This guard keeps the substring from throwing when the URL has no "?".
                if (urlJsonObj.length() > 0 && urlJsonObj.contains("?")) {
                    FirebaseCrashlytics.getInstance().setCustomKey("url", urlJsonObj.substring(0, urlJsonObj.indexOf("?")));
                    FirebaseCrashlytics.getInstance().log(jb.toString());
                }

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // The error body is decoded with the platform default charset before being
                    // attached as a crash key.
                    FirebaseCrashlytics.getInstance().setCustomKey("server_response", new String(error.networkResponse.data));
                    Log.d("DEBUG: ", new String(error.networkResponse.data));
                }
                if (error.getCause() != null) {
                    FirebaseCrashlytics.getInstance().recordException(error.getCause());
                }
                if (isShowProgress) {
                    hidepDialog();
                }
                try {
                    // With no HTTP response, for example on a timeout, networkResponse is null;
                    // this is treated as status 0.
                    switch (error.networkResponse != null ? error.networkResponse.statusCode : 0) {
                        case 0:
                            Toast.makeText(context, "Your internet connection may be super slow, bouncy or dead, please check!", Toast.LENGTH_LONG).show();
                            break;

                        case 401:
                            Toast.makeText(context, "Your session has expired. Please enter Valid Username and Password!", Toast.LENGTH_LONG).show();
                            break;

                        case 403:
                            //HTTP Status- 403 FORBIDDEN
                            Toast.makeText(context, "Sorry, you shall not pass!", Toast.LENGTH_LONG).show(); //Display error message to the user
                            break;

                        case 408:
                            Toast.makeText(context, "Sorry, your request has timed-out. Please try again!", Toast.LENGTH_LONG).show();
                            break;

                        case 400: //Bad request
                        case 404: //Not found
                        case 405: //Method not allowed
                            Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                            break;

                        case 500:
                            //HTTP Status- 500 Internal Server Error
                            Toast.makeText(context, "Sorry, we have encountered an error, we are working on it!", Toast.LENGTH_LONG).show();
                            break;

                        case 502: //Bad Gateway
                        case 503: //Service Unavailable
                        case 504: //Gateway Timeout
                            Toast.makeText(context, "Sorry, the servers are under maintenace. Please try again in few minutes.", Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                } catch (Exception de) {
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds a Basic header from the stored username and password, joined by ":";
                // unset values become empty strings, giving just ":". NO_WRAP keeps the encoded
                // value on one line, since a header value cannot contain a line break.
                Map<String, String> headers = new HashMap<String, String>();
                String credentials = String.format("%s:%s", SharedPref.readString("Username", ""), SharedPref.readString("password", ""));
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);

                return headers;
            }
        };

        // Adding request to request queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The batch is attempted once with a 60-second timeout, since the policy set above allows
        // zero retries; the backoff multiplier has no effect without retries.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Exceptions, including a dialog that was never created, are swallowed.
     */
    private void showpDialog() {

        try {
            if (!pDialog.isShowing())
                pDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Exceptions, such as a window already gone or a null dialog, are swallowed.
     */
    private void hidepDialog() {
        try {
            if (pDialog.isShowing())
                pDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Without connectivity it only shows a toast. Otherwise the reply is routed by comparing the
     * full URL with each known endpoint, ignoring case, in a fixed order: approval, rate chart,
     * then advance rate chart. A URL matching none is ignored.
     */
    public void makeJsonObjectRequestPost(final String urlJsonObj, JSONObject jb, final boolean isShowProgress, final Context context) {
        if (CheckNetworkConnctivity.checkConnectivity(context)) {

            // Creating volley request obj
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    urlJsonObj, jb, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // If approval_url has not been set yet, the concatenation ends in "null"
                        // and cannot match a real request URL.
                        if (urlJsonObj.equalsIgnoreCase(Constants.BASE_RIL + approval_url)) {
                            if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                                // The recipient's player id is the "description" of the first
                                // entry in the reply's data array.
                                newonesignalid = response.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("description");
                                try {
                                    JSONObject jsonObject = new JSONObject()
                                            .put("contents", new JSONObject().put("en", "Vlcp approved this farmer"))
                                            .put("include_player_ids", new JSONArray().put(newonesignalid))
                                            .put("data", new JSONObject().put("activityToBeOpened", "supervisor-" + farmerid));
                                    // Sends an English notification to that single player, with a
                                    // "supervisor-" plus farmer id payload that tells the app
                                    // which screen to open; no result handler is given.
                                    OneSignal.postNotification(jsonObject, null);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (urlJsonObj.equalsIgnoreCase(Constants.BASE_RIL + finalDataUrl)) {
                            if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                                // totalRows is stored as a string; a missing value becomes "0"
                                // through optInt.
                                String rowsofrc = String.valueOf(response.optJSONObject("response").optInt("totalRows"));

                                SharedPref.writeString("totalrowsofrc", rowsofrc);
                                JSONObject ratechartdata = response.optJSONObject("response").optJSONArray("ratechartversiondata").optJSONObject(0);
                                // The stored version is what the next broadcast sends back as
                                // ddl_rcv_id; a copy is also written to the version file.
                                SharedPref.writeString("ratechartversion", ratechartdata.toString());

                                String fname = "RateChart_Version" + "_" + new Constants().VLCC + ".txt";
                                new SaveDataInExternalStorage().writeToFile(ratechartdata.toString(), fname);

                                try {
                                    // A fresh helper and database handle are opened for each reply
                                    // and closed below, reusing the mDb field.
                                    FmrRegDBHelper localDBHelper = new FmrRegDBHelper(context);
                                    mDb = localDBHelper.getWritableDatabase();
                                    mDb.beginTransaction();
                                    try {
                                    // The whole rate chart table is emptied before the new rows go
                                    // in, in the same transaction; if "data" is empty the table
                                    // stays empty.
                                    long numDeleted = mDb.delete("ratechart", null, null);

                                    System.out.println("delete" + numDeleted);

                                    JSONArray data = response.optJSONObject("response").optJSONArray("data");
                                    if (data.length() > 0) {
                                        // No column list is given, so the four values must follow
                                        // the table's column order: product, fat, snf, final rate.
                                        String CREATE_RC_SQL = "INSERT INTO ratechart VALUES " + "(?,?,?,?);";
                                        SQLiteStatement stmt = mDb.compileStatement(CREATE_RC_SQL);
                                        // All rows are inserted with one compiled statement; fat
                                        // and snf are stored as numbers and must parse as doubles.
                                        try {
                                        for (int i = 0; i < data.length(); i++) {
                                            String productid = data.optJSONObject(i).optString("product");
                                            String fat = data.optJSONObject(i).optString("fat");
                                            String snf = data.optJSONObject(i).optString("snf");
                                            String finalrate = data.optJSONObject(i).optString("finalRate");


                                            stmt.clearBindings();
                                            stmt.bindString(1, productid);
                                            // A fat or snf that is empty or not numeric throws
                                            // NumberFormatException. Because
                                            // setTransactionSuccessful is then skipped,
                                            // endTransaction rolls back the delete too and the old
                                            // chart stays; the outer catch prints the error.
                                            stmt.bindDouble(2, Double.parseDouble(fat));
                                            stmt.bindDouble(3, Double.parseDouble(snf));
                                            // The final rate is stored as text, unlike fat and
                                            // snf.
                                            stmt.bindString(4, finalrate);
                                            stmt.execute();

                                            System.out.println("Inserted : " + i);

                                        }
                                        } finally {
                                            stmt.close();
                                        }
                                    }
                                    mDb.setTransactionSuccessful();
                                    } finally {
                                        mDb.endTransaction();
                                        // Closing here ends this handle; saveratechart opens its
                                        // own.
                                        mDb.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (urlJsonObj.equalsIgnoreCase(Constants.BASE_RIL + advanceratechart_url)) {
                            if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                                try {
                                    String fname = "RateChart" + "_" + new Constants().VLCC + ".txt";
                                    // The old file is removed and the entire reply, envelope
                                    // included, is written in its place.
                                    new SaveDataInExternalStorage().deleteFile(fname);

                                    new SaveDataInExternalStorage().writeToFile(response.toString(), fname);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the three branches, such as a missing "response"
                        // object, lands here and is recorded.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        if (isShowProgress) {
                            hidepDialog();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("RESPONSE", "Error: " + error.getMessage());
                    // The logged URL is cut at "?" so the credentials in the query are left out.
                    FirebaseCrashlytics.getInstance().setCustomKey("url", urlJsonObj.substring(0, urlJsonObj.indexOf("?")));

                    FirebaseCrashlytics.getInstance().log(jb.toString());
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        FirebaseCrashlytics.getInstance().setCustomKey("server_response", new String(error.networkResponse.data));
                    }
                    if (error.getCause() != null) {
                        FirebaseCrashlytics.getInstance().recordException(error.getCause());
                    }
                    if (isShowProgress) {
                        hidepDialog();
                    }
                    try {
                        // Uses the same status-to-message mapping as the batch request; codes not
                        // listed show nothing.
                        switch (error.networkResponse != null ? error.networkResponse.statusCode : 0) {
                            case 0:
                                Toast.makeText(context, "Your internet connection may be super slow, bouncy or dead, please check!", Toast.LENGTH_LONG).show();
                                break;

                            case 401:
                                Toast.makeText(context, "Your session has expired. Please enter Valid Usename and Password!", Toast.LENGTH_LONG).show();
                                break;

                            case 403:
                                //HTTP Status- 403 FORBIDDEN
                                Toast.makeText(context, "Sorry, you shall not pass!", Toast.LENGTH_LONG).show(); //Display error message to the user
                                break;

                            case 408:
                                Toast.makeText(context, "Sorry, your request has timed-out. Please try again!", Toast.LENGTH_LONG).show();
                                break;

                            case 400: //Bad request
                            case 404: //Not found
                            case 405: //Method not allowed
                                Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                                break;

                            case 500:
                                //HTTP Status- 500 Internal Server Error
                                Toast.makeText(context, "Sorry, we have encountered an error, we are working on it!", Toast.LENGTH_LONG).show();
                                break;

                            case 502: //Bad Gateway
                            case 503: //Service Unavailable
                            case 504: //Gateway Timeout
                                Toast.makeText(context, "Sorry, the servers are under maintenace. Please try again in few minutes.", Toast.LENGTH_LONG).show();
                                break;

                            default:
                                break;
                        }
                    } catch (Exception de) {
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    String credentials = String.format("%s:%s", SharedPref.readString("Username", ""), SharedPref.readString("password", ""));
                    String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);

                    return headers;
                }
            };

            // Adding request to request queue
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued with a 30-second timeout and no retries.
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        } else {
            // Shown instead of queuing anything when the connectivity check fails.
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts one rate row through named columns, with fat and snf passed as strings;
     * SQLiteDatabase.insert returns -1 on failure, and that value is only printed.
     */
    public void saveratechart(String productid, String fat, String snf, String rate, Context context) {
        try {
            dbHelper = new FmrRegDBHelper(context);
            mDb = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("productid", productid);
            values.put("fat", fat);
            values.put("snf", snf);
            values.put("finalrate", rate);

            long updated = mDb.insert("ratechart", null, values);
            mDb.close();
            System.out.println("rcs" + updated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    /**
     * Removes milk receipts dated more than 20 days before now from the milk receipts file,
     * rewriting the file only if at least one record was removed.
     */
    public void deletemilkreceiptdata() throws Exception {
        Calendar cal = Calendar.getInstance();

        boolean DATA_FOUND = false;
        JSONArray data = new JSONArray();
        // The cutoff is this moment minus 20 days; records dated exactly on the cutoff day are
        // kept, because the cutoff parses to midnight of that day and before is strict.
        cal.add(Calendar.DATE, -20);
        // Calendar months start at 0, so 1 is added to form the "MM" part.
        int mon = (cal.get(Calendar.MONTH) + 1);

        // The cutoff string has no zero padding, for example "5-3-" followed by the year, which
        // inputParserdate still accepts.
        String prevdate = cal.get(Calendar.DAY_OF_MONTH) + "-" + mon + "-" + cal.get(Calendar.YEAR);
        try {

            // Same "}" splitting as the other readers; empty pieces are skipped instead of parsed.
            String[] strReceipts = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\}");
            for (String jsonStr : strReceipts) {
                if (!jsonStr.trim().isEmpty()) {
                    data.put(new JSONObject(jsonStr.trim() + "}"));
                }
            }
            for (int i = 0; i < data.length(); i++) {
                // A missing or unparseable Date becomes the epoch through parseDate1, so such a
                // record counts as older than the cutoff and is removed. For example, a record
                // with no "Date" yields "", then a ParseException, then Date(0), and it is
                // dropped.
                if (parseDate1(data.optJSONObject(i).optString("Date")).before(parseDate1(prevdate))) {
                    DATA_FOUND = true;
                    // Removing shifts the following records down by one, so the index is stepped
                    // back to check the record that moved into this slot.
                    data.remove(i);
                    i--;
                }
            }

            if (DATA_FOUND) {
                String fname = MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt";
                new SaveDataInExternalStorage().deleteFile(fname);
                String txt = null;
                // Remaining records are concatenated with no separator, matching the format the
                // readers split.
                for (int i2 = 0; i2 < data.length(); i2++) {
                    if (DataValidation.isNullString(txt)) {
                        txt = data.optJSONObject(i2).toString();
                    } else {
                        txt += data.optJSONObject(i2).toString();
                    }
                }

                new SaveDataInExternalStorage().writeToFile(txt.toString().trim(), fname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the epoch instead of throwing when the text does not match the "dd-MM-yyyy" pattern,
     * which makes unreadable dates sort before any cutoff.
     */
    private Date parseDate1(String prevdate) {
        try {
            return inputParserdate.parse(prevdate);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
