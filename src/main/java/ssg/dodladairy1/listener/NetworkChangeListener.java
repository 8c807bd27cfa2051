/*
 * Reacts to connectivity broadcasts and also posts JSON data with user feedback. When onReceive
 * finds the network up, it moves a pending value from the COMPLAINT_IN_SP preference into
 * COMPLAINT. makeJsonObjectRequest posts a JSON body through the app's Volley queue with a bearer
 * token read from AUTH_KEY. It clears JOBCARD_INFO when the reply's Status is Success and turns
 * HTTP error codes into toasts. showpDialog and hidepDialog both work on the single pDialog field
 * that each request sets up.
 */
package ssg.dodladairy1.listener;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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

import org.json.JSONObject;

import ssg.dodladairy1.AppController;
import ssg.dodladairy1.utils.CheckNetworkConnctivity;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SharedPref;

public class NetworkChangeListener extends BroadcastReceiver {

    /**
     * Reassigned by each makeJsonObjectRequest call, so showpDialog and hidepDialog act on the
     * dialog of the latest request.
     */
    private ProgressDialog pDialog;


    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Nothing is done while offline; the pending value stays under COMPLAINT_IN_SP until a
        // later broadcast finds a connection.
        if(CheckNetworkConnctivity.checkConnectivity(context)){
            // The instance is not kept; it is only constructed before the static SharedPref reads
            // and writes below.
            new SharedPref(context);

            try{
                // Order matters: COMPLAINT is cleared, then filled from COMPLAINT_IN_SP, and only
                // then is COMPLAINT_IN_SP removed, so the value is read before its key is deleted.
                // Any exception is swallowed and leaves the remaining steps undone.
                if(!DataValidation.isNullString(SharedPref.readString("COMPLAINT_IN_SP"))){
                    SharedPref.removeData("COMPLAINT");
                    SharedPref.writeString("COMPLAINT", SharedPref.readString("COMPLAINT_IN_SP"));
                    SharedPref.removeData("COMPLAINT_IN_SP");
                }
            }catch (Exception e){

            }

        }

    }

    public void makeJsonObjectRequest(final String urlJsonObj, JSONObject jsonBody, final boolean isShowProgressBar, final Context context) {
        Log.d("NETWORK", urlJsonObj);
        // jsonBody must be non-null, because it is logged before anything else runs.
        Log.d("NETWORK", jsonBody.toString());
        try {
            // The dialog is built even when isShowProgressBar is false; if construction throws,
            // pDialog keeps its previous value, which is null on the first call.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading Jobcard data...");
            pDialog.setCancelable(false);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        if (isShowProgressBar)
            showpDialog();

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, urlJsonObj, jsonBody,
                new Response.Listener<JSONObject>() {

                    SharedPref sp = new SharedPref(context);

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("NETWORK", response.toString());
                        try {
                            if (isShowProgressBar)
                                hidepDialog();
                            // optString gives an empty string when Status is missing, so such a
                            // reply takes the not-synchronized branch; the match ignores case.
                            if (response.optString("Status").equalsIgnoreCase("Success")) {
                                // Only a Success reply clears the stored JOBCARD_INFO; any other
                                // reply keeps it.
                                SharedPref.removeData("JOBCARD_INFO");
                                Toast.makeText(context,"Jobcard Data Syncchronized Successfully!!!",Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context,"Jobcard data not Syncchronized!!!",Toast.LENGTH_LONG).show();
                            }


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            if (isShowProgressBar)
                                hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("NETWORK", "Error: " + error.getMessage());
                // The dialog is hidden before the switch, so it is dismissed whatever the status
                // code.
                if (isShowProgressBar)
                    hidepDialog();
                try {
                    // networkResponse is null for errors without an HTTP response, such as
                    // timeouts. Those are handled as code 0. Codes
                    // not listed also show nothing.
                    switch (error.networkResponse != null ? error.networkResponse.statusCode : 0) {
                        case (401):
                            Toast.makeText(context, "Your session has expired. Please login again!", Toast.LENGTH_LONG).show();
                            break;
                        case (0):
                            Toast.makeText(context,
                                    "Your internet connection may be super slow, bouncy or dead, please check!", Toast.LENGTH_LONG).show();
                            break;
                        case (500):
                            Toast.makeText(context,
                                    "Sorry, we have encountered an error, we are working on it!", Toast.LENGTH_LONG).show();
                            break;
                        // 404 gets the same session-expired message as 401.
                        case (404):
                            Toast.makeText(context, "Your session has expired. Please login again!", Toast.LENGTH_LONG).show();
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
                        case (405):
                            Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                            break;
                        // 502, 503 and 504 all show the same maintenance message, and 400 and 405
                        // share a generic one.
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

                    }
                } catch (Exception e) {


                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so AUTH_KEY is read at send
                // time rather than when the request is built.
                Map<String, String> headers = new HashMap<>();

                new SharedPref(context);


                // Starts as the placeholder key, which stays in effect if reading AUTH_KEY throws.
                String authkey = "YOUR_DEFAULT_AUTH_KEY";
                Log.d("AuthFailureError", "Authorization Failure");
                try {
                    authkey = SharedPref.readString("AUTH_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a read failure authkey is still the placeholder, so the check below
                    // also puts it and adds the JSON headers.
                    headers.put("Authorization", "Bearer " + "YOUR_DEFAULT_AUTH_KEY");
                }

                // When DataValidation.isNullString reports the stored key as empty, the map is
                // returned empty and no Authorization, Content-Type or Accept header is sent.
                if (!DataValidation.isNullString(authkey)) {
                    headers.put("Authorization", "Bearer " + authkey);
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");

                }

                return headers;
            }

        };

        // 60-second timeout, zero retries and a backoff multiplier of 1, so a slow server reaches
        // onErrorResponse after a single attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0, 1.0f));
        // Queued on the app-wide Volley queue; the callbacks run later, so this method returns
        // before any reply.
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    private void showpDialog() {
        // Exceptions, such as a null pDialog, are ignored.
        try {
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Exception ignored) {

        }
    }

    private void hidepDialog() {
        // Exceptions, such as a null pDialog, are ignored.
        try {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }


}
