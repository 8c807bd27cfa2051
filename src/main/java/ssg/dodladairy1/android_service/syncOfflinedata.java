/*
 * Runs as a started service that uploads farmer pre-registration records saved offline for one
 * VLCC. onStartCommand copies the VLCC id and credential query string from the intent into a
 * Constants session. sendFarmerPreRegistrationData then reads the per-VLCC text file, picks the
 * records flagged isOffline and POSTs them with Volley. On a status "0" reply the file is
 * rewritten, with each record's flag reset by matching it against the returned records. One
 * approval-history POST is then queued per returned record, and any open list fragments held by
 * Home are refreshed, while each approval reply can trigger a OneSignal push.
 */
package ssg.dodladairy1.android_service;

import android.app.ProgressDialog;
import android.app.Service;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import java.net.HttpURLConnection;
import java.util.HashMap;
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
import ssg.dodladairy1.listener.SyncUtils;
import ssg.dodladairy1.utils.CheckNetworkConnctivity;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

public class syncOfflinedata extends Service {
    SQLiteDatabase mDb;
    private ProgressDialog pDialog;
    FmrRegDBHelper dbHelper;
    /**
     * Set once the pre-registration step either finds nothing to send or gets a successful reply;
     * calledAppro marks that an upload was started.
     */
    boolean calledMildata = false, calledAppro = false;
    JSONObject responce = null;
    WindowManager mWindowManager;
    String finalDataUrl;
    String latestRatechart_url;
    String farmerid;
    String newonesignalid;
    String approval_url;

    SharedPref sp;
    // The session Home hands on at logout, whose stored keys are removed before this service runs.
    Constants session;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so a bindService call ends in this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        sp = new SharedPref(getApplicationContext());
        session = new Constants();
        // Both extras are read only when VlccId is present; otherwise the session keeps whatever
        // values a new Constants holds.
        if (intent != null && intent.hasExtra("VlccId")) {
            session.VLCC = intent.getStringExtra("VlccId");
            session.USER_N_PASSWORD = intent.getStringExtra("USER_N_PASSWORD");
        }
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // The upload runs from here, and its reply arrives later on the Volley callbacks, so
        // onStartCommand returns before any result.
        sendFarmerPreRegistrationData(getApplicationContext());

        SharedPref.readString("should_sync", "false");

        // The service is not restarted if it is killed, so the upload only runs with the session
        // passed in the starting intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Checks Farmer pre-registration data stored if records remains send that data too
     *
     * @param context
     */
    private void sendFarmerPreRegistrationData(Context context) {
        try {
            // For a VLCC of V01 this gives
            // ssg.dodladairy1.fragments.FarmerPreRegistrationFragment_V01.txt. The same name is
            // passed on so that the reply handler deletes and rewrites this file.
            String fileName = FarmerPreRegistrationFragment.class.getName() + "_" + session.VLCC + ".txt";
            String storedData = new SaveDataInExternalStorage().readFromFile(fileName);
            // A missing or empty file sends nothing and leaves both flags untouched.
            if (!DataValidation.isNullString(storedData)) {

                JSONArray localdataArray = new JSONArray();
                try {
                    String[] data_array;
                    try {
                        String shifts_data = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + session.VLCC + ".txt");
                        // Records are stored back to back with no separator, so splitting on the
                        // closing brace and adding it back restores each object. For example,
                        // {"a":1}{"b":2} splits into two parts because split drops the trailing
                        // empty string.
                        data_array = shifts_data.trim().split("\\}");
                    } catch (Exception e) {
                        e.printStackTrace();
                        String shifts_data = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + session.VLCC + ".txt");
                        data_array = shifts_data.trim().split("\\},");
                    }

                    for (int i = 0; i < data_array.length; i++) {
                        localdataArray.put(new JSONObject(data_array[i].trim() + "}"));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                JSONArray unsyncObjectArray = new JSONArray();
                for (int i = 0; i < localdataArray.length(); i++) {
                    JSONObject object = localdataArray.optJSONObject(i);
                    // Records without the flag, or with it false, are skipped and stay in
                    // localdataArray only so they can be written back later.
                    if (object.optBoolean("isOffline")) {
                        object.remove("isOffline");
                        // The copy is taken after the flag is removed and before it is set again,
                        // so the payload has no isOffline key while the record kept locally is
                        // marked "false".
                        unsyncObjectArray.put(new JSONObject(object.toString()));
                        localdataArray.optJSONObject(i).put("isOffline", "false");
                    }
                }

                final JSONObject postObject = new JSONObject();
                postObject.put("data", unsyncObjectArray);
                // A POST is made only when at least one record is unsynced; otherwise the step
                // counts as done.
                if (unsyncObjectArray.length() > 0) {
                    calledAppro = true;
                    String busPartnerapproval_url = Constants.BASE_RIL_URL + "BusinessPartner?" + session.USER_N_PASSWORD;
                    // localdataArray goes along with the request so the reply handler can rewrite
                    // every stored record, not just the ones sent.
                    makeJsonObjectRequest(busPartnerapproval_url, postObject, true, context, FarmerPreRegistrationFragment.class.getName() + "_" + session.VLCC + ".txt", localdataArray);

                } else {
                    calledMildata = true;
                }
            }
        } catch (Exception e) {
            // Catches JSON errors from building the payload and read failures, so the service
            // never crashes on a bad file.
            e.printStackTrace();
        }
    }

