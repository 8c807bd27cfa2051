/*
 * Uploads locally stored milk receipts and folds the server's per-record outcome back into the
 * receipt file. getUnSyncedRecords reads the milk file and splits it into JSON records. It returns
 * those records together with a request body that holds only the ones still offline.
 * syncMilkReceipts posts such a body with Basic credentials from shared preferences, backs up the
 * file, and rewrites it from the original records, adding each matched server entry's message,
 * description and isOffline flag. It then calls the SuccessListener; failures are logged to
 * Crashlytics and, for failed requests, also shown as toasts by HTTP status.
 */
package ssg.dodladairy1.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.AppController;
import ssg.dodladairy1.fragments.MilkdataFragment;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

/**
 * Holds only static members; no state is kept between calls.
 */
public final class SyncUtils {
    /**
     * Only a response status of "0" rewrites the file and calls listener. Any other status is
     * logged, dismisses the dialog and returns without calling listener.
     */
    public static void syncMilkReceipts(final String urlJsonObj, JSONObject jsonBody, final boolean isShowProgressBar,
                                        final Context context, String receipt_file_path, JSONArray originalrecords, SuccessListener listener) {

        // A one-element array holds the dialog so the lambdas, which can capture only effectively
        // final locals, can pass it to _hideProgressDialog; it stays null when no bar is requested
        // or construction fails.
        final ProgressDialog[] pDialog = new ProgressDialog[1];
        if (isShowProgressBar)
            try {
                pDialog[0] = new ProgressDialog(context);
                pDialog[0].setMessage("Syncing data..");
                pDialog[0].setCancelable(false);
                pDialog[0].show();

            } catch (Exception e) {
                e.printStackTrace();
            }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, urlJsonObj, jsonBody,
                response -> {
                    try {
                        // The reply must carry a response object; without one this call throws
                        // into that final catch.
                        if (!response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                            // The URL is logged without its query string, which needs a '?' in it,
                            // since indexOf returning -1 makes substring throw.
                            FirebaseCrashlytics.getInstance().log(urlJsonObj.substring(0, urlJsonObj.indexOf("?")));
                            FirebaseCrashlytics.getInstance().log(jsonBody.toString());
                            FirebaseCrashlytics.getInstance().log(response.toString());
                            FirebaseCrashlytics.getInstance().log("Error syncing data with the server");
                            _hideProgressDialog(isShowProgressBar, pDialog);
                            return;
                        }

                        try {
                            // Before anything is deleted, the current file is copied to a backup
                            // named after the milk fragment class and VLCC; a failed copy is
                            // recorded and the sync goes on.
                            String backup_file_nme = "backup_" + MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt";
                            String content = new SaveDataInExternalStorage().readFromFile(receipt_file_path);
                            new SaveDataInExternalStorage().writeToFile(content, backup_file_nme);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log("Error syncing data with the server");
                            FirebaseCrashlytics.getInstance().recordException(e);

                        }

                        // The file is deleted and then rebuilt from originalrecords rather than
                        // from what was on disk, so originalrecords must hold every record that
                        // should remain.
                        new SaveDataInExternalStorage().deleteFile(receipt_file_path);
                        // If data is missing, each record's inner try fails at data.length() and
                        // the record is written back unchanged.
                        JSONArray data = response.optJSONObject("response").optJSONArray("data");
                        StringBuilder builder = new StringBuilder();

                        for (int i = 0; i < originalrecords.length(); i++) {
                            JSONObject metadata = originalrecords.optJSONObject(i);


                            try {
                                // Local dates carry a time as dd-MM-yyyy HH:mm:ss and server dates
                                // as yyyy-MM-dd HH:mm:ss; both are reduced to dd-MM-yyyy, so
                                // records match by day and ignore the time.
                                SimpleDateFormat sourceFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                                SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                                SimpleDateFormat resoponseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                // An unreadable local Date throws here and skips the matching, but
                                // the record is still appended as it was.
                                Date date1 = dataFormat.parse(metadata.optString("Date"));
                                String localrecdate = sourceFormat.format(date1);
                                String localtranstype = metadata.optString("transtype");
                                String localsession = metadata.optString("shift");
                                String localfarcode = metadata.optString("farcode");

                                for (int j = 0; j < data.length(); j++) {
                                    JSONObject sr = data.optJSONObject(j);

                                    String responserecdate = sr.optString("Date");
                                    Date date2 = null;
                                    // An unreadable server Date aborts the scan for this record,
                                    // so later server entries are not checked against it.
                                    date2 = resoponseFormat.parse(responserecdate);
                                    responserecdate = sourceFormat.format(date2);


                                    String responsetranstype = sr.optString("transtype");
                                    String responsesession = sr.optString("shift");
                                    String responsefarcode = sr.optString("farcode");
                                    String message = sr.optString("message");
                                    String description = sr.optString("description");
                                    boolean isSynced = sr.optBoolean("synced",false);
                                    boolean isFound = false;

                                    // A server entry matches when day, shift, transtype and
                                    // farcode all agree, ignoring case.
                                    if (localrecdate.equalsIgnoreCase(responserecdate) && localsession.equalsIgnoreCase(responsesession)
                                            && localtranstype.equalsIgnoreCase(responsetranstype) && localfarcode.equalsIgnoreCase(responsefarcode))
                                        isFound = true;

                                    // Only the entry that matched writes its outcome on the record.
                                    if (!isFound) continue;
                                    metadata.put("sync_message", message);
                                    metadata.put("sync_description", description);
                                    boolean isDuplicate = "Duplicate Entry".equalsIgnoreCase(description);
                                    // Since isFound is true here, isOffline becomes false when the
                                    // entry is synced or its description is Duplicate Entry, and
                                    // true otherwise; for example, synced false with description
                                    // Duplicate Entry gives false.
                                    metadata.put("isOffline", !(isFound && isSynced) && !(isFound && isDuplicate));
                                    // The first matching entry wins, and records with no match
                                    // keep whatever isOffline value they already had.
                                    if (isFound) break;

                                }

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }

                            // Records are appended with no separator, the form that
                            // getUnSyncedRecords and DatechangeListener split on '}'.
                            builder.append(metadata.toString());

                        }

                        new SaveDataInExternalStorage().writeToFile(builder.toString().trim(), receipt_file_path);
                        _hideProgressDialog(isShowProgressBar, pDialog);
                        // listener runs only after the rewritten file has been saved.
                        listener.onSuccess();

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }, error -> {
            VolleyLog.d("CallWebService", "Error: " + error.getMessage());
            // The URL goes to Crashlytics without its query string, and only when it contains a
            // '?'.
            if (urlJsonObj.length() > 0 && urlJsonObj.contains("?")) {
                FirebaseCrashlytics.getInstance().setCustomKey("url", urlJsonObj.substring(0, urlJsonObj.indexOf("?")));
                FirebaseCrashlytics.getInstance().log(jsonBody.toString());

            }

            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The server's error body, when present, is kept as a custom key next to the
                // logged request.
                FirebaseCrashlytics.getInstance().setCustomKey("server_response", new String(error.networkResponse.data));
                Log.d("DEBUG: ", new String(error.networkResponse.data));
            }
            if (error.getCause() != null) {
                FirebaseCrashlytics.getInstance().recordException(error.getCause());
            }

            // Hidden before the switch, so the dialog closes for every error status.
            _hideProgressDialog(isShowProgressBar, pDialog);
            try {
                // networkResponse is null for errors without an HTTP response; these are treated
                // as status 0. Codes not listed show nothing.
                switch (error.networkResponse != null ? error.networkResponse.statusCode : 0) {
                    // Here 401 asks for a valid username and password, since this request sends
                    // Basic credentials.
                    case (401):
                        Toast.makeText(context, "Your session has expired. Please enter Valid Username and Password!", Toast.LENGTH_LONG).show();
                        break;
                    case (0):
                        Toast.makeText(context,
                                "Your internet connection may be super slow, bouncy or dead, please check!", Toast.LENGTH_LONG).show();
                        break;
                    case (500):
                        Toast.makeText(context,
                                "Sorry, we have encountered an error, we are working on it!", Toast.LENGTH_LONG).show();
                        break;
                    case (404):
                        Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                        break;
                    case (403):
                        Toast.makeText(context, "Sorry, you shall not pass!", Toast.LENGTH_LONG).show();
                        break;
                    case (408):
                        Toast.makeText(context, "Sorry, your request has timed-out. Please try again!", Toast.LENGTH_LONG).show();
                        break;
                    case (400):
                        Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                        break;
                    // 502, 503 and 504 share the maintenance message, while 400, 404 and 405 share
                    // a generic one.
                    case (503):
                        Toast.makeText(context,
                                "Sorry, the servers are under maintenace. Please try again in few minutes.",
                                Toast.LENGTH_LONG).show();
                        break;
                    case (504):
                        Toast.makeText(context,
                                "Sorry, the servers are under maintenace. Please try again in few minutes.",
                                Toast.LENGTH_LONG).show();
                        break;
                    case (502):
                        Toast.makeText(context,
                                "Sorry, the servers are under maintenace. Please try again in few minutes.",
                                Toast.LENGTH_LONG).show();
                        break;
                    case (405):
                        Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Exception e) {

            }


        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Credentials are read at send time from the Username and password preferences,
                // each defaulting to empty, and joined as user:password.
                String creds = String.format("%s:%s", SharedPref.readString("Username", ""), SharedPref.readString("password", ""));
                String auth = "Basic "
                        + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };


        // 60-second timeout with no retries, so a failed or slow post reaches the error handler
        // after a single attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Does nothing when no bar was requested or the dialog was never created; errors from
     * dismissing are ignored.
     */
    private static void _hideProgressDialog(boolean isShowProgressBar, ProgressDialog[] pDialog) {
        if (isShowProgressBar && pDialog.length > 0 && pDialog[0] != null)
            try {
                if (pDialog[0].isShowing()) {
                    pDialog[0].dismiss();
                }
            } catch (Exception ignored) {

            }
    }

    /**
     * Returns the parsed file records as the left value and a body of the form {"data": [...]}
     * holding the offline records as the right value, matching the originalrecords and jsonBody
     * parameters of syncMilkReceipts.
     */
    public static Pair<JSONArray,JSONObject> getUnSyncedRecords(){

        try{

            String[] splitdata;
            // The file is read once to test for content and again to split it; an empty file falls
            // through to the empty pair at the end.
            if(!DataValidation.isNullString( new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt"))) {
                JSONArray originalrecords = new JSONArray ();
                try {
                    // Uses the same split as DatechangeListener: records sit back to back, so
                    // cutting on '}' and adding the brace back below gives one JSON text per
                    // record.
                    splitdata = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\}");

                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        splitdata = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\},");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // If both reads fail, no records are parsed and an empty data array is
                        // sent.
                        splitdata = new String[0];
                    }
                }

                try {
                    // A piece that fails to parse ends the loop; records parsed before it are kept
                    // and later ones are dropped.
                    for (String splitdatum : splitdata) {
                        originalrecords.put(new JSONObject(splitdatum.trim() + "}"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                JSONArray updated_records = new JSONArray();

                for(int i=0; i< originalrecords.length(); i++){

                    JSONObject record = originalrecords.optJSONObject(i);
                    // A record with no isOffline flag counts as offline, so records that were
                    // never synced are included.
                    boolean isOffline = record.optBoolean("isOffline",true);
                    if(isOffline){
                        // The same JSONObject sits in both arrays, so removing the server fields
                        // here also removes them from that record in originalrecords.
                        record.remove("sync_message");
                        record.remove("sync_description");
                        updated_records.put(record);
                    }

                }

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("data", updated_records);
                return Pair.of(originalrecords,jsonBody);

            }

        }catch (Exception e){
            // Any failure while building the body falls through to the empty result below.
            e.printStackTrace();
        }

        // With no milk file the body still carries an empty "data" array.
        return Pair.of(new JSONArray(),new JSONObject(Collections.singletonMap("data", new JSONArray())));
    }
}
