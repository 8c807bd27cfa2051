/*
 * Shows one farmer issue voucher as a form of text fields. onCreateView binds the fields, applies
 * the splash typeface, posts the voucher id from the fragment arguments to the OpenFarmerIssue web
 * service, and then fills in defaults for date, status, sync status and centre codes.
 * farmerIssueVoucherRecords copies a reply's response.data values into the same fields,
 * overwriting those defaults if it runs later. The database handle opened in onCreateView is
 * closed and cleared in onDestroyView, so each view lifetime opens its own.
 */
package ssg.dodladairy1.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.AdapterNewMaterialIndentsList;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;

public class FormerIssueList extends Fragment {
    /**
     * Writable handle opened in onCreateView and closed in onDestroyView; null between the two.
     */
    private SQLiteDatabase mDb;
    CallWebService service;
    View view;
    EditText FarmerName, Quantity, FarmerCode, VLCPCodeWithName, Status, VLCCCode, UOM, DocumentNumber, IssueDate, Amount, Syncstatus, Rate, MaterialName;
    JSONArray searchArray = null;
    ArrayAdapter<String> adapter;
    JSONObject c;
    List<String> FarmerNamesList = new ArrayList<>();
    List<String> MaterialList = new ArrayList<>();
    private AdapterNewMaterialIndentsList mAdapter;
    int FSpinnerCount, MSpinnerCount;
    int count = 0;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setHasOptionsMenu(true);
        // Inflates a new copy of the layout with no parent and stores it in view, replacing the
        // reference to the hierarchy built by onCreateView; this method neither attaches nor
        // returns the new copy.
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.activity_former_issue_list, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset let onDestroyView run again without closing the handle twice,
        // and onCreateView opens a fresh one when the view is rebuilt.
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.activity_former_issue_list, container, false);
        service = new CallWebService(getActivity());
        FmrRegDBHelper dbHelper = new FmrRegDBHelper(getActivity());
        // Stays open for the life of the view; onDestroyView closes it.
        mDb = dbHelper.getWritableDatabase();

        DocumentNumber = (EditText) view.findViewById(R.id.input_DocumentNumber);
        VLCPCodeWithName = (EditText) view.findViewById(R.id.input_VLCPCodeWithName);
        VLCCCode = (EditText) view.findViewById(R.id.input_VLCCCode);
        FarmerCode = (EditText) view.findViewById(R.id.input_FarmerCode);
        IssueDate = (EditText) view.findViewById(R.id.input_IssueDate);
        Status = (EditText) view.findViewById(R.id.input_Status);
        Syncstatus = (EditText) view.findViewById(R.id.input_SyncStatus);
        UOM = (EditText) view.findViewById(R.id.input_UOM);
        Rate = (EditText) view.findViewById(R.id.input_Rate);
        Amount = (EditText) view.findViewById(R.id.input_Amount);
        Quantity = (EditText) view.findViewById(R.id.input_Quantity);
        FarmerName = (EditText) view.findViewById(R.id.input_FarmerName);
        MaterialName = (EditText) view.findViewById(R.id.input_MaterialName);
        // Home.mToolbar is a static owned by the host activity; if it is not set up, the exception
        // is swallowed and the title stays unchanged.
        try {
            Home.mToolbar.setTitle("Farmer Issue Voucher List");
        } catch (Exception e) {
        }

        TextInputLayout input_layout_Documentnumber = (TextInputLayout) view.findViewById(R.id.input_layout_Documentnumber);
        TextInputLayout input_layout_VLCPCodeWithName = (TextInputLayout) view.findViewById(R.id.input_layout_VLCPCodeWithName);
        TextInputLayout input_layout_VLCCCode = (TextInputLayout) view.findViewById(R.id.input_layout_VLCCCode);
        TextInputLayout input_layout_FarmerCode = (TextInputLayout) view.findViewById(R.id.input_layout_FarmerCode);
        TextInputLayout input_layout_IssueDate = (TextInputLayout) view.findViewById(R.id.input_layout_IssueDate);
        TextInputLayout input_layout_status = (TextInputLayout) view.findViewById(R.id.input_layout_Status);
        TextInputLayout input_layout_Syncstatus = (TextInputLayout) view.findViewById(R.id.input_layout_SyncStatus);
        TextInputLayout input_layout_UOM = (TextInputLayout) view.findViewById(R.id.input_layout_UOM);
        TextInputLayout input_layout_Quantity = (TextInputLayout) view.findViewById(R.id.input_layout_Quantity);
        TextInputLayout input_layout_Rate = (TextInputLayout) view.findViewById(R.id.input_layout_Rate);
        TextInputLayout input_layout_Amount = (TextInputLayout) view.findViewById(R.id.input_layout_Amount);
        TextInputLayout input_layout_FarmerName = (TextInputLayout) view.findViewById(R.id.input_layout_FarmerName);
        TextInputLayout input_layout_MaterialName = (TextInputLayout) view.findViewById(R.id.input_layout_MaterialName);

        DocumentNumber.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        VLCPCodeWithName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Status.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        VLCCCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        UOM.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        FarmerCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Syncstatus.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Rate.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Amount.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Quantity.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        FarmerName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        MaterialName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

        input_layout_Documentnumber.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_VLCPCodeWithName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_VLCCCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_VLCCCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_FarmerCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_IssueDate.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_status.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_Syncstatus.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_UOM.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_Quantity.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_Amount.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_FarmerName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        input_layout_MaterialName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        // Any failure in building or sending the request, such as missing arguments, is only
        // printed, so the form still shows its defaults.
        try {
            farmerIssueRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Date d = Calendar.getInstance().getTime(); // Current date and time
        // Day of week and month are abbreviated, the day is not zero-padded and the year has four
        // digits, all in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        String formattedDate = sdf.format(d);
        // These defaults describe a new, unsynced voucher; a reply handled through
        // farmerIssueVoucherRecords after this point replaces them with the stored values.
        IssueDate.setText(formattedDate);
        Status.setText("Draft");
        Syncstatus.setText("Not Synced");
        try {
            // Code and business partner name are joined with a hyphen, for example code A12 and
            // name North gives "A12-North"; a failure here is printed and the remaining fields
            // keep their values.
            VLCPCodeWithName.setText(new Constants().VLCP_CODE + "-" + new Constants().BUSINESS_PARTNER_NAME);
            VLCCCode.setText(new Constants().VLCC_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Expects a reply shaped {"response":{"data":{...}}} and copies twelve keys into the matching
     * fields. optString returns an empty string for a missing key, so
     * {"response":{"data":{"DocNo":"D7"}}} sets DocumentNumber to "D7" and clears every other
     * field.
     */
    public void farmerIssueVoucherRecords(JSONObject statusResponse) {
        try {
            // optJSONObject returns null if "response" or "data" is missing, and the next line
            // then throws; the catch below only prints it, leaving every field unchanged because
            // the throw comes before the first setText.
            JSONObject jsonObject = statusResponse.optJSONObject("response");

            DocumentNumber.setText(jsonObject.optJSONObject("data").optString("DocNo").toString());
            VLCPCodeWithName.setText(jsonObject.optJSONObject("data").optString("vlcpName").toString());
            FarmerName.setText(jsonObject.optJSONObject("data").optString("farName").toString());
            FarmerCode.setText(jsonObject.optJSONObject("data").optString("farCode").toString());
            IssueDate.setText(jsonObject.optJSONObject("data").optString("issueDate").toString());
            Syncstatus.setText(jsonObject.optJSONObject("data").optString("syncStatus").toString());
            // The status field reads "issuestatus", not "status".
            Status.setText(jsonObject.optJSONObject("data").optString("issuestatus").toString());
            MaterialName.setText(jsonObject.optJSONObject("data").optString("pdtName").toString());
            UOM.setText(jsonObject.optJSONObject("data").optString("pdtUom").toString());
            Quantity.setText(jsonObject.optJSONObject("data").optString("invQty").toString());
            Rate.setText(jsonObject.optJSONObject("data").optString("rate").toString());
            Amount.setText(jsonObject.optJSONObject("data").optString("amount").toString());



        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads the voucher id from the "farmerissueid" argument, so the fragment must be created with
     * arguments holding that key; without arguments, getArguments() is null and the call throws to
     * onCreateView.
     */
    private void farmerIssueRequest() throws Exception {
        // Stores the path, including the credential query from Constants, in a static on Home, so
        // any other code reading Home.farmerIssuelistData_url sees this value after the call.
        Home.farmerIssuelistData_url = "ws/com.saksham.dodla.OpenFarmerIssue?" + new Constants().USER_N_PASSWORD;
        JSONObject sendObj = new JSONObject();
        String farmerIssueId = getArguments().getString("farmerissueid");
        JSONObject data = new JSONObject();
        // The body sent is {"data":{"c_invoice_id":id}}; a null id is stored as JSONObject's rules
        // allow, so the key may be absent.
        data.put("c_invoice_id", farmerIssueId);
        sendObj.put("data", data);
        // The full URL is Constants.BASE_RIL followed by the path set above.
        service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.farmerIssuelistData_url, sendObj, true);

    }


}
