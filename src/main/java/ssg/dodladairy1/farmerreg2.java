/*
 * Loads one farmer's business-partner record from a REST service, fills a registration form with
 * it, lets the user photograph two documents for upload, and on save runs a chain of dependent
 * requests. Every reply comes back through parseJsonResult, which chooses its branch by comparing
 * the reply URL with the URL fields that were stored when each request was built. On save,
 * getSuperApp's reply triggers getExeAppID. That reply triggers postFarmerData. A successful post
 * triggers the two status updates and the user lookup, whose reply sends a push notification and
 * closes the screen. The form values, looked-up ids and URL strings are fields shared along this
 * chain.
 */
package ssg.dodladairy1;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OneSignal;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.Utility;

/**
 * Implements IJsonParserInterface so that the CallWebService built in onCreate can hand its
 * replies back through parseJsonResult.
 */
public class farmerreg2 extends AppCompatActivity implements IJsonParserInterface {

    private static final String TAG = farmerreg2.class.getSimpleName();
    /**
     * Both camera launches use this request code, so onActivityResult cannot tell them apart by
     * code and relies on captureIndex instead.
     */
    private static final int CAMERA_REQUEST = 1888;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final String IMAGE_DIRECTORY_NAME = "dodla";
    /**
     * Set from the farmer-data reply and used to name captured photos. Because it is static, all
     * instances of this activity share it.
     */
    public static String farname;
    private int year, month, day;
    private Calendar calendar;
    private DatePicker datePicker;
    byte[] aadharpic, bankpic;
    /**
     * The far-prefixed strings hold values read from the server in parseJsonResult. The matching
     * unprefixed strings hold what the save handler read from the form, and postFarmerData sends
     * them.
     */
    String filepath, nom, farnom, gen, fargen, acc, faracc, fadd, faradd, aadh, faraadhar, fcode, farcode, fbank, farbank, farmname, farname2, fdob, fardob, fpan, farpan, fifsc, farifsc, fupi, farupi, fup, farup, syncing;
    Button save;
    EditText fname, faddress, dob, dl, pan, nomineeName, AccountHolder, bankName, bankAcc, ifsc, upi, updateanimal, sync;
    ImageView aadhar, bank, upaadhar, uploadbank;
    Spinner gender;
    Intent cameraIntent;
    TextView adhar, farmCode, Vlcc;
    /**
     * Set to 0 by the document-photo button and to 1 by the bank-photo button. onActivityResult
     * reads it to pick which URI, preview and bitmap field to use.
     */
    int captureIndex;
    String imgName;
    String fdl, fardl, farvlcc;
    String faraccountholder;
    /**
     * Output locations handed to the camera. The photo is read back from them in onActivityResult,
     * so each must be set before its capture starts.
     */
    Uri mCapturedImageURI;
    Uri mCapturedImageURIbank;
    Bitmap photo, bankphoto, bankbook, aadharphoto = null;
    /**
     * Holds the text of the checked account-holder radio button. It starts as "No" until a button
     * is checked.
     */
    String ExclvChoice = "No", farmbpid;
    RadioButton checkedRadioButton;
    RadioGroup radioGroup;
    String AccountHolderCatch;
    private int mDay;
    private int mMonth;
    private int mYear;
    private int mHour;
    private int mMinute;
    private int mSec;
    SQLiteDatabase mDb;
    FmrRegDBHelper dbHelper;
    CallWebService service;
    String response;
    JSONObject c;
    JSONObject jsonObj;
    JSONArray jArr;
    File finalFile;
    /**
     * Each URL field below is null until its request is built. parseJsonResult can only match a
     * reply against a field that has already been assigned.
     */
    String farmerdata_url;
    String executive_url;
    String executiveoneid;
    String executiveonesig_url;
    String supervisor_url;
    String farmerdatapost_url;
    String executiveuserid;
    String supuserid;
    String executivestatus_url;
    String supervisorstatus_url;
    String executiveddlapprovalid;
    String supddlapprovalid;
    /**
     * Filled from the farmer-data reply and sent as form fields with every photo upload.
     */
    String clientid, organizationid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmerreg2);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        adhar = (TextView) findViewById(R.id.aadhar);
        farmCode = (TextView) findViewById(R.id.farmerCode);
        Vlcc = (TextView) findViewById(R.id.vlcc);
        fname = (EditText) findViewById(R.id.farmerName);
        faddress = (EditText) findViewById(R.id.farmerAdd);
        dob = (EditText) findViewById(R.id.dob);
        gender = (Spinner) findViewById(R.id.gender);
        dl = (EditText) findViewById(R.id.dl);
        pan = (EditText) findViewById(R.id.pan);
        nomineeName = (EditText) findViewById(R.id.nominee);
        bankName = (EditText) findViewById(R.id.bank);
        bankAcc = (EditText) findViewById(R.id.acc);
        ifsc = (EditText) findViewById(R.id.ifsc);
        upi = (EditText) findViewById(R.id.upi);
        updateanimal = (EditText) findViewById(R.id.update);
        sync = (EditText) findViewById(R.id.sync);
        upaadhar = (ImageView) findViewById(R.id.upaadhar);
        uploadbank = (ImageView) findViewById(R.id.uppass);
        save = (Button) findViewById(R.id.save);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // The service is given this activity, and the replies to every request it sends are
        // handled in parseJsonResult.
        service = new CallWebService(this);

        radioGroup = (RadioGroup) findViewById(R.id.accountholder);
        AccountHolder = (EditText) findViewById(R.id.AccountHoldername);
        // Choosing "Other" clears the holder-name box so a different name can be typed. Any other
        // choice copies the current farmer name into it. With "Other", AccountHolderCatch is read
        // just after the clear, so it is always empty at that point.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                checkedRadioButton = (RadioButton) findViewById(selectedId);
                if (checkedRadioButton != null) {
                    ExclvChoice = checkedRadioButton.getText().toString();
                    System.out.println(ExclvChoice);
                }
                if (ExclvChoice.equals("Other")) {
                    AccountHolder.setText("");
                    AccountHolderCatch = AccountHolder.getText().toString();
                } else {
                    AccountHolderCatch = fname.getText().toString();
                    AccountHolder.setText(AccountHolderCatch);
                }
            }
        });

        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Puts today's date in the date box as year-month-day with the month made 1-based and no
        // zero padding; for example, month index 0 and day 5 give "…-1-5". The farmer-data reply
        // later overwrites this value.
        showDate(year, month + 1, day);

        // Every server query and upload below uses this id. If the extra is absent, whereLiteral
        // turns the null into the text "null".
        farmbpid = getIntent().getStringExtra("farmerid");

        aadhar = (ImageView) findViewById(R.id.img1);

        try {
            // Only sends the request. The form is filled later, when parseJsonResult receives the
            // reply.
            getfarmerdata();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This watcher and the two after it clear a field's error marker once the field is no
        // longer blank. Any exception from the check is ignored.
        fname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try {
                    if (!DataValidation.isNullString(fname.getText().toString())) {
                        fname.setError(null);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        faddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try {
                    if (!DataValidation.isNullString(faddress.getText().toString())) {
                        faddress.setError(null);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        nomineeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try {
                    if (!DataValidation.isNullString(nomineeName.getText().toString())) {
                        nomineeName.setError(null);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate();
            }
        });


        // Starts the camera for the document photo. The output file name is the farmer name with
        // spaces removed plus "_aadhar.jpg"; for example, "A B" gives "AB_aadhar.jpg".
        upaadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the null check, so captureIndex changes even when the camera is not
                // opened.
                captureIndex = 0;

                // farname stays null until the farmer-data reply has been parsed, so the button
                // does nothing before then.
                if (farname == null) return;
                imgName = farname.replace(" ", "");
                String imgName2 = imgName + "_aadhar" + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(Utility.Create_MY_ATTACHMENT_DIR().toString(), imgName2);
                mCapturedImageURI = Uri.fromFile(f);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        });

        // Same flow as the document photo, but writes "<name>_bank.jpg" and sets captureIndex to
        // 1.
        uploadbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureIndex = 1;
                if (farname == null) return;
                imgName = farname.replace(" ", "");
                String imgName2 = imgName + "_bank" + ".jpg";
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(Utility.Create_MY_ATTACHMENT_DIR().toString(), imgName2);

                mCapturedImageURIbank = Uri.fromFile(f);
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURIbank);
                startActivityForResult(intent1, CAMERA_REQUEST);
            }
        });


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Takes a snapshot of every form value into fields. postFarmerData runs several
                // replies later and sends these copies, not the live widgets.
                farmname = fname.getText().toString();
                aadh = adhar.getText().toString();
                fcode = farmCode.getText().toString();
                fadd = faddress.getText().toString();
                fdob = dob.getText().toString();
                fdl = dl.getText().toString();
                fpan = pan.getText().toString();
                nom = nomineeName.getText().toString();
                fbank = bankName.getText().toString();
                acc = bankAcc.getText().toString();
                gen = gender.getSelectedItem().toString();
                fifsc = ifsc.getText().toString();
                fupi = upi.getText().toString();
                fup = updateanimal.getText().toString();
                syncing = sync.getText().toString();


                // Optional fields come first and are checked only for length when they are filled;
                // for example, a PAN must have exactly 10 characters. Required fields come after.
                // Each failure marks its field, focuses it and stops the save.
                if (!DataValidation.isNullString(fadd) && fadd.length() < 4) {
                    faddress.setError("Farmer Address Length Should be Greater than 3");
                    faddress.requestFocus();
                    return;
                }
                if (!DataValidation.isNullString(fdl) && fdl.length() < 4) {
                    dl.setError("DL Length Should be Greater than 3");
                    dl.requestFocus();
                    return;
                }
                if (!DataValidation.isNullString(fpan) && fpan.length() != 10) {
                    pan.setError("PAN NO Length Should be equal to 10");
                    pan.requestFocus();
                    return;
                }
                if (!DataValidation.isNullString(fbank) && fbank.length() < 1) {
                    bankName.setError("Bank Name Length Should be Greater than 1");
                    bankName.requestFocus();
                    return;
                }

                if (!DataValidation.isNullString(acc) && acc.length() < 6) {
                    bankAcc.setError("Bank Account Number Length Should Greater than 5");
                    bankAcc.requestFocus();
                    return;
                }

                if (!DataValidation.isNullString(fifsc) && fifsc.length() < 4) {
                    ifsc.setError("IFSC Length Should be Greater than 3");
                    ifsc.requestFocus();
                    return;
                }

                if (!DataValidation.isNullString(fupi) && fupi.length() < 3) {
                    upi.setError("UPI Length Should be Greater than 2");
                    upi.requestFocus();
                    return;
                }
                if (DataValidation.isNullString(farmname)) {
                    fname.setError("Please enter farmer name");
                    fname.requestFocus();
                    return;
                }
                if (DataValidation.isNullString(fadd)) {
                    faddress.setError("Please enter farmer address");
                    faddress.requestFocus();
                    return;
                }

                // "DD/MM/YYYY" is the placeholder the farmer-data reply puts in the box. If it is
                // still there, no date has been picked. The comparison ignores case.
                if (fdob.equalsIgnoreCase("DD/MM/YYYY")) {
                    dob.setError("Please select date of birth");
                    dob.requestFocus();
                    return;
                }
                if (DataValidation.isNullString(nom)) {
                    nomineeName.setError("Please enter nominee name ");
                    nomineeName.requestFocus();
                    return;
                }
                // The supervisor lookup goes out first, and its response sends the executive
                // lookup. The executive response triggers postFarmerData, which reads supuserid,
                // so the supervisor reply has been handled before the post.
                try {
                    getSuperApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Builds one row for the local "completeReg" table and shows the row id in a toast. Fields
     * marked optional are left out of the row when blank, so those columns keep whatever default
     * the table defines.
     */
    public void saverecords(String aadharString, String fcode, String farmerName, String faddString, String vlccString, String genderString, String dobString, String dlString, String panString, String NomineeName, String bankString, String bankAcc, String ifscString, String upiString, String update_animals, String sync) {
        dbHelper = new FmrRegDBHelper(this);
        // A new helper and writable database are opened on every call and kept in the fields.
        mDb = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("aadhaarNo", aadharString);
        cv.put("farmerCode", fcode);
        if (!DataValidation.isNullString(farmerName)) {
            cv.put("farmerName", farmerName);
        }
        cv.put("farmerAdd", faddString);
        if (!DataValidation.isNullString(vlccString)) {
            cv.put("vlcc", vlccString);
        }
        cv.put("gender", genderString);
        cv.put("dob", dobString);
        if (!DataValidation.isNullString(dlString)) {
            cv.put("dl", dlString);
        }
        if (!DataValidation.isNullString(panString)) {
            cv.put("pan", panString);
        }
        cv.put("nomineename", NomineeName);
        if (!DataValidation.isNullString(bankString)) {
            cv.put("bankname", bankString);
        }
        if (!DataValidation.isNullString(bankAcc)) {
            cv.put("accnum", bankAcc);
        }
        if (!DataValidation.isNullString(ifscString)) {
            cv.put("ifsc", ifscString);
        }
        if (!DataValidation.isNullString(upiString)) {
            cv.put("upi", upiString);
        }
        if (!DataValidation.isNullString(update_animals)) {
            cv.put("update_animals", update_animals);
        }
        cv.put("sync", sync);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. Either value is
        // shown in the toast.
        long d = mDb.insert("completeReg", null, cv);
        Toast.makeText(this, "Record saved : " + String.valueOf(d), Toast.LENGTH_SHORT).show();
    }

    /**
     * Encodes the bitmap as PNG. PNG is lossless, so Android ignores the quality argument of 0.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    /**
     * Only successful camera results are handled. captureIndex picks the document or bank branch.
     * If reading the bitmap throws, the upload still runs and the preview gets whatever that
     * bitmap field already held.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            if (captureIndex == 0) {
                try {

                    aadharphoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mCapturedImageURI);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only the file name of this File is used. uploadMedia rebuilds the full path
                // under external storage and Constants.BASE_PATH.
                uploadMedia(new File(mCapturedImageURI.toString()), upaadhar, aadharphoto);
                // After a document capture the index moves to 1. The bank button sets it to 1
                // anyway, and the document button resets it to 0.
                captureIndex = 1;
            } else {
                try {
                    bankphoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mCapturedImageURIbank);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                uploadMedia(new File(mCapturedImageURIbank.toString()), uploadbank, bankphoto);
            }

        }
    }

    /**
     * Shows dialog 999, which onCreateDialog turns into a date picker opened at the date captured
     * in onCreate.
     */
    public void setDate() {
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 999 produces a dialog. Any other id returns null.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * DatePicker months are 0-based, so 1 is added before showDate formats the value.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker arg0,
                                      int arg1, int arg2, int arg3) {
                    // arg1 = year
                    // arg2 = month
                    // arg3 = day
                    showDate(arg1, arg2 + 1, arg3);
                }
            };

    /**
     * Writes year-month-day with no zero padding. This is a different layout from the dd-MM-yyyy
     * text written by getDate and the farmer-data reply.
     */
    private void showDate(int year, int month, int day) {
        dob.setText(new StringBuilder().append(year).append("-")
                .append(month).append("-").append(day));
    }


    /**
     * %27 is the URL-encoded apostrophe, so the server receives id='<farmbpid>'. The URL is kept
     * in a field so parseJsonResult can recognise the reply.
     */
    private void getfarmerdata() throws Exception {
        farmerdata_url = "BusinessPartner?" + new Constants().USER_N_PASSWORD + "&_where=id=%27" + whereLiteral(farmbpid) + "%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + farmerdata_url, true);
    }


    /**
     * Looks up this farmer's approval-history record whose status is "Upcoming". %20and%20 is "
     * and " with the spaces encoded.
     */
    private void getExeAppID() throws Exception {
        executive_url = "DDL_Frapprovalhistory?" + new Constants().USER_N_PASSWORD + "&_where=bpartner=%27" + whereLiteral(farmbpid) + "%27" + "%20and%20" + "status=%27Upcoming%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + executive_url, true);
    }


    /**
     * Same lookup as getExeAppID, but for the record whose status is "Waiting". Its reply triggers
     * getExeAppID.
     */
    private void getSuperApp() throws Exception {
        supervisor_url = "DDL_Frapprovalhistory?" + new Constants().USER_N_PASSWORD + "&_where=bpartner=%27" + whereLiteral(farmbpid) + "%27" + "%20and%20" + "status=%27Waiting%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + supervisor_url, true);
    }

    /**
     * Doubles each apostrophe so the value stays inside the quoted literal, then URL-encodes it.
     * For example, O'N becomes O''N and then O%27%27N. A space becomes "+", and a null value
     * becomes the text "null".
     */
    private static String whereLiteral(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value).replace("'", "''"), "UTF-8");
    }


    /**
     * Sends the edited record back as a BusinessPartner entity. The approver fields come from the
     * supervisor and executive lookups that ran before it. A blank animal count becomes "0" so
     * that parseInt succeeds. Any non-numeric count throws, the exception is caught below, and
     * nothing is posted.
     */
    private void postFarmerData() throws Exception {
        try {
            if (DataValidation.isNullString(fup)) {
                fup = "0";
            }
            farmerdatapost_url = "BusinessPartner?" + new Constants().USER_N_PASSWORD;
            JSONObject mData = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("_entityName", "BusinessPartner");
            jsonObject.put("id", farmbpid);
            jsonObject.put("ddlMaddress", fadd);
            jsonObject.put("name", farmname);
            // Holds whatever getDate or the farmer-data reply last produced. With Android's
            // JSONObject, putting null removes the key, so no ddlDob is sent when no date has been
            // parsed.
            jsonObject.put("ddlDob", outputDateForServer);
            jsonObject.put("ddlNomine", nom);
            jsonObject.put("ddlApprovedby", supuserid);
            jsonObject.put("ddlNxtaprvr", executiveuserid);
            jsonObject.put("ddlDrivelic", fdl);
            jsonObject.put("ddlPancard2", fpan);
            // Reads the spinner again here rather than using the gen snapshot taken at save.
            jsonObject.put("ddlGender", gender.getSelectedItem().toString());
            jsonObject.put("ddlBnkname2", fbank);
            jsonObject.put("ddlBnkacc2", acc);
            jsonObject.put("ddlUpi", fupi);
            jsonObject.put("ddlForceagt", Integer.parseInt(fup));
            jsonObject.put("ddlIfsc2", fifsc);

            mData.put("data", jsonObject);
            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + farmerdatapost_url, mData, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the executive's approval record, found by the "Upcoming" lookup, to "Waiting". The id
     * is also put in the URL so the reply can be told apart from the supervisor update.
     */
    private void updateExecutiveStatus() throws Exception {
        executivestatus_url = "DDL_Frapprovalhistory?" + new Constants().USER_N_PASSWORD + "&_where=id=%27" + whereLiteral(executiveddlapprovalid) + "%27";

        try {
            JSONObject mData = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("_entityName", "DDL_Frapprovalhistory");
            jsonObject.put("id", executiveddlapprovalid);
            jsonObject.put("status", "Waiting");

            mData.put("data", jsonObject);

            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + executivestatus_url, mData, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the supervisor's approval record, found by the "Waiting" lookup, to "Approved". The
     * success branch sends this before the executive update.
     */
    private void updateSupervisorStatus() throws Exception {
        supervisorstatus_url = "DDL_Frapprovalhistory?" + new Constants().USER_N_PASSWORD + "&_where=id=%27" + whereLiteral(supddlapprovalid) + "%27";

        try {
            JSONObject mData = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("_entityName", "DDL_Frapprovalhistory");
            jsonObject.put("id", supddlapprovalid);
            jsonObject.put("status", "Approved");

            mData.put("data", jsonObject);

            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + supervisorstatus_url, mData, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the executive's user record. parseJsonResult uses its description field as the
     * push-notification player id.
     */
    private void getExecuteiveOneSignalId() throws Exception {

        executiveonesig_url = "ADUser?" + new Constants().USER_N_PASSWORD + "&_where=id=%27" + whereLiteral(executiveuserid) + "%27";

        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + executiveonesig_url, true);
    }


    String selectedImagePath;
    String selectedImagePath1;

    /**
     * Compresses the captured photo and sends it as a multipart upload tied to farmbpid, with a
     * fixed table id and the client and organization ids. The preview only changes after the
     * server replies.
     */
    private void uploadMedia(File path, ImageView img, Bitmap img2) {
        // The compression and upload run on their own thread; the toast and preview go back to
        // the UI thread.
        new Thread(() -> {
        String charset = "UTF-8";
        File f = null;
        String tablId = "291";
        String url = Constants.BASE_RIL + "UploadFile?" + new Constants().USER_N_PASSWORD;
        try {
            // permitAll lifts StrictMode's network checks on this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Rebuilds the path from the file name alone, under external storage plus
            // Constants.BASE_PATH, so a photo is found only if the camera wrote it there.
            f = new File(Environment.getExternalStorageDirectory() + "/" + Constants.BASE_PATH + path.getName());
            // Inside a lambda, this still refers to the activity, so the Compressor gets the
            // activity as its context.
            File compressedImageFile = new Compressor(this).compressToFile(f);
            System.out.println("FILE PATH : " + f.toString());

            FileUploader multipart = new FileUploader(url, charset, farmerreg2.this);
            multipart.addFormField("recordid", farmbpid);
            multipart.addFormField("tableid", tablId);
            multipart.addFormField("clientid", clientid);
            multipart.addFormField("orgid", organizationid);
            multipart.addFilePart("file", compressedImageFile);

            // finish returns the server reply as lines. They are logged, and the whole list is
            // appended to the success toast.
            List<String> response = multipart.finish(); // response from server.

            Log.v("rht", "SERVER REPLIED:");

            for (String line : response) {
                Log.v("rht", "Line : " + line);
            }

            // Widgets may only be changed on the UI thread, so the toast and the preview are
            // posted back to it.
            runOnUiThread(() -> {
                Toast.makeText(farmerreg2.this, "File uploaded successfully!!!"+response, Toast.LENGTH_SHORT).show();

                img.setImageBitmap(img2);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        }).start();
    }


    /**
     * Each branch compares the incoming URL with the stored URL, ignoring case. A status of "0"
     * inside the "response" object is treated as success throughout. A URL that matches none of
     * the stored fields is ignored.
     */
    @Override
    public void parseJsonResult(JSONObject result, String url) {

        if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + farmerdata_url)) {

            System.out.println("Farmer data response RESPONSE : " + result.toString());
            String status = result.optJSONObject("response").optString("status");
            if (status.equalsIgnoreCase("0")) {
                // Only the first element of the data array is used.
                JSONObject innerJsonObject = result.optJSONObject("response").optJSONArray("data").optJSONObject(0);

                // Setting farname here is what enables the two camera buttons.
                farname = innerJsonObject.optString("name");
                farname2 = innerJsonObject.optString("name2");
                farcode = innerJsonObject.optString("ddlFarmerregcode");
                faraadhar = innerJsonObject.optString("ddlAadharno");

                farvlcc = innerJsonObject.optString("ddlVlcc$_identifier");

                farbank = innerJsonObject.optString("ddlBnkname2");
                faradd = innerJsonObject.optString("ddlMaddress");
                fardob = innerJsonObject.optString("ddlDob");
                farnom = innerJsonObject.optString("ddlNomine");
                fargen = innerJsonObject.optString("ddlGender");
                fardl = innerJsonObject.optString("ddlDrivelic");
                farpan = innerJsonObject.optString("ddlPancard2");
                faracc = innerJsonObject.optString("ddlBnkacc2");
                farupi = innerJsonObject.optString("ddlUpi");
                farup = innerJsonObject.optString("ddlForceagt");
                farifsc = innerJsonObject.optString("ddlIfsc2");

                clientid = innerJsonObject.optString("client");
                organizationid = innerJsonObject.optString("organization");


                try {
                    // name2 is shown first. It is replaced by name further down only when the
                    // record has a rejection reason.
                    fname.setText(farname2);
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
                    try {
                        // An empty rejection reason resets the date, address, nominee and animal
                        // boxes and returns early, so the stored photos are not previewed. A
                        // non-empty reason restores the earlier values into the form and marks it
                        // synced.
                        String res = innerJsonObject.optString("ddlRejreason");
                        if (DataValidation.isNullString(res)) {
                            dob.setText("DD/MM/YYYY");
                            faddress.setText("");
                            nomineeName.setText("");
                            updateanimal.setText("");
                            return;
                        } else {

                            try {
                                fname.setText(farname);

                                faddress.setText(faradd);

                                nomineeName.setText(farnom);

                                // Male and Female map to spinner positions 0 and 1. Any other
                                // value leaves the spinner where it was.
                                if (fargen.equalsIgnoreCase("Male")) {
                                    gender.setSelection(0);
                                } else if (fargen.equalsIgnoreCase("Female")) {
                                    gender.setSelection(1);
                                }
                                sync.setText("Yes");
                            } catch (Exception e) {
                            }

                            if (DataValidation.isNullString(farup)) {
                                updateanimal.setText("");
                            } else {
                                updateanimal.setText(farup);
                            }

                            try {

                                // The server sends the date as yyyy-MM-dd. It is shown as
                                // dd-MM-yyyy and also kept as yyyy-MM-dd in outputDateForServer,
                                // so a save without picking a new date still posts it.
                                final java.text.DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                                Date settedAt1 = null;
                                try {
                                    if (!DataValidation.isNullString(fardob)) {
                                        settedAt1 = dateFormat1.parse(fardob);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                java.text.DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                String setDate = null;
                                if (settedAt1 != null) {
                                    setDate = dateFormat.format(settedAt1);
                                }
                                // If the date was blank or did not parse, setDate is null, and
                                // setText(null) leaves the box empty.
                                dob.setText(setDate);


                                java.text.DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                                if (settedAt1 != null) {
                                    outputDateForServer = dateFormat2.format(settedAt1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        dob.setText("DD/MM/YYYY");
                        faddress.setText("");
                        nomineeName.setText("");
                        updateanimal.setText("");
                        return;
                    }

                    try {
                        // The part of searchKey after the first underscore is the base name of the
                        // stored photos; for example, "X_AB" gives "AB", and the code looks for
                        // AB_bank.jpg. With no underscore, PAN[1] throws. This block ignores that,
                        // and for the second block the outer catch ignores it.
                        String r = innerJsonObject.optString("searchKey");
                        String[] PAN = r.split("_", 2);
                        String bankBook = PAN[1];
                        String bank = Environment.getExternalStorageDirectory() + "/" + Constants.BASE_PATH + bankBook + "_bank.jpg";
                        File sdCard = new File(bank);
                        if (sdCard.exists()) {
                            Bitmap bitmap = Utility.decodeFile(sdCard);
                            uploadbank.setImageBitmap(bitmap);
                        }

                    } catch (Exception e) {
                    }

                    // Same lookup as above for the "_aadhar.jpg" photo. This block has no try of
                    // its own, so a failure here is caught by the outer handler.
                    String r = innerJsonObject.optString("searchKey");
                    String[] PAN = r.split("_", 2);
                    String bankBook = PAN[1];
                    String bank = Environment.getExternalStorageDirectory() + "/" + Constants.BASE_PATH + bankBook + "_aadhar.jpg";
                    File sdCard = new File(bank);
                    if (sdCard.exists()) {
                        Bitmap bitmap = Utility.decodeFile(sdCard);
                        upaadhar.setImageBitmap(bitmap);
                    }


                } catch (Exception e) {
                }
            }
        } else if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + executive_url)) {

            System.out.println("executive RESPONSE : " + result.toString());
            String status = result.optJSONObject("response").optString("status");
            if (status.equalsIgnoreCase("0")) {
                JSONObject innerJsonObject = result.optJSONObject("response").optJSONArray("data").optJSONObject(0);
                // If there is no "Upcoming" record, the chain stops here and nothing is posted.
                if (innerJsonObject == null) return;
                // These two ids are used later by postFarmerData (next approver) and
                // updateExecutiveStatus.
                executiveuserid = innerJsonObject.optString("user");
                executiveddlapprovalid = innerJsonObject.optString("id");

                try {
                    postFarmerData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + executiveonesig_url)) {

            System.out.println("executive onesinal RESPONSE : " + result.toString());
            String status = result.optJSONObject("response").optString("status");
            if (status.equalsIgnoreCase("0")) {
                JSONObject innerJsonObject = result.optJSONObject("response").optJSONArray("data").optJSONObject(0);
                // The user's description field is taken as the push-notification player id.
                executiveoneid = innerJsonObject.optString("description");

                try {
                    // The payload shows "Supervisor Approved" and carries a data value naming the
                    // screen to open. OneSignal.postNotification sends it to the single player id
                    // added below.
                    JSONObject notification = new JSONObject("{'contents': {'en':'Supervisor Approved '},'data':{'activityToBeOpened':'executive'}}");
                    notification.put("include_player_ids", new JSONArray().put(executiveoneid));
                    OneSignal.postNotification(notification, null);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    // Closing the screen ends the save chain. If the transition call throws,
                    // finish is called again in the catch.
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } catch (Exception e) {
                    finish();
                }
            }
        } else if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + supervisor_url)) {

            System.out.println("executive onesinal RESPONSE : " + result.toString());
            String status = result.optJSONObject("response").optString("status");
            if (status.equalsIgnoreCase("0")) {
                JSONObject innerJsonObject = result.optJSONObject("response").optJSONArray("data").optJSONObject(0);
                supuserid = innerJsonObject.optString("user");
                supddlapprovalid = innerJsonObject.optString("id");

            }
            try {
                getExeAppID();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + farmerdatapost_url)) {

            // Shows a success or failure dialog. Only on success are the two status updates and
            // the user lookup sent, and the save button disabled so the record cannot be posted
            // twice.
            System.out.println("farmerdatapost RESPONSE : " + result.toString());
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            String response = result.optJSONObject("response").optString("status");
            if (response.equalsIgnoreCase("0")) {
                alert.setMessage("Farmer registered successfully");
                sync.setText("Yes");

                try {
                    updateSupervisorStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    updateExecutiveStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    getExecuteiveOneSignalId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                save.setEnabled(false);
            } else {
                alert.setMessage("Farmer not registered");
            }


            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            alert.show();

        } else if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + supervisorstatus_url)) {

            System.out.println("supervisorstatus RESPONSE : " + result.toString());
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            String response = result.optJSONObject("response").optString("status");
            if (response.equalsIgnoreCase("0")) {
                Toast.makeText(this, "supervisor status changed successfully !!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "supervisor status not changed successfully !!!", Toast.LENGTH_SHORT).show();
            }
        } else if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + executivestatus_url)) {

            System.out.println("executivestatus RESPONSE : " + result.toString());
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            String response = result.optJSONObject("response").optString("status");
            if (response.equalsIgnoreCase("0")) {
                Toast.makeText(this, "executive status changed successfully !!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "executive status not changed successfully !!!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Server-format birth date. It is filled by getDate or by the farmer-data reply, and stays
     * null until one of them runs.
     */
    String outputDateForServer = null;

    /**
     * Opens a date picker at today's date minus 18 years, with that same day as the latest date
     * that can be chosen. The chosen date is shown zero-padded as dd-MM-yyyy and stored as
     * yyyy-MM-dd.
     */
    private void getDate() {
        try {
            // Process to get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            // Launch Date Picker Dialog
            DatePickerDialog dpd = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // Builds the date without padding and with the month made 1-based. For
                            // example, day 5 and month index 2 give "5-3-<year>", which is
                            // reformatted below to "05-03-<year>" for display and "<year>-03-05"
                            // for the server.
                            String outputDateForUser = Integer.toString(dayOfMonth) + "-" + Integer.toString(monthOfYear + 1) + "-"
                                    + Integer.toString(year);

                            /**formatting to server*/
                            java.text.DateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");

                            Date settedAt1 = null;
                            try {
                                // equalsIgnoreCase(null) always returns false, so this test only
                                // requires the string to be non-empty.
                                if (!outputDateForUser.equalsIgnoreCase(null) && !outputDateForUser.equalsIgnoreCase("")) {
                                    settedAt1 = dateFormat1.parse(outputDateForUser.toString());
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            java.text.DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            String setDate = null;
                            if (settedAt1 != null) {
                                setDate = dateFormat.format(settedAt1);
                            }
                            dob.setText(setDate);


                            java.text.DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                            if (settedAt1 != null) {
                                outputDateForServer = dateFormat2.format(settedAt1);
                            }


                        }
                    }, mYear - 18, mMonth, mDay);

            // latest selectable date is 18 years before today
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // The month is made 1-based to match the "dd/MM/yyyy" pattern. Parsing gives the start
            // of that day, which becomes the picker's maximum.
            String inputString1 = mDay + "/" + (mMonth + 1) + "/" + (mYear - 18);

            Date date1 = sdf.parse(inputString1);
            dpd.getDatePicker().setMaxDate(date1.getTime());

            dpd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
