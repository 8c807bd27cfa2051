/*
 * Records a field staff visit: the chilling centre and VLCC are filled from web lookups, the user
 * picks an activity and sub-activity from searchable dialogs, and a photo and place name can be
 * added. Every web request goes through CallWebService, and each reply arrives in parseJsonResult,
 * which finds its branch by comparing the reply's URL with BASE_RIL_URL plus the query string kept
 * in a field. Submitting writes a local SQLite row and posts a JSON record. A successful post
 * reply then starts the photo upload and clears the form. Order matters: the route lookup must
 * finish before the VLCC lookup, an activity must be chosen before its sub-activities are fetched,
 * and the upload needs the ids from the post reply.
 */
package ssg.dodladairy1;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.NetworkUtils.GPSTracker;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;

/**
 * Implements IJsonParserInterface so that CallWebService can hand every reply back through
 * parseJsonResult together with the URL that was requested.
 */
public class Fieldstaff extends AppCompatActivity implements IJsonParserInterface{
    private static final String TAG = "";

   /**
    * spinner1 and spinner2 are plain TextViews used as pickers. Their text is read as the activity
    * and sub-activity name on submit, and is set back to "Select here" after a successful push.
    */
   TextView spinner1;
   TextView spinner2;
   /**
    * Disabled in onCreate. Its selected item is still read on submit and sent as the transaction
    * type.
    */
   Spinner spinner3;
   ImageView takePic;
   ImageView pic;


   /**
    * A file URI for the camera to write the full-size photo into. It is set just before the camera
    * starts and read back in onActivityResult.
    */
   Uri mCapturedImageURI;
    Button submit;
   Bitmap photo;
    /**
     * Request code that onActivityResult checks so that only camera results are handled.
     */
    private static final int CAMERA_REQUEST = 1888;

    ImageView spr1;
    ImageView spr2;
    TextView loc;
    Dialog dialog1;
    Dialog dialog2;
    private ListView lv;
    private ListView lv2;
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter2;
    EditText inputSearch;
    EditText inputSearch2;
    EditText location;
    EditText remarks;
    EditText cc;
    EditText vlcc;
    CallWebService service;
    JSONObject jsonObj;
     String subact;
    String chill;
     /**
      * Server id of the chosen activity. It is set from bp when a list item is tapped and cleared
      * after a successful push.
      */
     String activityId;
    String activityName;

    String vlc;
    String datendtime;
    String remark;
    String subactivity;
    String subactId;
    double longitude;
    String locate;
    double latitude;

