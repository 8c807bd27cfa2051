/*
 * Shows one farmer's registration record to an executive and lets them approve it, or reject it
 * with a reason, through web-service calls. Each request goes through CallWebService and each
 * reply arrives in parseJsonResult, which picks a branch by matching the reported request URL
 * against the URL fields the request methods last set. Approving posts Approved to the waiting
 * approval-history row, then marks the business partner approved and closes the screen. Rejecting
 * posts the reason with status Upcoming, then looks up the order-1 approver's row, notifies that
 * user through OneSignal, sets their row to Waiting and records them as next approver. Both chains
 * need the approval row id from the waiting-row lookup made at start.
 */
package ssg.dodladairy1;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OneSignal;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;

/**
 * Acts as the callback target for CallWebService, so every response from the requests made here
 * comes back through parseJsonResult on this instance.
 */
public class executive_conformation extends AppCompatActivity implements IJsonParserInterface {


    CallWebService service;

    ImageView bank, aadhar;

    EditText nomineeName, bankName, bankAcc, ifsc, upi, dl, pan,updateanimal,faddress,dob;
    TextView adhar,farmCode,Vlcc,sync;
    Spinner gender,synch;
    EditText fname;
    EditText input;

    String aadh;

    private Button ok, cancel;

    /**
     * Each holds the query part of the last request of its kind, and parseJsonResult tells
     * responses apart by comparing BASE_RIL_URL plus this value with the reported name; a field
     * still null builds a string ending in "null" and so matches nothing real.
     */
    String  executive_url, executiveoneid,finalapprover_url,supervisorid_url,
            supervisoronesig_url, supervisoroneid,supervisorstatus_url,executivestatus_url
             ,executivereject_url,rejapprover_url;
    /**
     * Filled only from responses: the executive pair from the waiting-row lookup, the supervisor
     * pair from the approve-order-1 lookup; later requests read them, so they must be set before
     * those requests are built.
     */
    String executiveuserid,executiveddlapprovalid
            ,supervisoruserid,supddlapprovalid;
    int i;
    String fupi,farnom,farupi;
    String acc, fadd, farmname, fbank, fcode, fdl, fdob, fifsc, fpan, fup, gen, nom;

    byte[] aadharpic, bankpic;
    String response;
    Bitmap photo;
    Bitmap aadharphoto = null;
    Bitmap bankbook;

    String rejectionreason;
    Dialog dialog1;
    JSONArray jArr;
    JSONObject jsonObj;
    JSONObject c;

    private int year, month, day;

    private DatePicker datePicker;
    private Calendar calendar;

    private static final int CAMERA_REQUEST = 1888;

    Button save, reject, confirm;

    FmrRegDBHelper dbHelper;
    SQLiteDatabase mDb;
    String syncing;

