/*
 * Shows one farmer's registration record to an executive and sends that executive's approve or
 * reject decision to the server. onCreateView reads the farmer id from the arguments and sends two
 * GET requests through CallWebService, one for the BusinessPartner record and one for the farmer's
 * 'Waiting' approval-history row. The public set… methods take the parsed replies, fill the fields
 * and start the next request, so each flow is a chain of request, reply and next request.
 * Approving runs getExecutiveStatus, setExecutiveStatus, finalApprover and setFinalApprover.
 * Rejecting runs the reason dialog, executiveRejectionStatus, setExecutiveRejection,
 * getSupervisorId and setSupervisorId, which fans out to the supervisor lookup, the status reset
 * and the header update. Both flows need executiveddlapprovalid, which only setExecutiveUserId
 * assigns.
 */
package ssg.dodladairy1.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.onesignal.OneSignal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.Utility;

/**
 * Requests and replies talk to each other only through instance fields, such as farmbpid, the ids
 * filled from replies and rejectionreason. A reply handler therefore depends on the handlers that
 * ran before it.
 */
public class ExecutiveConformationFragment extends Fragment {

    /**
     * Created in onCreateView and shared by every request method. It is null until the view is
     * built.
     */
    CallWebService service;
    View view;
    Bitmap photo;
    EditText AccountHolder, updateanimal, bankName, bankAcc, ifsc, upi, fname, faddress, dl, pan, nomineeName, dob;
    Spinner synch, gender;
    RadioGroup radioGroup;
    RadioButton farmer, other, checkedRadioButton;
    TextView adhar, farmCode, Vlcc, sync;
    /**
     * Filled by setFarmerData from the BusinessPartner record. Each stays null until that reply
     * arrives.
     */
    String acc, aadh, fadd, fardob, farname, farmname, fargen, farcode, faraadhar;
    String rejectionreason;
    /**
     * Ids gathered across the chains. executiveuserid and executiveddlapprovalid come from
     * setExecutiveUserId, supervisoruserid and supddlapprovalid from setSupervisorId, and
     * supervisoroneid from setSupervisorOneSignal.
     */
    String farvlcc, farnom, fardl, faradd, farpan, faracc, farupi, farup, farifsc, farbank, executiveuserid, supervisoruserid, executiveoneid, supervisoroneid, executiveddlapprovalid, supddlapprovalid;
    String response, farmbpid, fdob, fcode, fdl, fpan, fbank,syncing, farmersearchkey, gen, fupi, fifsc, fup, nom;
    EditText input;
    private Calendar calendar;
    Button confirm, reject, save;
    JSONObject jsonObj, c;
    JSONArray jArr;
    int i, count;
    ImageView aadhar, bank,upaadhar,uploadbank;
    byte[] aadharpic,bankpic;
    private DatePicker datePicker;
    private int year, month, day;
    Dialog dialog1;
    private Button ok;
    private Button cancel;
    private static final int CAMERA_REQUEST = 1888;
    SQLiteDatabase mDb;
    FmrRegDBHelper dbHelper;
    Bitmap bankbook,aadharphoto = null;


