/*
 * Shows a farmer's stored registration for supervisor confirmation, lets the supervisor correct it
 * and photograph the Aadhar card and bank passbook, and sends the result to the server.
 * onCreateView wires the form and requests the farmer record, and getFarmerData spreads the reply
 * over the widgets and fields. Photos go from the camera to onActivityResult, then to uploadMedia
 * on a worker thread. Save validates the form, then chains requests through the public reply
 * handlers: getSuperApp, getSupervisor, getExeAppID, getExecutive, postFarmerData, then the two
 * status updates and a OneSignal push. Ids pass between steps in instance fields, and request
 * paths pass in Home's static fields.
 */
package ssg.dodladairy1.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.onesignal.OneSignal;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.FileUploader;
import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.Utility;

/**
 * Most fields are filled step by step as replies arrive, so a later step reads what an earlier one
 * stored. For example, postFarmerData needs supuserid from getSupervisor and executiveuserid from
 * getExecutive. uploadMedia needs clientid and organizationid from getFarmerData.
 */
public class SupervisorConfirmationFinalFragment extends Fragment {
    private final static String TAG = SupervisorConfirmationFinalFragment.class.getSimpleName();
    private static final String IMAGE_DIRECTORY_NAME = "dodla";
    /**
     * Both camera launches use this one request code. onActivityResult tells the Aadhar photo from
     * the bank photo by imageStep, not by the code.
     */
    private static final int CAMERA_REQUEST = 1888;

    /**
     * Static, so the name read by getFarmerData from the record's "name" key is held at class
     * level and shared by every instance of the fragment.
     */
    public static String farname;

    EditText updateanimal, sync;
    String imgName;
    ImageView bank, upaadhar, uploadbank;
    Button save;
    ImageView aadhar;
    /**
     * 0 means the pending camera result is the Aadhar photo and 1 means the bank passbook. It is
     * set in the tap handler before the camera starts and read in onActivityResult.
     */
    int imageStep;
    byte[] aadharpic, bankpic;
    /**
     * Stays null until a camera result for the Aadhar photo is decoded. uploadMedia sets it back
     * to null when the upload fails, and Save refuses fresh records while it is null.
     */
    Bitmap aadharphoto = null;
    Bitmap photo;
    Bitmap bankphoto;
    Uri mCapturedImageURI, mCapturedImageURIbank;
    File finalFile;
    Bitmap bankbook;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    // camera details
    String filepath;
    Intent cameraIntent;


    EditText fname, faddress, dob, dl, pan, nomineeName, bankName, bankAcc, accountConform, ifsc, upi,AccountHolder;
    String nom;
    String fbank, AccountHolderCatch, farmersearchkey, farmbpid;
    String faccountholder, faccounholdername, farifsc, farupi, fifsc, fadd, fdob, fpan, fdl;
    String acc, fup;
    String fcode, farmname, aadh, farup, fupi, selectedImagePath, selectedImagePath1;
    /**
     * Holds the record's ddlRejreason as read by getFarmerData. Empty means a fresh record, which
     * needs both photos on Save and gets blank defaults. Non-empty means the stored values are
     * restored into the form.
     */
    String rejectreason_sup;
    String gen;
    String response;
    String faraccountholder;

    TextView adhar;
    TextView farmCode;
    TextView Vlcc;
    String farvlcc, fardl;
    RadioGroup radioGroup;
    RadioButton checkedRadioButton, farmer, other;

    /**
     * Raw values copied from the farmer record in getFarmerData. Missing keys come back from
     * optString as empty strings, not null.
     */
    String faracc, fargen, farbank, fardob, farnom, farpan, faraadhar, faradd, farname2, farcode;
    Spinner gender;


    SQLiteDatabase mDb;
    FmrRegDBHelper dbHelper;
    View view;
    JSONObject jsonObj;
    JSONArray jArr;
    JSONObject c;
    String clientid, organizationid;
    /**
     * Ids taken from the approval-history and user replies. executiveuserid and supuserid are user
     * ids, and executiveddlapprovalid and supddlapprovalid are the ids of the approval rows whose
     * status is updated after the POST succeeds.
     */
    String executiveuserid, executiveoneid, executiveddlapprovalid, supuserid, supddlapprovalid, executivestatus_url;
    String supervisorstatus_url, executive_url, farmerdata_url, supervisor_url, farmerdatapost_url, executiveonesig_url;

