/*
 * Sends the app's HTTP calls through Volley and hands the results back to the Context given to the
 * constructor. There are JSON POST and GET requests carrying Basic auth built from the stored
 * username and password, and a POST that downloads raw bytes. Each public request method first
 * checks connectivity, can show one shared progress dialog, and queues the request on the app-wide
 * queue. The dialog is hidden when a reply or an error arrives. The result is passed to the
 * context, cast at that moment to IJsonParserInterface or IMultiPartParserInterface, and HTTP
 * error codes become toast messages.
 */
package ssg.dodladairy1.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;

import ssg.dodladairy1.AppController;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.interfaces.IMultiPartParserInterface;

/**
 * Implements Volley's byte[] listener and error listener so this instance can receive the file
 * download's outcome; the JSON requests use their own lambdas and anonymous listeners instead.
 */
public class CallWebService implements Response.Listener<byte[]>, Response.ErrorListener {

    private static String TAG = "CallWebService"; //for loggine purpose
    /**
     * Shared by every instance and overwritten by each successful JSON GET or POST reply,
     * including the crash-log POST; error paths leave it unchanged.
     */
    public static JSONObject j = new JSONObject(); //last response of the webservice call

    /**
     * Set at the start of each JSON request by casting context; if the cast fails it keeps its
     * earlier value, which is null on a new instance.
     */
    IJsonParserInterface jsonParsingInterface = null; //interface to callback Json submission results
    IMultiPartParserInterface multiPartParserInterface; //Interface to callback multiPart request submission results i.e downloading a file from server
    Context context; //local variable to hold the calling context
    JSONObject responce = null; //to hold json response
    private String jsonResponse;//to hold json contents
    /**
     * The download whose bytes onResponse hands on; onResponse reads its URL, so it must point at
     * the request that produced that response.
     */
    InputStreamVolleyRequest request;
    /**
     * One dialog per instance, shared by all of its requests, so the first request that finishes
     * hides it even while others are still pending.
     */
    private ProgressDialog pDialog; //proress dialog to show user, when loading is in progress

    SharedPref sp;

    public CallWebService(Context ctx) {
        System.out.println("OBJ " + ctx);
        context = ctx;
        sp = new SharedPref(ctx);
        // Tied to ctx; showing or dismissing it can throw if ctx cannot host a window, and
        // showpDialog and hidepDialog swallow that.
        pDialog = new ProgressDialog(ctx);
        pDialog.setMessage("Please wait...");

    }

