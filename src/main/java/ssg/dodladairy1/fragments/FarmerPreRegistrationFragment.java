/*
 * Builds the farmer pre-registration form, checks it and sends the record on. onCreateView wires
 * the fields, a watcher that keeps the total of animals, the Aadhaar field that opens the scanner,
 * and the save button's checks; saveFarmerData then either posts the record or stores it. Online,
 * two replies come back in order through Home. setFarmerRegUrlData keeps the new farmer's id in
 * farmerid and asks for the approval history, then setNotificationData puts that id in the push,
 * so the first must have run. The scanner writes the static addharNo and addharData, and onResume
 * reads them once.
 */
package ssg.dodladairy1.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OneSignal;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import ssg.dodladairy1.CustomQrCodeScaner;
import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.CheckNetworkConnctivity;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

/**
 * The VLCP's form to pre-register a farmer of its VLCC: Aadhaar (typed or scanned in
 * CustomQrCodeScaner), farmer code, name, mobile and animals. Online the BusinessPartner is
 * posted; once stored, the approval history is asked for the new farmer and the supervisor it
 * names gets a push. Offline the record is appended to the farmer file, which the upload at logout
 * sends. The class name is part of that file's name, "<class name>_<VlccId>.txt".
 */
public class FarmerPreRegistrationFragment extends Fragment {
    View view;
    /**
     * Set by CustomQrCodeScaner: the number typed there, or the scanned QR text with addharNo "".
     * onResume puts them into the form.
     */
    public static String addharNo, addharData;
    /**
     * The nine form inputs; TotAnmls only shows the total the watcher writes, while the value
     * checked and sent is TotAnimals.
     */
    private EditText Adhar, FarmCode, FarmName, phone, MCows, DCows, MBuffs, DBuffs, TotAnmls;
    Button save;
    CallWebService service;
    String farmerid, newonesignalid;
    /**
     * Sum of the four counts, kept by the watcher; it stays 0 until a count is typed, and 0 fails
     * the save check.
     */
    private Integer TotAnimals = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.farmer_pre_registration, container, false);
        try {
            // Home.mToolbar may not be usable here; any failure is ignored so the form is still
            // built.
            Home.mToolbar.setTitle("Farmer Pre Registration");
        } catch (Exception e) {

        }
        service = new CallWebService(getActivity());
        Adhar = view.findViewById(R.id.aadhar_id);
        FarmCode = view.findViewById(R.id.fcode_id);
        FarmName = view.findViewById(R.id.farmerName);
        phone = view.findViewById(R.id.phone);
        MCows = view.findViewById(R.id.mcows_id);
        DCows = view.findViewById(R.id.dcows_id);
        MBuffs = view.findViewById(R.id.mbuffs_id);
        DBuffs = view.findViewById(R.id.dbuffs_id);
        TotAnmls = view.findViewById(R.id.totanims_id);
        save = view.findViewById(R.id.save);
        final TextInputLayout adh = (TextInputLayout) view.findViewById(R.id.layout_aadhar_id);
        final TextInputLayout FarmCodelayout = (TextInputLayout) view.findViewById(R.id.layout_fcode_id);
        final TextInputLayout fnam = (TextInputLayout) view.findViewById(R.id.layout_farmerName);
        final TextInputLayout phonelayout = (TextInputLayout) view.findViewById(R.id.layout_phone);
        final TextInputLayout MCowslayout = (TextInputLayout) view.findViewById(R.id.layout_mcows_id);
        final TextInputLayout DCowslayout = (TextInputLayout) view.findViewById(R.id.layout_dcows_id);
        final TextInputLayout MBuffslayout = (TextInputLayout) view.findViewById(R.id.layout_mbuffs_id);
        final TextInputLayout DBuffslayout = (TextInputLayout) view.findViewById(R.id.layout_dbuffs_id);
        final TextInputLayout TotAnmlslayout = (TextInputLayout) view.findViewById(R.id.layout_totanims_id);
        for (EditText field : new EditText[]{Adhar, FarmCode, FarmName, phone, MCows, DCows, MBuffs, DBuffs, TotAnmls}) {
            field.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        }

        // The total is recomputed from the four counts whenever one of them changes; an empty
        // count is 0.
        TextWatcher totalWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // Example: 2 milch cows, 1 dry cow, 3 milch buffaloes and an empty dry
                    // buffaloes field give 2+1+3+0 = 6. A count that is not a number makes
                    // parseInt throw before the assignment, so TotAnimals and the shown total keep
                    // their last values.
                    TotAnimals = count(MCows) + count(DCows) + count(MBuffs) + count(DBuffs);
                    TotAnmls.setText(TotAnimals.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        // The total field itself gets no watcher, so setting its text here does not start another
        // recount.
        MCows.addTextChangedListener(totalWatcher);
        DCows.addTextChangedListener(totalWatcher);
        MBuffs.addTextChangedListener(totalWatcher);
        DBuffs.addTextChangedListener(totalWatcher);

        Adhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The scanner gets the current Aadhaar text as the "NO" extra and hands its
                    // result back through the static fields, which onResume reads.
                    Intent i = new Intent(getActivity(), CustomQrCodeScaner.class);
                    i.putExtra("NO", Adhar.getText().toString());
                    startActivity(i);
                    getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } catch (Exception e) {

                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from an earlier attempt are cleared first, so only the first failing
                // check below shows an error and takes focus.
                for (TextInputLayout layout : new TextInputLayout[]{adh, FarmCodelayout, fnam, phonelayout, MCowslayout, DCowslayout, MBuffslayout, DBuffslayout, TotAnmlslayout}) {
                    layout.setError(null);
                }
                if (DataValidation.isNullString(Adhar.getText().toString())) {
                    adh.setError("Please enter aadhaar no");
                    adh.requestFocus();
                } else if (!Adhar.getText().toString().matches("[0-9]{12}")) {
                    adh.setError("Please enter 12 digit aadhaar no");
                    adh.requestFocus();
                } else if (DataValidation.isNullString(FarmCode.getText().toString())) {
                    FarmCodelayout.setError("Please enter farmer code");
                    FarmCodelayout.requestFocus();
                } else if (DataValidation.isNullString(FarmName.getText().toString())) {
                    fnam.setError("Please enter farmer name");
                    fnam.requestFocus();
                } else if (phone.getText().length() < 10) {
                    phonelayout.setError("Please enter 10 digit mobile no");
                    phonelayout.requestFocus();
                } else if (DataValidation.isNullString(MCows.getText().toString())) {
                    MCowslayout.setError("Please enter Milch Cows");
                    MCowslayout.requestFocus();
                } else if (DataValidation.isNullString(DCows.getText().toString())) {
                    DCowslayout.setError("Please enter Dry Cows");
                    DCowslayout.requestFocus();
                } else if (DataValidation.isNullString(MBuffs.getText().toString())) {
                    MBuffslayout.setError("Please enter Milch buffalos");
                    MBuffslayout.requestFocus();
                } else if (DataValidation.isNullString(DBuffs.getText().toString())) {
                    DBuffslayout.setError("Please enter Dry buffalos");
                    DBuffslayout.requestFocus();
                } else if (TotAnimals == 0) {
                    TotAnmlslayout.setError("Total animals should not less than 1");
                    TotAnmlslayout.requestFocus();
                } else {
                    try {
                        // Exceptions from building or sending the record, such as a farmer code
                        // that parseInt rejects, end up printed here; the form then stays as it is
                        // and nothing is posted or stored.
                        saveFarmerData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return view;
    }

    private static int count(EditText field) {
        String text = field.getText().toString();
        // An empty field counts as 0; any other text must parse as an int, or
        // NumberFormatException reaches the caller.
        return text.equals("") ? 0 : Integer.parseInt(text);
    }

    /**
     * The BusinessPartner record, with the fields of the farmer copy LoginPage keeps. Online it is
     * posted and Home routes the reply to setFarmerRegUrlData; offline it is appended to the
     * farmer file marked offline.
     */
    private void saveFarmerData() throws JSONException {
        // The VLCC, client, organization, business partner and credential values are read through
        // a new Constants on each save.
        Constants cons = new Constants();
        String name = FarmName.getText().toString().trim();
        String farmerCode = FarmCode.getText().toString().trim();
        // Aadhaar is sent as a number: twelve digits, at most 999999999999, fit in a long. The
        // searchKey joins the VLCC code and the farmer code, so farmer code "17" gives VLCC_CODE +
        // "_17", while ddlFarmerregcode holds the same code parsed as an int.
        JSONObject farmer = new JSONObject()
                .put("_entityName", "BusinessPartner")
                .put("name", name)
                .put("name2", name)
                .put("vlcc", cons.VLCC_NAME)
                .put("client", cons.CLIENT_ID)
                .put("organization", cons.CC_ORG_ID)
                .put("ddlVlcc", cons.VLCC)
                .put("ddlAadharno", Long.parseLong(Adhar.getText().toString()))
                .put("ddlMobileno", phone.getText().toString())
                .put("ddlDrycow", count(DCows))
                .put("ddlDrybuff", count(DBuffs))
                .put("ddlMilbuff", count(MBuffs))
                .put("ddlMilcow", count(MCows))
                .put("ddlTotanimal", TotAnimals)
                .put("ddlGivingall", "Yes")
                .put("IsCustomer", true)
                .put("IsEmployee", false)
                .put("IsVendor", true)
                .put("businessPartnerCategory", "BF522D0F827149BEAD455B6E7F6EEE9E")
                .put("ddlFarmerregcode", Integer.parseInt(farmerCode))
                .put("searchKey", cons.VLCC_CODE + "_" + farmerCode)
                .put("ddlWindowname", "Farmer Registration")
                .put("ddlFarmertype", "Mobile")
                .put("ddlVlagt", cons.BUSINESS_PARTNER_ID);

        // Connectivity is checked once, at save time, and picks either the post or the offline
        // file.
        if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
            // The request path is kept in Home.farmerregUrl before the post is sent, with the
            // credentials from Constants appended as its query.
            Home.farmerregUrl = "BusinessPartner?" + cons.USER_N_PASSWORD;
            // The record is sent wrapped as {"data": farmer}; the form is cleared later, in
            // setFarmerRegUrlData, once the reply has come.
            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.farmerregUrl, new JSONObject().put("data", farmer), true);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // On Android 6 and above the storage permission is asked for before the write
                // below.
                Permissions.verifyStoragePermissions(getActivity());
            }
            // The flag the logout upload (syncOfflinedata) looks for; saveDataOffline writes none.
            new SaveDataInExternalStorage().saveDataOffline(farmer.put("isOffline", true), getActivity(), FarmerPreRegistrationFragment.class.getName(), true);
            // Cleared right after the offline write; clearing the counts fires the watcher, which
            // sets the total back to 0.
            resetForm();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Farmer saved offline, it is sent to the server at logout");
            builder.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
            builder.show();
        }
    }

    /**
     * Reply of the farmer post (status "0"): asks the server for the new farmer's approval history,
     * whose reply Home routes to setNotificationData.
     */
    public void setFarmerRegUrlData(JSONObject result) {
        try {
            // The id is read from response.data[0]; if any level is missing, the resulting
            // NullPointerException is caught below, no history is asked for and the form keeps its
            // values.
            farmerid = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("id");
            // Like farmerregUrl, this path is kept on Home before the post; it goes to BASE_RIL,
            // not BASE_RIL_URL.
            Home.notifi = "ws/com.saksham.dodla.postApprovalHistory" + "?" + new Constants().USER_N_PASSWORD;
            service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.notifi, new JSONObject()
                    .put("data", new JSONObject()
                            .put("farmer", farmerid)
                            .put("vlcp", new Constants().BUSINESS_PARTNER_ID)), true);
            // The form is cleared only after the history request was made without an exception.
            resetForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply of the approval history (status "0"): its first row's "description" is the
     * supervisor's push id, who is told to confirm the farmer.
     */
    public void setNotificationData(JSONObject result) {
        try {
            // If the history reply has no first row, the exception is caught below and no push is
            // sent.
            newonesignalid = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("description");
            // farmerid comes from setFarmerRegUrlData, so this must run after it, or the push
            // carries an older or null id.
            JSONObject jsonObject = new JSONObject()
                    .put("contents", new JSONObject().put("en", "Vlcp approved this farmer"))
                    .put("include_player_ids", new JSONArray().put(newonesignalid))
                    .put("data", new JSONObject().put("activityToBeOpened", "supervisor-" + farmerid));
            // No response handler is passed, so the outcome of the push is not seen here.
            OneSignal.postNotification(jsonObject, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetForm() {
        // The total field is left out; it follows from the counts through the watcher.
        for (EditText field : new EditText[]{Adhar, FarmCode, FarmName, phone, MCows, DCows, MBuffs, DBuffs}) {
            field.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A value handed over by the scanner is used once, then cleared, so a later resume does not
        // overwrite what was typed since.
        if (DataValidation.isNullString(addharNo)) {
            // No typed number came back, so the QR text, if any, is parsed instead.
            processScannedData(addharData);
        } else {
            // A typed number takes precedence over scanned data.
            Adhar.setText(addharNo);
        }
        addharNo = "";
        addharData = "";
    }

    /**
     * Looks for a PrintLetterBarcodeData element and copies its "uid" and "name" attributes into
     * the form. Anything else, or nothing, leaves the form as it is.
     */
    protected void processScannedData(String scanData) {
        if (DataValidation.isNullString(scanData)) {
            return;
        }
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            // Namespaces are off, so the element and its attributes are matched by plain name with
            // a null namespace.
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(new StringReader(scanData));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Each matching element is applied in turn, so a later one overwrites the values
                // an earlier one set.
                if (eventType == XmlPullParser.START_TAG && "PrintLetterBarcodeData".equals(xpp.getName())) {
                    String aadhaarUID = xpp.getAttributeValue(null, "uid");
                    String aadhaarname = xpp.getAttributeValue(null, "name");
                    // Each attribute is copied only when present; a missing name leaves the typed
                    // farmer name in place.
                    if (aadhaarUID != null) {
                        Adhar.setText(aadhaarUID);
                    }
                    if (aadhaarname != null) {
                        FarmName.setText(aadhaarname);
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Values copied before a parse error stay in the form.
            Log.d("AadhaarScan", "Not an Aadhaar QR code: " + scanData, e);
        }
    }
}