    /**
     * One service object carries all GETs and POSTs made from this fragment except the attachment
     * download, which builds its own.
     */
    CallWebService service;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.activity_farmerreg2, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Date of birth as year-month-day for the POST. It stays null until getFarmerData or the date
     * picker parses a date.
     */
    String outputDateForServer = null;
    /**
     * Filled by getDate with today's date; the picker opens 18 years before it.
     */
    private int mDay;
    private int mMonth;
    private int mYear;
    private int mHour;
    private int mMinute;
    private int mSec;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_farmerreg2, container, false);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Any exception from the toolbar, for example when Home.mToolbar is not set, is swallowed
        // so the form still loads.
        try {
            Home.mToolbar.setTitle("Supervisor Confirmation");
        } catch (Exception e) {
        }

        adhar = (TextView) view.findViewById(R.id.aadhar);
        farmCode = (TextView) view.findViewById(R.id.farmerCode);
        Vlcc = (TextView) view.findViewById(R.id.vlcc);
        fname = (EditText) view.findViewById(R.id.farmerName);
        faddress = (EditText) view.findViewById(R.id.farmerAdd);
        dob = (EditText) view.findViewById(R.id.dob);
        gender = (Spinner) view.findViewById(R.id.gender);
        dl = (EditText) view.findViewById(R.id.dl);
        pan = (EditText) view.findViewById(R.id.pan);
        nomineeName = (EditText) view.findViewById(R.id.nominee);
        bankName = (EditText) view.findViewById(R.id.bank);
        bankAcc = (EditText) view.findViewById(R.id.acc);
        ifsc = (EditText) view.findViewById(R.id.ifsc);
        upi = (EditText) view.findViewById(R.id.upi);
        updateanimal = (EditText) view.findViewById(R.id.update1);
        sync = (EditText) view.findViewById(R.id.sync);
        upaadhar = (ImageView) view.findViewById(R.id.upaadhar);
        uploadbank = (ImageView) view.findViewById(R.id.uppass);
        save = (Button) view.findViewById(R.id.save);
        // calendar, year, month and day feed only the initial showDate call below.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        service = new CallWebService(getActivity());

        radioGroup = (RadioGroup) view.findViewById(R.id.accountholder);
        accountConform = (EditText) view.findViewById(R.id.accconf);
        AccountHolder = (EditText) view.findViewById(R.id.AccountHoldername1);
        farmer = (RadioButton) view.findViewById(R.id.farmer);
        other = (RadioButton) view.findViewById(R.id.other);
        // Keeps the account-holder name in step with the radio choice. "Other" clears it for
        // manual entry, and any other choice copies the current farmer name into it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int selectedId = radioGroup.getCheckedRadioButtonId();

                checkedRadioButton = (RadioButton) view.findViewById(selectedId);
                if (null != checkedRadioButton) {
                    // ExclvChoice keeps its previous value, starting at "No", when no button is
                    // found for the checked id.
                    ExclvChoice = checkedRadioButton.getText().toString();
                    System.out.println(ExclvChoice);
                }
                // The match is on the button's exact label text, case-sensitive, unlike the
                // equalsIgnoreCase checks used when restoring.
                if (ExclvChoice.equals("Other")) {
                    AccountHolder.setText("");
                    AccountHolderCatch=AccountHolder.getText().toString();
                } else {
                    AccountHolderCatch=fname.getText().toString();
                    AccountHolder.setText(AccountHolderCatch);
                }
            }

        });
        // At this point fname holds only what the layout gives it. getFarmerData later fills fname
        // but changes AccountHolder only on the restore path, through faccName and the radio
        // listener.
        AccountHolderCatch= fname.getText().toString();
        AccountHolder.setText(AccountHolderCatch);
        // The field is read-only on screen. Its value comes from getFarmerData, "30" for fresh
        // records or the stored ddlForceagt, and it is posted as ddlForceagt.
        updateanimal.setEnabled(false);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Month is zero-based in Calendar, hence the +1. getFarmerData replaces this text with
        // either the placeholder or the stored date.
        showDate(year, month + 1, day);
        // The fragment must be created with an arguments bundle holding "farmerid". Without one,
        // getArguments() returns null and this line throws.
        farmbpid = getArguments().getString("farmerid");

        aadhar = (ImageView) view.findViewById(R.id.img1);

        // Only sends the GET. The reply is handled later in getFarmerData, which fills the form
        // and sets farmersearchkey.
        try {
            getfarmerdata();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This watcher and the two below only clear an existing error once the field is no longer
        // empty by DataValidation.isNullString. They never set one; Save does that.
        fname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    if (!DataValidation.isNullString(fname.getText().toString())) {
                        fname.setError(null);
                    }
                } catch (Exception e) {

                }

            }
        });

        faddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    if (!DataValidation.isNullString(faddress.getText().toString())) {
                        faddress.setError(null);
                    }
                } catch (Exception e) {

                }

            }
        });

        nomineeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    if (!DataValidation.isNullString(nomineeName.getText().toString())) {
                        nomineeName.setError(null);
                    }
                } catch (Exception e) {

                }

            }
        });

        // Sets an error whenever non-empty text is not exactly 10 characters. For example, 9
        // characters after a keystroke shows the message, and 10 do not.
        pan.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    if (!DataValidation.isNullString(pan.getText().toString())) {
                        // pan.length() is the character count of the EditText's text, the same
                        // value fpan.length() checks in Save.
                        if (pan.length() != 10) {
                            pan.setError("Pan No should be 10 digits only");
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
        // Compares the confirmation with the account number, ignoring case, both during and after
        // each edit. It fires only on edits to the confirmation field, not on edits to bankAcc.
        accountConform.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!bankAcc.getText().toString().equalsIgnoreCase(accountConform.getText().toString())) {
                        accountConform.setError("please enter account no same as in above field");
                    } else {
                        accountConform.setError(null);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!bankAcc.getText().toString().equalsIgnoreCase(accountConform.getText().toString())) {
                        accountConform.setError("please enter account no same as in above field");
                    } else {
                        accountConform.setError(null);
                    }
                } catch (Exception e) {

                }
            }
        });


        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate();
            }
        });

        upaadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // farmersearchkey is set only in getFarmerData; until then there is no name for
                // the photo, and the tap does nothing.
                if (farmersearchkey == null) {
                    return;
                }
                // Both branches build the same intent. Only on Android 6 and later is
                // Permissions.verifyStoragePermissionsforcamera called first, and the camera is
                // then started right away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.verifyStoragePermissionsforcamera(getActivity());
                    imageStep = 0;
                    // Spaces are removed from the key: "AB 12" gives "AB12_aadhar.jpg".
                    // getFarmerData and setAttachment look the photo up by the same name.
                    imgName = farmersearchkey.replace(" ", "");
                    String fileName = imgName + "_aadhar.jpg";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(
                            Utility.Create_MY_ATTACHMENT_DIR()
                                    .toString(),
                            fileName);
                    // EXTRA_OUTPUT makes the camera write the full-size image to this file instead
                    // of returning a thumbnail. onActivityResult reads it back through
                    // mCapturedImageURI.
                    mCapturedImageURI = Uri.fromFile(file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mCapturedImageURI);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else {
                    imageStep = 0;
                    imgName = farmersearchkey.replace(" ", "");
                    String fileName = imgName + "_aadhar.jpg";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(
                            Utility.Create_MY_ATTACHMENT_DIR()
                                    .toString(),
                            fileName);
                    mCapturedImageURI = Uri.fromFile(file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mCapturedImageURI);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }
            }


        });

        // Same flow as the Aadhar tap, but with imageStep 1, the "_bank.jpg" suffix and
        // mCapturedImageURIbank, so onActivityResult routes the result to bankphoto and the
        // uploadbank view.
        uploadbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (farmersearchkey == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.verifyStoragePermissionsforcamera(getActivity());
                    // imageStep must be set before startActivityForResult, since onActivityResult
                    // decides from it which Uri to read.
                    imageStep = 1;
                    imgName = farmersearchkey.replace(" ", "");
                    String fileName = imgName + "_bank.jpg";
                    Intent cameraIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(
                            Utility.Create_MY_ATTACHMENT_DIR()
                                    .toString(),
                            fileName);
                    mCapturedImageURIbank = Uri.fromFile(file);
                    cameraIntent1.putExtra(MediaStore.EXTRA_OUTPUT,
                            mCapturedImageURIbank);
                    startActivityForResult(cameraIntent1, CAMERA_REQUEST);
                } else {
                    imageStep = 1;
                    imgName = farmersearchkey.replace(" ", "");
                    String fileName = imgName + "_bank.jpg";
                    Intent cameraIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file1 = new File(
                            Utility.Create_MY_ATTACHMENT_DIR()
                                    .toString(),
                            fileName);
                    mCapturedImageURIbank = Uri.fromFile(file1);
                    cameraIntent1.putExtra(MediaStore.EXTRA_OUTPUT,
                            mCapturedImageURIbank);
                    startActivityForResult(cameraIntent1, CAMERA_REQUEST);
                }
            }


        });


        // Save reads every field, checks the optional fields only when they are non-empty, then
        // checks the required ones. The first failing check sets an error, takes focus and
        // returns, so only one error shows at a time.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

                // With no radio button ever checked, faccountholder keeps its last value (null at
                // first), and the POST then leaves ddlSameacnthldr out.
                if (null != checkedRadioButton) {
                    faccountholder = checkedRadioButton.getText().toString();
                }

                faccounholdername = AccountHolder.getText().toString();

                // For example, "AB1" (3 characters) is rejected and "AB12" is accepted. An empty
                // DL skips the check.
                if (!DataValidation.isNullString(fdl)) {
                    if (fdl.length() < 4) {
                        dl.setError("DL Length Should be Greater than 3");
                        dl.requestFocus();
                        return;
                    }
                }

                if (!DataValidation.isNullString(fpan)) {
                    if (fpan.length() != 10) {
                        pan.setError("PAN NO Length Should be equal to 10");
                        pan.requestFocus();
                        return;
                    }
                }

                if (!DataValidation.isNullString(fbank)) {
                    if (fbank.length() < 1) {
                        bankName.setError("Bank Name Length Should be Greater than 1");
                        bankName.requestFocus();
                        return;
                    }
                }


                // A number of 6 or more characters also needs a non-empty confirmation. For
                // example, "12345" is rejected for length, and "123456" with an empty confirmation
                // is rejected by the inner check.
                if (!DataValidation.isNullString(acc)) {
                    if (acc.length() < 6) {
                        bankAcc.setError("Bank Account Number Length Should Greater than 5");
                        bankAcc.requestFocus();
                        return;
                    } else {
                        if (DataValidation.isNullString(accountConform.getText().toString())) {
                            accountConform.setError("Bank Account should be same in account and account confirmation fields");
                            accountConform.requestFocus();
                            return;
                        }
                    }
                }

                // Runs even when the account number is empty. For example, acc "" and confirmation
                // "123" do not match, so Save stops here.
                if (!DataValidation.isNullString(accountConform.getText().toString())) {
                    if (!acc.equalsIgnoreCase(accountConform.getText().toString())) {
                        accountConform.setError("Bank Account should be same in account and account confirmation fields");
                        accountConform.requestFocus();
                        return;
                    }
                }

                if (!DataValidation.isNullString(fifsc)) {
                    if (fifsc.length() < 4) {
                        ifsc.setError("IFSC Length Should be Greater than 3");
                        ifsc.requestFocus();
                        return;
                    }
                }
                if (!DataValidation.isNullString(fupi)) {
                    if (fupi.length() < 3) {
                        upi.setError("UPI Length Should be Greater than 2");
                        upi.requestFocus();
                        return;
                    }
                }


                // The required checks come after the optional ones, so an invalid optional field
                // is reported before an empty name.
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

                // "DD/MM/YYYY" is the placeholder that getFarmerData writes for fresh records.
                // Still seeing it means no date was picked.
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

                // Photos are demanded only for fresh records, those with an empty reject reason.
                // Only onActivityResult sets aadharphoto and bankphoto, so images already shown
                // from disk or downloaded do not satisfy this check.
                if (DataValidation.isNullString(rejectreason_sup)) {
                    if (aadharphoto == null || bankphoto == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Please upload Aadhar and Bank Passbook images");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                        return;
                    }


                }


                // postFarmerData() is started from getExecutive and sends supuserid, which only
                // getSupervisor sets, so the executive lookup is issued from getSupervisor.
                try {
                    getSuperApp();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        return view;


    }


    private void showDate(int year, int month, int day) {
        dob.setText(new StringBuilder().append(year).append("-")
                .append(month).append("-").append(day));
    }


    /**
     * Only RESULT_OK results for CAMERA_REQUEST are handled. A cancelled capture leaves the
     * previous bitmap and preview unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            if (imageStep == 0) {
                try {
                    // An IOException here leaves aadharphoto as it was (null on the first
                    // capture), yet the upload below still runs.
                    aadharphoto = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mCapturedImageURI);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // uploadMedia uses only getName() of this File, which is the last segment of the
                // Uri string, for example "AB12_aadhar.jpg", and rebuilds the full path itself.
                uploadMedia(new File(mCapturedImageURI.toString()), upaadhar, aadharphoto);
                imageStep = 1;
            } else {
                try {
                    bankphoto = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mCapturedImageURIbank);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadMedia(new File(mCapturedImageURIbank.toString()), uploadbank, bankphoto);
            }
        }
    }

    /**
     * Label of the last checked account-holder radio button; it starts as "No" before any choice.
     */
    String ExclvChoice = "No";

    /**
     * Inserts one row into the local "completeReg" table. Optional columns are added only when
     * non-empty, so they take the table's defaults otherwise. SQLiteDatabase.insert returns -1 on
     * failure, which then shows in the toast as the row id.
     */
    public void saverecords(String aadhar, String farmcode, String farmname, String farmadd, String vlcc, String gen, String date,
                            String dl, String pan, String nominee, String bankname, String accnum, String ifsccode, String upicode, String updateanimal, String syncing) {
        dbHelper = new FmrRegDBHelper(getActivity());
        mDb = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("aadhaarNo", aadhar);
        values.put("farmerCode", farmcode);
        if (!DataValidation.isNullString(farmname)) {
            values.put("farmerName", farmname);
        }

        values.put("farmerAdd", farmadd);
        if (!DataValidation.isNullString(vlcc)) {
            values.put("vlcc", vlcc);
        }
        values.put("gender", gen);
        values.put("dob", date);
        if (!DataValidation.isNullString(dl)) {
            values.put("dl", dl);
        }
        if (!DataValidation.isNullString(pan)) {
            values.put("pan", pan);
        }
        values.put("nomineename", nominee);
        if (!DataValidation.isNullString(bankname)) {
            values.put("bankname", bankname);
        }

        if (!DataValidation.isNullString(accnum)) {
            values.put("accnum", accnum);
        }
        if (!DataValidation.isNullString(ifsccode)) {
            values.put("ifsc", ifsccode);
        }
        if (!DataValidation.isNullString(upicode)) {
            values.put("upi", upicode);
        }
        if (!DataValidation.isNullString(updateanimal)) {
            values.put("update_animals", updateanimal);
        }
        values.put("sync", syncing);

        long newrowid;
        newrowid = mDb.insert("completeReg", null, values);

        Toast.makeText(getActivity(), "Record saved : " + newrowid, Toast.LENGTH_SHORT).show();
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect on PNG output. bmp must be
     * non-null.
     */
    public static byte[] getBytes(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    /**
     * Text of the sync field captured on Save; it shows "Yes" once a record is restored or posted.
     */
    String syncing;


    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Today's year, zero-based month and day, taken in onCreateView for showDate.
     */
    private int year, month, day;


    /**
     * `type` selects the image: true asks for the bank passbook and false for the Aadhar photo.
     * The path is kept in Home.attachmentPath along with the request. Each download has its own
     * CallWebService, which hands its reply on with the request it sent.
     */
    private void getAttachments(boolean type) {

        try {
            // The request path is kept in Home.attachmentPath, while farmerid and isbank go in
            // params.
            String getUrl = "DownloadFile?" + new Constants().USER_N_PASSWORD;
            Home.attachmentPath = getUrl;
            HashMap<String, String> params = new HashMap<>();
            params.put("farmerid", farmbpid);
            // String.valueOf on a boolean gives "true" or "false", which is what the server
            // receives as isbank.
            params.put("isbank", String.valueOf(type));
            new CallWebService(getActivity()).makeJFileRequest(Constants.BASE_RIL + Home.attachmentPath, params, true);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the BusinessPartner query "&_where=id='<id>'" with the quotes written as %27.
     * whereValue doubles any quote in the id and percent-encodes the rest, and the path is kept in
     * Home.s_farmerdata_url.
     */
    private void getfarmerdata() throws Exception {
        String farmerUrl = "BusinessPartner?" + new Constants().USER_N_PASSWORD;
        String farmerdataWhere = "&_where=id=%27" + whereValue(farmbpid) + "%27";
        Home.s_farmerdata_url = farmerUrl + farmerdataWhere;
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.s_farmerdata_url, true);
    }

    /**
     * Looks up the approval-history row for this farmer whose status is 'Upcoming'; %20 encodes
     * the spaces around "and". The reply goes to getExecutive.
     */
    private void getExeAppID() throws Exception {
        String executiveUrl = "DDL_Frapprovalhistory?" + new Constants().USER_N_PASSWORD;
        String executiveFarmerid = "&_where=bpartner=%27" + whereValue(farmbpid) + "%27%20and%20status=%27Upcoming%27";
        Home.s_executive_url = executiveUrl + executiveFarmerid;
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.s_executive_url, true);
    }

    /**
     * Same query as getExeAppID but for the row with status 'Waiting'. Its reply goes to
     * getSupervisor, which then calls getExeAppID, so the two lookups run one after the other.
     */
    private void getSuperApp() throws Exception {
        String supervisorUrl = "DDL_Frapprovalhistory?" + new Constants().USER_N_PASSWORD;
        String supervisorFarmerid = "&_where=bpartner=%27" + whereValue(farmbpid) + "%27%20and%20status=%27Waiting%27";
        Home.s_supervisor_url = supervisorUrl + supervisorFarmerid;
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.s_supervisor_url, true);
    }


    /**
     * Empty `fup` and `acc` become "0". `fup` goes through Integer.parseInt below, so non-numeric
     * text throws, and the catch then skips the POST without telling the user.
     */
    private void postFarmerData() throws Exception {
        try {
            if (DataValidation.isNullString(fup)) {
                fup = "0";
            }

            if (DataValidation.isNullString(acc)) {
                acc = "0";
            }


            // The POST goes to the plain BusinessPartner path with no where clause. The record is
            // identified by the "id" inside the body.
            String farmerpostUrl = "BusinessPartner?" + new Constants().USER_N_PASSWORD;
            Home.s_farmerdatapost_url = farmerpostUrl;
            // org.json drops a key whose value is null. So ddlDob is left out when no date was
            // parsed, and ddlSameacnthldr is left out when no radio button was checked.
            // `ddlBnkacc2` is sent as typed, so leading zeros are kept.
            JSONObject data = new JSONObject()
                    .put("data", new JSONObject()
                            .put("_entityName", "BusinessPartner")
                            .put("id", farmbpid)
                            .put("ddlMaddress", fadd)
                            .put("name", farmname)
                            .put("ddlDob", outputDateForServer)
                            .put("ddlNomine", nom)
                            .put("ddlApprovedby", supuserid)
                            .put("ddlNxtaprvr", executiveuserid)
                            .put("ddlDrivelic", fdl)
                            .put("ddlPancard2", fpan)
                            .put("ddlGender", gender.getSelectedItem().toString())
                            .put("ddlBnkname2", fbank)
                            .put("ddlUpi", fupi)
                            .put("ddlSameacnthldr", faccountholder)
                            .put("ddlAcnthldrname", faccounholdername)
                            .put("ddlBnkacc2", acc)
                            .put("ddlForceagt", Integer.parseInt(fup))
                            .put("ddlIfsc2", fifsc));
            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.s_farmerdatapost_url, data, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the executive's approval row, found by getExecutive, to "Waiting". It runs only after
     * the farmer POST reports status "0".
     */
    private void updateExecutiveStatus() throws Exception {
        String executiveStatus = "DDL_Frapprovalhistory?" + new Constants().USER_N_PASSWORD;
        String executiveStatusFid = "&_where=id=%27" + whereValue(executiveddlapprovalid) + "%27";
        Home.s_executivestatus_url = executiveStatus + executiveStatusFid;
        // The id appears both in the where clause of the URL and in the body's "id".
        JSONObject data = null;
        try {
            data = new JSONObject()
                    .put("data", new JSONObject()
                            .put("_entityName", "DDL_Frapprovalhistory")
                            .put("id", executiveddlapprovalid)
                            .put("status", "Waiting"));
            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.s_executivestatus_url, data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the supervisor's approval row, found by getSupervisor, to "Approved"; the reply is
     * reported by setSupervisorStatus.
     */
    private void updateSupervisorStatus() throws Exception {
        String supervisorStatus = "DDL_Frapprovalhistory?" + new Constants().USER_N_PASSWORD;
        String supervisorStatusFid = "&_where=id=%27" + whereValue(supddlapprovalid) + "%27";
        Home.s_supervisorstatus_url = supervisorStatus + supervisorStatusFid;
        JSONObject data = null;
        try {
            data = new JSONObject()
                    .put("data", new JSONObject()
                            .put("_entityName", "DDL_Frapprovalhistory")
                            .put("id", supddlapprovalid)
                            .put("status", "Approved"));
            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.s_supervisorstatus_url, data, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the executive's ADUser record. Its "description" is read in getExecutiveOneSignal as
     * the OneSignal player id.
     */
    private void getExecuteiveOneSignalId() throws Exception {
        String onesignalid = "ADUser?" + new Constants().USER_N_PASSWORD;
        String onesigid = "&_where=id=%27" + whereValue(executiveuserid) + "%27";
        Home.s_executiveonesig_url = onesignalid + onesigid;
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.s_executiveonesig_url, true);
    }

    /**
     * Doubles single quotes, then percent-encodes. Uri.encode keeps letters, digits and _-!.~'()*
     * as they are, so "a b'c" becomes "a%20b''c". A null value becomes the text "null".
     */
    private static String whereValue(String value) {
        return Uri.encode(String.valueOf(value).replace("'", "''"));
    }

    /**
     * Runs the upload on a new thread. The caller gets no result; the outcome shows only as a
     * toast and preview on success, or as a cleared bitmap on failure.
     */
    private void uploadMedia(File fileUri, ImageView img, Bitmap bitmap) {

        // The compression and upload run on their own thread; the toast and preview go back to
        // the UI thread.
        new Thread(() -> {
        try {
            // permitAll lets the multipart upload below run on this thread without StrictMode
            // network checks.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // The source path is external storage plus Constants.BASE_PATH plus the file name. The
            // camera file must therefore sit in that directory for the upload to find it.
            File sourceFile =
                    new File(Environment.getExternalStorageDirectory() + "/" + Constants.BASE_PATH + fileUri.getName());

            Compressor compressedImage = new Compressor(getActivity());
            // Compressor writes a compressed copy, and that copy, not the camera original, is
            // uploaded.
            File compressedFile = compressedImage.compressToFile(sourceFile);

            System.out.println("FILE PATH : " + sourceFile.toString());
            Log.v("FILE PATH : ", sourceFile.toString());

            String requestURL = Constants.BASE_RIL + "UploadFile?" + new Constants().USER_N_PASSWORD;
            String charset = "UTF-8";
            FileUploader multipart = new FileUploader(requestURL, charset, getActivity());
            // recordid ties the attachment to the farmer, and clientid and orgid come from the
            // farmer record. The tap handlers run only after getFarmerData has set
            // farmersearchkey, and so also these two fields.
            multipart.addFormField("recordid", farmbpid);
            multipart.addFormField("tableid", "291");
            multipart.addFormField("clientid", clientid);
            multipart.addFormField("orgid", organizationid);

            multipart.addFilePart("file", compressedFile);
            // finish() sends the multipart request and returns the reply lines, which are logged
            // one by one below.
            List response = multipart.finish();

            Log.v("rht", "SERVER REPLIED:");
            Iterator response1 = response.iterator();
            while (response1.hasNext()) {
                Log.v("rht", "Line : " + response1.next());
            }
            // requireActivity throws if the fragment is no longer attached. That exception lands
            // in the catch below and clears the bitmap, like any other upload failure.
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(getActivity(), "File uploaded successfully!!!" + response, Toast.LENGTH_SHORT).show();
                // The preview changes only after the upload returns without an exception.
                img.setImageBitmap(bitmap);
            });

        } catch (Exception e) {
            e.printStackTrace();
            // A failed upload clears the photo, so Save keeps asking for it.
            if (img == upaadhar) {
                aadharphoto = null;
            } else {
                bankphoto = null;
            }
        }
        }).start();

    }

    /**
     * Assumes response.data has at least one element. A missing "response" or "data" makes an opt
     * call return null, and the next call throws out of this method before any widget is filled.
     */
    public void getFarmerData(JSONObject jsonObject) {
        JSONObject jsonObj = jsonObject.optJSONObject("response").optJSONArray("data").optJSONObject(0);


        farname = jsonObj.optString("name");
        farname2 = jsonObj.optString("name2");
        farcode = jsonObj.optString("ddlFarmerregcode");
        faraadhar = jsonObj.optString("ddlAadharno");
        farvlcc = jsonObj.optString("ddlVlcc$_identifier");
        farbank = jsonObj.optString("ddlBnkname2");
        faradd = jsonObj.optString("ddlMaddress");
        fardob = jsonObj.optString("ddlDob");
        farnom = jsonObj.optString("ddlNomine");
        fargen = jsonObj.optString("ddlGender");
        fardl = jsonObj.optString("ddlDrivelic");
        farpan = jsonObj.optString("ddlPancard2");
        faracc = jsonObj.optString("ddlBnkacc2");
        farupi = jsonObj.optString("ddlUpi");
        farup = jsonObj.optString("ddlForceagt");
        farifsc = jsonObj.optString("ddlIfsc2");
        clientid = jsonObj.optString("client");
        organizationid = jsonObj.optString("organization");
        String faccid = jsonObj.optString("ddlSameacnthldr");
        String faccName = jsonObj.optString("ddlAcnthldrname");
        rejectreason_sup = jsonObj.optString("ddlRejreason");
        // optString never returns null, so after this line farmersearchkey is non-null, and the
        // camera taps start working.
        farmersearchkey = jsonObj.optString("searchKey");

        try {
            // fname first gets name2. On the restore path below it is overwritten with "name".
            if (DataValidation.isNullString(farname2)) {
                fname.setText("");
            } else {
                fname.setText(farname2);
            }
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
            // Both account fields get the same value, so the confirmation check passes until one
            // of them is edited.
            if (DataValidation.isNullString(faracc)) {
                bankAcc.setText("");
                accountConform.setText("");
            } else {
                bankAcc.setText(faracc);
                accountConform.setText(faracc);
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
                // Fresh record: the form gets blank defaults and the method returns here. The DOB
                // restore and the photo lookups below are skipped, and outputDateForServer stays
                // null until a date is picked.
                if (DataValidation.isNullString(jsonObj.optString("ddlRejreason"))) {
                    dob.setText("DD/MM/YYYY");
                    faddress.setText("");
                    nomineeName.setText("");
                    updateanimal.setText("30");
                    return;
                }
            } catch (Exception e) {
                dob.setText("DD/MM/YYYY");
                faddress.setText("");
                nomineeName.setText("");
                updateanimal.setText("");
                return;
            }

            // previously rejected record: restore the stored values
            try {
                fname.setText(farname);
                faddress.setText(faradd);
                nomineeName.setText(farnom);
                updateanimal.setText(farup);

                // The match ignores case, and setChecked fires the radio listener, which writes
                // the account-holder field; that is why it is set again just below.
                if (faccid.equalsIgnoreCase("Farmer")) {
                    farmer.setChecked(true);
                }

                if (faccid.equalsIgnoreCase("Other")) {
                    other.setChecked(true);
                }
                // Set after the choice, whose listener rewrites the account holder name.
                AccountHolder.setText(faccName);



                // Spinner position 0 must be Male and 1 Female in the layout. Any other stored
                // gender leaves the spinner where it is.
                if (fargen.equalsIgnoreCase("Male")) {
                    gender.setSelection(0);
                } else if (fargen.equalsIgnoreCase("Female")) {
                    gender.setSelection(1);
                }

                // Marks the restored record as already synced in the form.
                sync.setText("Yes");

            } catch (Exception e) {
            }

            // DOB
            try {
                Date datenoti = null;
                String oldStringDate = fardob;
                // The stored value is read as year-month-day, shown as day-month-year, and kept
                // in outputDateForServer as year-month-day. A parse failure leaves the field
                // blank and outputDateForServer unchanged.
                DateFormat oldstring = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    if (!DataValidation.isNullString(oldStringDate)) {
                        datenoti = oldstring.parse(oldStringDate);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DateFormat datenewstring = new SimpleDateFormat("dd-MM-yyyy");
                String dateText = null;
                dateText = datenoti != null ? datenewstring
                        .format(datenoti) : null;

                // When parsing fails or no DOB is stored, dateText is null and the field ends up
                // empty, not holding the placeholder.
                dob.setText(dateText);

                if (datenoti != null) {
                    outputDateForServer = new SimpleDateFormat("yyyy-MM-dd").format(datenoti);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shows the bank photo from local storage if the file exists, otherwise asks the
            // server for it. This block has its own catch, so a failure here does not skip the
            // Aadhar photo below.
            try {
                String searchKey = farmersearchkey.replace(" ", "");
                String photoPath2 = Environment.getExternalStorageDirectory() + "/" + Constants.BASE_PATH + searchKey + "_bank.jpg";
                File imgFile2 = new File(photoPath2);

                if (imgFile2.exists()) {
                    Bitmap bankbook = Utility.decodeFile(imgFile2);
                    uploadbank.setImageBitmap(bankbook);
                } else {
                    getAttachments(true);
                }
            } catch (Exception e) {
            }

            // PHOTO
            String searchKey = farmersearchkey.replace(" ", "");
            String photoPath = Environment.getExternalStorageDirectory() + "/" + Constants.BASE_PATH + searchKey + "_aadhar.jpg";
            File imgFile = new File(photoPath);
            if (imgFile.exists()) {
                // This is a local variable, so the aadharphoto field stays null and Save's photo
                // check for fresh records is unaffected.
                Bitmap aadharphoto = Utility.decodeFile(imgFile);
                upaadhar.setImageBitmap(aadharphoto);
            } else {
                getAttachments(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Re-checks the attachment directory for both photos and shows whichever exists. Each has its
     * own try, so a missing bank photo or a null farmersearchkey in one block does not stop the
     * other.
     */
    public void setAttachment() {

        try {

            String searchKey = farmersearchkey.replace(" ", "");
            File imgFile2 = new File(Utility.Create_MY_ATTACHMENT_DIR().toString(), searchKey + "_bank.jpg");
            if (imgFile2.exists()) {
                Bitmap bankbook = Utility.decodeFile(imgFile2);

                uploadbank.setImageBitmap(bankbook);
            }
        } catch (Exception e) {
        }
        try {
            // PHOTO
            String searchKey = farmersearchkey.replace(" ", "");
            File imgFile = new File(Utility.Create_MY_ATTACHMENT_DIR().toString(), searchKey + "_aadhar.jpg");
            if (imgFile.exists()) {
                Bitmap aadharphoto = Utility.decodeFile(imgFile);
                upaadhar.setImageBitmap(aadharphoto);
            }
        } catch (Exception e) {
        }

    }


    /**
     * Takes the first 'Upcoming' row from the reply. An empty data array makes json_obj null, and
     * the optString call throws before postFarmerData is reached.
     */
    public void getExecutive(JSONObject jsonObject) {
        JSONArray jArr;
        JSONObject pendingJson = jsonObject.optJSONObject("response");
        jArr = pendingJson.optJSONArray("data");

        JSONObject json_obj = jArr.optJSONObject(0);

        executiveuserid = json_obj.optString("user");
        executiveddlapprovalid = json_obj.optString("id");
        try {
            // The farmer POST goes out only here, after both approval rows are known, so
            // ddlApprovedby and ddlNxtaprvr are filled.
            postFarmerData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a push to the executive's device. The "description" field is used as the OneSignal
     * player id, and the data payload names "executive-" plus the farmer id as the screen to open.
     */
    public void getExecutiveOneSignal(JSONObject jsonObject) {
        JSONArray jArr;
        JSONObject pendingJson = jsonObject.optJSONObject("response");
        jArr = pendingJson.optJSONArray("data");

        JSONObject json_obj = jArr.optJSONObject(0);
        executiveoneid = json_obj.optString("description");
        try {
            JSONObject messageJson = new JSONObject()
                    .put("contents", new JSONObject().put("en", "Supervisor Approved "))
                    .put("include_player_ids", new JSONArray().put(executiveoneid))
                    .put("data", new JSONObject().put("activityToBeOpened", "executive-" + farmbpid));
            // A null handler means the result of the push is not reported back.
            OneSignal.postNotification(messageJson, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the supervisor user and row id, then asks for the executive row. postFarmerData()
     * later sends supuserid as ddlApprovedby and updateSupervisorStatus uses the row id.
     */
    public void getSupervisor(JSONObject jsonObject) {
        JSONArray jArr;
        JSONObject pendingJson = jsonObject.optJSONObject("response");
        jArr = pendingJson.optJSONArray("data");

        JSONObject json_obj = jArr.optJSONObject(0);

        supuserid = json_obj.optString("user");
        supddlapprovalid = json_obj.optString("id");
        try {
            getExeAppID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to the farmer POST. Only status "0" counts as success; anything else
     * leaves Save enabled and sends nothing more.
     */
    public void postFarmerData(JSONObject jsonObject) {
        JSONObject jsonObj = jsonObject.optJSONObject("response");

        if (jsonObj.optString("status").equalsIgnoreCase("0")) {
            sync.setText("Yes");
            // Each follow-up has its own try, so a failure building one request does not stop the
            // status update or the push lookup after it.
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
            // After a successful POST, Save stays disabled for this view, so the chain cannot be
            // started again from this form.
            save.setEnabled(false);
        }
    }


    /**
     * Reports the supervisor status update by the reply's status field: "0" gives the success
     * toast, any other value the failure toast.
     */
    public void setSupervisorStatus(JSONObject jsonObj) {
        System.out.println("supervisorstatus RESPONSE : " + jsonObj.toString());
        final AlertDialog.Builder fmResAltBuilder = new AlertDialog.Builder(getActivity());
        JSONObject responseobject = jsonObj.optJSONObject("response");
        if (responseobject.optString("status").equalsIgnoreCase("0")) {
            Toast.makeText(getActivity(), "supervisor status changed successfully !!!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "supervisor status not changed successfully !!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same handling as setSupervisorStatus, for the executive row's update to "Waiting".
     */
    public void setExecutiveStatus(JSONObject jsonObj) {
        System.out.println("executivestatus RESPONSE : " + jsonObj.toString());
        final AlertDialog.Builder fmResAltBuilder = new AlertDialog.Builder(getActivity());
        JSONObject responseobject = jsonObj.optJSONObject("response");
        if (responseobject.optString("status").equalsIgnoreCase("0")) {
            Toast.makeText(getActivity(), "executive status changed successfully !!!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "executive status not changed successfully !!!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens a date picker that starts on the same day 18 years back and cannot go past it. The
     * picked date is shown as dd-MM-yyyy and stored as yyyy-MM-dd.
     */
    private void getDate() {
        try {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, hence the +1. The string is not
                            // zero-padded, and parsing it and formatting it with dd-MM-yyyy pads
                            // it, so day 5 of month index 2 shows as 05-03-<year>.
                            String dt = Integer.toString(dayOfMonth)
                                    + "-" + Integer.toString(monthOfYear + 1)
                                    + "-" + Integer.toString(year);
                            Date datenoti = null;
                            String oldStringDate = dt;
                            DateFormat oldstring = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                if (!(dt
                                        .equalsIgnoreCase(null) || dt
                                        .equalsIgnoreCase(""))) {
                                    datenoti = oldstring.parse(oldStringDate);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            DateFormat datenewstring = new SimpleDateFormat("dd-MM-yyyy");
                            String dateText = null;
                            dateText = datenoti != null ? datenewstring
                                    .format(datenoti) : null;

                            dob.setText(dateText);

                            if (datenoti != null) {
                                // Only a parsed date updates the value; otherwise the earlier
                                // outputDateForServer is kept.
                                outputDateForServer = new SimpleDateFormat("yyyy-MM-dd").format(datenoti);
                            }


                        }
                    }, mYear - 18, mMonth, mDay);


            // latest selectable birth date: today, 18 years ago
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(mDay + "/" + (mMonth + 1) + "/" + (mYear - 18));
            // setMaxDate takes milliseconds. The parsed date is midnight local time, and because
            // SimpleDateFormat is lenient, a leap day with no match 18 years back rolls to the
            // next day.
            datePickerDialog.getDatePicker().setMaxDate(date.getTime());
            datePickerDialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