    String transact;
    double lat;
    double lan;
   String net;
    /**
     * The VLCC searchKey from the lookup. It is shown in the vlcc field as "searchKey-name".
     */
    String vlcccode;
    boolean GpsStatus;
    Context context;
    LocationManager locationManager;
    /**
     * activity, subActivity and the other query-string fields (CCname, CCnameForExecutive,
     * VLCCname, activeFarmer) each keep the exact string used for a request. parseJsonResult
     * matches a reply only while the field still holds that string.
     */
    String activity;
    String subActivity;
    String activity1;
    ArrayList<String> products;
    int i;
    JSONObject c ;
    JSONArray jArr;
    String[] vlccbpname;
    String[] vlccbpid;
    /**
     * bp maps activity name to id, and bp1 maps sub-activity name to id. With duplicate names the
     * later put wins, so two activities with the same name both resolve to the id listed last.
     */
    Map<String,String> bp=new HashMap<>();
    Map<String,String> bp1=new HashMap<>();
    String[] activityname;
    String[] subactname;
    String VLCCname;
    String bpid;
    String routeid;
    String ccname;
    String place;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    String mprovider;
    Location locationa;
    boolean isImageFitToScreen;
    HashMap<JSONObject,JSONObject> h1 = new HashMap<JSONObject,JSONObject>();
    String CCname;
    String CCnameForExecutive;
    String vlccname;
    String vlccid;
    String ccid;
    String organizationid;
    String clientid;
    String activeFarmer;
    /**
     * Server id of the record created by the post. uploadMedia sends it as recordid.
     */
    String fieldstaffid;
    String response;
    String response1;
    /** Minimum distance to change Updates in meters - 10 meters */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /** Minimum time between updates in milliseconds - 1 minute */
    private static final long MIN_TIME_BW_UPDATES =
            1000 * 60 * 1;
    GPSTracker gps;
    byte[] picture;
    /**
     * UTC timestamp set by getDate. It is posted as the record's "date".
     */
    String date1;
    /**
     * Shows the local date and time. Its text is what the SQLite row stores as dateTime.
     */
    TextView dateTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fieldstaff);
        // Passing this activity makes it the receiver of every reply through parseJsonResult.
        service = new CallWebService(this);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        spinner1= (TextView) findViewById(R.id.spinner1);
        spinner2= (TextView) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        cc= (EditText) findViewById(R.id.cc);
        vlcc= (EditText) findViewById(R.id.vlccCode);
        remarks= (EditText) findViewById(R.id.remarks);
        loc= (TextView) findViewById(R.id.t1);
        context = getApplicationContext();
        location= (EditText) findViewById(R.id.location);
        location.setOnClickListener(new View.OnClickListener() {
            String addr;

            @Override
            public void onClick(View view) {
                // A new tracker is made on each tap, so the place name comes from a fresh reading
                // and not one taken when the screen opened.
                gps = new GPSTracker(Fieldstaff.this);

                if(gps.canGetLocation()){
                    double latitude = gps.getLatitude();
                    double longitude = gps.getLongitude();
                    getAddress(latitude,longitude);
                }else{
                    gps.showSettingsAlert();
                }

            }

        });
        // The transaction type is fixed for the user, but it is still read on submit.
        spinner3.setEnabled(false);
        try {
            // Both lookups set ccname, ccid and the cc field, so whichever reply is handled last
            // decides the chilling centre shown and sent.
            getCCName();
            getCCNameForExecutive();
        } catch (Exception e) {
            e.printStackTrace();
        }


        spinner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityDialogBox();
            }
        });
        spinner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subActivityDialogBox();
            }
        });

        submit= (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are read at tap time, so edits made just before pressing submit are
                // included.
                chill = cc.getText().toString();
                vlc = vlcc.getText().toString();

                datendtime = dateTime.getText().toString();
                activityName=spinner1.getText().toString();
                subact=spinner2.getText().toString();
                remark=remarks.getText().toString();
                locate=location.getText().toString();
                transact=spinner3.getSelectedItem().toString();

                // Only the activity and sub-activity are required. Location, remarks and VLCC may
                // be empty.
                if(DataValidation.isNullString(activityName)){
                    Toast.makeText(Fieldstaff.this, "Please select activity", Toast.LENGTH_LONG).show();
                    return;
                }
                if(DataValidation.isNullString(subact)){
                    Toast.makeText(Fieldstaff.this, "Please select sub activity", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The button stays disabled until OK is pressed in the dialog that the post
                    // reply opens. This stops a second submit while one is pending.
                    submit.setEnabled(false);
                    submit.setBackgroundResource(R.drawable.buttonbackground_invisible);
                    // Must run after remark, locate and transact are read above, because it posts
                    // those field values.
                    ActiveFarmer();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The local row is written right away, whatever the server later replies. It
                // stores the centre and VLCC ids, not the text shown in the cc and vlcc fields.
                submitrecords(ccid, vlccid, datendtime, activityId, subactId, locate, remark, transact);

            }

        });



        // dateTime has to be found before getDate runs, because getDate writes into it.
        dateTime = (TextView) findViewById(R.id.datetime);
        getDate();

        takePic= (ImageView) findViewById(R.id.take);

        pic= (ImageView) findViewById(R.id.imageview1);
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo goes to dodla/<ccname>_fieldstaff.jpg in external storage, so a new
                // photo replaces the one before it. If ccname is still null, string joining makes
                // the name null_fieldstaff.jpg.
                String file = "dodla";
                File newfile = new File(Environment.getExternalStorageDirectory(), file);
                newfile.mkdirs();
                String file1=ccname+"_fieldstaff.jpg";
                File newfile1 = new File(newfile, file1);
                mCapturedImageURI = Uri.fromFile(newfile1);
                // With EXTRA_OUTPUT the camera saves the full image to this file, and
                // onActivityResult reads it back from the same URI.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        });





    }


    /**
     * Inserts one row into the local "fieldstaff" table. The vlcc, location and remarks columns
     * are set only when non-empty; otherwise they take the table default. insert returns -1 on
     * failure, and here the result is only printed.
     */
    private void submitrecords(String chill, String vlc, String datendtime, String activity, String subact, String locate, String remark, String transact) throws SQLiteException {
        SQLiteDatabase db = new FmrRegDBHelper(this).getWritableDatabase();
        ContentValues values = new ContentValues();

            // Put even when null, which stores SQL NULL for the column.
            values.put("chillcentre", chill);
        if (!DataValidation.isNullString(vlc)) {
            values.put("vlcc", vlc);
        }
        values.put("dateTime", datendtime);
        values.put("activity", activity);
        values.put("subactivity", subact);
        if (!DataValidation.isNullString(locate))
            values.put("location", locate);
        if (!DataValidation.isNullString(remark))
            values.put("remarks", remark);
        values.put("transaction_type", transact);
        long id=db.insert("fieldstaff", null, values);
        System.out.println("Record saved : "+String.valueOf(id)  +"\n"+ "Chilling Centre: "+chill+"\n"+"VLCC: "+vlc+"\n"+"Date and Time: "+datendtime+"\n"+"activity: "+activity+"\n"+"sub activity: "+subact+"\n"+"Location: "+locate+"\n"+"remark"+remark);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a finished camera capture loads the photo. If reading fails, photo keeps its
        // previous value, and that is what gets shown.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), mCapturedImageURI);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The preview replaces the camera icon on the take button itself. The onCreate handler
            // that launches the camera is then swapped out below.
            takePic.setImageBitmap(photo);
        }
        // After a capture attempt the image opens the media gallery instead of the camera
        takePic.setOnClickListener(new View.OnClickListener() {
                // Opens the device's internal media images collection, not the photo just
                // captured.
                final Uri contentUriFile = Uri.parse("content://media/internal/images/media");
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, contentUriFile );
                    startActivity(intent);
                }
            });



    }
    /**
     * Encodes the bitmap as PNG. PNG is lossless, so Bitmap.compress ignores the quality argument
     * of 0.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }


    /**
     * Called only from the successful post-reply branch, after fieldstaffid, clientid and
     * organizationid have been read from that reply.
     */
    private void uploadMedia() {

        // The upload runs on its own thread, and the toast is shown back on the UI thread.
        new Thread(() -> {
        try {

            // permitAll lets the blocking upload below run on this thread without StrictMode
            // network checks.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);




            // A literal path that has to match the file the camera handler builds from ccname. A
            // different ccname between capture and upload would point at another file.
            String fileName = "/storage/emulated/0/dodla/"+ccname+"_fieldstaff.jpg";
            File sourceFile = new File(fileName);

           // The compressed copy is the file that gets uploaded. The original capture is deleted,
           // so a later record without a new photo does not upload it again.
           File compressedImage = new Compressor(this).compressToFile(sourceFile);
           sourceFile.delete();
            // The upload uses BASE_RIL, not the BASE_RIL_URL used by the other requests.
            String requestURL = Constants.BASE_RIL + "UploadFile?"+new Constants().USER_N_PASSWORD;

            // Multipart form sent in UTF-8. The record fields are added first, then the file part,
            // and finish sends the request.
            FileUploader multipart = new FileUploader(requestURL, "UTF-8",Fieldstaff.this);


            multipart.addFormField("recordid", fieldstaffid);

            // A fixed value sent unchanged with every upload, beside the record, client and
            // organization ids.
            multipart.addFormField("tableid", "DFDF5E56396A41FA8FA3CA7C0C05F705");

            multipart.addFormField("clientid", clientid);

            multipart.addFormField("orgid",organizationid );


                multipart.addFilePart("file", compressedImage);

            // Returns the server's reply as a list of lines, which is only logged.
            List<String> response = multipart.finish();

            Log.v("rht", "SERVER REPLIED:");

            for (String line : response) {
                Log.v("rht", "Line : "+line);
            }

            // A Toast must be shown from the UI thread, so the message is posted there.
            runOnUiThread(() -> Toast.makeText(Fieldstaff.this,"File uploaded successfully!!!",Toast.LENGTH_SHORT).show());

        } catch (Exception ex) {

            // Failures, such as a missing photo file or a network error, are only printed, and no
            // message is shown to the user.
            ex.printStackTrace();
        }
        }).start();
    }

    /**
     * Sets both the shown local date and time and the UTC date1. It runs in onCreate and after a
     * successful push, so both values record when the form was opened or last cleared, not when
     * submit was pressed.
     */
    private void getDate() {
        Calendar cal = Calendar.getInstance();
        int sec = cal.get(Calendar.SECOND);
        int min= cal.get(Calendar.MINUTE);
        int hr = cal.get(Calendar.HOUR);

        Date date = new Date( );
        String strDateFormat = "dd-MMM-yyyy";
        // No Locale is given, so month abbreviations and the AM/PM marker follow the device's
        // default language.
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        String formattedDate= sdf.format(date);

        String strTimeFormat = "hh:mm:ss a";
        // hh is the 12-hour clock, so 14:05:09 local time shows as 02:05:09 PM.
        SimpleDateFormat sdf1 = new SimpleDateFormat(strTimeFormat);
        String formattedTime= sdf1.format(date);


        // The "+00:00" suffix is literal text, so the time is formatted in UTC to match it.
        String strDateFormat1 = "yyyy-MM-dd'T'HH:mm:ss+00:00";
        SimpleDateFormat sdf11 = null;
        try {
            sdf11 = new SimpleDateFormat(strDateFormat1);
            // For example, a device at UTC+05:30 reading 14:05:09 local time yields
            // "T08:35:09+00:00" in date1.
            sdf11.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formattedDate1 = sdf11.format(new Date( ));
            date1=formattedDate1;
        } catch (Exception e) {
            e.printStackTrace();
        }


        int d = cal.get(Calendar.DAY_OF_MONTH);
        int m = cal.get(Calendar.MONTH);
        int y = cal.get(Calendar.YEAR);


        dateTime.setText(formattedDate.toString() + " " +formattedTime.toString());
        dateTime.setGravity(Gravity.CENTER);
        dateTime.setTextSize(16);
    }
    /**
     * A new dialog is built on each tap. The activity branch of parseJsonResult binds its list to
     * lv and dismisses dialog1, so both must refer to this dialog when the reply is handled.
     */
    private void activityDialogBox(){

        dialog1 = new Dialog(this);
        dialog1.setContentView(R.layout.activity_searchbar);

        try {
            // The request is sent before lv is assigned below. The list is filled only in the
            // reply branch.
            getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv = (ListView) dialog1.findViewById(R.id.list_view);

        inputSearch = (EditText) dialog1.findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs,int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (Fieldstaff.this.adapter != null) {
                    Fieldstaff.this.adapter.getFilter().filter(cs);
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




        dialog1.show();
    }



    /**
     * Same pattern as the activity dialog, but lv2 is assigned before the request so the reply
     * branch can bind to it.
     */
    private void subActivityDialogBox(){

        dialog2 = new Dialog(this);
        dialog2.setContentView(R.layout.activity_searchagent);




        lv2= (ListView) dialog2.findViewById(R.id.list_view);
        inputSearch2=(EditText) dialog2.findViewById(R.id.inputSearch);



        try {
            // Before any activity is chosen, activityId is null, and string joining puts the text
            // null into the where filter.
            getSubcAtivity(activityId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        inputSearch2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs,int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (Fieldstaff.this.adapter2 != null) {
                    Fieldstaff.this.adapter2.getFilter().filter(cs);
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
     * Fetches sub-activities whose dDLActivity equals the given id. %27 is the URL-encoded
     * apostrophe around the value.
     */
    private void getSubcAtivity(String activityId) throws Exception {

        subActivity="DDL_SubActivity?" + new Constants().USER_N_PASSWORD+"&_where=dDLActivity=%27"+activityId+"%27&_selectedProperties=organization,activityname,dDLActivity,id" ;
        // The reply is matched by BASE_RIL_URL plus the stored subActivity string, so that field
        // must not change before the reply arrives.
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + subActivity, true);
    }

    /**
     * Fetches every activity with its name and id, with no filter.
     */
    private void getActivity() throws Exception {
       activity="DDL_Activity?" + new Constants().USER_N_PASSWORD+"&_selectedProperties=organization,activityname,id" ;
       service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + activity, true);



    }
    /**
     * Looks up the warehouse whose ddlEmp equals BUSINESS_PARTNER_ID. Its reply fills the chilling
     * centre using the "name" property.
     */
    private void getCCNameForExecutive() throws Exception {
        CCnameForExecutive="Warehouse?" + new Constants().USER_N_PASSWORD+"&_where=ddlEmp=%27"+ new Constants().BUSINESS_PARTNER_ID +"%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + CCnameForExecutive, true);


    }
    /**
     * Looks up the route whose supervisor equals BUSINESS_PARTNER_ID. Its reply gives the route id
     * needed for the VLCC lookup.
     */
    private void getCCName() throws Exception {
        CCname="DDL_Routemaster?" + new Constants().USER_N_PASSWORD+"&_where=supervisor=%27"+ new Constants().BUSINESS_PARTNER_ID +"%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + CCname, true);


    }
    /**
     * Must run only after routeid is set. It is called from the route reply branch right after
     * that assignment.
     */
    private void getVLLCCName() throws Exception {
        VLCCname="BusinessPartner?" + new Constants().USER_N_PASSWORD+"&_where=ddlRoutecode=%27"+ routeid +"%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + VLCCname, true);


    }
    /**
     * Posts {"data": {...}} built from fields set elsewhere: the chosen ids from the dialogs, ccid
     * and vlccid from the lookups, date1 from getDate, and the form values just read by the submit
     * handler.
     */
    private void ActiveFarmer() throws Exception
    {
        activeFarmer="DDL_Fieldstaffactivity?" + new Constants().USER_N_PASSWORD;

        JSONObject json2 = new JSONObject();

        JSONObject json = new JSONObject();
        // With org.json, put with a null value removes the key. For example, a null vlccid leaves
        // "vlcc" out of the posted object.
        json.put("_entityName", "DDL_Fieldstaffactivity").put("activityname", activityId).put("subactivity", subactId).put("chillingcentre", ccid).put("vlcc", vlccid).put("date", date1).put("remarks", remark).put("actlocation", locate).put("transactiontype", transact);


        json2.put("data",json);
        // The reply goes to the activeFarmer branch of parseJsonResult, which re-enables the
        // submit button.
        service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + activeFarmer, json2, true);

    }



    /**
     * Chooses a branch by case-insensitive comparison of the reply URL with each stored query
     * string. Each branch treats status "0" as success. The lookup branches read only the first
     * row of data, so with several matches the first returned wins.
     */
    @Override
    public void parseJsonResult(JSONObject result, String webserviceName) {


        if (webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL + CCname)){
            System.out.println("farmers RESPONSE : " + result.toString());
            JSONObject json1 = result.optJSONObject("response");

            String status = json1.optString("status");

            if (status.equalsIgnoreCase("0")) {
                try {
                    // The first route row gives the route id, its warehouse id and that
                    // warehouse's display identifier.
                    routeid = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("id");
                    ccid = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("warehouse");
                    ccname = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("warehouse$_identifier");
                    cc.setText(ccname);

                    try {
                        // The chained VLCC lookup uses the routeid set just above, so it has to
                        // come after that assignment.
                        getVLLCCName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {

                }
            }
        }  else

        if (webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL + VLCCname)){
            System.out.println("farmers RESPONSE : " + result.toString());
            JSONObject json1 = result.optJSONObject("response");

            String status = json1.optString("status");

            if (status.equalsIgnoreCase("0")) {
                try {
                    vlccid = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("id");
                    vlccname = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("name");
                    vlcccode = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("searchKey");
                    // For example, searchKey "V12" and name "North" appear as "V12-North".
                    vlcc.setText(vlcccode + "-" + vlccname);

                } catch (Exception e) {

                }
            }
        }  else

            if (webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL + activeFarmer)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Fieldstaff.this);

            // Not cancelable, so the user has to press OK. That handler is the only place that
            // re-enables submit, on success and on error.
            builder.setCancelable(false);
            JSONObject json1 = result.optJSONObject("response");

            String status = json1.optString("status");

            if (status.equalsIgnoreCase("0")) {
                try {

                    // These three ids must be read before uploadMedia runs, because the upload
                    // thread sends them.
                    fieldstaffid = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("id");
                    clientid = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("client");
                    organizationid = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("organization");

                    builder.setTitle("Record Successfully Pushed");

                   // The upload runs on its own thread while the form is cleared below. The cc and
                   // vlcc fields and their ids are kept for the next record.
                   uploadMedia();


                   activityName ="";
                   activityId = "";
                   spinner1.setText("Select here");
                   subact = "";
                   subactId = "";
                    spinner2.setText("Select here");
                    remarks.setText("");
                    location.setText("");
                    // Refreshes the shown time and date1 for the next record.
                    getDate();
                    takePic.setImageResource(R.drawable.upload);

                } catch (Exception e) {

                }
            } else {

                // Any non-zero status gets this title. The local SQLite row written on submit
                // stays in place.
                builder.setTitle("error");
            }
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    submit.setEnabled(true);
                    submit.setBackgroundResource(R.drawable.buttonbackground);

                }

            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();


        }
       else if (webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL + CCnameForExecutive)){

            JSONObject json1 = result.optJSONObject("response");

            String status = json1.optString("status");

            if (status.equalsIgnoreCase("0")) {
                try {

                    // The executive lookup takes the centre name from "name", while the route
                    // lookup uses "warehouse$_identifier".
                    ccname = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("name");
                    ccid = result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("warehouse");
                    cc.setText(ccname);
                } catch (Exception e) {

                }
            }
           }
        else if (webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL + activity)){
            JSONObject json1 = result.optJSONObject("response");

            String status = json1.optString("status");

            if (status.equalsIgnoreCase("0")) {
                try {

                    // The activity list fills parallel id and name arrays, records each name-to-id
                    // pair in bp, and binds the names to the dialog's list.
                    JSONObject jsonObj = result.getJSONObject("response");
                    jArr = jsonObj.getJSONArray("data");

                    String[] activityid=new String[jArr.length()];
                    activityname=new String[jArr.length()];
                    // The loop uses the shared i and c fields, so every reply parse overwrites
                    // them.
                    for (i = 0; i < jArr.length(); i++) {
                        c = jArr.getJSONObject(i);
                        activityid[i] = c.getString("id");
                        activityname[i] = c.getString("activityname");
                        bp.put(activityname[i],activityid[i]);

                    }
                    // A new list is made on each reply, so the dialog shows only the latest
                    // activities.
                    products = new ArrayList<String>();

                    for ( i = 0; i < jArr.length(); i++) {

                        products.add(activityname[i]);

                    }

                    adapter = new ArrayAdapter<String>(this,
                            R.layout.list_item, R.id.product_name, products);

                    // Binding data
                    //Assigning adapter to listView
                    lv.setAdapter(adapter);

                    // Clicking item event
                    lv.setClickable(true);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {

                            // getItemAtPosition goes through the adapter, so after filtering the
                            // position refers to the filtered list. The name is then mapped back
                            // to its id with bp.
                            String p1 = (String) lv.getItemAtPosition(position);
                            activityId = (bp.get(p1));
                            activityName = p1;

                            spinner1.setText(activityName);
                            dialog1.dismiss();

                        }
                    });



                } catch (Exception e) {

                }


            }

        }



        else if (webserviceName.equalsIgnoreCase(Constants.BASE_RIL_URL + subActivity)){
            // Mirrors the activity branch for sub-activities. bp1 is never cleared, so names from
            // an earlier activity stay in it, and a shared name resolves to whichever id was put
            // last.
            JSONObject json1 = result.optJSONObject("response");

            String status = json1.optString("status");

            if (status.equalsIgnoreCase("0")) {
                try {
                    JSONObject jsonObj1 = result.getJSONObject("response");
                    jArr = jsonObj1.getJSONArray("data");

                    subactname=new String[jArr.length()];
                    String[] subactivityid=new String[jArr.length()];
                    for ( i = 0; i < jArr.length(); i++) {
                        c = jArr.getJSONObject(i);
                        subactname[i] = c.getString("activityname");
                        subactivityid[i] = c.getString("id");
                        bp1.put(subactname[i],subactivityid[i]);
                    }
                    products = new ArrayList<String>();

                    for ( i = 0; i < jArr.length(); i++) {

                        products.add(subactname[i]);

                    }

                    adapter2 = new ArrayAdapter<String>(this,
                            R.layout.list_item, R.id.product_name, products);

                    // Binding data
                    //Assigning adapter to listView
                    lv2.setAdapter(adapter2);

                    // Clicking item event
                    lv2.setClickable(true);
                    lv2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {


                            String pv2 = (String)lv2.getItemAtPosition(position);
                            subactivity = (bp1.get(pv2));
                            subact = pv2;
                            // subactId is the value actually posted. subactivity only holds the
                            // looked-up id for this step.
                            subactId=subactivity;
                            spinner2.setText(subact);
                            dialog2.dismiss();

                        }
                    });



                } catch (Exception e) {

                }


            }

        }


        }
    /**
     * Asks the Geocoder for at most one result and fills the location field with the sub-locality,
     * or with the locality when isNullString finds no sub-locality.
     */
    public void getAddress(double lat, double lng){
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            // With no match it returns quietly, leaving whatever the location field already holds.
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address obj = addresses.get(0);
                if(DataValidation.isNullString(obj.getSubLocality())){
                location.setText(obj.getLocality());
            }else{
                location.setText(obj.getSubLocality());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A geocoding I/O failure shows the exception message instead of filling the field.
            Toast.makeText(this,e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Each resume geocodes again and overwrites the location field. Any exception is
            // swallowed so resuming the screen cannot fail here.
            gps = new GPSTracker(Fieldstaff.this);

            // onResume also runs after onCreate and after returning from the camera, so the
            // location field is filled when the screen first appears and again after each capture.
            if(gps.canGetLocation()){
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                getAddress(latitude,longitude);
            }else{
                // While location is unavailable, the settings prompt appears on every resume.
                gps.showSettingsAlert();
            }
        }catch (Exception e){

        }

    }

}