    /**
     * Method to make json object POST request
     */
    public void makeJsonObjectRequestPost(final String url, JSONObject jObject, final boolean isShowProgress) {
        // When offline, nothing is queued and no callback fires, so the caller learns nothing
        // beyond the short toast.
        if (CheckNetworkConnctivity.checkConnectivity(context)) {

            try {
                // A context that does not implement the interface makes this cast throw; the
                // exception is ignored and the listener keeps its previous value.
                jsonParsingInterface = (IJsonParserInterface) context;

            } catch (Exception ex) {

            }
            //show dialog
            if (isShowProgress) {
                showpDialog();
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                    url, jObject,
                    response -> {
                        // A failure in the caller's parseJsonResult, including a
                        // NullPointerException when no listener was ever set, is caught here,
                        // recorded to Crashlytics, and the dialog is hidden again.
                        try {
                            //hide the progress dialog
                            if (isShowProgress) {
                                hidepDialog();
                            }
                            //parse json result
                            j = response; //assigned the result to global json object
                            //send back result to the calling activity
                            jsonParsingInterface.parseJsonResult(response, url);
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            if (isShowProgress) {
                                hidepDialog();
                            }
                        }
                    }, error -> {
                        try {
                            Log.e(TAG, error.toString());
                        } catch (Exception ee) {
                            Log.e(TAG, ee.getMessage(), ee);
                        }
                        VolleyLog.d(TAG, "Error: " + error.getMessage());

                        //hide the progress dialog
                        if (isShowProgress) {
                            hidepDialog();
                        }

                        try {
                            // Volley leaves networkResponse null when no HTTP reply arrived, for
                            // example on a timeout or a refused connection; that case maps to 0
                            // and shows the connection message, while a reply of 503 shows the
                            // maintenance message.
                            int errorcode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                            // Codes with no case, such as 409, show no toast but still reach the
                            // failure callback below.
                            switch (errorcode) {
                                case 404:
                                case 405:
                                    Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                                    break;
                                case 400:
                                    Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                                    break;
                                case 401:
                                    Toast.makeText(context, "Please enter Valid Username and Password!", Toast.LENGTH_LONG).show();
                                    break;
                                case 403:
                                    Toast.makeText(context, "Sorry, you shall not pass!", Toast.LENGTH_LONG).show();
                                    break;
                                case 408:
                                    Toast.makeText(context, "Sorry, your request has timed-out. Please try again!", Toast.LENGTH_LONG).show();
                                    break;
                                case 0:
                                    Toast.makeText(context, "Your internet connection may be super slow, bouncy or dead, please check!", Toast.LENGTH_LONG).show();
                                    break;
                                case 500:
                                    Toast.makeText(context, "Sorry, we have encountered an error, we are working on it!", Toast.LENGTH_LONG).show();
                                    break;
                                case 502:
                                case 503:
                                case 504:
                                    Toast.makeText(context, "Sorry, the servers are under maintenace. Please try again in few minutes.", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                            }

                        } catch (Exception ex) {
                        }
                        // Builds {"response":{"status":"-1"}} and passes it to parseJsonResult, so
                        // for POST the caller receives success and every failure in the same
                        // method and has to check that status.
                        JSONObject resp = new JSONObject();

                        JSONObject rs = new JSONObject();
                        try {
                            rs.put("status", "-1");
                            resp.put("response", rs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonParsingInterface != null) {
                            jsonParsingInterface.parseJsonResult(resp, url);
                        }
                    })
            {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // Empty strings are used when the keys are missing, giving ":" and so "Basic
                    // Og==". A user "a" with password "b" gives "a:b", which encodes to "YTpi", so
                    // the header reads "Basic YTpi".
                    String base = SharedPref.readString("Username", "") + ":" + SharedPref.readString("password", "");
                    String auth = "Basic "
                            + Base64.encodeToString(base.getBytes(),
                            Base64.NO_WRAP);
                     headers.put("Authorization", auth);
                    return headers;
                }
            };
            // Thirty-second timeout with zero retries, so a POST that times out is sent only once;
            // the backoff multiplier has no effect without retries.
            jsonObjReq.setRetryPolicy(
                    new DefaultRetryPolicy(
                            30000,
                            0,
                            1.0f));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            // handle connection error here
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to make json array request *
     */
    private void makeJsonArrayRequest(final String url, final boolean isShowProgress) {
        // Unlike the public methods, this one does no connectivity check, adds no auth header and
        // keeps Volley's default retry policy; the reply only hides the dialog.
        if (isShowProgress) {
            showpDialog();
        }
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        //hide the progress dialog
                        if (isShowProgress) {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                //hide the progress dialog
                if (isShowProgress) {
                    hidepDialog();
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Method to make json object GET request
     */
    public void makeJsonObjectRequestGet(final String url, final boolean isShowProgress) {
        if (CheckNetworkConnctivity.checkConnectivity(context)) {

            try {
                jsonParsingInterface = (IJsonParserInterface) context;
            } catch (Exception ex) {
            }
            //show dialog
            if (isShowProgress) {
                showpDialog();
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null,
                    response -> {
                        // Same success path as the POST: hide the dialog, store the reply in j and
                        // pass it to the caller; an exception thrown by the caller is sent to
                        // Crashlytics.
                        try {
                            //hide the progress dialog
                            if (isShowProgress) {
                                hidepDialog();
                            }
                            //parse json result
                            j = response; //assigned the result to global json object
                            //send back result to the calling activity
                            jsonParsingInterface.parseJsonResult(response, url);
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            if (isShowProgress) {
                                hidepDialog();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //hide the progress dialog
                            if (isShowProgress) {
                                hidepDialog();
                            }

                            try {
                                // When no HTTP reply arrived, networkResponse is null and this
                                // line throws; the catch below then reports
                                // onNetworkRequestError(null, url, -1) with no toast and returns.
                                int errorcode = error.networkResponse.statusCode;
                                switch (errorcode) {
                                    case 404:
                                    case 405:
                                        Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                                        break;
                                    case 400:
                                        Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                                        break;
                                    case 401:
                                        Toast.makeText(context, "Please enter Valid Usename and Password!", Toast.LENGTH_LONG).show();
                                        break;
                                    case 403:
                                        Toast.makeText(context, "Sorry, you shall not pass!", Toast.LENGTH_LONG).show();
                                        break;
                                    case 408:
                                        Toast.makeText(context, "Sorry, your request has timed-out. Please try again!", Toast.LENGTH_LONG).show();
                                        break;
                                    case 0:
                                        Toast.makeText(context, "Your internet connection may be super slow, bouncy or dead, please check!", Toast.LENGTH_LONG).show();
                                        break;
                                    case 500:

                                        Toast.makeText(context, "Sorry, we have encountered an error, we are working on it!", Toast.LENGTH_LONG).show();
                                        break;
                                    case 502:
                                    case 503:
                                    case 504:
                                        Toast.makeText(context, "Sorry, the servers are under maintenace. Please try again in few minutes.", Toast.LENGTH_LONG).show();
                                        break;
                                    default:

                                }
                            } catch (Exception ex) {
                                Log.e(TAG, ex.getMessage());
                                jsonParsingInterface.onNetworkRequestError(null, url, -1);
                                return;
                            }
                            // The error body is decoded with the platform charset and parsed as
                            // JSON. For a 401 whose body is not JSON, the user sees the toast,
                            // resp stays an empty object, and the caller gets
                            // onNetworkRequestError({}, url, 401).
                            JSONObject resp = new JSONObject();
                            String json = new String(error.networkResponse.data);
                            int statusCode =   error.networkResponse.statusCode;
                            Log.e(TAG, "Volley Network Error: " + resp);
                            try {
                                resp = new JSONObject(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonParsingInterface.onNetworkRequestError(resp, url, statusCode);
                        }
                    })
            {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    String base = SharedPref.readString("Username", "") + ":" + SharedPref.readString("password", "");
                    String auth = "Basic "
                            + Base64.encodeToString(base.getBytes(),
                            Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }
            };
            jsonObjReq.setRetryPolicy(
                    new DefaultRetryPolicy(
                            30000,
                            0,
                            1.0f));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            // handle connection error here
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reports an exception to the server's log service without a dialog. Its reply goes through
     * the normal POST path, so the context's parseJsonResult also receives it, and j is
     * overwritten on success. Any failure while building the payload is only printed.
     */
    public void sendCrashlogToServer(Exception ex, String title) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user", SharedPref.readString("Username"));
            jsonObject.put("title", title);
            // The version sent is this fixed string, not one read from the installed package.
            jsonObject.put("app_version", "3.4.9");
            jsonObject.put("android_api", Build.VERSION.SDK_INT);
            // threetenbp's LocalDateTime text is ISO-8601 with no time zone or offset, so the
            // server gets the device's local clock time.
            jsonObject.put("time", LocalDateTime.now().toString());

            jsonObject.put("message", ex.getMessage());
            jsonObject.put("stacktrace", ExceptionUtils.getStackTrace(ex));

            makeJsonObjectRequestPost(Constants.logService, jsonObject, false);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


    /**
     * Showing only when not already visible lets overlapping requests share one dialog;
     * exceptions, for example when the window is gone, are ignored.
     */
    private void showpDialog() {

        try {
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Safe to call repeatedly: a dialog that is already hidden is left alone, and dismiss errors
     * are ignored.
     */
    private void hidepDialog() {
        try
        {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Method to download file.
     */
    public void makeJFileRequest(final String url, HashMap<String, String> postBody, final boolean isShowProgress) {
        if (CheckNetworkConnctivity.checkConnectivity(context)) {
            //show dialog
            if (isShowProgress) {
                showpDialog();
            }

            // The lambda cannot read the request it is passed to while that request is still being
            // built, and the request field may be replaced by a later download before this reply
            // arrives. The one-element array therefore holds this call's request, and the success
            // lambda points the field back at it before onResponse reads its URL.
            final InputStreamVolleyRequest[] sent = new InputStreamVolleyRequest[1];
            request = new InputStreamVolleyRequest(Request.Method.POST, url, stream -> {
                request = sent[0];
                onResponse(stream);
            }, this, postBody);
            sent[0] = request;
            // Ten-minute timeout (600000 ms) with no retry, which allows large files to finish
            // downloading on slow links.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(
                            600000,
                            0,
                            1.0f));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request);
        } else {
            // handle connection error here
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs for every download reply. The dialog is hidden even when isShowProgress was false, and
     * the caller gets the request, the bytes and the URL only when the bytes are non-null.
     */
    @Override
    public void onResponse(byte[] imageStream) {
        final HashMap<String, String> hashMap = new HashMap<>();
        try {
            // If the context does not implement the download callback, the interface stays null,
            // and the call below throws and is only logged.
            multiPartParserInterface = (IMultiPartParserInterface) context; //the calling context is expected to implement the callback
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            hidepDialog(); //hide the dialog
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (imageStream != null) {
            try {
                multiPartParserInterface.parseMultiPartResult(request, imageStream, request.getUrl());
            } catch (Exception ex) {
                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Download failures end here: the dialog is hidden and a toast is shown, but the caller gets
     * no callback, so it cannot tell that the download failed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE. ERROR:: " + error.getMessage());
        //hide the dialog
        try {
            hidepDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            //Parsing networkResponse
            int errorcode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            switch (errorcode) {
                case 404:
                case 405:
                    Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                    break;
                case 400:
                    Toast.makeText(context, "Sorry, something went wrong!", Toast.LENGTH_LONG).show();
                    break;
                case 401:
                    Toast.makeText(context, "Your session has expired. Please enter Valid Usename and Password!", Toast.LENGTH_LONG).show();
                    break;
                case 403:
                    Toast.makeText(context, "Sorry, you shall not pass!", Toast.LENGTH_LONG).show();
                    break;
                case 408:
                    Toast.makeText(context, "Sorry, your request has timed-out. Please try again!", Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    Toast.makeText(context, "Your internet connection may be super slow, bouncy or dead, please check!", Toast.LENGTH_LONG).show();
                    break;
                case 500:

                    Toast.makeText(context, "Sorry, we have encountered an error, we are working on it!", Toast.LENGTH_LONG).show();
                    break;
                case 502:
                case 503:
                case 504:
                    Toast.makeText(context, "Sorry, the servers are under maintenace. Please try again in few minutes.", Toast.LENGTH_LONG).show();
                    break;
                default:
            }
        } catch (Exception ex) {
        }
    }
}
