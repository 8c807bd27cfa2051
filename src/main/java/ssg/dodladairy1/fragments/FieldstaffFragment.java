/*
 * Runs the field staff activity form: the user picks an activity and a sub-activity from server
 * lists, optionally a VLCC from a bottom sheet, a GPS location and a photo, and fills in detail
 * fields that are built at run time from the sub-activity's detail definitions. Web requests go
 * out through CallWebService, and the public set and add methods take the parsed JSON replies and
 * store ids in fields that later steps read. On submit the form is checked and a
 * DDL_Fieldstaffactivity record is posted. setActiveFarmer keeps the new record's id, client and
 * organization for the image upload. addDetailsToFieldStaffActivity posts the detail lines from
 * mSubActivityDetailsValues, and uploadMedia compresses and sends the photo before resetting the
 * form. Location comes from fused updates while the fragment is resumed, or from a one-shot
 * GPSTracker read when the location field is tapped.
 */
package ssg.dodladairy1.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import ssg.dodladairy1.FileUploader;
import ssg.dodladairy1.NetworkUtils.GPSTracker;
import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.VlccListAdapter;
import ssg.dodladairy1.model.SubActivityDetail;
import ssg.dodladairy1.model.Vlcc;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SharedPref;

/**
 * Nearly all state sits in fields, because the dialogs, pickers, location callbacks and web
 * replies all run at different times and share the same ids and values.
 */
public class FieldstaffFragment extends Fragment {
    /**
     * Rebuilt on every activity reply, with the same order and length as that reply's data array.
     */
    String[] activityname;
    String[] subactname;
    private EditText cc, vlcc, remarks;
    private TextView loc, spinner1, spinner2;
    private Spinner spinner3;
    private EditText location;
    private ImageView takePic;
    private View view;
    /**
     * Request code checked in onActivityResult so that only camera results trigger setPic.
     */
    private final static int CAMERA_REQUEST = 1888;
    /**
     * activityName and subact hold the picked names. vlccid, ccid and the route data come from
     * pickers and CC replies. fieldstaffid, clientid and organizationid come from setActiveFarmer
     * and are sent with the image upload. date1 is stamped by getDate. fullDecodedAddress is set
     * only by getAddress and must be non-empty before submit can pass.
     */
    private String activityName, subact, remark, locate, transact, organizationid, date1, fullDecodedAddress, clientid, ccid, vlccname, vlcccode, ccname, vlccid, fieldstaffid;
    Dialog dialog1, dialog2;
    private ListView lv, lv2;
    String response, subactivity;
    private VlccListAdapter vlccListAdapter;
    private LinearLayout vlccOption, mSubActivityDetailsLayout;
    private BottomSheetDialog vlccListBottomSheetDialog;
    /**
     * A field rather than a local, so the loops in setActivityData and setSubActivity both write
     * it.
     */
    int listIndex;
    ArrayAdapter<String> adapter, adapter2;
    EditText inputSearch, inputSearch2;
    private Button submit;
    private CallWebService service;
    private TextView dateTime;
    /**
     * Set by createImageFile, read by setPic and _uploadImage, and cleared by resetForm.
     */
    String currentPhotoPath;
    File currentPhotoFile, compressedFile;
    private GPSTracker gps;
    /**
     * Last known fix from either the tap handler or the fused callback. Both stay 0.0 until a fix
     * arrives and are sent as "lat,long" in gpscoordinates.
     */
    private double curLatitude, curLongitude;
    private static final String TAG = "FieldStaffFragment";
    /**
     * One pair per detail definition, holding the definition and the entered value, at the same
     * index as that definition in the details reply. Field listeners keep that index and replace
     * the pair at it. The personal leave path reads indices 0, 1 and 2 as leave from date, leave
     * to date and number of days.
     */
    private List<Pair<SubActivityDetail, String>> mSubActivityDetailsValues = new ArrayList<>();
    /**
     * Sub-activity names are compared with the picked list text. Personal leave skips the photo
     * upload and gets date checks and a computed day count. Dairy duty, NCE and personal leave all
     * hide the VLCC option.
     */
    private String personalLeaveSubActivity = "Personal Leave";
    private String dairyDutySubActivity = "CC - Dairy Duty";
    private String newCenterEstablishmentSubActivity = "NCE - New Center Establishement";

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Request code passed to the location settings resolution dialog.
     */
    private int REQUEST_CHECK_SETTINGS = 111;
    private LocationCallback locationCallback;
    private JSONObject currentJson;
    private String activityId;
    private String subactId;
    private String routeid;
    /**
     * Becomes true once the settings check succeeds and updates start. onResume uses it to remove
     * a running request before asking again.
     */
    private boolean requestingLocationUpdates = false;

    /**
     * Keyed by display name, so two entries with the same name keep the last id. The maps are
     * never cleared, so names from earlier lists stay as keys.
     */
    Map<String, String> activityIdsByName = new HashMap<>();
    Map<String, String> subActivityIdsByName = new HashMap<>();


