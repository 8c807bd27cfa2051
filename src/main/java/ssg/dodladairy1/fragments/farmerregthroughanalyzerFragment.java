/*
 * Loads one business-partner record for analyzer approval, lets the user review and complete the
 * farmer's details, and posts the edited record back with status "Approved". onCreateView binds
 * the widgets, attaches watchers that only clear field errors (the cattle-count watchers also keep
 * the total current), and starts the GET for the partner named by the "farmerid" argument.
 * getFarmerData then fills the farm code and VLCC boxes, stores the search key, client and
 * organization, and chains the GET for the waiting approval-history row, whose id
 * setExecutiveUserId keeps. The approve button runs an ordered validation chain, then
 * postFarmerData. postFarmerDataresponse then marks the stored history row Approved. The camera
 * flow shares the i flag and the captured-URI fields with onActivityResult, which decodes the
 * photo and hands it to uploadMedia on a background thread.
 */
package ssg.dodladairy1.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ssg.dodladairy1.CustomQrCodeScaner;
import ssg.dodladairy1.FileUploader;
import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.Utility;

public class farmerregthroughanalyzerFragment extends Fragment {
    View view;
    /**
     * Bound once in onCreateView and null before it; every watcher, click handler and response
     * handler below reads these references directly.
     */
    private EditText Adhar, phone, FarmName, FarmCode, MCows, DCows, MBuffs, DBuffs, Vlcc, TotAnmls;
    EditText fname, faddress, dob, gender, dl, pan, nomineeName, bankName, bankAcc, upi, ifsc, accountConform, AccountHolder, sync, updateanimal;
    Button approve;
    String rejectreason_sup;
    /**
     * Snapshot strings: the approve handler copies the form boxes into farmname, fcode, fadd,
     * fdob, fdl, fpan, nom, fbank, acc, fifsc and fupi before validating. getFarmerData fills
     * farcode, farvlcc, clientid, organizationid and farmersearchkey from the server record. gen
     * is set only by a pick in the gender dialog.
     */
    String nom, fadd, fcode, fup, fupi, farmbpid, farmname, gen, fbank, acc, fifsc, fpan, fdob, fdl, farcode, farvlcc, farnom, farup, farupi, farmersearchkey, farifsc, farbank, farpan, farname2, farmerdata_url, organizationid, fargen, clientid, farmerdatapost_url;
    CallWebService service;
    /**
     * Today's date as read in getDate; the picker opens 18 years before it.
     */
    private int mYear, mMonth, mDay;
    ArrayAdapter<String> adapter;
    Dialog dialog2;
    private ListView lv;
    EditText inputSearch;
    /**
     * Marks which capture is pending: 0 for the Aadhaar photo, 1 for the bank passbook. Each photo
     * tap sets it, and onActivityResult reads it because both captures use the same request code.
     */
    int i;
    private int month, day;
    private Calendar calendar;
    private int year;
    RadioButton checkedRadioButton, farmer, other;
    RadioGroup radioGroup;
    /**
     * Shared by both camera launches, so requestCode alone cannot tell the Aadhaar capture from
     * the bank capture; the i field does that.
     */
    private static final int CAMERA_REQUEST = 1888;
    String selectedImagePath, selectedImagePath1;
    File finalFile;
    TextView adhar, farmCode;
    ImageView aadhar, bank, upaadhar, uploadbank;
    /**
     * Target files handed to the camera as EXTRA_OUTPUT. onActivityResult reads the image back
     * from these fields rather than from the returned Intent.
     */
    Uri mCapturedImageURI, mCapturedImageURIbank;
    Intent cameraIntent;
    /**
     * executiveddlapprovalid is written only by setExecutiveUserId and read by getExecutiveStatus,
     * so the approval-history lookup must finish before the status update is posted.
     */
    String faraadhar, faraccountholder, executive_url, executiveddlapprovalid, executiveuserid, executiveoneid, executivestatus_url, executiveonesig_url, supervisor_url, supervisorstatus_url, supddlapprovalid, supuserid, faradd, fardl, fardob, faracc, syncing;
    byte[] aadharpic, bankpic;
    /**
     * Static, so the values outlive this fragment instance and are visible process-wide.
     * onCreateView resets the first two to empty, and onResume reads them.
     */
    public static String addharData, addharNo, farname;
    /**
     * aadharphoto and bankphoto stay null until a camera result is decoded; the approve handler
     * demands both before posting.
     */
    Bitmap bankbook, photo, aadharphoto = null, bankphoto;
    /**
     * ExclvChoice starts as "No" and changes only when a radio button in the account-holder group
     * is checked.
     */
    String ExclvChoice = "No", AccountHolderCatch, faccountholder, aadh, faccounholdername;
    private String Phone, FarmerCode, FarmerName, MilchCows, DryCows, MilchBuffs, DryBuffs, AadharNo;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private String totanimals;
    /**
     * Sum of the four cattle counts, rewritten by each count watcher and sent as ddlTotanimal.
     */
    private Integer TotAnimals = 0;
    JSONObject jsonObj;
    JSONArray jArr;
    String response;
    private static final String TAG = farmerregthroughanalyzerFragment.class.getSimpleName();
    private static final String IMAGE_DIRECTORY_NAME = "dodla";
    /**
     * outputDateForServer holds the picked birth date as yyyy-MM-dd; the dob box shows dd-MM-yyyy.
     */
    String imgName, outputDateForServer = null;
    JSONObject c;
    String filepath;
    private DatePicker datePicker;
    private int mHour, mSec, mMinute;
    SQLiteDatabase mDb;
    FmrRegDBHelper dbHelper;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Inflates the layout again into the view field with no parent; the new tree is not
        // returned to the host, and the widget fields are not rebound here.
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.framerregistrationthroughanalyzer, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.framerregistrationthroughanalyzer, container, false);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        try {
            // Home.mToolbar is a static reference; any failure to set the title is ignored so the
            // form still builds.
            Home.mToolbar.setTitle("Analyzer Farmers Approval");
        } catch (Exception e) {

        }
        Adhar = view.findViewById(R.id.aadhar_id);
        FarmCode = view.findViewById(R.id.fcode_id);
        MCows = view.findViewById(R.id.mcows_id);
        DCows = view.findViewById(R.id.dcows_id);
        MBuffs = view.findViewById(R.id.mbuffs_id);
        DBuffs = view.findViewById(R.id.dbuffs_id);
        TotAnmls = view.findViewById(R.id.totanims_id);
        phone = view.findViewById(R.id.phone);
        Vlcc = view.findViewById(R.id.vlcc);
        fname = view.findViewById(R.id.farmerName);
        faddress = view.findViewById(R.id.farmerAdd);
        dob = view.findViewById(R.id.dob);
        gender = view.findViewById(R.id.gender);
        dl = view.findViewById(R.id.dl);
        pan = view.findViewById(R.id.pan);
        nomineeName = view.findViewById(R.id.nominee);
        bankName = view.findViewById(R.id.bankName);
        bankAcc = view.findViewById(R.id.acc);
        ifsc = view.findViewById(R.id.ifsc);
        upi = view.findViewById(R.id.upi);
        upaadhar = view.findViewById(R.id.upaadhar);
        uploadbank = view.findViewById(R.id.uppass);
        approve = view.findViewById(R.id.approve);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);

        // All GET and POST requests of this class go through this one instance.
        service = new CallWebService(getActivity());
        Adhar.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        FarmCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        MCows.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        DCows.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        MBuffs.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        DBuffs.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        TotAnmls.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        FarmCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Vlcc.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        fname.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        faddress.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        gender.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        dl.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        pan.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        nomineeName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        bankName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        bankAcc.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        ifsc.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        upi.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

        TextView accholdrType = (TextView) view.findViewById(R.id.accholderradio);
        radioGroup = (RadioGroup) view.findViewById(R.id.accountholder);
        accountConform = (EditText) view.findViewById(R.id.accconf);
        AccountHolder = (EditText) view.findViewById(R.id.accountholdername);
        farmer = (RadioButton) view.findViewById(R.id.farmer);
        other = (RadioButton) view.findViewById(R.id.other);
        accountConform.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        AccountHolder.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        accholdrType.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        // Keeps the account-holder name box in step with the chosen holder type.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group again instead of using checkedId; both give
                // the same button.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                checkedRadioButton = (RadioButton) view.findViewById(selectedId);
                if (null != checkedRadioButton) {

                    ExclvChoice = checkedRadioButton.getText().toString();
                    System.out.println(ExclvChoice);

                }
                // "Other" empties the name box for manual entry. Any other text, including the
                // default "No" when no button resolved, copies the farmer name as it is at that
                // moment; later edits to the name do not follow.
                if (ExclvChoice.equals("Other")) {

                    AccountHolder.setText("");
                    AccountHolderCatch = AccountHolder.getText().toString();
                } else {

                    AccountHolderCatch = fname.getText().toString();
                    AccountHolder.setText(AccountHolderCatch);


                }
            }

        });
        // Runs before getfarmerdata is called, so this copies whatever the name box already holds
        // from the layout.
        String s = fname.getText().toString();
        AccountHolderCatch = s;
        AccountHolder.setText(AccountHolderCatch);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Requires an arguments bundle with "farmerid". Without a bundle, getArguments() returns
        // null and this line throws. The id is used in every URL filter, in the POST body and as
        // the upload recordid.
        farmbpid = getArguments().getString("farmerid");
        // Clearing both static scan fields makes the next onResume parse an empty string. That
        // finds no PrintLetterBarcodeData tag, so no box is overwritten by an earlier scan.
        addharData = "";
        addharNo = "";
        // Held as final locals so the watchers and the approve handler can set and clear errors on
        // the matching layouts.
        final TextInputLayout adh = (TextInputLayout) view.findViewById(R.id.layout_aadhar_id);
        final TextInputLayout MCowslayout = (TextInputLayout) view.findViewById(R.id.layout_mcows_id);
        final TextInputLayout DCowslayout = (TextInputLayout) view.findViewById(R.id.layout_dcows_id);
        final TextInputLayout MBuffslayout = (TextInputLayout) view.findViewById(R.id.layout_mbuffs_id);
        final TextInputLayout DBuffslayout = (TextInputLayout) view.findViewById(R.id.layout_dbuffs_id);
        final TextInputLayout TotAnmlslayout = (TextInputLayout) view.findViewById(R.id.layout_totanims_id);
        final TextInputLayout phonelayout = (TextInputLayout) view.findViewById(R.id.layout_phone);
        final TextInputLayout FarmCodelayout = (TextInputLayout) view.findViewById(R.id.layout_fcode_id);
        final TextInputLayout layout_vlcc = (TextInputLayout) view.findViewById(R.id.layout_vlcc);
        final TextInputLayout fnam = (TextInputLayout) view.findViewById(R.id.layout_farmerName);
        final TextInputLayout faddlayout = (TextInputLayout) view.findViewById(R.id.layout_farmerAdd);
        final TextInputLayout doblayout = (TextInputLayout) view.findViewById(R.id.layout_dob);
        final TextInputLayout genderlayout = (TextInputLayout) view.findViewById(R.id.layout_gender);
        final TextInputLayout dllayout = (TextInputLayout) view.findViewById(R.id.layout_dl);
        final TextInputLayout panlayout = (TextInputLayout) view.findViewById(R.id.layout_pan);
        final TextInputLayout nomineeNamelayout = (TextInputLayout) view.findViewById(R.id.layout_nominee);
        final TextInputLayout bankNamelayout = (TextInputLayout) view.findViewById(R.id.layout_bankName);
        final TextInputLayout bankAcclayout = (TextInputLayout) view.findViewById(R.id.layout_acc);
        final TextInputLayout bankAccconflayout = (TextInputLayout) view.findViewById(R.id.layout_accconf);
        final TextInputLayout ifsclayout = (TextInputLayout) view.findViewById(R.id.layout_ifsc);
        final TextInputLayout upilayout = (TextInputLayout) view.findViewById(R.id.layout_upi);
        final TextInputLayout holdernamelayout = (TextInputLayout) view.findViewById(R.id.layout_accountholdername);
        adh.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        MCowslayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        DCowslayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        MBuffslayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        DBuffslayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        TotAnmlslayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        phonelayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        FarmCodelayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        layout_vlcc.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        fnam.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        faddlayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        doblayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        genderlayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        dllayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        nomineeNamelayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        panlayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        bankNamelayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        bankAcclayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        ifsclayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        bankAccconflayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        upilayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        holdernamelayout.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        try {


            // Only starts the record request; the boxes are filled later by getFarmerData.
            // URL-building exceptions are printed and the form still appears.
            getfarmerdata();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Like the watchers below, this only clears an error once the field qualifies. Errors are
        // set only by the approve handler, so a cleared error can come back on the next submit.
        fname.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(fname.getText().toString())) {

                    } else {
                        fnam.setError(null);
                    }

                } catch (Exception e) {

                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        faddress.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(faddress.getText().toString())) {


                    } else {
                        faddlayout.setError(null);
                    }

                } catch (Exception e) {

                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        nomineeName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(nomineeName.getText().toString())) {


                    } else {
                        nomineeNamelayout.setError(null);
                    }

                } catch (Exception e) {

                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        pan.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(pan.getText().toString())) {


                    } else {
                        // Clears only at exactly 10 characters, so a 9-character PAN keeps the
                        // error from the last submit.
                        if (pan.getText().length() == 10)
                            panlayout.setError(null);

                    }

                } catch (Exception e) {

                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        dl.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(dl.getText().toString())) {

                    } else {
                        // More than 3 characters, so 4 or more, the same minimum the approve
                        // handler enforces for DL.
                        if (dl.getText().length() > 3)
                            dllayout.setError(null);
                    }
                } catch (Exception e) {

                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        bankName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(bankName.getText().toString())) {

                    } else {
                        // 3 or more characters, matching the approve handler's minimum for bank
                        // name.
                        if (bankName.getText().length() > 2)
                            bankNamelayout.setError(null);
                    }

                } catch (Exception e) {

                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        ifsc.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(ifsc.getText().toString())) {

                    } else {
                        // 8 or more characters, matching the approve handler's IFSC minimum.
                        if (ifsc.getText().length() > 7)
                            ifsclayout.setError(null);
                    }

                } catch (Exception e) {

                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        upi.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(upi.getText().toString())) {

                    } else {
                        // 5 or more characters, matching the approve handler's UPI minimum.
                        if (upi.getText().length() > 4)
                            upilayout.setError(null);
                    }

                } catch (Exception e) {

                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // This is the only watcher that also sets an error. It compares the two account boxes
        // ignoring case on every edit, so "12AB" and "12ab" count as equal.
        accountConform.addTextChangedListener(new TextWatcher() {

                                                  public void afterTextChanged(Editable s) {

                                                      try {
                                                          if (bankAcc.getText().toString().equalsIgnoreCase(accountConform.getText().toString())) {
                                                              bankAccconflayout.setError(null);

                                                          } else {

                                                              bankAccconflayout.setError("please enter account no same as in above field");

                                                          }

                                                      } catch (Exception e) {

                                                      }

                                                  }

                                                  public void beforeTextChanged(CharSequence s, int start,
                                                                                int count, int after) {
                                                  }

                                                  @Override
                                                  public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                      try {
                                                          // In onTextChanged the Editable already holds the
                                                          // new text, so this gives the same result as
                                                          // afterTextChanged; the error is simply applied
                                                          // twice per edit.
                                                          if (bankAcc.getText().toString().equalsIgnoreCase(accountConform.getText().toString())) {
                                                              bankAccconflayout.setError(null);

                                                          } else {

                                                              bankAccconflayout.setError("please enter account no same as in above field");

                                                          }

                                                      } catch (Exception e) {

                                                      }

                                                  }

                                              }
        );
        // Editing the account number does not re-run the confirmation comparison; a stale mismatch
        // error stays until the confirmation box changes, and the approve handler checks again.
        bankAcc.addTextChangedListener(new TextWatcher() {

                                           public void afterTextChanged(Editable s) {
                                               try {
                                                   if (DataValidation.isNullString(bankAcc.getText().toString())) {

                                                   } else {
                                                       if (bankAcc.getText().length() > 5)
                                                           bankAcclayout.setError(null);

                                                   }

                                               } catch (Exception e) {

                                               }
                                           }

                                           public void beforeTextChanged(CharSequence s, int start,
                                                                         int count, int after) {
                                           }

                                           @Override
                                           public void onTextChanged(CharSequence s, int start, int before, int count) {


                                           }

                                       }
        );
        Adhar.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(Adhar.getText().toString())) {


                    } else {
                        // Clears only at exactly 12 digits, the length the approve handler
                        // requires.
                        if (Adhar.getText().length() == 12)
                            adh.setError(null);

                    }

                } catch (Exception e) {

                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        phone.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(phone.getText().toString())) {


                    } else {
                        // Clears only at exactly 10 characters, the length the approve handler
                        // requires.
                        if (phone.getText().length() == 10)
                            phonelayout.setError(null);

                    }

                } catch (Exception e) {

                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        TotAnmls.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(TotAnmls.getText().toString())) {


                    } else {
                        // The count watchers write the total with setText, which also fires this
                        // watcher and clears any error left on the total.
                        TotAnmlslayout.setError(null);

                    }

                } catch (Exception e) {

                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Besides clearing its own error, this watcher recomputes the total from all four count
        // boxes, so the total is right whichever box changed.
        MCows.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(MCows.getText().toString())) {


                    } else {
                        MCowslayout.setError(null);

                    }

                } catch (Exception e) {

                }


                try {
                    int fcows = 0, mcows = 0, fbuffs = 0, mbuffs = 0;
                    MilchCows = MCows.getText().toString();
                    DryCows = DCows.getText().toString();
                    MilchBuffs = MBuffs.getText().toString();
                    DryBuffs = DBuffs.getText().toString();
                    // Each blank box counts as 0. For example, milch cows "3", dry cows "", milch
                    // buffaloes "2" and dry buffaloes "1" give 3+0+2+1 = 6. A non-numeric value,
                    // or one too big for an int, throws NumberFormatException; the catch keeps the
                    // previous total in both the field and the box.
                    fcows = MilchCows.equals("") ? 0 : Integer.parseInt(MilchCows);
                    mcows = DryCows.equals("") ? 0 : Integer.parseInt(DryCows);
                    fbuffs = MilchBuffs.equals("") ? 0 : Integer.parseInt(MilchBuffs);
                    mbuffs = DryBuffs.equals("") ? 0 : Integer.parseInt(DryBuffs);
                    TotAnimals = fbuffs + fcows + mbuffs + mcows;
                    TotAnmls.setText(TotAnimals.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Same recompute as the milch-cow watcher, triggered by the dry-cow box.
        DCows.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(DCows.getText().toString())) {


                    } else {
                        DCowslayout.setError(null);

                    }

                } catch (Exception e) {

                }


                try {
                    int fcows = 0, mcows = 0, fbuffs = 0, mbuffs = 0;
                    MilchCows = MCows.getText().toString();
                    DryCows = DCows.getText().toString();
                    MilchBuffs = MBuffs.getText().toString();
                    DryBuffs = DBuffs.getText().toString();
                    fcows = MilchCows.equals("") ? 0 : Integer.parseInt(MilchCows);
                    mcows = DryCows.equals("") ? 0 : Integer.parseInt(DryCows);
                    fbuffs = MilchBuffs.equals("") ? 0 : Integer.parseInt(MilchBuffs);
                    mbuffs = DryBuffs.equals("") ? 0 : Integer.parseInt(DryBuffs);
                    TotAnimals = fbuffs + fcows + mbuffs + mcows;
                    TotAnmls.setText(TotAnimals.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Same recompute as the milch-cow watcher, triggered by the milch-buffalo box.
        MBuffs.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(MBuffs.getText().toString())) {


                    } else {
                        MBuffslayout.setError(null);

                    }

                } catch (Exception e) {

                }


                try {
                    int fcows = 0, mcows = 0, fbuffs = 0, mbuffs = 0;
                    MilchCows = MCows.getText().toString();
                    DryCows = DCows.getText().toString();
                    MilchBuffs = MBuffs.getText().toString();
                    DryBuffs = DBuffs.getText().toString();
                    fcows = MilchCows.equals("") ? 0 : Integer.parseInt(MilchCows);
                    mcows = DryCows.equals("") ? 0 : Integer.parseInt(DryCows);
                    fbuffs = MilchBuffs.equals("") ? 0 : Integer.parseInt(MilchBuffs);
                    mbuffs = DryBuffs.equals("") ? 0 : Integer.parseInt(DryBuffs);
                    TotAnimals = fbuffs + fcows + mbuffs + mcows;
                    TotAnmls.setText(TotAnimals.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Same recompute as the milch-cow watcher, triggered by the dry-buffalo box.
        DBuffs.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(DBuffs.getText().toString())) {


                    } else {
                        DBuffslayout.setError(null);

                    }

                } catch (Exception e) {

                }


                try {
                    int fcows = 0, mcows = 0, fbuffs = 0, mbuffs = 0;
                    MilchCows = MCows.getText().toString();
                    DryCows = DCows.getText().toString();
                    MilchBuffs = MBuffs.getText().toString();
                    DryBuffs = DBuffs.getText().toString();
                    fcows = MilchCows.equals("") ? 0 : Integer.parseInt(MilchCows);
                    mcows = DryCows.equals("") ? 0 : Integer.parseInt(DryCows);
                    fbuffs = MilchBuffs.equals("") ? 0 : Integer.parseInt(MilchBuffs);
                    mbuffs = DryBuffs.equals("") ? 0 : Integer.parseInt(DryBuffs);
                    TotAnimals = fbuffs + fcows + mbuffs + mcows;
                    TotAnmls.setText(TotAnimals.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes both the displayed date and outputDateForServer.
                getDate();


            }


        });

        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // gen is filled only through this dialog, and the approve handler checks gen, not
                // the box text.
                genderdailogbox();
            }
        });
        upaadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until getFarmerData has set farmersearchkey there is no name for the photo, and
                // the tap does nothing.
                if (farmersearchkey == null) {
                    return;
                }
                // Both branches build the same capture. On Marshmallow and later the permission
                // helper is called first, and the camera is started right after it returns,
                // without waiting for a grant result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.verifyStoragePermissionsforcamera(getActivity());
                    i = 0;
                    // The file is the search key with spaces removed plus "_aadhar.jpg", e.g.
                    // "AB 12" gives "AB12_aadhar.jpg". Repeated captures reuse that name.
                    imgName = farmersearchkey.replace(" ", "");
                    String mediaStorageDir = imgName + "_aadhar.jpg";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The image is written into the folder from Utility.Create_MY_ATTACHMENT_DIR.
                    // The URI is kept in a field because onActivityResult needs it to read the
                    // capture back.
                    File file = new File(Utility.Create_MY_ATTACHMENT_DIR().toString(), mediaStorageDir);
                    mCapturedImageURI = Uri.fromFile(file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    // Started from the fragment, so the result is delivered to this fragment's
                    // onActivityResult.
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else {
                    i = 0;
                    imgName = farmersearchkey.replace(" ", "");
                    String mediaStorageDir = imgName + "_aadhar.jpg";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Utility.Create_MY_ATTACHMENT_DIR().toString(), mediaStorageDir);
                    mCapturedImageURI = Uri.fromFile(file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }

            }
        });
        uploadbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the Aadhaar photo: no search key, no capture.
                if (farmersearchkey == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.verifyStoragePermissionsforcamera(getActivity());
                    // Marks the pending capture as the bank passbook for onActivityResult.
                    i = 1;
                    imgName = farmersearchkey.replace(" ", "");
                    // For example, search key "AB 12" gives "AB12_bank.jpg"; each retake
                    // overwrites the same file.
                    String mediaStorageDir = imgName + "_bank.jpg";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Utility.Create_MY_ATTACHMENT_DIR().toString(), mediaStorageDir);
                    mCapturedImageURIbank = Uri.fromFile(file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURIbank);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else {
                    i = 1;
                    imgName = farmersearchkey.replace(" ", "");
                    String mediaStorageDir = imgName + "_bank.jpg";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Utility.Create_MY_ATTACHMENT_DIR().toString(), mediaStorageDir);
                    mCapturedImageURIbank = Uri.fromFile(file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURIbank);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }

            }
        });
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies every box into fields first; postFarmerData reads these snapshots, not
                // the widgets.
                AadharNo = Adhar.getText().toString();
                farmname = fname.getText().toString();
                MilchCows = MCows.getText().toString();
                DryCows = DCows.getText().toString();
                MilchBuffs = MBuffs.getText().toString();
                DryBuffs = DBuffs.getText().toString();
                aadh = Adhar.getText().toString();
                fcode = FarmCode.getText().toString();
                fadd = faddress.getText().toString();
                fdob = dob.getText().toString();


                fdl = dl.getText().toString();
                fpan = pan.getText().toString();
                nom = nomineeName.getText().toString();
                fbank = bankName.getText().toString();
                acc = bankAcc.getText().toString();
                fifsc = ifsc.getText().toString();
                fupi = upi.getText().toString();
                Phone = phone.getText().toString();
                // Updated only when a radio button has been resolved; otherwise it keeps its
                // earlier value, which starts as null and is sent as-is.
                if (checkedRadioButton != null) {
                    faccountholder = checkedRadioButton.getText().toString();
                }
                faccounholdername = AccountHolder.getText().toString();
                // Each check runs in order and the first failure sets one error, moves focus there
                // and ends the tap. Only one error shows at a time, and nothing is posted until
                // every check passes.
                if (DataValidation.isNullString(Adhar.getText().toString())) {
                    adh.setError("Please enter aadhaar no");
                    adh.requestFocus();
                } else if (Adhar.getText().length() < 12) {
                    adh.setError("Please enter 12 digit aadhaar no");
                    adh.requestFocus();
                } else if (DataValidation.isNullString(phone.getText().toString())) {
                    phonelayout.setError("Please enter 10 digit mobile no");
                    phonelayout.requestFocus();
                } else if (phone.getText().length() < 10) {
                    phonelayout.setError("Please enter 10 digit mobile no");
                    phonelayout.requestFocus();
                } else if (DataValidation.isNullString(MCows.getText().toString())) {
                    MCowslayout.setError("Please enter Milch Cows");
                    MCowslayout.requestFocus();
                } else if (DataValidation.isNullString(MBuffs.getText().toString())) {

                    MBuffslayout.setError("Please enter Milch buffalos");
                    MBuffslayout.requestFocus();
                } else if (DataValidation.isNullString(DCows.getText().toString())) {

                    DCowslayout.setError("Please enter Dry Cows");
                    DCowslayout.requestFocus();
                } else if (Integer.valueOf(TotAnmls.getText().toString()) == 0) {
                    TotAnmlslayout.setError("Total animals should not less than 1");
                    TotAnmlslayout.requestFocus();
                } else if (DataValidation.isNullString(DBuffs.getText().toString())) {
                    DBuffslayout.setError("Please enter Dry buffalos");
                    DBuffslayout.requestFocus();
                } else if (DataValidation.isNullString(farmname)) {
                    fnam.setError("Please enter farmer name");
                    fnam.requestFocus();
                } else if (DataValidation.isNullString(fadd)) {
                    faddlayout.setError("Please enter farmer address");
                    faddlayout.requestFocus();
                } else if (DataValidation.isNullString(fdob)) {
                    doblayout.setError("Please select date of birth");
                    doblayout.requestFocus();
                } else if (DataValidation.isNullString(gen)) {
                    genderlayout.setError("Please select Gender");
                    genderlayout.requestFocus();
                } else if (!DataValidation.isNullString(fdl) && fdl.length() < 4) {
                    dllayout.setError("DL Length Should be Greater than 4");
                    dllayout.requestFocus();
                } else if (!DataValidation.isNullString(fpan) && fpan.length() < 10) {
                    panlayout.setError("PAN NO Length Should be equal to 10");
                    panlayout.requestFocus();
                } else if (!DataValidation.isNullString(fbank) && fbank.length() < 3) {
                    bankNamelayout.setError("Bank Name Length Should be Greater than 3");
                    bankNamelayout.requestFocus();
                } else if (!DataValidation.isNullString(acc) && acc.length() < 6) {
                    bankAcclayout.setError("Bank Account Number Length Should Greater than 5");
                    bankAcclayout.requestFocus();
                } else if (!DataValidation.isNullString(acc) && DataValidation.isNullString(accountConform.getText().toString())) {
                    bankAccconflayout.setError("Bank Account should be same in account and account confirmation fields");
                    bankAccconflayout.requestFocus();
                } else if (!DataValidation.isNullString(accountConform.getText().toString()) && !acc.equalsIgnoreCase(accountConform.getText().toString())) {
                    bankAccconflayout.setError("Bank Account should be same in account and account confirmation fields");
                    bankAccconflayout.requestFocus();
                } else if (!DataValidation.isNullString(fifsc) && fifsc.length() < 8) {
                    ifsclayout.setError("IFSC Length Should be Greater than 8");
                    ifsclayout.requestFocus();
                } else if (!DataValidation.isNullString(fupi) && fupi.length() < 5) {
                    upilayout.setError("UPI Length Should be Greater than 5");
                    upilayout.requestFocus();
                } else if (DataValidation.isNullString(nom)) {
                    nomineeNamelayout.setError("Please enter nominee name ");
                    nomineeNamelayout.requestFocus();
                } else if (DataValidation.isNullString(rejectreason_sup) && (aadharphoto == null || bankphoto == null)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder
                            .setMessage("Please upload Aadhar and Bank Passbook images")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                } else {
                    try {

                        // Exceptions raised while building the request are printed, and the button
                        // is still disabled below.
                        postFarmerData();


                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // Disabled after any attempt to post, so one valid tap submits once. Nothing
                    // in this class enables it again.
                    approve.setEnabled(false);
                }

            }

        });

        Adhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Opens the scanner with the current number in the "NO" extra. On return,
                    // onResume reads the static scan fields.
                    Intent i = new Intent(getActivity(), CustomQrCodeScaner.class);
                    i.putExtra("NO", Adhar.getText().toString());
                    startActivity(i);
                    getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } catch (Exception e) {

                }
            }
        });
        return view;
    }

    private void genderdailogbox() {

        try {
            // Builds a fresh dialog on each tap; dialog2, lv, inputSearch and adapter are replaced
            // every time.
            dialog2 = new Dialog(
                    getActivity());
            dialog2.setContentView(R.layout.activity_searchagent);
            lv = (ListView) dialog2.findViewById(R.id.list_view);
            inputSearch = (EditText) dialog2.findViewById(R.id.inputSearch);

            String arraySpinner[] = new String[]{
                    "Male", "Female"
            };

            final ArrayList<String> list = new ArrayList<>(Arrays.asList(arraySpinner));

            // Rows use R.layout.list_item with the text in R.id.product_name; the two fixed
            // choices are the only items.
            adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, R.id.product_name, list);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override

                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    // Read through the ListView, so the position refers to the filtered list the
                    // user sees, not the original array.
                    String temp = (String) lv.getItemAtPosition(position);


                    gen = temp;
                    // Sets the field the approve handler checks and mirrors it in the box, then
                    // closes the dialog.
                    gender.setText(gen);
                    dialog2.dismiss();
                }
            });

            // Filters the gender list as the user types
            inputSearch.addTextChangedListener(new TextWatcher() {


                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    adapter.getFilter().filter(cs);

                }


                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,

                                              int arg3) {

                }


                public void afterTextChanged(Editable arg0) {

                }

            });

            dialog2.show();


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture leaves the earlier bitmap, or null, in place, so the approve handler
        // still asks for the photo.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST) {
            if (i == 0) {
                try {
                    // Decodes the full-size image from the EXTRA_OUTPUT file. On IOException the
                    // field keeps its old value, and uploadMedia is still called with it.
                    aadharphoto = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mCapturedImageURI);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                uploadMedia(new File(mCapturedImageURI.toString()), upaadhar, aadharphoto);
                // After the Aadhaar result the flag points at the bank photo; each photo tap sets
                // it again before launching the camera.
                i = 1;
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
     * PNG is lossless, so the quality argument 0 is ignored and the full image is encoded.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    private void showDate(int year, int month, int day) {
        // Writes the month as given, with no +1 and no padding; for example, (2000, 5, 7) shows
        // "2000-5-7".
        dob.setText(new StringBuilder().append(year).append("-")
                .append(month).append("-").append(day));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no scanned number is stored, it tries to parse the raw scan XML. Otherwise it puts
        // the stored number into the Aadhaar box, which also fires that box's watcher.
        if (DataValidation.isNullString(addharNo)) {
            processScannedData(addharData);
        } else {
            Adhar.setText(addharNo);
            System.out.println("aadhar" + addharNo);
        }


    }

    protected void processScannedData(String scanData) {
        try {
            Log.d("AadhaarScan", scanData);
            XmlPullParser xpp = null;
            try {
                xpp = XmlPullParserFactory.newInstance().newPullParser();

                // With namespace processing off, attributes are read below with a null namespace.
                xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xpp.setInput(new StringReader(scanData));

                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_DOCUMENT) {
                        Log.d("AadhaarScan", "Start document");
                    } else if (eventType == XmlPullParser.START_TAG && "PrintLetterBarcodeData".equals(xpp.getName())) {
                        Log.d("AADHAAR UID : ", xpp.getAttributeValue(null, "uid"));
                        String aadhaarUID = xpp.getAttributeValue(null, "uid");
                        Adhar.setText(aadhaarUID);
                        String aadhaarname = xpp.getAttributeValue(null, "name");
                        Log.d("AADHAAR name : ", aadhaarname);
                        fname.setText(aadhaarname);

                    } else if (eventType == XmlPullParser.END_TAG) {
                        Log.d("AadhaarScan", "End tag " + xpp.getName());
                    } else if (eventType == XmlPullParser.TEXT) {
                        Log.d("AadhaarScan", "Text " + xpp.getText());
                    }
                    // Loops until END_DOCUMENT. A parse error stops the loop, and boxes already
                    // set by earlier tags keep their values.
                    eventType = xpp.next();
                    System.out.println("AADHAAR UID : " + eventType);
                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getfarmerdata() throws Exception {

        Constants cons = new Constants();
        // The partner id goes through whereLiteral and sits between encoded single quotes (%27).
        // The URL is kept in the static Home field before the request starts. The _startRow and
        // _endRow parameters ask for rows 0 to 1.
        Home.analyzer_farmerdata_url = "BusinessPartner?" + cons.USER_N_PASSWORD + "&_where=id=%27" + whereLiteral(farmbpid) + "%27&_startRow=0&_endRow=1";

        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.analyzer_farmerdata_url, true);

    }

    private void postFarmerData() throws Exception {
        try {
            // fup gets "0" when blank.
            if (DataValidation.isNullString(fup)) {
                fup = "0";
            }
            // An empty account number is sent as 0.
            if (DataValidation.isNullString(acc)) {
                acc = "0";
            }
            Constants cons = new Constants();
            // This URL carries no where clause; the record to update is named by the "id" field in
            // the body.
            Home.analyzer_farmerdatapost_url = "BusinessPartner?" + cons.USER_N_PASSWORD + "&_startRow=0&_endRow=1";

            JSONObject json2 = new JSONObject();
            // Aadhaar goes out as a long and the account number as typed, keeping its leading zeros.
            // The total is the TotAnimals value last computed by the watchers, not re-read from the
            // box. ddlDob is null unless a date was chosen in the picker.
            JSONObject jsonData = new JSONObject().put("_entityName", "BusinessPartner").put("id", farmbpid).put("ddlMaddress", fadd)
                    .put("name", farmname).put("ddlAadharno", Long.parseLong(AadharNo))
                    .put("ddlMobileno", Phone)
                    .put("ddlDrycow", Integer.valueOf(DryCows))
                    .put("ddlDrybuff", Integer.valueOf(DryBuffs))
                    .put("ddlMilbuff", Integer.valueOf(MilchBuffs))
                    .put("ddlMilcow", Integer.valueOf(MilchCows))
                    .put("ddlTotanimal", TotAnimals)
                    .put("ddlDob", outputDateForServer).put("ddlNomine", nom).put("ddlApprovedby", new Constants().USER_ID)
                    .put("ddlDrivelic", fdl).put("ddlPancard2", fpan).put("ddlGender", gen).put("ddlBnkname2", fbank).put("ddlUpi", fupi)
                    .put("ddlSameacnthldr", faccountholder)
                    .put("ddlAcnthldrname", faccounholdername)
                    .put("ddlForceagt", 30)
                    .put("ddlGivingall", "Yes")
                    .put("ddlBnkacc2", acc)
                    .put("ddlApprlstatus", "Approved").put("ddlIfsc2", fifsc);

            // The server receives {"data": {...}}, with the fields above nested under "data".
            json2.put("data", jsonData);


            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.analyzer_farmerdatapost_url, json2, true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void getExecutiveId() throws Exception {

        Constants cons = new Constants();
        // Asks for the approval-history rows of this partner whose status is Waiting; %20 encodes
        // the spaces around "and".
        Home.executive_url = "DDL_Frapprovalhistory?" + cons.USER_N_PASSWORD + "&_where=bpartner=%27" + whereLiteral(farmbpid) + "%27%20and%20status=%27Waiting%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.executive_url, true);


    }

    public void setExecutiveUserId(JSONObject json) {


        // Keeps only the id of the first returned row. If "response" or "data" is missing, or the
        // array is empty, an opt call returns null and the next call throws NullPointerException
        // to the caller.
        executiveddlapprovalid = json.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("id");


    }

    /**
     * Posts {"data": {"id": …, "status": "Approved"}} for the stored history id. If
     * setExecutiveUserId never ran, the id is null: whereLiteral turns it into the text "null" in
     * the URL, and the body gets null.
     */
    private void getExecutiveStatus() throws Exception {

        Constants cons = new Constants();
        Home.executivestatus_url = "DDL_Frapprovalhistory?" + cons.USER_N_PASSWORD + "&_where=id=%27" + whereLiteral(executiveddlapprovalid) + "%27";

        JSONObject json4 = new JSONObject();
        try {
            JSONObject jsonData = new JSONObject().put("id", executiveddlapprovalid).put("status", "Approved");

            json4.put("data", jsonData);
            service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.executivestatus_url, json4, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static String whereLiteral(String value) throws UnsupportedEncodingException {
        // String.valueOf turns null into "null". Single quotes are doubled for the where literal,
        // and the result is then URL-encoded as UTF-8. For example, "O'Neil X" becomes "O''Neil X"
        // and then "O%27%27Neil+X".
        return URLEncoder.encode(String.valueOf(value).replace("'", "''"), "UTF-8");
    }

    private void uploadMedia(File path, ImageView img, Bitmap bitmap) {
        // Passed to FileUploader as the form charset.
        String charset = "UTF-8";
        // The file and network work runs on its own thread; the toast and preview go back to the
        // UI thread.
        new Thread(() -> {
        try {
            // Lifts StrictMode thread checks on this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            // The ThreadPolicy applies only to the current thread, here the worker thread, not the
            // UI thread.
            StrictMode.setThreadPolicy(policy);

            // The file is looked up again from the name alone under external storage plus
            // Constants.BASE_PATH. It finds the capture only if that is the folder
            // Utility.Create_MY_ATTACHMENT_DIR gave the camera.
            File filenew = new File(Environment.getExternalStorageDirectory() + "/" + Constants.BASE_PATH + path.getName());

            // The compressed copy, not the original capture, is what gets uploaded.
            File compressedImageFile = new Compressor(getActivity()).compressToFile(filenew);
            System.out.println("FILE PATH : " + filenew.toString());
            Log.v("FILE PATH : ", filenew.toString());

            String requrl = Constants.BASE_RIL + "UploadFile?" + new Constants().USER_N_PASSWORD;

            FileUploader multipart = new FileUploader(requrl, charset, getActivity());
            // clientid and organizationid come from getFarmerData, which sets them together with
            // farmersearchkey. The photo taps return early while that key is null, so by the time
            // of an upload these fields have been filled by the record load.
            multipart.addFormField("recordid", farmbpid);
            multipart.addFormField("tableid", "291");
            multipart.addFormField("clientid", clientid);
            multipart.addFormField("orgid", organizationid);
            multipart.addFilePart("file", compressedImageFile);
            // finish() waits for the server's reply; each reply line is logged and also shown in
            // the toast.
            List<String> response = multipart.finish();
            Log.v("rht", "SERVER REPLIED:");
            for (String line : response) {
                Log.v("rht", "Line : " + line);
            }
            // The preview is set only after a successful upload. Any failure, including
            // requireActivity throwing because the fragment has detached, goes to the catch, and
            // the thumbnail stays unchanged.
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(getActivity(), "File uploaded successfully!!!" + response, Toast.LENGTH_SHORT).show();
                img.setImageBitmap(bitmap);
            });
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        }).start();


    }


    /**
     * Reads the first element of response.data. If that object is missing, c is null and the first
     * optString throws NullPointerException. Missing keys give empty strings, so farmersearchkey
     * becomes non-null once this runs and the photo taps start working.
     */
    public void getFarmerData(JSONObject json) {

        JSONObject c = json.optJSONObject("response").optJSONArray("data").optJSONObject(0);
        farcode = c.optString("ddlFarmerregcode");
        farvlcc = c.optString("ddlVlcc$_identifier");
        clientid = c.optString("client");
        organizationid = c.optString("organization");
        farmersearchkey = c.optString("searchKey");
        try {
            // Blank values leave the boxes empty instead of showing the text "null".
            if (DataValidation.isNullString(farcode)) {
                FarmCode.setText("");
            } else {
                FarmCode.setText(farcode);

            }
            if (DataValidation.isNullString(farvlcc)) {
                Vlcc.setText("");
            } else {
                Vlcc.setText(farvlcc);

            }


            // The approval-history lookup starts only after the partner record has been handled,
            // and any failure in this block is swallowed without a log.
            getExecutiveId();
        } catch (Exception e) {

        }

    }


    /**
     * The JSON content is not inspected; calling this method always goes on to the status update
     * for the stored history id.
     */
    public void postFarmerDataresponse(JSONObject json) {
        try {


            // Depends on setExecutiveUserId having stored the id first; see getExecutiveStatus for
            // what happens when it has not.
            getExecutiveStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void getDate() {

        try {
            // Process to get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dpickerdial = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


                            // monthOfYear is zero-based, hence the +1. For example, a pick of 7
                            // March 2005 builds "7-3-2005", the box shows "07-03-2005" and the
                            // server string is "2005-03-07".
                            String dt_of_birth = (Integer.toString(dayOfMonth) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(year));
                            Date dateofbirth = null;
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                if (!dt_of_birth.equalsIgnoreCase(null) && !dt_of_birth.equalsIgnoreCase("")) {
                                    dateofbirth = inputFormat.parse(dt_of_birth);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                            String output = null;
                            if (dateofbirth != null) {
                                output = outputFormat.format(dateofbirth);
                            }
                            // The round trip through dd-MM-yyyy adds zero padding to the day and
                            // month for display.
                            dob.setText(output);

                            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                            if (dateofbirth != null) {
                                // Only a successful parse updates the server date; otherwise the
                                // previous value, or null, stays.
                                outputDateForServer = serverFormat.format(dateofbirth);
                            }
                        }
                    }, mYear - 18, mMonth, mDay);
            // Latest selectable birth date is exactly 18 years ago
            String str = mDay + "/" + (mMonth + 1) + "/" + (mYear - 18);
            // SimpleDateFormat is lenient by default, so an impossible date rolls forward. For
            // example, on 29 February 2024 this builds "29/2/2006", which parses as 1 March 2006.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(str);
            // The limit is midnight at the start of that day, as a millisecond timestamp.
            dpickerdial.getDatePicker().setMaxDate(date.getTime());
            dpickerdial.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        // Only disables the button; nothing in this class enables it again.
        approve.setEnabled(false);

    }
}