    private void sendMilkData(Context context) {
        // The right side carries the payload whose "data" array is checked, and the left side is
        // handed to syncMilkReceipts with it.
        Pair<JSONArray, JSONObject> pair = SyncUtils.getUnSyncedRecords();
        JSONArray localDataArray = pair.getRight().optJSONArray("data");
        if (localDataArray.length() > 0) {
            // Credentials and VLCC come from a fresh Constants rather than the session built in
            // onStartCommand.
            final String milkTxnSync = Constants.syncService + "?" + new Constants().USER_N_PASSWORD;
            SyncUtils.syncMilkReceipts(milkTxnSync, pair.getRight(), true, context, MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt", pair.getLeft(), () -> {

            });
        }
    }


    // ***********************************************************************************************//
    //*************************************     api call part       *****************************************//
    // ***********************************************************************************************//

    public void makeJsonObjectRequest(final String urlJsonObj, JSONObject jb, final boolean isShowProgress, final Context context, final String fileName, final JSONArray jsonArray) {
        try {
            // The dialog is rebuilt on the given context. When that is a non-activity context,
            // showing it can throw, and showpDialog swallows that so the upload still goes out.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading Jobcard data...");
            pDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isShowProgress) {
            showpDialog();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                urlJsonObj, jb,
                new Response.Listener<JSONObject>() {
                    SharedPref sp = new SharedPref(context);

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("NETWORK", response.toString());
                        try {


                            if (isShowProgress) {
                                hidepDialog();
                            }

                            // A reply without a "response" object makes optJSONObject return null,
                            // so the NullPointerException lands in the catch below, which records
                            // it and hides the dialog.
                            if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

                                // The file is deleted first so that, after the write below, it
                                // holds only the rewritten records.
                                new SaveDataInExternalStorage().deleteFile(fileName);

                                JSONArray serverResponseArray = response.optJSONObject("response").optJSONArray("data");
                                StringBuilder builder = new StringBuilder();

                                // Walks every local record, including ones synced on earlier runs,
                                // and re-derives each record's isOffline flag from the server's
                                // returned records.
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject metaData = jsonArray.optJSONObject(j);
                                    try {
                                        String mDate = metaData.optString("Date");
                                        String mTransType = metaData.optString("transtype");
                                        String mShift = metaData.optString("shift");
                                        String mCoolCenterCode = metaData.optString("farcode");

                                        // The first server record that matches wins.
                                        for (int i = 0; i < serverResponseArray.length(); i++) {
                                            JSONObject serverRecord = serverResponseArray.optJSONObject(i);
                                            String date = serverRecord.optString("Date");
                                            String transtype = serverRecord.optString("transtype");
                                            String shift = serverRecord.optString("shift");
                                            String coolCenterCode = serverRecord.optString("farcode");

                                            // All four fields are compared without regard to case.
                                            // A record that misses the first server entry but
                                            // matches the second is set to "true" and then to
                                            // "false" before the break. It stays "true" only when
                                            // no returned record matches.
                                            if (mDate.equalsIgnoreCase(date) &&
                                                    mShift.equalsIgnoreCase(shift) &&
                                                    mTransType.equalsIgnoreCase(transtype) &&
                                                    mCoolCenterCode.equalsIgnoreCase(coolCenterCode)) {
                                                metaData.put("isOffline", "false");
                                                break;
                                            } else {
                                                metaData.put("isOffline", "true");
                                            }
                                        }
                                    } catch (Exception e) {
                                        // If the server's data array is missing, its length call
                                        // throws here and the record is written back with the flag
                                        // it already had.
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                    // Records are appended with no separator, in the form that the
                                    // split on closing braces expects when the file is read back.
                                    builder.append(metaData.toString());
                                }
                                new SaveDataInExternalStorage().writeToFile(builder.toString().trim(), fileName);

                                try {

                                    response.optJSONObject("response").optJSONArray("data");
                                    // Each uploaded farmer gets its approval history, whose
                                    // reply pushes the supervisor, as the online registration does.
                                    approval_url = Constants.BASE_RIL + "ws/com.saksham.dodla.postApprovalHistory?" + session.USER_N_PASSWORD;
                                    // Each approval request is sent without a progress dialog, and
                                    // its reply is handled on its own by
                                    // makeJsonObjectRequestPost.
                                    for (int i = 0; i < serverResponseArray.length(); i++) {
                                        makeJsonObjectRequestPost(approval_url, new JSONObject().put("data", new JSONObject()
                                                .put("farmer", serverResponseArray.optJSONObject(i).optString("id"))
                                                .put("vlcp", serverResponseArray.optJSONObject(i).optString("ddlVlagt"))), false, context);
                                    }
                                    if (calledAppro && !calledMildata) {

                                        calledMildata = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Each refresh has its own try, so a failure in one open fragment
                                // does not stop the others from reloading; fragments that are null
                                // are skipped.
                                try {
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
                                    if (Home.newregisteredFarmersDetailsFragment != null)
                                        Home.newregisteredFarmersDetailsFragment.setRegisteredFarmersRecords();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // When the status is not "0" the file is neither deleted nor
                                // rewritten, so the records stay flagged offline on disk for a
                                // later run. Only the part of the URL before the question mark is
                                // stored as a key, which leaves the credential query out of it.
                                FirebaseCrashlytics.getInstance().setCustomKey("url", urlJsonObj.substring(0, urlJsonObj.indexOf("?")));
                                FirebaseCrashlytics.getInstance().log(jb.toString());
                                FirebaseCrashlytics.getInstance().setCustomKey("server_response", response.toString());
                                FirebaseCrashlytics.getInstance().log("Error syncing data with the server");
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            if (isShowProgress) {
                                hidepDialog();
                            }
                        }
                    }
                }, error -> {
            VolleyLog.d("CallWebService", "Error: " + error.getMessage());
            FirebaseCrashlytics.getInstance().setCustomKey("url", urlJsonObj.substring(0, urlJsonObj.indexOf("?")));
            FirebaseCrashlytics.getInstance().log(jb.toString());
            // The raw body of an error reply is kept only when the server sent one.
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
                // A failure with no network response throws here, and the empty catch swallows it,
                // so no toast is shown in that case.
                switch (error.networkResponse.statusCode) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        Toast.makeText
                                (context,
                                        "Your session has expired. Please enter Valid Usename and Password!",
                                        Toast.LENGTH_LONG).show();
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        Toast.makeText
                                (context,
                                        "Sorry, you shall not pass!",
                                        Toast.LENGTH_LONG).show();
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_BAD_METHOD:
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        Toast.makeText
                                (context,
                                        "Sorry, something went wrong!",
                                        Toast.LENGTH_LONG).show();
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        Toast.makeText
                                (context,
                                        "Sorry, we have encountered an error, we are working on it!",
                                        Toast.LENGTH_LONG).show();
                        break;
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        Toast.makeText
                                (context,
                                        "Sorry, the servers are under maintenace. Please try again in few minutes.",
                                        Toast.LENGTH_LONG).show();
                        break;
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        Toast.makeText
                                (context,
                                        "Sorry, your request has timed-out. Please try again!",
                                        Toast.LENGTH_LONG).show();
                        break;
                    // Status 0 is matched together with the standard HTTP codes; any other code
                    // falls through with no message.
                    case 0:
                        Toast.makeText
                                (context,
                                        "Your internet connection may be super slow, bouncy or dead, please check!",
                                        Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Exception e) {
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The credentials are read from SharedPref each time the request is sent, and
                // NO_WRAP keeps the encoded value on one header line.
                String auth = "Basic "
                        + Base64.encodeToString(
                        String.format("%s:%s",
                                SharedPref.readString("Username", ""),
                                SharedPref.readString("password", "")).getBytes(),
                        Base64.NO_WRAP);

                headers.put("Authorization", auth);
                return headers;
            }

        };
        int socketTimeout = 60000;
        // The upload waits up to 60 seconds and is sent only once, because the retry count is
        // zero.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void showpDialog() {
        try {
            // Checking isShowing avoids showing the dialog twice, and any error from show is
            // ignored.
            if (!pDialog.isShowing())
                pDialog.show();
        } catch (Exception e) {

        }
    }

    private void hidepDialog() {
        try {
            // Dismissing only a dialog that is showing keeps repeat calls from the success and
            // error paths harmless.
            if (pDialog.isShowing())
                pDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Posts one approval-history record and, on success, sends a push notification about that
     * farmer. Nothing is sent when the connectivity check fails; the user only sees a toast.
     */
    public void makeJsonObjectRequestPost(final String urlJsonObj, JSONObject jb, final boolean isShowProgress, final Context context) {
        Log.d("RESPONSE", urlJsonObj.substring(0, urlJsonObj.indexOf("?")));
        if (CheckNetworkConnctivity.checkConnectivity(context)) {
            Log.d("RESPONSE", jb.toString());
            if (isShowProgress) {
                showpDialog();
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    urlJsonObj, jb,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("success response", response.toString());
                            try {
                                if (isShowProgress) {
                                    hidepDialog();
                                }
                                if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                                    // The description of the first returned data entry is used as
                                    // the OneSignal player id that the notification is sent to.
                                    newonesignalid = response.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("description");
                                    // The farmer id comes from this request's own body, which the
                                    // caller built as data.farmer.
                                    farmerid = jb.optJSONObject("data").optString("farmer");
                                    try {
                                        // For a farmer id of F12, the push carries
                                        // activityToBeOpened set to supervisor-F12.
                                        JSONObject notificationContent = new JSONObject("{'contents': {'en':'Vlcp approved this farmer'}, 'include_player_ids': ['" + newonesignalid + "'],'data':{'activityToBeOpened':'supervisor-" + farmerid + "'}}");
                                        // No handler is passed, so whether the push went out is
                                        // not checked.
                                        OneSignal.postNotification(notificationContent, null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (NullPointerException e) {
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
                    if (isShowProgress) {
                        hidepDialog();
                    }
                    try {
                        // As in the upload's error path, a missing network response ends silently
                        // in the empty catch.
                        switch (error.networkResponse.statusCode) {
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                Toast.makeText
                                        (context,
                                                "Your session has expired. Please enter Valid Usename and Password!",
                                                Toast.LENGTH_LONG).show();
                                break;
                            case HttpURLConnection.HTTP_FORBIDDEN:
                                Toast.makeText
                                        (context,
                                                "Sorry, you shall not pass!",
                                                Toast.LENGTH_LONG).show();
                                break;
                            case HttpURLConnection.HTTP_NOT_FOUND:
                            case HttpURLConnection.HTTP_BAD_METHOD:
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                Toast.makeText
                                        (context,
                                                "Sorry, something went wrong!",
                                                Toast.LENGTH_LONG).show();
                                break;
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                Toast.makeText
                                        (context,
                                                "Sorry, we have encountered an error, we are working on it!",
                                                Toast.LENGTH_LONG).show();
                                break;
                            case HttpURLConnection.HTTP_BAD_GATEWAY:
                            case HttpURLConnection.HTTP_UNAVAILABLE:
                            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                                Toast.makeText
                                        (context,
                                                "Sorry, the servers are under maintenace. Please try again in few minutes.",
                                                Toast.LENGTH_LONG).show();
                                break;
                            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                                Toast.makeText
                                        (context,
                                                "Sorry, your request has timed-out. Please try again!",
                                                Toast.LENGTH_LONG).show();
                                break;
                            case 0:
                                Toast.makeText
                                        (context,
                                                "Your internet connection may be super slow, bouncy or dead, please check!",
                                                Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    String auth = "Basic "
                            + Base64.encodeToString(
                            String.format("%s:%s",
                                    SharedPref.readString("Username", ""),
                                    SharedPref.readString("password", "")).getBytes(),
                            Base64.NO_WRAP);

                    headers.put("Authorization", auth);
                    return headers;
                }

            };

            // Approval posts wait half as long as the upload, 30 seconds, and are also sent only
            // once.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            jsonObjReq.setRetryPolicy(policy);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