    /**
     * Inflates a new copy of the layout into view with no parent. The widget fields are not looked
     * up again here, so they keep pointing at the views found in onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.activity_executive_conformation, null);

        setHasOptionsMenu(true);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_executive_conformation, container, false);

        try
        {
            // Sets the title through the static toolbar on Home. Any exception here, including a
            // host that isn't AppCompatActivity, is swallowed so the form still builds.
            Home.mToolbar.setTitle("Executive Farmers Data");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){}

        // call constructor of CallWebService....
        service = new CallWebService(getActivity());


        farmCode = view.findViewById(R.id.farmerCode);
        Vlcc = view.findViewById(R.id.vlcc);
        fname = view.findViewById(R.id.farmerName);
        faddress = view.findViewById(R.id.farmerAdd);
        dob = view.findViewById(R.id.dob);
        synch = view.findViewById(R.id.synch);
        dl = view.findViewById(R.id.dl);
        pan = view.findViewById(R.id.pan);
        adhar = view.findViewById(R.id.aadhar);
        nomineeName = view.findViewById(R.id.nominee);
        bankName = view.findViewById(R.id.bank);
        bankAcc = view.findViewById(R.id.acc);
        ifsc = view.findViewById(R.id.ifsc);
        upi = view.findViewById(R.id.upi);
        updateanimal = view.findViewById(R.id.update);
        sync = view.findViewById(R.id.sync);
        // Reject is the button with id upaadhar and confirm is the one with id uppass. The image
        // views use the ids ending in 1.
        reject = view.findViewById(R.id.upaadhar);
        confirm = view.findViewById(R.id.uppass);
        save = view.findViewById(R.id.save);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        radioGroup = (RadioGroup) view.findViewById(R.id.accountholder);
        AccountHolder = view.findViewById(R.id.AccountHoldername);
        farmer = view.findViewById(R.id.farmer);
        other = view.findViewById(R.id.other);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The fragment must be created with a Bundle holding "farmerid". Without arguments
        // getArguments() returns null and this line throws.
        farmbpid = getArguments().getString("farmerid");
        upaadhar = view.findViewById(R.id.upaadhar1);
        uploadbank = view.findViewById(R.id.uppass1);

        // call getfarmerdata method....
        try
        {
            // Only sends the request. The fields are filled later, when setFarmerData receives the
            // reply.
            getfarmerdata();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // call getExecutiveId method....
        try
        {
            // The reply goes to setExecutiveUserId. Confirm and reject build their URLs from the
            // id it sets, so tapping them before it arrives puts null into the query.
            getExecutiveId();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        //Spinnner Disable
        synch.setEnabled(false);

        // fargen is assigned only in setFarmerData, which sets this same text again once the
        // record arrives.
        sync.setText(fargen);

        //select inner radio button disable
        AccountHolder.setEnabled(false);
        radioGroup.setEnabled(false);


        // Opens the reason dialog. The rejection request is sent only after a non-empty reason is
        // confirmed there.
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                  promptrejectreason();

            }
        });

        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {


                try
                {
                    // Starts the approval chain. Its reply is expected in setExecutiveStatus.
                    getExecutiveStatus();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        //image
        upaadhar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {

                try
                {
                    String farmerid;

                    // Spaces are removed from the farmer's search key to build the cached file
                    // name. For example, a key of "FR 001" looks for FR001_aadhar.jpg in the
                    // attachment folder. farmersearchkey is null until setFarmerData runs, and the
                    // resulting exception is swallowed by the empty catch.
                    farmerid = farmersearchkey.replace(" ","");
                    File filepath = new File(Utility.Create_MY_ATTACHMENT_DIR().toString()+"/"+farmerid+"_aadhar.jpg");

                    System.out.println("image path" + filepath.getPath());


                    if (filepath.exists()) {

                        Bitmap myBitmap = Utility.decodeFile(filepath);
                        upaadhar.setImageBitmap(myBitmap);

                        if (myBitmap != null)
                        {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://"+filepath), "image/*");
                            startActivity(intent);
                        }


                    } else {

                        // Asks the server for the aadhar image (isbank=false). This tap shows
                        // nothing itself; the file is checked again on the next tap or in
                        // setAttachment.
                        getAttachments(false);
                    }
                } catch (Exception e)
                {
                }

            }
        });

        uploadbank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try
                {

                    String farmerid;

                    // Same naming as the aadhar handler but with a _bank.jpg suffix. When the file
                    // is missing, getAttachments(true) requests the bank image.
                    farmerid = farmersearchkey.replace(" ","");
                    File filepath = new File(Utility.Create_MY_ATTACHMENT_DIR().toString()+"/"+farmerid+"_bank.jpg");

                    if (filepath.exists()) {

                        Bitmap myBitmap = Utility.decodeFile(filepath);
                        uploadbank.setImageBitmap(myBitmap);
                        if (myBitmap != null)
                        {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://"+filepath), "image/*");
                            startActivity(intent);
                        }

                    }else
                    {
                        getAttachments(true);
                    }
                } catch (Exception e)
                {
                }
            }

        });

        return view;
    }

    //Reject reason dialog.........................................................................................................
    private void promptrejectreason()
    {
        // A new dialog is built on every tap of reject. input, ok and cancel are reassigned each
        // time.
        dialog1 = new Dialog(getActivity());
        dialog1.setContentView(R.layout.dialog_view_for_reject_reason);

        input = (EditText) dialog1.findViewById(R.id.reason);

        ok = (Button) dialog1.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // An empty reason shows an error on the field and leaves the dialog open.
                    if (DataValidation.isNullString(input.getText().toString()))
                    {
                        input.setError("Please enter reject reason");
                        input.requestFocus();
                        return;
                    }

                    if (!DataValidation.isNullString(input.getText().toString())) {
                        rejectionreason = input.getText().toString();
                        // The reason is stored in the field before sending because rejapprover and
                        // setSupervisorOneSignal read it later in the chain. If this call throws,
                        // dismiss is skipped and the dialog stays open.
                        executiveRejectionStatus(rejectionreason);
                        dialog1.dismiss();
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        cancel = (Button) dialog1.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }

        });

        dialog1.show();
    }//Reject reason dialog ended.............................................................................................


    /* * getAttachments method requests the aadhar or bank attachment of the farmer
   * * from the DownloadFile servlet
   * * */