    /**
     * farmbpid is the business-partner id passed in as the "farmerid" extra and is the key for the
     * farmer lookup, both history lookups and both BusinessPartner posts.
     */
    String farmbpid,farmerdata_url;
    String farname,farcode,faraadhar,farvlcc,farbank,faradd,fardob,fargen,fardl,farpan
                ,faracc,farifsc,farup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_executive_conformation);

        // Passing this activity lets the service hand results back to parseJsonResult.
        service = new CallWebService(this);

        adhar = findViewById(R.id.aadhar);
        farmCode = findViewById(R.id.farmerCode);
        Vlcc = findViewById(R.id.vlcc);
        fname = findViewById(R.id.farmerName);
        faddress = findViewById(R.id.farmerAdd);
        dob = findViewById(R.id.dob);
        synch = findViewById(R.id.synch);
        dl = findViewById(R.id.dl);
        pan = findViewById(R.id.pan);
        nomineeName = findViewById(R.id.nominee);

        bankName = findViewById(R.id.bank);
        bankAcc = findViewById(R.id.acc);
        ifsc = findViewById(R.id.ifsc);

        upi = findViewById(R.id.upi);
        updateanimal = findViewById(R.id.update);
        sync = findViewById(R.id.sync);
        reject = findViewById(R.id.upaadhar);
        confirm = findViewById(R.id.uppass);


        save = findViewById(R.id.save);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // If the extra is absent this is null, and whereLiteral then sends the text "null" as the
        // id.
        farmbpid=getIntent().getStringExtra("farmerid");

        // The farmer-data request is issued before the executive lookup; each sets its own URL
        // field first, so their replies route to separate branches whatever order they arrive in.
        try{
            getfarmerdata();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            getExecutiveId();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The gender spinner is disabled and gender is shown as text instead; the farmer-data
        // branch sets this same text again from the response.
        synch.setEnabled(false);
        sync.setText(fargen);
        
        // Rejection needs a reason first, so the button opens the dialog rather than posting
        // directly.
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptrejectreason();
            }
        });


        // Approving uses executiveddlapprovalid, which stays null until the waiting-row lookup has
        // answered with a row.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getExecutiveStatus();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });





    }

    /**
     * The dialog stays open until a reason passes the check or Cancel is pressed; only an accepted
     * reason starts the rejection chain.
     */
    private void promptrejectreason() {
        dialog1 = new Dialog(executive_conformation.this);
        dialog1.setContentView(R.layout.dialog_view_for_reject_reason);
        input = (EditText) dialog1.findViewById(R.id.reason);
        ok = (Button)dialog1.findViewById(R.id.ok);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    // When DataValidation.isNullString flags the text, an inline error is shown
                    // and nothing is sent.
                    if(DataValidation.isNullString(input.getText().toString())){
                        input.setError("Please enter reject reason");
                        input.requestFocus();
                    }else if(!DataValidation.isNullString(input.getText().toString())){
                        // Stored in a field because the OneSignal message and the rejapprover
                        // post, both sent later from response branches, read it from there.
                        rejectionreason=input.getText().toString();
                        executiveRejectionStatus(rejectionreason);
                        dialog1.dismiss();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        cancel=(Button) dialog1.findViewById(R.id.cancel) ;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });

        dialog1.show();
    }

    /**
     * Looks up the approval-history row for this farmer whose status is Waiting; only the first
     * returned row is used for the executive's user and row id.
     */
    private void getExecutiveId() throws Exception
    {
        Constants con = new Constants();
        // The quotes around the value are written already URL-encoded as %27, and %20 encodes the
        // spaces of the where clause.
        executive_url = "DDL_Frapprovalhistory?"+con.USER_N_PASSWORD+"&_where=bpartner=%27"+whereLiteral(farmbpid)+"%27%20and%20status=%27Waiting%27";

        String webserviceCallName = Constants.BASE_RIL_URL + executive_url;

        service.makeJsonObjectRequestGet(webserviceCallName, true);
    }

    /**
     * Requests the business-partner record whose id is farmbpid; the reply fills the form in
     * parseJsonResult.
     */
    private void getfarmerdata() throws Exception
    {
        Constants con = new Constants();
        farmerdata_url = "BusinessPartner?"+con.USER_N_PASSWORD+"&_where=id=%27"+whereLiteral(farmbpid)+"%27";

        String webserviceCallName = Constants.BASE_RIL_URL + farmerdata_url;

        service.makeJsonObjectRequestGet(webserviceCallName, true);
    }

    /**
     * Marks the executive's history row Approved; a successful reply makes parseJsonResult call
     * finalApprover, so the two posts always run in that order.
     */
    private void getExecutiveStatus() throws Exception {
        Constants con = new Constants();

        // This string equals executivereject_url for the same id, so whichever of the two fields
        // is non-null decides which branch handles the reply.
        executivestatus_url = "DDL_Frapprovalhistory?"+con.USER_N_PASSWORD+"&_where=id=%27"+whereLiteral(executiveddlapprovalid)+"%27";

        String webserviceCallName = Constants.BASE_RIL_URL + executivestatus_url;


        try {
            JSONObject data = new JSONObject().put("data", new JSONObject()
                    .put("_entityName" ,"DDL_Frapprovalhistory")
                    .put("id", executiveddlapprovalid)
                    .put("status", "Approved"));

            service.makeJsonObjectRequestPost(webserviceCallName, data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the approval onto the business partner itself, naming executiveuserid as approver; no
     * where clause is used, the target is picked by the id in the body.
     */
    private void finalApprover() throws Exception {
        Constants con = new Constants();

        finalapprover_url = "BusinessPartner?"+con.USER_N_PASSWORD;

        String webserviceCallName = Constants.BASE_RIL_URL + finalapprover_url;


        try {
            JSONObject data = new JSONObject().put("data", new JSONObject()
                    .put("_entityName" ,"BusinessPartner")
                    .put("id",farmbpid)
                    .put("ddlApprovedby",executiveuserid)
                    .put("ddlApprlstatus", "Approved"));

            service.makeJsonObjectRequestPost(webserviceCallName, data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the history row with approve order 1 for this farmer; that row's user is treated as
     * the supervisor who receives the rejected farmer back.
     */
    private void getSupervisorId() throws Exception {
        Constants con = new Constants();

        supervisorid_url = "DDL_Frapprovalhistory?"+con.USER_N_PASSWORD+"&_where=bpartner=%27"+whereLiteral(farmbpid)+"%27%20and%20approveorder=%271%27";

        String webserviceCallName = Constants.BASE_RIL_URL + supervisorid_url;

        service.makeJsonObjectRequestGet(webserviceCallName, true);
    }



    /**
     * Fetches the supervisor's user record; its description field is used as the OneSignal player
     * id.
     */
    private void supervisorOnesignalId() throws Exception {
        Constants con = new Constants();

        supervisoronesig_url = "ADUser?"+con.USER_N_PASSWORD+"&_where=id=%27"+whereLiteral(supervisoruserid)+"%27";

        String webserviceCallName = Constants.BASE_RIL_URL + supervisoronesig_url;

        service.makeJsonObjectRequestGet(webserviceCallName, true);
    }

    /**
     * Resets the supervisor's history row to Waiting so it becomes the pending step after the
     * rejection.
     */
    private void updateSupervisorStatus() throws Exception {
        Constants con = new Constants();

        supervisorstatus_url = "DDL_Frapprovalhistory?"+con.USER_N_PASSWORD+"&_where=id=%27"+whereLiteral(supddlapprovalid)+"%27";

        String webserviceCallName = Constants.BASE_RIL_URL + supervisorstatus_url;


        try {
            JSONObject data = new JSONObject().put("data", new JSONObject()
                    .put("_entityName" ,"DDL_Frapprovalhistory")
                    .put("id", supddlapprovalid)
                    .put("status", "Waiting"));

            service.makeJsonObjectRequestPost(webserviceCallName, data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks the executive's row Upcoming with the reason; a successful reply triggers
     * getSupervisorId and the three follow-up requests.
     */
    private void executiveRejectionStatus(String rejectionreason) throws Exception {
        Constants con = new Constants();

        // Same query string as executivestatus_url for the same id, so that field is cleared to
        // route the response to the rejection branch in parseJsonResult.
        executivestatus_url = null;
        executivereject_url = "DDL_Frapprovalhistory?"+con.USER_N_PASSWORD+"&_where=id=%27"+whereLiteral(executiveddlapprovalid)+"%27";

        String webserviceCallName = Constants.BASE_RIL_URL + executivereject_url;

        try {
            JSONObject data = new JSONObject().put("data", new JSONObject()
                    .put("_entityName" ,"DDL_Frapprovalhistory")
                    .put("id", executiveddlapprovalid)
                    .put("rejctreason", rejectionreason)
                    .put("status", "Upcoming"));

            service.makeJsonObjectRequestPost(webserviceCallName, data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a value for a quoted where-clause literal: String.valueOf turns null into "null",
     * each single quote is doubled, then the result is URL-encoded as UTF-8.
     */
    private static String whereLiteral(String value) throws Exception {
        // Example: O'Neil becomes O''Neil, then O%27%27Neil, so the quote stays inside the literal
        // instead of closing it.
        return URLEncoder.encode(String.valueOf(value).replace("'", "''"), "UTF-8");
    }

    /**
     * Hands the farmer back by naming the supervisor as next approver and storing the rejection
     * reason on the business partner.
     */
    private void rejapprover() throws Exception {
        Constants con = new Constants();

        // This is the same string finalApprover builds, so the rejapprover branch is reached only
        // while finalapprover_url is still null, because that branch comes first in
        // parseJsonResult.
        rejapprover_url = "BusinessPartner?"+con.USER_N_PASSWORD;

        String webserviceCallName = Constants.BASE_RIL_URL + rejapprover_url;


        try {
            JSONObject data = new JSONObject().put("data", new JSONObject()
                    .put("_entityName" ,"BusinessPartner")
                    .put("id",farmbpid)
                    .put("ddlNxtaprvr",supervisoruserid)
                    .put("ddlRejreason", rejectionreason));

            service.makeJsonObjectRequestPost(webserviceCallName, data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches are tried in order and the first URL match wins; a status of "0" in the response
     * object is taken as success in every branch.
     */
    @Override
    public void parseJsonResult(JSONObject json, String webserviceName) {

        if(webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL + farmerdata_url)) {

            System.out.println("Farmer data  RESPONSE : " + json.toString());

            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

                // Only the first record is read, since the query selects a single id.
                JSONObject data = json.optJSONObject("response").optJSONArray("data").optJSONObject(0);

                farname = data.optString("name");
                farcode = data.optString("ddlFarmerregcode");
                faraadhar = data.optString("ddlAadharno");
                farvlcc = data.optString("ddlVlcc$_identifier");
                farbank = data.optString("ddlBnkname2");
                faradd = data.optString("ddlMaddress");
                fardob = data.optString("ddlDob");
                farnom = data.optString("ddlNomine");
                fargen = data.optString("ddlGender");
                fardl = data.optString("ddlDrivelic");
                farpan = data.optString("ddlPancard2");
                faracc = data.optString("ddlBnkacc2");
                farupi = data.optString("ddlUpi");
                farup = data.optString("ddlForceagt");
                farifsc = data.optString("ddlIfsc2");


                try
                {
                    // Each of these nine fields is shown as empty text when
                    // DataValidation.isNullString flags it, otherwise as returned.
                    if(DataValidation.isNullString(farbank))
                        bankName.setText("");
                    else
                        bankName.setText(farbank);

                    if(DataValidation.isNullString(fardl))
                        dl.setText("");
                    else
                        dl.setText(fardl);

                    if(DataValidation.isNullString(farpan))
                        pan.setText("");
                    else
                        pan.setText(farpan);

                    if(DataValidation.isNullString(faracc))
                        bankAcc.setText("");
                    else
                        bankAcc.setText(faracc);

                    if(DataValidation.isNullString(farifsc))
                        ifsc.setText("");
                    else
                        ifsc.setText(farifsc);

                    if(DataValidation.isNullString(farupi))
                        upi.setText("");
                    else
                        upi.setText(farupi);

                    if(DataValidation.isNullString(faraadhar))
                        adhar.setText("");
                    else
                        adhar.setText(faraadhar);

                    if(DataValidation.isNullString(farcode))
                        farmCode.setText("");
                    else
                        farmCode.setText(farcode);

                    if(DataValidation.isNullString(farvlcc))
                        Vlcc.setText("");
                    else
                        Vlcc.setText(farvlcc);

                    // These six are set straight from the response without that check; optString
                    // gives an empty string for a missing key.
                    fname.setText(farname);
                    dob.setText(fardob);
                    sync.setText(fargen);
                    faddress.setText(faradd);
                    nomineeName.setText(farnom);
                    updateanimal.setText(farup);
                }catch (Exception e){

                }




            }

        }

        else if(webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL+executive_url)) {

            System.out.println("executive RESPONSE : " + json.toString());

            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

                // Only the first waiting row is used; if the array is empty the id fields keep
                // their earlier values.
                JSONObject data = json.optJSONObject("response").optJSONArray("data").optJSONObject(0);
                if (data != null) {
                    executiveuserid = data.optString("user");
                    executiveddlapprovalid = data.optString("id");
                }



            }
        }

        else if(webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL+executivestatus_url)){

            System.out.println("executive status RESPONSE : " + json.toString());

            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

                Toast.makeText(executive_conformation.this,"executive status successfully changed !!!",Toast.LENGTH_SHORT).show();

                // The header post runs only after the row update succeeded, so a failed row update
                // never marks the farmer approved.
                try {
                    finalApprover();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(executive_conformation.this,"executive status not successfully changed!!!",Toast.LENGTH_SHORT).show();
            }
        }
        else if(webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL+finalapprover_url)){

            System.out.println("final approver RESPONSE : " + json.toString());

            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

                Toast.makeText(executive_conformation.this,"executive status successfully changed in header!!!",Toast.LENGTH_SHORT).show();
                // Buttons are disabled before finish so a second tap cannot start another chain
                // while the screen closes.
                reject.setEnabled(false);
                confirm.setEnabled(false);

                // If overridePendingTransition throws, finish is called again from the catch.
                try{
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }catch (Exception e){
                    finish();
                }
            }else {
                Toast.makeText(executive_conformation.this,"executive status not successfully changed in Header!!!",Toast.LENGTH_SHORT).show();

            }
        }

        else if(webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL+supervisorid_url)){

            System.out.println("supervisor ddlapproval history RESPONSE : " + json.toString());

            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

                // The ids read here are needed by all three requests below, so they are stored
                // before any is built.
                JSONObject data = json.optJSONObject("response").optJSONArray("data").optJSONObject(0);
                supervisoruserid = data.optString("user");
                supddlapprovalid = data.optString("id");


                // Each request sits in its own try so a failure building one does not stop the
                // others; their replies are handled independently.
                try {
                    supervisorOnesignalId();
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    updateSupervisorStatus();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    rejapprover();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        else if(webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL+supervisoronesig_url)){

            System.out.println("supervisor onesinal RESPONSE : " + json.toString());

            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                JSONObject data = json.optJSONObject("response").optJSONArray("data").optJSONObject(0);
                // The player id list holds just this one value, so the message goes to the
                // supervisor's device only.
                supervisoroneid = data.optString("description");

                try {
                    // built with put() so that quotes in the reason cannot break the payload
                    OneSignal.postNotification(new JSONObject()
                                    .put("contents", new JSONObject().put("en", "execitive rejected the farmer for   " + rejectionreason))
                                    .put("include_player_ids", new JSONArray().put(supervisoroneid)),
                            null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        else if(webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL+supervisorstatus_url)) {

            System.out.println("supervisor status RESPONSE : " + json.toString());

            // A failure here is only reported; the rejection chain does not wait for this reply
            // before finishing.
            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
                Toast.makeText(executive_conformation.this, "Supervisor status successfully changed !!!", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(executive_conformation.this, "Supervisor status not successfully changed!!!", Toast.LENGTH_SHORT).show();
            }
        }


        else if(webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL+executivereject_url)){

            System.out.println("executiverejection RESPONSE : " + json.toString());

            // Only a successful rejection post leads on to the supervisor lookup; on failure
            // nothing else is sent.
            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

                Toast.makeText(executive_conformation.this,"executive status successfully changed!!!",Toast.LENGTH_SHORT).show();

                try {
                    getSupervisorId();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else {
                Toast.makeText(executive_conformation.this,"executive status not successfully changed !!!",Toast.LENGTH_SHORT).show();
            }
        }



        else if(webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL+rejapprover_url)){

            // This reply is the last step the rejection chain waits for; once it succeeds the
            // screen closes even if the notification or the supervisor row update has not
            // answered.
            System.out.println("final approver RESPONSE : " + json.toString());

            if (json.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

                Toast.makeText(executive_conformation.this,"executive reject status successfully changed in header!!!",Toast.LENGTH_SHORT).show();
                // Same shutdown as the approval path, so the executive cannot act on this farmer
                // again from this screen.
                reject.setEnabled(false);
                confirm.setEnabled(false);

                try{
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }catch (Exception e){
                    finish();
                }
            }else {
                Toast.makeText(executive_conformation.this,"executive reject status not successfully changed in Header!!!",Toast.LENGTH_SHORT).show();

            }
        }

    }
}