    // This method will trigger on a screen rotation
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the view field is replaced here. spinner1, submit and the other widget fields keep
        // the widgets found in onCreateView, and this new view is neither attached nor returned.
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.activity_fieldstaff, null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fieldstaff, container, false);
        service = new CallWebService(getActivity());

        // Installs a VM policy built with no detections, so no VM-level StrictMode checks stay
        // active for the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Toolbar setup is best effort: Home.mToolbar is a static field, and getSupportActionBar
        // can return null, so any failure here is swallowed and the view setup continues.
        try {

            Home.mToolbar.setTitle("Field Staff Activity");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            /* do nothing */
        }

        vlccOption = (LinearLayout) view.findViewById(R.id.vlcc_option);
        spinner1 = (TextView) view.findViewById(R.id.spinner1);
        spinner2 = (TextView) view.findViewById(R.id.spinner2);
        spinner3 = (Spinner) view.findViewById(R.id.spinner3);
        cc = (EditText) view.findViewById(R.id.cc);
        vlcc = (EditText) view.findViewById(R.id.vlccCode);
        remarks = (EditText) view.findViewById(R.id.remarks);
        loc = (TextView) view.findViewById(R.id.t1);
        mSubActivityDetailsLayout = view.findViewById(R.id.subactivity_details_container);
        // The "Details" header is added first, so it stays the top child. Later clears call
        // removeAllViews and then add it again.
        addSubActivityDetailsHeader();

        // setUpVlccListBottomSheet must run first: initVlccList only submits its list when
        // vlccListAdapter is non-null, so the reverse order would leave the sheet empty.
        setUpVlccListBottomSheet();
        initVlccList();

        // Picking a row in the sheet fills vlccid, which is sent as the record's vlcc.
        vlcc.setOnClickListener((v) -> vlccListBottomSheetDialog.show());

        location = (EditText) view.findViewById(R.id.location);
        location.setText("Tap Here");
        // A one-shot read through GPSTracker. On success it fills the coordinates and geocodes
        // them through getAddress, which sets the visible text and fullDecodedAddress. Otherwise
        // it shows the tracker's settings alert.
        location.setOnClickListener((v) -> {
            try {
                gps = new GPSTracker(getActivity());
                if (gps.canGetLocation()) {
                    curLatitude = gps.getLatitude();
                    curLongitude = gps.getLongitude();
                    getAddress(gps.getLatitude(), gps.getLongitude());

                } else {
                    gps.showSettingsAlert();
                }
            } catch (Exception e) {
                e.printStackTrace();
                service.sendCrashlogToServer(e, "Could not get GPS location");
            }
        });

        // The transaction type spinner cannot be changed by the user, but its current item is
        // still read at submit as transactiontype.
        spinner3.setEnabled(false);
        try {
            // Both CC lookups are requested. setCCName and setCCNameForExecutve each overwrite
            // ccname, ccid, ccorgid and the cc text, so whichever reply is handled last decides
            // the values.
            getCCName();
            getCCNameForExecutive();

        } catch (Exception e) {
            e.printStackTrace();
        }

        spinner1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the "Please select activity" error as soon as a name is filled in.
                if (spinner1.length() > 0) {
                    spinner1.setError(null);
                }
            }
        });

        spinner2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as above, for the sub-activity field.
                if (spinner2.length() > 0) {
                    spinner2.setError(null);
                }
            }
        });


        // These fields open searchable list dialogs rather than accepting typed text.
        spinner1.setOnClickListener((v) -> activityDialogBox());

        spinner2.setOnClickListener((v) -> subActivityDialogBox());

        submit = (Button) view.findViewById(R.id.submit);
        // Checks run in a fixed order: activity, sub-activity, detail fields, leave dates, then
        // address. The first failure shows a message and returns with the button still enabled.
        submit.setOnClickListener((view) -> {
            activityName = spinner1.getText().toString();
            subact = spinner2.getText().toString();
            remark = remarks.getText().toString();
            locate = location.getText().toString();
            // If spinner3 has no selected item, getSelectedItem returns null and toString throws;
            // the outer catch below then reports the failure.
            transact = spinner3.getSelectedItem().toString();

            try {
                if (DataValidation.isNullString(activityName)) {
                    Toast.makeText(getActivity(), "Please select activity", Toast.LENGTH_LONG).show();
                    spinner1.setError("Please select activity");
                    return;
                } else {
                    spinner1.setError(null);
                }
                if (DataValidation.isNullString(subact)) {
                    Toast.makeText(getActivity(), "Please select sub activity", Toast.LENGTH_LONG).show();
                    spinner2.setError("Please select Subactivity");
                    return;
                } else {
                    spinner2.setError(null);
                }

                // Only displayed details are checked. A mandatory one must be non-empty, and a
                // non-empty one must be at least minLength long. For example, minLength "10" with
                // value "98765" (5 characters) gives "Please enter valid ...". A minLength that is
                // not a number makes parseInt throw into the outer catch.
                if (mSubActivityDetailsValues != null && !mSubActivityDetailsValues.isEmpty()) {
                    for (Pair<SubActivityDetail, String> subActivityDetail : mSubActivityDetailsValues) {
                        if (subActivityDetail.first.isDisplay() && subActivityDetail.first.isMandatory() &&
                                (subActivityDetail.second == null || subActivityDetail.second.isEmpty())) {
                            showDialog("Please enter " + subActivityDetail.first.getParamName());
                            return;
                        } else if (subActivityDetail.first.isDisplay() && subActivityDetail.second != null && !subActivityDetail.second.isEmpty() && subActivityDetail.first.getMinLength() != null && subActivityDetail.second.length() < Integer.parseInt(subActivityDetail.first.getMinLength())) {
                            showDialog("Please enter valid " + subActivityDetail.first.getParamName());
                            return;
                        }
                    }
                }

                // Leave dates are parsed with the same dd-MM-yyyy pattern that the Date picker
                // writes. A to date equal to the from date passes. An empty or differently
                // formatted value throws and shows the generic message.
                if (personalLeaveSubActivity.equals(subact)) {
                    Pair<SubActivityDetail, String> leaveFromDate = mSubActivityDetailsValues.get(0);
                    Pair<SubActivityDetail, String> leaveToDate = mSubActivityDetailsValues.get(1);
                    try {
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");

                        LocalDate leaveFromDateCals = LocalDate.parse(leaveFromDate.second, formatter);
                        LocalDate leaveToDateCals = LocalDate.parse(leaveToDate.second, formatter);

                        if (leaveToDateCals.isBefore(leaveFromDateCals)) {
                            showDialog("Leave To Date can't be before Leave From Date");
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showDialog("Something went wrong. Please try again later. ");
                        return;
                    }
                }

                // Tapping the field is not enough; a geocoded address must have been stored. The
                // "Tap Here" comparison rejects the placeholder text as well.
                if (fullDecodedAddress == null || fullDecodedAddress.isEmpty() || fullDecodedAddress.equals("Tap Here")) {
                    showDialog("GPS location is required");
                    return;
                }
                // Disabled so that a second tap cannot post a duplicate record.
                // onFieldStaffActivityError or resetForm turns it back on.
                submit.setEnabled(false);
                createFieldStaffActivity();

            } catch (Exception e) {
                e.printStackTrace();
                service.sendCrashlogToServer(e, "Could not create field staff activity");
                showDialog("Could not create field staff activity. Please contact support.");
            }

        });

        dateTime = (TextView) view.findViewById(R.id.datetime);
        // getDate also stamps date1, so the record's date is the time the view was created, not
        // the time of submit.
        getDate();

        takePic = (ImageView) view.findViewById(R.id.take);
        // This local shadows the view field, which is why the following lines use this.view.
        ImageView view = (ImageView) this.view.findViewById(R.id.imageview1);
        takePic.setOnClickListener((v) -> {
            dispatchTakePictureIntent();

        });

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());

        // Uses only the first location in each batch (note the break): it stores that fix and
        // geocodes it. Updates are requested on the main looper, so this runs on the UI thread.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    curLatitude = location.getLatitude();
                    curLongitude = location.getLongitude();
                    getAddress(location.getLatitude(), location.getLongitude());
                    break;
                }
            }
        };

        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Removes any request left running before checking settings again, so that a resume
            // does not register the callback twice.
            if (requestingLocationUpdates) {
                stopLocationUpdates();
            }
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(createLocationRequest());
            SettingsClient client = LocationServices.getSettingsClient(requireActivity());
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            // Updates start only when the location settings satisfy the high accuracy request
            // built below.
            task.addOnSuccessListener(requireActivity(), (locationSettingsResponse) -> {
                startLocationUpdates();
                requestingLocationUpdates = true;
            });
            task.addOnFailureListener(requireActivity(), e -> {
                // A resolvable failure opens the system dialog through the activity with
                // REQUEST_CHECK_SETTINGS. onActivityResult here acts only on CAMERA_REQUEST. Other
                // failures are ignored, and no updates start.
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(requireActivity(), REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Do nothing..
                    }
                }
            });

        } catch (Exception ex) {
            service.sendCrashlogToServer(ex, "Could not get GPS location");
        }

    }

    private void startLocationUpdates() {
        // Permission is requested only when neither fine nor coarse location is granted, using
        // request code 100. Updates are not started in that branch, so the next onResume that
        // passes the settings check tries again.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    100);
        } else {
            fusedLocationClient.requestLocationUpdates(createLocationRequest(), locationCallback, Looper.getMainLooper());
        }

    }

    /**
     * Asks for a fix about every 10 seconds, accepts one as often as every 5 seconds, and requests
     * high accuracy.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        // Lets onResume know that nothing is registered any more.
        requestingLocationUpdates = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates while the fragment is not visible. onResume starts them again.
        stopLocationUpdates();
    }

    /**
     * A message dialog with a single OK button that just closes it. It is used for every
     * validation message and outcome.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                (dialog, which) -> dialog.cancel());


        builder.show();
    }

    /**
     * createTempFile adds a unique suffix to the timestamped prefix, so two shots in the same
     * second still get different files. getExternalFilesDir is the app's own pictures folder; if
     * it returns null, createTempFile falls back to the default temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );


        // Remember the file for later display and upload
        currentPhotoPath = image.getAbsolutePath();
        currentPhotoFile = image;
        return image;
    }

    /**
     * If no app can handle the capture intent, nothing happens and no message is shown. The camera
     * app writes the full-size image into the FileProvider URI. The authority string must match a
     * provider declared for the app, or getUriForFile throws.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(requireContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(requireContext(),
                        "ssg.dodladairy1.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            } else {
                showDialog("Could not create file");
                return;
            }
        }
    }

    /**
     * Builds the VLCC rows from a JSON array string stored under "Vlccforemployes". A missing or
     * malformed value ends up in the empty catch, and the sheet stays empty.
     */
    private void initVlccList() {
        try {
            SharedPref s = new SharedPref(getContext().getApplicationContext());
            String VlccForVlcc = s.readString("Vlccforemployes");
            JSONArray j = new JSONArray(VlccForVlcc);
            List<Vlcc> list = new ArrayList<Vlcc>();
            for (int i = 0; i < j.length(); i++) {
                Vlcc item = Vlcc.fromAppLoginDataJson(j.getJSONObject(i));
                list.add(item);
            }
            if (vlccListAdapter != null) {
                vlccListAdapter.submitList(list);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Creates the sheet and its adapter once. A picked row stores its id, name and code and shows
     * "code-name"; for example, code "101" and name "Kothur" display as "101-Kothur".
     */
    private void setUpVlccListBottomSheet() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vlcc_list_bottom_sheet, null);
        RecyclerView recyclerView = view.findViewById(R.id.vlcc_list);
        vlccListBottomSheetDialog = new BottomSheetDialog(getContext());
        vlccListBottomSheetDialog.setContentView(view);
        vlccListAdapter = new VlccListAdapter((item) -> {
            vlccid = item.getId();
            vlccname = item.getName();
            vlcccode = item.getCode();
            vlcc.setText(vlcccode + "-" + vlccname);
            vlccListBottomSheetDialog.dismiss();
        });
        recyclerView.setAdapter(vlccListAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and cancelled captures, leave the preview unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                setPic();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Decodes the bounds first to read the photo size without allocating pixels, then decodes a
     * downsampled copy sized to the ImageView.
     */
    private void setPic() {
        // Get the dimensions of the View
        int targetW = takePic.getWidth();
        int targetH = takePic.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(1, Math.min(photoW / targetW, photoH / targetH));

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        takePic.setImageBitmap(bitmap);
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect on the output.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    public void uploadMedia() {
        // The compression and upload run on their own thread; the form reset and the dialogs go
        // back to the UI thread.
        new Thread(() -> {
        try {
            // Personal leave records never upload a photo; the form is reset and success is shown
            // right away.
            if (personalLeaveSubActivity.equals(subact)) {
                requireActivity().runOnUiThread(() -> {
                resetForm();
                showDialog("Field Staff Record Created Successfully");
                });
            } else {
                // With no photo, or an empty file, the upload is skipped but success is still
                // reported.
                if (currentPhotoPath == null || currentPhotoFile == null || !currentPhotoFile.exists() || currentPhotoFile.length() == 0) {
                }else {
                    _uploadImage();
                }
                requireActivity().runOnUiThread(() -> {
                resetForm();
                showDialog("Field Staff Record Created Successfully");
                });
            }

        } catch (Exception e) {
            // Any failure during the upload re-enables the button and tells the user that the
            // record exists without its image.
            requireActivity().runOnUiThread(() -> {
            try {
                service.sendCrashlogToServer(e, "Could not upload file");
                e.printStackTrace();
                onFieldStaffActivityError();
                showDialog("Field Staff record created but image upload failed.");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            });
        }
        }).start();
    }


    /**
     * Returns true when the photo file is missing and false after the multipart request completes.
     * An IOException from compression or from sending propagates to uploadMedia's catch.
     */
    private boolean _uploadImage() throws IOException {

        // Allows every operation on the upload thread, so that the blocking multipart upload
        // below is not stopped by the thread policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The file is checked again because uploadMedia's own check used currentPhotoFile, while
        // this one rebuilds the File from currentPhotoPath.
        File file = new File(currentPhotoPath);
        if (!file.exists()) {
            requireActivity().runOnUiThread(() -> showDialog("Image upload failed because no image found."));
            return true;
        }
        Log.d("DEBUG: ", "filename: " + file.getName());
        // The compressed copy is kept in compressedFile so that resetForm can delete it
        // afterwards.
        compressedFile = new Compressor(requireContext()).compressToFile(file, "compressed_" + file.getName());

        Constants c = new Constants();
        // The endpoint is the multipart files service on BASE_RIL, with the USER_N_PASSWORD query
        // appended.
        String requestURL = c.BASE_RIL + "ws/in.easycloud.rest.files.multipart?" + c.USER_N_PASSWORD;

        String charset = "UTF-8";

        FileUploader multipart = new FileUploader(requestURL, charset, requireActivity());

        // record_id, client_id and org_id come from setActiveFarmer, so this must run after the
        // record has been created; before that, they hold whatever the previous record left, or
        // null.
        multipart.addFormField("record_id", fieldstaffid);
        multipart.addFormField("entity_name", "DDL_Fieldstaffactivity");
        multipart.addFormField("client_id", clientid);
        multipart.addFormField("org_id", organizationid);

        multipart.addFilePart("file", compressedFile);

        multipart.finish();

        return false;
    }

    /**
     * Shows the local date and time, for example "dd-MMM-yyyy hh:mm:ss a", in the header, and
     * stamps date1 in a second format for the record.
     */
    private void getDate() {
        Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Date now = new Date();
            String dateString = sdf.format(now);
            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm:ss a");
            String no = sdf1.format(now);

            try {

                DateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss+05:30");
                // The offset is a fixed literal, so the time is formatted in that zone.
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                // date1 is stamped when getDate runs, which is at view creation and after each
                // reset, not at submit.
                date1 = dateFormat.format(new Date());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The header time is frozen when this runs; it is not a running clock.
            dateTime.setText(dateString.toString() + " " + no.toString());
            dateTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            dateTime.setTextSize(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every tap builds a new dialog and fetches the activity list again. setActivityData later
     * fills lv and closes dialog1, so it relies on this dialog having been built.
     */
    private void activityDialogBox() {

        dialog1 = new Dialog(getActivity());
        dialog1.setContentView(R.layout.activity_searchbar);
        try {
            getActivityData();

        } catch (Exception e) {
            e.printStackTrace();
        }
        lv = (ListView) dialog1.findViewById(R.id.list_view);

        inputSearch = (EditText) dialog1.findViewById(R.id.inputSearch);
        inputSearch.setHint("Select Activity");
        inputSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

                // Filtering is skipped until the list reply has created the adapter.
                if (adapter != null) {
                    adapter.getFilter().filter(cs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        dialog1.show();    //Showing the dialog

    }

    /**
     * Fetches the sub-activities of the currently picked activityId. Before an activity is picked,
     * that id is null, and after a reset it is "". setSubActivity fills lv2 and closes dialog2.
     */
    private void subActivityDialogBox() {

        dialog2 = new Dialog(getActivity());
        dialog2.setContentView(R.layout.activity_searchagent);

        lv2 = (ListView) dialog2.findViewById(R.id.list_view);

        inputSearch2 = (EditText) dialog2.findViewById(R.id.inputSearch);
        inputSearch2.setHint("Select subactivity");

        try {
            getSubcAtivity(this.activityId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputSearch2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

                if (adapter2 != null) {
                    adapter2.getFilter().filter(cs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        dialog2.show();

    }

    /**
     * Stores the query in Home.subActivityDetails and requests the detail definitions for one
     * sub-activity, sorted by line so that the reply order matches the row order in
     * mSubActivityDetailsValues. %27 is the URL-encoded single quote around the id.
     */
    private void fetchSubActivityDetails(String subActivityId) {
        Home.subActivityDetails = "DDL_SubActivity_Details?" + new Constants().USER_N_PASSWORD +
                "&_where=dDLSubactivity=%27" +
                subActivityId + "%27&" +
                "_selectedProperties=minvalue,maxvalue,datatype,dDLParameter,listreference,mandatory,line,totalsum,sum,totalsumline,display,id&_sortBy=line";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.subActivityDetails, true);

    }

    /**
     * Selects only sub-activities whose dDLActivity equals the given id.
     */
    private void getSubcAtivity(String selectedActivityId) throws Exception {
        Home.subActivity = "DDL_SubActivity?" + new Constants().USER_N_PASSWORD +
                "&_where=dDLActivity=%27" +
                selectedActivityId + "%27" +
                "&_selectedProperties=organization,activityname,dDLActivity,id";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.subActivity, true);

    }


    /**
     * The activity list is not filtered; every DDL_Activity row the account can see is requested.
     */
    private void getActivityData() throws Exception {
        Home.activity = "DDL_Activity?" + new Constants().USER_N_PASSWORD + "&_selectedProperties=organization,activityname,id";

        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.activity, true);
    }

    /**
     * Finds the warehouses whose ddlEmp is the logged-in business partner. setCCNameForExecutve
     * uses the first one.
     */
    private void getCCNameForExecutive() throws Exception {
        Home.CCnameForExecutive = "Warehouse?" + new Constants().USER_N_PASSWORD + "&_where=ddlEmp=%27" + new Constants().BUSINESS_PARTNER_ID + "%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.CCnameForExecutive, true);
    }

    /**
     * Finds the route masters supervised by the logged-in business partner. setCCName uses the
     * first one and its route id.
     */
    private void getCCName() throws Exception {
        Home.CCname = "DDL_Routemaster?" + new Constants().USER_N_PASSWORD + "&_where=supervisor=%27" + new Constants().BUSINESS_PARTNER_ID + "%27";

        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.CCname, true);
    }

    /**
     * Uses routeid, so it only has a value after setCCName has parsed a route.
     */
    private void getVLLCCName() throws Exception {
        Home.VLCCname = "BusinessPartner?" + new Constants().USER_N_PASSWORD + "&_where=ddlRoutecode=%27" + routeid + "%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.VLCCname, true);
    }

    public void setVLCCName(JSONObject jsonObject) {
    }

    /**
     * Reads only the first route row: id becomes routeid, warehouse becomes ccid, organization
     * becomes ccorgid, and warehouse$_identifier becomes ccname. With an empty data array,
     * optJSONObject(0) is null and the first line throws, so none of the fields change and no VLCC
     * request goes out.
     */
    public void setCCName(JSONObject obj) {
        try {
            routeid = obj.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("id");
            ccid = obj.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("warehouse");
            ccorgid = obj.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("organization");
            ccname = obj.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("warehouse$_identifier");
            cc.setText(ccname);
            try {
                getVLLCCName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }

    }

    /**
     * The organization sent with the new record; it is set by whichever CC reply is handled last.
     */
    private String ccorgid;

    public void onFieldStaffActivityError() {
        // Called on error paths to allow a new submit after the button was disabled at submit.
        submit.setEnabled(true);
    }

    public void setActiveFarmer(JSONObject jsonObject) {

        // A status of "0" is treated as success. If the reply has no response object, this line
        // throws, outside the try below.
        String Status = jsonObject.optJSONObject("response").optString("status");
        if (Status.equalsIgnoreCase("0")) {

            try {
                // Keeps the created record's id, client and organization for _uploadImage.
                fieldstaffid = jsonObject.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("id");
                clientid = jsonObject.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("client");
                organizationid = jsonObject.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("organization");
            } catch (Exception e) {
                service.sendCrashlogToServer(e, "Looks like got the empty data array.");
                showDialog("Something went wrong");
                onFieldStaffActivityError();
            }
        } else {
            showDialog("Something went wrong");
            onFieldStaffActivityError();
        }


    }

    /**
     * Deletes the compressed copy and the original photo, clears the picked activity,
     * sub-activity, remarks, VLCC and detail rows, stamps a new date and enables submit again. The
     * CC, location text, fullDecodedAddress and coordinates are left as they are, so the next
     * record reuses the last fix.
     */
    private void resetForm() {
        try {


            // compressedFileDeleted is true only when a compressed file object exists and is still
            // on disk.
            boolean compressedFileExist = compressedFile != null;
            boolean compressedFileDeleted = compressedFileExist && compressedFile.exists();
            if (compressedFileDeleted) {
                compressedFile.delete();
                compressedFile = null;
            }

            if (currentPhotoFile != null && currentPhotoFile.exists()) {
                currentPhotoFile.delete();
                currentPhotoFile = null;
            }

            currentPhotoPath = null;
        } catch (Exception ex) {

        }

        activityId = "";
        activityName = "";
        spinner1.setText("");
        spinner1.setHint("Select here");
        remarks.setText("");
        vlcc.setText("");
        vlccid = "";
        getDate();
        takePic.setImageResource(R.drawable.upload);

        submit.setEnabled(true);

        // This also removes the "Details" header. It comes back on the next activity pick, since
        // activityName is now "" and differs from any name, or on the next sub-activity pick.
        mSubActivityDetailsLayout.removeAllViews();
        mSubActivityDetailsValues.clear();
        resetSubActivity();

    }

    public void setCCNameForExecutve(JSONObject jsonObject) {
        try {
            // Uses the first warehouse row's name, id and organization.
            ccname = jsonObject.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("name");
            ccid = jsonObject.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("id");
            ccorgid = jsonObject.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("organization");
            cc.setText(ccname);
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the activity list from data[] and stores each name with its id in
     * activityIdsByName. Clicking a row resolves the id by name. The click handler works with the
     * filtered list, because getItemAtPosition returns the item shown at that position.
     */
    public void setActivityData(JSONObject jsonObject) {
        try {
            JSONObject o1 = jsonObject.getJSONObject("response");
            JSONArray json = o1.getJSONArray("data");
            String[] activityIds = new String[json.length()];
            activityname = new String[json.length()];

            for (listIndex = 0; listIndex < json.length(); listIndex++) {
                currentJson = json.getJSONObject(listIndex);
                activityIds[listIndex] = currentJson.getString("id");
                activityname[listIndex] = currentJson.getString("activityname");
                activityIdsByName.put(activityname[listIndex], activityIds[listIndex]);
            }
            List<String> list = new ArrayList<String>();
            for (listIndex = 0; listIndex < json.length(); listIndex++) {
                list.add(activityname[listIndex]);
            }

            adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.product_name, list);
            lv.setAdapter(adapter);
            lv.setClickable(true);
            lv.setOnItemClickListener((arg0, arg1, position, arg3) -> {
                String key = (String) lv.getItemAtPosition(position);
                activityId = activityIdsByName.get(key);

                // Switching to another activity clears the detail rows and the sub-activity, since
                // these belong to the old activity. The first pick (activityName still null) and a
                // re-pick of the same name keep them.
                if (this.activityName != null && !this.activityName.equals(key)) {
                    mSubActivityDetailsLayout.removeAllViews();
                    addSubActivityDetailsHeader();
                    mSubActivityDetailsValues.clear();
                    resetSubActivity();
                }

                this.activityName = key;
                spinner1.setText(key);
                dialog1.dismiss();
            });


        } catch (Exception e) {

        }
    }

    /**
     * vlccOption visibility is not restored here; it keeps the state set by the last sub-activity
     * pick.
     */
    private void resetSubActivity() {
        subact = "";
        subactId = "";
        spinner2.setText("");
        spinner2.setHint("Select here");
    }

    /**
     * Same pattern as setActivityData, over the sub-activities of one activity. The picked id goes
     * into both subactivity and subactId.
     */
    public void setSubActivity(JSONObject jsonObject) {
        try {
            JSONObject o2 = jsonObject.getJSONObject("response");
            JSONArray json = o2.getJSONArray("data");
            subactname = new String[json.length()];
            String[] subactivityId = new String[json.length()];
            for (listIndex = 0; listIndex < json.length(); listIndex++) {
                currentJson = json.getJSONObject(listIndex);
                subactname[listIndex] = currentJson.getString("activityname");
                subactivityId[listIndex] = currentJson.getString("id");
                subActivityIdsByName.put(subactname[listIndex], subactivityId[listIndex]);
            }
            List<String> list2 = new ArrayList<String>();

            for (listIndex = 0; listIndex < json.length(); listIndex++) {
                list2.add(subactname[listIndex]);
            }
            adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.product_name, list2);
            lv2.setAdapter(adapter2);
            lv2.setClickable(true);
            lv2.setOnItemClickListener((arg0, arg1, position, arg3) -> {
                String key = (String) lv2.getItemAtPosition(position);
                subactivity = subActivityIdsByName.get(key);

                // Every pick clears the sub-activity's details but keeps the header, because
                // details are fetched again on every pick.
                if (this.subact != null) {
                    mSubActivityDetailsLayout.removeAllViews();
                    addSubActivityDetailsHeader();
                    mSubActivityDetailsValues.clear();
                }
                this.subact = key;
                this.subactId = subactivity;
                spinner2.setText(key);

                // These three sub-activities do not involve a VLCC, so the picker is hidden;
                // vlccid keeps any earlier value.
                if (dairyDutySubActivity.equals(subact) || newCenterEstablishmentSubActivity
                        .equals(subact) || personalLeaveSubActivity.equals(subact)) {
                    vlccOption.setVisibility(View.GONE);
                } else {
                    vlccOption.setVisibility(View.VISIBLE);
                }

                // The details reply is handled by setSubActivityDetails, which adds rows to the
                // list cleared just above.
                fetchSubActivityDetails(subactId);
                dialog2.dismiss();
            });

        } catch (Exception e) {

        }
    }

    /**
     * Adds one pair per definition at index i, so the list must start empty. The pick handler
     * clears it before each fetch. Definitions with display off get a pair with "" and no view,
     * and are sent only when they are total-sum rows.
     */
    public void setSubActivityDetails(JSONObject jsonObject) {
        try {
            JSONObject o3 = jsonObject.getJSONObject("response");
            JSONArray json = o3.getJSONArray("data");
            for (int i = 0; i < json.length(); i++) {
                JSONObject activityDetailJson = json.getJSONObject(i);
                Log.d(TAG, activityDetailJson.toString());
                SubActivityDetail activityDetail = SubActivityDetail.fromJson(activityDetailJson);
                String paramName = activityDetail.getParamName();
                String dataType = activityDetail.getDataType();
                String listValues = activityDetail.getListReference();
                if ("List".equals(dataType)) {
                    // A null listReference throws here, and the catch below then drops this row
                    // and all later ones.
                    List<String> items = Arrays.asList(listValues.split(","));
                    mSubActivityDetailsValues.add(i, Pair.create(activityDetail, ""));
                    if (activityDetail.isDisplay()) {
                        final int idx = i;
                        // With an empty listReference, the helper returns its EditText instead of
                        // a Spinner, and the cast throws into the catch below.
                        Spinner spinner = (Spinner) addSubActivityDetailField(activityDetail, paramName, dataType, listValues);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The Spinner reports its first selection once it is laid out, so
                                // a list value starts as the first item even if the user never
                                // touches it.
                                Pair<SubActivityDetail, String> values = Pair.create(mSubActivityDetailsValues.get(idx).first, items.get(position));

                                mSubActivityDetailsValues.set(idx, values);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                } else if (personalLeaveSubActivity.equals(subact) && "Leave No.of Days".equals(paramName)) {
                    mSubActivityDetailsValues.add(i, Pair.create(activityDetail, ""));
                } else {
                    mSubActivityDetailsValues.add(i, Pair.create(activityDetail, ""));
                    if (activityDetail.isDisplay()) {
                        final int idx = i;
                        EditText editText = (EditText) addSubActivityDetailField(activityDetail, paramName, dataType, listValues);
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The watcher stores every change, so the list always holds the
                                // field's current text for validation and posting.
                                Pair<SubActivityDetail, String> values = Pair.create(mSubActivityDetailsValues.get(idx).first, s.toString());

                                mSubActivityDetailsValues.set(idx, values);
                            }
                        });
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Bottom margin of 16 px separates the header from the first field.
     */
    private void addSubActivityDetailsHeader() {
        TextView header = new TextView(requireContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 16);
        header.setLayoutParams(layoutParams);
        header.setText("Details");
        header.setTextSize(20);
        mSubActivityDetailsLayout.addView(header);
    }

    /**
     * Builds the input for one definition and adds it to mSubActivityDetailsLayout. It returns the
     * EditText for every type except a List with values, which returns its Spinner. A List with no
     * values adds nothing and still returns the EditText.
     */
    private View addSubActivityDetailField(SubActivityDetail subActivityDetail, String paramName, String dataType, String listValues) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 4);
        final TextInputLayout inputLayout = new TextInputLayout(requireContext(), null, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
        inputLayout.setLayoutParams(layoutParams);
        inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        inputLayout.setBoxCornerRadii(12, 12, 12, 12);
        inputLayout.setHint(paramName);

        float scale = getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels with rounding; for example, density 2.75 gives 44 + 0.5 = 44.5,
        // which becomes 44.
        int dpInPx = (int) (16 * scale + 0.5f);

        final TextInputEditText editText = new TextInputEditText(inputLayout.getContext());
        editText.setPadding(dpInPx, dpInPx, dpInPx, dpInPx);

        // maxLength is a string from the definition; if it is not a number, parseInt throws to the
        // caller's catch.
        if (StringUtils.isNotEmpty(subActivityDetail.getMaxLength())) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(subActivityDetail.getMaxLength()))});
        }

        inputLayout.addView(editText);

        if ("Number".equals(dataType)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            mSubActivityDetailsLayout.addView(inputLayout);
        } else if ("Quantity".equals(dataType)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mSubActivityDetailsLayout.addView(inputLayout);
        } else if ("Date".equals(dataType)) {
            // Not focusable, so no keyboard opens and only the picker sets the value.
            editText.setFocusable(false);


            editText.setOnClickListener((v) -> {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, sYear, sMonth, sDayOfMonth) -> {
                    // Writes zero-padded dd-MM-yyyy; for example, day 5 of picker month 2
                    // (zero-based) becomes "05-03-" followed by the year, which is the format the
                    // leave checks parse.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                    LocalDate ld = LocalDate.of(sYear, sMonth + 1, sDayOfMonth);
                    String output = ld.format(formatter);
                    editText.setText(output);
                }, year, month, day);

                // Past days cannot be picked; today is the earliest date allowed.
                dialog.getDatePicker().setMinDate(c.getTimeInMillis());
                dialog.show();
            });

            mSubActivityDetailsLayout.addView(inputLayout);

        } else if ("Date & Time".equals(dataType)) {
            // The date and the time share one text field, and two buttons edit their parts
            // separately.
            editText.setFocusable(false);
            final LinearLayout dateTimeLayout = new LinearLayout(requireContext());
            dateTimeLayout.setOrientation(LinearLayout.HORIZONTAL);

            ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dateTimeLayout.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams editTxtLayoutParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            inputLayout.setLayoutParams(editTxtLayoutParams);

            // Captured once when the field is built, so the pickers' default values and the
            // minimum date are the build time, not the tap time.
            final Calendar c = Calendar.getInstance();
            final Button setDateBtn = new Button(dateTimeLayout.getContext());
            setDateBtn.setLayoutParams(btnLayoutParams);
            setDateBtn.setText("Date");
            setDateBtn.setOnClickListener((v) -> {
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, sYear, sMonth, sDayOfMonth) -> {
                    // Not zero-padded; for example, day 5 of picker month 2 becomes "5-3-"
                    // followed by the year.
                    String currentDate = sDayOfMonth + "-" + (sMonth + 1) + "-" + sYear;
                    String currentValue = editText.getText().toString();
                    if ("".equals(currentValue.trim())) {
                        editText.setText(currentDate);
                    } else {
                        // The split limit of 2 keeps "02:30 PM" in one piece. For example, "02:30
                        // PM" splits to ["02:30", "PM"]: the first part has a colon, so the date
                        // is put in front. "5-3-yyyy 02:30 PM" splits to a date and a time, so
                        // only the date is replaced.
                        String[] texts = currentValue.split(" ", 2);
                        if (texts.length > 0) {
                            String time = texts[0];
                            if (texts.length == 1 || time.indexOf(":") > 0) {
                                // Time only or date only: keep it if it is a time
                                if (time.indexOf(":") > 0) {
                                    editText.setText(currentDate + " " + currentValue);
                                } else {
                                    // Date only, replace it
                                    editText.setText(currentDate);
                                }
                            } else if (texts.length == 2) {
                                // Both date & time exists, replace existing date
                                editText.setText(currentDate + " " + texts[1]);
                            }
                        }
                    }
                }, mYear, mMonth, mDay);

                dialog.getDatePicker().setMinDate(c.getTimeInMillis());
                dialog.show();
            });

            final Button setTimeBtn = new Button(dateTimeLayout.getContext());
            setTimeBtn.setLayoutParams(btnLayoutParams);
            setTimeBtn.setText("Time");
            setTimeBtn.setOnClickListener((view) -> {
                int hour = c.get(Calendar.HOUR_OF_DAY); // current hour
                int min = c.get(Calendar.MINUTE); // current min

                TimePickerDialog timePickerDialog = new TimePickerDialog(requireContext(), (view1, hourOfDay, minute) -> {
                    String currentValue = editText.getText().toString();
                    // For example, hour 14 and minute 5 give "14:5", which format24HourTime turns
                    // into "02:05 PM".
                    String currentTime = hourOfDay + ":" + minute;
                    //Format time to 12 hr format eg: 14:30->02:30 PM
                    currentTime = format24HourTime(currentTime);
                    if ("".equals(currentValue.trim())) {
                        editText.setText(currentTime);
                    } else {
                        // A value that is only a time, with a colon in the first part, is
                        // replaced. A value that is only a date gets the time appended. A date
                        // followed by a time keeps the date and gets the new time.
                        String[] texts = currentValue.split(" ", 2);
                        if (texts.length > 0) {
                            String time = texts[0];
                            if (texts.length == 1 || time.indexOf(":") > 0) {
                                if (time.indexOf(":") > 0) {
                                    // Time only
                                    editText.setText(currentTime);
                                } else {
                                    // Date only, put time joined with existing date
                                    editText.setText(currentValue + " " + currentTime);
                                }
                            } else if (texts.length == 2) {
                                // Both date & time exists, replace existing time
                                editText.setText(texts[0] + " " + currentTime);
                            }
                        }
                    }
                }, hour, min, false);
                timePickerDialog.show();
            });

            dateTimeLayout.addView(inputLayout);
            dateTimeLayout.addView(setDateBtn);
            dateTimeLayout.addView(setTimeBtn);

            mSubActivityDetailsLayout.addView(dateTimeLayout);
        } else if ("List".equals(dataType)) {
            if (listValues != null && !listValues.isEmpty()) {
                List<String> values = Arrays.asList(listValues.split(","));

                TextView textView = new TextView(requireContext());
                textView.setText(paramName);

                int dpTop = (int) (8 * scale + 0.5f);
                textView.setPadding(0, dpTop, 0, dpTop);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item, values);
                Spinner spinner = new Spinner(requireContext());
                spinner.setAdapter(adapter);

                spinner.setPadding(dpTop, 0, 0, 0);
                spinner.setBackgroundResource(R.drawable.custom_dropdown_bg);

                mSubActivityDetailsLayout.addView(textView);
                mSubActivityDetailsLayout.addView(spinner);

                return spinner;
            }

        } else if ("Time".equals(dataType)) {
            int dpTop = (int) (8 * scale + 0.5f);
            final LinearLayout dateTimeLayout = new LinearLayout(requireContext());
            dateTimeLayout.setOrientation(LinearLayout.HORIZONTAL);

            ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dateTimeLayout.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btnLayoutParams.setMargins(0, dpTop, 0, 0);

            LinearLayout.LayoutParams editTxtLayoutParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            editTxtLayoutParams.setMargins(0, dpTop, 0, 0);

            inputLayout.setLayoutParams(editTxtLayoutParams);

            final Calendar c = Calendar.getInstance();

            final Button setTimeBtn = new Button(dateTimeLayout.getContext());
            setTimeBtn.setLayoutParams(btnLayoutParams);
            setTimeBtn.setText("Select");
            setTimeBtn.setOnClickListener((view) -> {
                int hour = c.get(Calendar.HOUR_OF_DAY); // current hour
                int min = c.get(Calendar.MINUTE); // current min

                TimePickerDialog timePickerDialog = new TimePickerDialog(requireContext(), (view1, hourOfDay, minute) -> {
                    String currentTime = hourOfDay + ":" + minute;
                    //Format time to 12 hr format eg: 14:30->02:30 PM
                    currentTime = format24HourTime(currentTime);
                    editText.setText(currentTime);
                }, hour, min, false);
                timePickerDialog.show();
            });

            editText.setFocusable(false);

            dateTimeLayout.addView(inputLayout);
            dateTimeLayout.addView(setTimeBtn);
            mSubActivityDetailsLayout.addView(dateTimeLayout);
        } else {
            mSubActivityDetailsLayout.addView(inputLayout);
        }

        return editText;
    }

    /**
     * Converts a 24-hour "H:m" string to "hh:mm aa"; for example, "14:30" becomes "02:30 PM". The
     * AM/PM marker follows the default locale. On a parse failure, the input is returned
     * unchanged.
     */
    private String format24HourTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm aa");

        Date dt = null;
        try {
            dt = format.parse(time);
            String requiredTime = outFormat.format(dt);
            time = requiredTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Asks the Geocoder for at most one address. The visible text is the sublocality, or the
     * locality when the sublocality is empty. If no address comes back, both the text and
     * fullDecodedAddress keep their earlier values.
     */
    public void getAddress(double latitude, double longitude) {
        try {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(getActivity(), Locale.getDefault());
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 = maximum number of results
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            String subLocalityName = addresses.get(0).getSubLocality();

            String localityName = addresses.get(0).getLocality();
            if (DataValidation.isNullString(subLocalityName)) {
                location.setText(localityName);
            } else {
                location.setText(subLocalityName);
            }

            // Non-null parts are joined with "-" from street to postal code; for example,
            // thoroughfare "A", locality "B" and postal code "C" give "A-B-C".
            List<String> fullDecodedAddressParts = new ArrayList<>();


            if (addresses.get(0).getThoroughfare() != null) {
                fullDecodedAddressParts.add(addresses.get(0).getThoroughfare());
            }

            if (addresses.get(0).getSubLocality() != null) {
                fullDecodedAddressParts.add(addresses.get(0).getSubLocality());
            }

            if (addresses.get(0).getLocality() != null) {
                fullDecodedAddressParts.add(addresses.get(0).getLocality());
            }

            if (addresses.get(0).getSubAdminArea() != null) {
                fullDecodedAddressParts.add(addresses.get(0).getSubAdminArea());
            }

            if (addresses.get(0).getAdminArea() != null) {
                fullDecodedAddressParts.add(addresses.get(0).getAdminArea());
            }

            if (addresses.get(0).getPostalCode() != null) {
                fullDecodedAddressParts.add(addresses.get(0).getPostalCode());
            }


            fullDecodedAddress = TextUtils.join("-", fullDecodedAddressParts);
            // Capped at 255 characters.
            if (fullDecodedAddress.length() > 255) {
                fullDecodedAddress = fullDecodedAddress.substring(0, 255);
            }


        } catch (IOException e) {
            // Only IOException is caught here; any other exception from the Geocoder reaches the
            // caller.
            service.sendCrashlogToServer(e, "Could not decode latlang");
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the record with the picked ids, the CC organization, date1, the remarks, the address
     * and the coordinates. actlocation falls back to the visible location text when no decoded
     * address exists.
     */
    private void createFieldStaffActivity() throws Exception {
        Home.activeFarmer = "DDL_Fieldstaffactivity?" + new Constants().USER_N_PASSWORD;
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("data", new JSONObject().put("_entityName", "DDL_Fieldstaffactivity").put(
                "activityname", activityId).put("subactivity", subactId).put("chillingcentre", ccid).put("vlcc", vlccid).put("date", date1).put("remarks", remark).put("actlocation", fullDecodedAddress != null && !fullDecodedAddress.isEmpty() ? fullDecodedAddress
                : locate).put("organization", ccorgid).put("transactiontype", transact).put("gpscoordinates", curLatitude + "," + curLongitude));
        service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.activeFarmer, jsonobj, true);

    }

    /**
     * Takes the new record's id from data[0] and posts its detail lines in one request. If data is
     * empty, nothing is posted. Any failure is logged and reported to the server without a dialog.
     */
    public void addDetailsToFieldStaffActivity(JSONObject jsonResponse) {
        try {
            JSONObject o5 = jsonResponse.getJSONObject("response");
            JSONArray fieldstaffActivity = o5.getJSONArray("data");
            if (fieldstaffActivity.length() > 0) {
                String fieldstaffActivityId = fieldstaffActivity.getJSONObject(0).getString("id");

                JSONObject detailsRequestJson = new JSONObject();
                JSONArray mJsonArray = new JSONArray();

                // Personal leave sends exactly three lines: from date, to date and the computed
                // day count.
                if (personalLeaveSubActivity.equals(subact)) {
                    Pair<SubActivityDetail, String> leaveFromDate = mSubActivityDetailsValues.get(0);
                    Pair<SubActivityDetail, String> leaveToDate = mSubActivityDetailsValues.get(1);
                    Pair<SubActivityDetail, String> leaveDays = mSubActivityDetailsValues.get(2);

                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                    LocalDate leaveFromDateCals = LocalDate.parse(leaveFromDate.second, formatter);
                    LocalDate leaveToDateCals = LocalDate.parse(leaveToDate.second, formatter);
                    int numberOfDays = 0;
                    // Counts every day from the start through the end date, both included, but not
                    // Sundays. For example, Monday through the following Monday is 8 days with one
                    // Sunday, which gives 7.
                    while (leaveFromDateCals.isBefore(leaveToDateCals) || leaveFromDateCals.isEqual(leaveToDateCals)) {
                        DayOfWeek dayOfWeek = leaveFromDateCals.getDayOfWeek();
                        if (dayOfWeek != DayOfWeek.SUNDAY) {
                            numberOfDays++;
                        }
                        leaveFromDateCals = leaveFromDateCals.plusDays(1);
                    }

                    leaveDays = Pair.create(leaveDays.first, "" + numberOfDays);
                    JSONObject leaveFromDetailsJson = _constructDetailsJsonObject(fieldstaffActivityId, leaveFromDate);
                    JSONObject leaveToDetailsJson = _constructDetailsJsonObject(fieldstaffActivityId, leaveToDate);
                    JSONObject leaveNumberOfDaysDetailsJson = _constructDetailsJsonObject(fieldstaffActivityId, leaveDays);

                    mJsonArray.put(leaveFromDetailsJson);
                    mJsonArray.put(leaveToDetailsJson);
                    mJsonArray.put(leaveNumberOfDaysDetailsJson);
                } else {
                    // Other sub-activities send displayed rows first, in line order, followed by
                    // one computed line per total-sum definition.
                    List<Pair<SubActivityDetail, String>> subActivityDetailsValues = new ArrayList<>();
                    for (Pair<SubActivityDetail, String> item : mSubActivityDetailsValues) {
                        if (item.first.isDisplay()) {
                            subActivityDetailsValues.add(item);
                        }
                    }

                    for (Pair<SubActivityDetail, String> item : mSubActivityDetailsValues) {
                        if (item.first.isTotalSum()) {
                            List<Pair<SubActivityDetail, String>> linesToSum = new ArrayList<>();
                            for (Pair<SubActivityDetail, String> subItem : mSubActivityDetailsValues) {
                                // Collects every row whose totalsumline equals this row's line. A
                                // row with a null totalsumline makes this call throw into the
                                // catch.
                                if (subItem.first.getTotalSumLine().equals(item.first.getLineNo())) {
                                    linesToSum.add(subItem);
                                }
                            }

                            double sumValue = 0;
                            for (Pair<SubActivityDetail, String> subItem : linesToSum) {
                                // For example, values "2" and "3.5" sum to "5.5". An empty or
                                // non-numeric value throws here, and no details are posted.
                                sumValue += Double.parseDouble(subItem.second);
                            }

                            Pair<SubActivityDetail, String> sumItem = Pair.create(item.first, String.valueOf(sumValue));
                            subActivityDetailsValues.add(sumItem);
                        }
                    }

                    for (Pair<SubActivityDetail, String> item : subActivityDetailsValues) {
                        JSONObject detailsJson = _constructDetailsJsonObject(fieldstaffActivityId, item);
                        mJsonArray.put(detailsJson);
                    }

                }

                // The array goes under "data" so that all lines are sent in one request.
                detailsRequestJson.put("data", mJsonArray);


                Home.fsaLines = "ddl_fieldstafdetails?" + new Constants().USER_N_PASSWORD;
                service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + Home.fsaLines, detailsRequestJson, true);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            service.sendCrashlogToServer(e, "Could not add details to the field staff activity");
        }
    }

    /**
     * Builds one detail line linked to both the field staff activity and the detail definition.
     * line is parsed from the definition's line number, so a non-numeric value throws to the
     * caller.
     */
    private JSONObject _constructDetailsJsonObject(String fieldstaffActivityId, Pair<SubActivityDetail, String> detailValuePair) throws JSONException {
        JSONObject detailsJson = new JSONObject();

        detailsJson.put("_entityName", "ddl_fieldstafdetails");
        detailsJson.put("line", Integer.parseInt(detailValuePair.first.getLineNo()));
        detailsJson.put("name", detailValuePair.first.getParamName());
        detailsJson.put("value", detailValuePair.second);
        detailsJson.put("dDLFieldstaffactivity", fieldstaffActivityId);
        detailsJson.put("dDLSubactivitydetails", detailValuePair.first.getId());

        return detailsJson;
    }
}