    private void getAttachments(boolean imageend)
    {
        // USER_N_PASSWORD is read through an instance, and the query string is stored in the
        // static Home.attachmentPath.
        Constants c = new Constants();
        Home.attachmentPath = "DownloadFile?" + c.USER_N_PASSWORD;
        try
        {
            HashMap<String, String> paramsAttachment = new HashMap<String, String>();
            paramsAttachment.put("farmerid",farmbpid);
            // Turns the flag into the text "true" or "false". true asks for the bank image and
            // false for the aadhar image.
            paramsAttachment.put("isbank",String.valueOf(imageend));

            // Uses BASE_RIL, not the BASE_RIL_URL used by the JSON requests. Only
            // NoSuchMethodError is caught here, so other exceptions reach the caller's catch.
            service.makeJFileRequest(Constants.BASE_RIL + Home.attachmentPath, paramsAttachment, true);

        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    //Get Executiveuser id.....................................................................................................
    private void getExecutiveId() throws Exception {
        Constants c = new Constants();
        // %27 is an encoded quote and %20 an encoded space. For a farmbpid of ABC the filter reads
        // bpartner='ABC' and status='Waiting'. farmbpid is inserted without encoding.
        Home.executive_url = "DDL_Frapprovalhistory?" + c.USER_N_PASSWORD + "&_where=bpartner=%27" + farmbpid + "%27%20and%20status=%27Waiting%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.executive_url, true);
    }

    //Get Farmer Data............................................................................................................
    private void getfarmerdata() throws Exception {
        Constants c = new Constants();
        // Filters the BusinessPartner record by its id. setFarmerData reads only the first
        // returned row.
        Home.farmerdata_url = "BusinessPartner?" + c.USER_N_PASSWORD + "&_where=id=%27" + farmbpid + "%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.farmerdata_url, true);

    }

    //Executive status change.............................................................................................
    private void getExecutiveStatus() throws Exception {

        Constants c = new Constants();
        // The URL filter and the body id both use executiveddlapprovalid. The body changes that
        // history row's status to Approved.
        Home.executivestatus_url = "DDL_Frapprovalhistory?" + c.USER_N_PASSWORD + "&_where=id=%27" + executiveddlapprovalid + "%27";

        try {
            JSONObject jsonObject = new JSONObject().put("data", new JSONObject()
                    .put("_entityName", "DDL_Frapprovalhistory")
                    .put("id", executiveddlapprovalid)
                    .put("status", "Approved"));
                    service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.executivestatus_url, jsonObject, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Final Approver...........................................................................................................
    private void finalApprover() throws Exception {

        Constants c = new Constants();
        // No where clause is added. The record is named by the id in the body, and the approver is
        // set to executiveuserid.
        Home.finalapprover_url = "BusinessPartner?" + c.USER_N_PASSWORD;

        try {
            JSONObject jsonObject = new JSONObject().put("data", new JSONObject()
                    .put("_entityName", "BusinessPartner")
                    .put("id", farmbpid)
                    .put("ddlApprovedby", executiveuserid)
                    .put("ddlApprlstatus", "Approved"));

                    service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.finalapprover_url, jsonObject, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //SUPERVISOR RESPONSE WHILE EXECUTIVE REJECTS THE FARMER :::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    //Get SUpervisor ID.........................................................................................................
    private void getSupervisorId() throws Exception {
        Constants c = new Constants();
        // Selects the farmer's history row with approveorder '1'. setSupervisorId treats the first
        // returned row as the supervisor's.
        Home.supervisorid_url = "DDL_Frapprovalhistory?" + c.USER_N_PASSWORD + "&_where=bpartner=%27" + farmbpid + "%27%20and%20approveorder=%271%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.supervisorid_url, true);
    }

    //Get SupervisorOne SIgnal ID...............................................................................................
    private void supervisorOnesignalId() throws Exception {
        Constants c = new Constants();
        // Looks up the supervisor's user record. setSupervisorOneSignal reads its description
        // field as the OneSignal player id.
        Home.supervisoronesig_url = "ADUser?" + c.USER_N_PASSWORD + "&_where=id=%27" + supervisoruserid +"%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.supervisoronesig_url, true);
    }

    //supervisor Status Change.........................................................................................................
    private void updateSupervisorStatus() throws Exception
    {
        Constants c = new Constants();
        // Sets the supervisor's history row back to Waiting, which returns the record to that
        // stage after the executive rejects it.
        Home.supervisorstatus_url = "DDL_Frapprovalhistory?" + c.USER_N_PASSWORD + "&_where=id=%27" + supddlapprovalid +"%27";

        try {
            JSONObject jsonObject = new JSONObject().put("data", new JSONObject()
                    .put("_entityName", "DDL_Frapprovalhistory")
                    .put("id", supddlapprovalid)
                    .put("status", "Waiting"));

            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.supervisorstatus_url, jsonObject, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //update Executive rejections......................................................................................................
    private void executiveRejectionStatus(String rejectionreason) throws Exception {
        Constants c = new Constants();
        // Same query string as executivestatus_url for the same id, so that field is cleared to
        // route the response to the rejection branch in Home.
        Home.executivestatus_url = null;
        // The body stores the reason under the key "rejctreason" and moves this row to status
        // Upcoming.
        Home.executivereject_url = "DDL_Frapprovalhistory?" + c.USER_N_PASSWORD + "&_where=id=%27" + executiveddlapprovalid +"%27";
        try
                {
            JSONObject jsonObject = new JSONObject().put("data", new JSONObject()
                    .put("_entityName", "DDL_Frapprovalhistory")
                    .put("id", executiveddlapprovalid)
                    .put("rejctreason",rejectionreason)
                    .put("status", "Upcoming"));
                    service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.executivereject_url, jsonObject, true);

        } catch (JSONException e)
                {
            e.printStackTrace();
        }
    }

    //Update executive rejection reason and staus to the farmer business partner.......................................................
    private void rejapprover() throws Exception
    {
        Constants c = new Constants();
        // Writes the next approver (supervisoruserid) and the reason into the farmer record. It
        // depends on setSupervisorId having run first and on the reason typed in the dialog.
        Home.rejapprover_url = "BusinessPartner?" + c.USER_N_PASSWORD;
        try {
            JSONObject jsonObject = new JSONObject().put("data", new JSONObject()
                    .put("_entityName", "BusinessPartner")
                    .put("id", farmbpid)
                    .put("ddlNxtaprvr", supervisoruserid)
                    .put("ddlRejreason", rejectionreason));

                    service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.rejapprover_url, jsonObject, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //User defined Method................................................................................................................


    // get the Farmer data by parsing the json object
    public void setFarmerData(JSONObject response)
    {

        // object array ...
        JSONArray objdata = response.optJSONObject("response").optJSONArray("data");

        JSONObject objdata1 = objdata.optJSONObject(0);

        // optString returns "" for a missing key, so these fields hold an empty string instead of
        // null once a record is read.
        farname = objdata1.optString("name");
        farcode = objdata1.optString("ddlFarmerregcode");
        faraadhar = objdata1.optString("ddlAadharno");
        farvlcc = objdata1.optString("ddlVlcc$_identifier");
        farbank = objdata1.optString("ddlBnkname2");
        faradd = objdata1.optString("ddlMaddress");
        fardob = objdata1.optString("ddlDob");
        farnom = objdata1.optString("ddlNomine");
        fargen = objdata1.optString("ddlGender");
        fardl = objdata1.optString("ddlDrivelic");
        farpan = objdata1.optString("ddlPancard2");
        faracc = objdata1.optString("ddlBnkacc2");
        farupi = objdata1.optString("ddlUpi");
        farup = objdata1.optString("ddlForceagt");
        farifsc = objdata1.optString("ddlIfsc2");
        String faracom = objdata1.optString("ddlSameacnthldr");
        String faracccom = objdata1.optString("ddlAcnthldrname");
        farmersearchkey = objdata1.optString("searchKey");

        //set data to the fields...........................................................................................

        try
        {
            // Each field falls back to empty text when DataValidation reports its value as null.
            // The fields set directly after these blocks get the value as read.
            if (DataValidation.isNullString(farbank)) {
                bankName.setText("");
            } else {
                bankName.setText(farbank);
            }

            if (DataValidation.isNullString(fardl)) {
                dl.setText("");
            } else {
                dl.setText(fardl);
            }

            if (DataValidation.isNullString(farpan)) {
                pan.setText("");
            } else {
                pan.setText(farpan);
            }

            if (DataValidation.isNullString(faracc)) {
                bankAcc.setText("");
            } else {
                bankAcc.setText(faracc);
            }

            if (DataValidation.isNullString(farifsc)) {
                ifsc.setText("");
            } else {
                ifsc.setText(farifsc);
            }


            if (DataValidation.isNullString(farupi)) {
                upi.setText("");
            } else {
                upi.setText(farupi);
            }

            if (DataValidation.isNullString(faraadhar)) {
                adhar.setText("");
            } else {
                adhar.setText(faraadhar);
            }

            if (DataValidation.isNullString(farcode)) {
                farmCode.setText("");
            } else {
                farmCode.setText(farcode);
            }

            if (DataValidation.isNullString(farvlcc)) {
                Vlcc.setText("");
            } else {
                Vlcc.setText(farvlcc);
            }


            fname.setText(farname);

            dob.setText(fardob);

            sync.setText(fargen);

            faddress.setText(faradd);

            nomineeName.setText(farnom);

            updateanimal.setText(farup);

            AccountHolder.setText(faracccom);

            // The comparison ignores case. Values other than "Farmer" or "Other" leave both radio
            // buttons unchecked.
            if (faracom.equalsIgnoreCase("Farmer")) {
                farmer.setChecked(true);
            }
            if (faracom.equalsIgnoreCase("Other")) {
                other.setChecked(true);
            }
        }catch (Exception e){}
    }


    /**
     * Shows any cached bank and aadhar images in the thumbnails without opening a viewer. Separate
     * try blocks let the aadhar image load even if the bank lookup fails.
     */
    public void setAttachment()
    {
        try
        {
            // set bank image
            String farmerid;

            farmerid = farmersearchkey.replace(" ","");
            File filepath1 = new File(Utility.Create_MY_ATTACHMENT_DIR().toString()+"/"+farmerid+"_bank.jpg");

            if(filepath1.exists())
            {
                Bitmap myBitmap = Utility.decodeFile(filepath1);
                uploadbank.setImageBitmap(myBitmap);
            }
          }catch (Exception e){}

        try
        {
            //set aadhar image
            String farmerid;

            farmerid = farmersearchkey.replace(" ","");
            File filepath = new File(Utility.Create_MY_ATTACHMENT_DIR().toString()+"/"+farmerid+"_aadhar.jpg");

            if(filepath.exists())
            {
                Bitmap myBitmap = Utility.decodeFile(filepath);
                upaadhar.setImageBitmap(myBitmap);
            }
        }catch (Exception e){}

    }

    //Set the Executive user id and dolaApprovehistory ID...............................................................................

    public void setExecutiveUserId(JSONObject response)
    {
        // Only the first 'Waiting' row is used. Any further rows are ignored.
        JSONArray objdata = response.optJSONObject("response").optJSONArray("data");

        //set executive data from the array
        JSONObject objdata1 = objdata.optJSONObject(0);
        executiveuserid = objdata1.optString("user");
        // This id is used by both the approve and the reject requests, so neither works correctly
        // before this method runs.
        executiveddlapprovalid = objdata1.optString("id");
    }

    //Update Success toast...................................................................................

    public void setExecutiveStatus(JSONObject response)
    {
        Toast.makeText(getActivity(), "executive status successfully changed !!!", Toast.LENGTH_SHORT).show();

        try
        {
            // The header update is sent only after the history-row update has replied.
            finalApprover();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Final Approver ended...........................................................................................

    public void setFinalApprover(JSONObject response)
    {
        Toast.makeText(getActivity(), "executive status successfully changed in header!!!", Toast.LENGTH_SHORT).show();
        // Disabling both buttons stops a second decision from being sent from this screen.
        reject.setEnabled(false);
        confirm.setEnabled(false);
    }

    //SUPERVISOR RESPONSE WHILE EXECUTIVE REJECTS THE FARMER...............................................................................

    public void setSupervisorId(JSONObject response)
    {
        // Reads row 0 of the approveorder '1' query. The user and row id feed the three requests
        // below.
        JSONArray objdata = response.optJSONObject("response").optJSONArray("data");

        //set supervisor data to the array
        JSONObject objdata1 = objdata.optJSONObject(0);
        supervisoruserid = objdata1.optString("user");
        supddlapprovalid = objdata1.optString("id");

        //super visors onesignalid
        try
        {
            // The three requests go out back to back without waiting for each other. Each has its
            // own try, so a failure in one does not stop the next.
            supervisorOnesignalId();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        //Supervisor Status change -----reject
        try
        {
            updateSupervisorStatus();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        //update avtive approver and reason in farmer
        try
        {
            // Uses the supervisoruserid assigned just above.
            rejapprover();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setSupervisorOneSignal(JSONObject response)
    {
        JSONArray objdata = response.optJSONObject("response").optJSONArray("data");

        //set supervisor data to the array
        JSONObject objdata1 = objdata.optJSONObject(0);
        // The description of the supervisor's user record is used as the OneSignal player id.
        supervisoroneid = objdata1.optString("description");
        try {
            // built with put() so the typed reason cannot break the JSON
            JSONObject notification = new JSONObject()
                    .put("contents", new JSONObject().put("en", "execitive rejected the farmer for   " + rejectionreason))
                    .put("include_player_ids", new JSONArray().put(supervisoroneid))
                    .put("data", new JSONObject().put("activityToBeOpened", "supervisor-" + farmbpid));
            // No response handler is passed, so the send result is not checked here.
            OneSignal.postNotification(notification, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setExecutiveRejection(JSONObject response)
    {
        // Reached after the history row is set to Upcoming. It then looks up the supervisor's row
        // to continue the rejection chain.
        Toast.makeText(getActivity(), "executive status successfully changed!!!", Toast.LENGTH_SHORT).show();

        //super visors id
        try
        {
            getSupervisorId();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setRejectionApprover(JSONObject response)
    {
        Toast.makeText(getActivity(), "executive reject status successfully changed in header!!!", Toast.LENGTH_SHORT).show();
        // Same end state as approval: both decision buttons are disabled.
        reject.setEnabled(false);
        confirm.setEnabled(false);
    }


    /**
     * Downloads the whole reply of a POST into memory and returns its bytes.
     */
    public byte[] downloadImage(String url)
    {
        ByteArrayOutputStream bis = new ByteArrayOutputStream();
        HttpURLConnection conn = null;
        InputStream in = null;

        // Any Throwable is printed and the bytes read so far are returned, which may be an empty
        // array. The stream and connection are closed in finally either way.
        try {
            // open a URL connection to the Servlet

            System.out.println("URL [" + url + "] - Name [" );

            URL url1 = new URL(url);
            conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The connect timeout is 2 × 60 × 1000 = 120000 ms, or two minutes. No read timeout is
            // set.
            conn.setConnectTimeout(2 * 60 * 1000);
            // The multipart boundary includes the current time in milliseconds. No request body is
            // written before connecting.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary===="+System.currentTimeMillis()+"===");
            conn.setRequestProperty("User-Agent", "CodeJava Agent");
            conn.setRequestProperty("Test", "Bonjour");
            conn.connect();

            in = conn.getInputStream();

            int len;
            byte[] buf = new byte[1024];
            // Copies the reply in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) != -1) {
                bis.write(buf, 0, len);
            }

        } catch (Throwable e)
        {
            e.printStackTrace();
        } finally
        {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bis.toByteArray();
    }

    /**
     * Runs downloadImage off the main thread against a fixed DownloadFile URL and decodes the
     * result on the main thread.
     */
    private class receiveTask extends AsyncTask<Void,Void, byte[]>
    {
        @Override
        protected byte[] doInBackground(Void... voids)
        {
            Constants obj = new Constants();
            String url = "http://203.0.113.10:8121/app/DownloadFile?" + obj.USER_N_PASSWORD;
            return downloadImage(url);
        }

        @Override
        protected void onPostExecute(byte[] result)
        {
           // BitmapFactory returns null when the bytes are not an image, for example the empty
           // array left after a failed download.
           Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
        }
    }
}
