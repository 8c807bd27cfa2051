/*
 * Runs a milk collection screen. A farmer code typed into a dialog is looked up online with a
 * BusinessPartner query, or offline in a saved registration file. The weighing scale on USB-serial
 * port 0 supplies the weight, the analyzer on port 1 supplies fat, SNF and CLR, and each analyzer
 * chunk starts a rate lookup whose rate times weight gives the amount. The PL2303MultiLib object
 * counts ports in onResume, an Open button sets up a port and starts its read thread, and each
 * thread posts parsing to a main-thread Handler that fills shared fields such as weight, fatInt,
 * snfInt and clrInt. Web replies arrive in parseJsonResult, which tells requests apart only by
 * comparing the reply URL with the URL string each request method stored in a field.
 * getMilkReceipt numbers the receipt, stores it for upload, inserts it into the SQLite milkReceipt
 * table, counts unsynced rows and sends an SMS slip, while the printer button writes a text slip
 * to port 2.
 */
package ssg.dodladairy1;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.fragments.FarmerPreRegistrationFragment;
import ssg.dodladairy1.fragments.MilkdataFragment;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.CheckNetworkConnctivity;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

import tw.com.prolific.pl2303multilib.PL2303MultiLib;

public class MilkData extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, IJsonParserInterface {

    TextView avgfat, avgsnf, avgltr;
    /**
     * Text forms of the averages worked out by average(); the fat and SNF texts are cut to their
     * first three characters.
     */
    String ffatavg, fsnfavg, fwtavg;
    private SQLiteDatabase mDb;
    /**
     * Maps a product's display name to its product id. Both product-list builders fill it, and a
     * list click uses it to turn the tapped name back into ProductId; when two products share a
     * name, the one put in later wins.
     */
    Map<String, String> bp = new HashMap<String, String>();
    private Cursor mCursor;
    JSONArray jArr;
    /**
     * Intent action string handed to the PL2303MultiLib constructor, which uses it for USB
     * permission requests.
     */
    private static final String ACTION_USB_PERMISSION = "ssg.dodladairy1.USB_PERMISSION";
    private static boolean isCalledCodePopUp;
    private Spinner mType;
    /**
     * Set from the first character of the milk-type spinner item ('1', '2' or '3'). The rate-chart
     * path writes lower-case values ("cow", "buffalo") and the print path upper-case ones; any
     * other first character leaves the previous value.
     */
    private String milkType = null;
    private EditText farmerCode;
    private TextView farmerName;
    private TextView milktype;
    private Button ok, cancel, send, tel, reset;
    Dialog dialog, dialog1, dialog2;
    EditText input, txt, inputSearch2;
    JSONObject jsonObj;
    private ListView lv2;
    ArrayAdapter<String> adapter2;
    String[] productid;
    String[] productname, milkrate;
    JSONObject c;
    /**
     * farmerInfo, products_url, latestRatechart_url and finalrate_url keep the last request string
     * of each kind. parseJsonResult picks its branch by comparing the reply URL with them, so a
     * newer request of the same kind changes which reply matches.
     */
    String farmerphone, farmerid, farmerInfo, products_url, farmermobile,
            name, farmCode, ddlFarmerregcode, mt, latestRatechart_url,finalrate_url,ProductId;
    /**
     * ackn is "N" or "Y": postReciptDataToServer sets it to "N", and only a status "0" reply to
     * the milkreiept URL sets it to "Y". Its value is saved as the synced column of the SQLite
     * row. VilID is the prefix of every receipt id.
     */
    String ackn = "N", VilID = new Constants().VLCC_NAME, SfarmerName, latestratechartId,ProductName;
    /**
     * GenID is the receipt id built in getMilkReceipt as VilID + farmCode + record number, for
     * example VilID "V", code "101" and record 5 give "V1015". It starts as "1" until a receipt is
     * saved.
     */
    String milkreiept, GenID = "1";
    String LvlccId, LvlcpId;
    CallWebService service;
    Context context;
    /**
     * j selects which 50-character block of analyzer text holds the current reading.
     * getMilkReceipt adds one after each receipt and reSetData puts it back to 0. i is the row
     * counter used by average().
     */
    int i = 0, j = 0, k = 0, recID, count, unSynced;
    Spinner transaction;
    Spinner baudrate;
    private String lan;
    Locale myLocale;
    RadioGroup lanGroup;
    RadioButton lanButton;
    private Button eng;
    /**
     * fat, snf and wt collect the sums in average() and then hold the averages.
     */
    float fat = 0, fatfloat, snffloat, wtfloat, snf = 0, wt = 0;
    String fatavg, snfavg, wtavg, sms;
    float favgfat, favgsnf, favgwt, rate = 0, finalrate;
    /**
     * Last weight read from the scale: seven characters cut from an 11-byte frame. It starts as
     * "0" and is used for the online amount, the receipt record and the SMS slip.
     */
    String FinalRate,weight="0";

    private int iDeviceCount = 0;
    private boolean bReceiverRegistered = false;
    /**
     * Marks which ports (0 weighing, 1 analyzer, 2 printer) have been opened. MAX_DEVICE_COUNT is
     * a compile-time constant, so it can size this array even though it is declared further down.
     */
    private boolean[] bDeviceOpened = new boolean[MAX_DEVICE_COUNT];

    /**
     * Port indexes: 0 is the weighing scale, 1 the quality analyzer and 2 the printer. These
     * indexes are used by the Open buttons, the baud spinners, the read loops and the detach
     * receiver.
     */
    private static final int MAX_DEVICE_COUNT = 3;
    private static int DeviceIndex1 = 0;
    private static int DeviceIndex2 = 1;
    private static int DeviceIndex3 = 2;
    private Spinner baudRate_Weight, baudRate_Anlzr, baudRate_Print;
    private Button btOpen1, btOpen2, btOpen3;

    /*RawData Display or Just for Testing Purpose*/
    private TextView tvReadFAT, tvReadSNF, tvReadCLR, tvReadWeight, tvReadRate,
            tvReadAmount, tvRead2, tvRead3;
    /**
     * Current UART settings for each port, by index. A baud spinner change or a printer write
     * replaces the entry.
     */
    private UARTSettingInfo[] gUARTInfoList;
    /**
     * onDestroy sets gThreadStop to ask the read loops to stop. gRunningReadThread stops
     * OpenUARTDevice from starting a second read thread for a port that already has one.
     */
    private boolean[] gThreadStop = new boolean[MAX_DEVICE_COUNT];
    private boolean[] gRunningReadThread = new boolean[MAX_DEVICE_COUNT];

    PL2303MultiLib mSerialMulti;
    /**
     * Turns DumpMsg logging on or off.
     */
    private static boolean bDebugMesg = true;

    public String baudaratesel, transactiontype;
    TextView Wbaudrate, Abaudrate, Pbaudrate;

    String recID2 = "";
    int lastrecId = 1;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals(getString(R.string.pref_anlzr_key))) {
            loadBRatePreferences(sharedPreferences);
        } else if (key.equals(getString(R.string.pref_weight_key))) {
            loadBRatePreferences(sharedPreferences);
        } else if (key.equals(getString(R.string.pref_print_key))) {
            loadBRatePreferences(sharedPreferences);
        }
    }

    // Method for Create a Call to Get an Latest Rate Chart Version (URL) Functionality :-

    private void getLatestRateChartVersion() throws Exception {
        // Reads the milk type from the first character of the spinner text, so the spinner items
        // have to start with '1', '2' or '3'.
        mt = mType.getSelectedItem().toString();
        if (mt.charAt(0) == '3') {
            milkType = "MIXED";
        } else if (mt.charAt(0) == '2') {
            milkType = "buffalo";
        } else if (mt.charAt(0) == '1') {
            milkType = "cow";
        }
        // Asks for the price-list versions of the configured rate chart that are Approved, newest
        // update first, with rows 0 to 1 so only the latest comes back. The stored string already
        // holds the base URL, so parseJsonResult compares it as is.
        latestRatechart_url = Constants.BASE_RIL_URL + "PricingPriceListVersion?"
                + new Constants().USER_N_PASSWORD + "&_where=priceList=%27"
                + new Constants().RATECHART_ID + "%27%20and%20ddlApprlstatus=%27Approved%27"
                + "&_sortBy=updated%20desc&_startRow=0&_endRow=1";
        service.makeJsonObjectRequestGet(latestRatechart_url, true);
    }

    /**
     * The stored products_url leaves out the base URL, so parseJsonResult adds
     * Constants.BASE_RIL_URL again before comparing.
     */
    private void getProductList() throws Exception {
        products_url = "Product?" + new Constants().USER_N_PASSWORD + "&_selectedProperties=id";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + products_url, true);
    }

    private void getFinalRate() throws Exception {
        // Looks up the rate row for one price-list version, product, fat and SNF.
        // latestratechartId must already have been set by the version reply, and fatInt and snfInt
        // go into the query text exactly as the analyzer parse wrote them, e.g. "04.50".
        finalrate_url = "DDL_Rcrate?" + new Constants().USER_N_PASSWORD + "&_where=pricelistVersion=%27" +
                latestratechartId + "%27%20and%20product=%27" + ProductId + "%27%20and%20fat=%27" + fatInt + "%27%20and%20snf=%27" + snfInt + "%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + finalrate_url, true);
    }

    private void getFarmerInfo() {
        // The farmer code is typed by the user, so quotes are escaped and the value is URL-encoded
        String safeFarmCode = Uri.encode(farmCode.replace("'", "''"));
        // A farmer matches only when the agent id, the registration code and the VLCC all equal
        // the configured or typed values.
        farmerInfo = "BusinessPartner?" + new Constants().USER_N_PASSWORD +
                "&_where=ddlVlagt=%27" + new Constants().BUSINESS_PARTNER_ID + "%27%20and%20ddlFarmerregcode=%27" + safeFarmCode + "%27%20and%20ddlVlcc=%27" + new Constants().VLCC+"%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + farmerInfo, true);
    }

    /**
     * Builds the DDL_Milkreceipt record and passes it to saveDataOffline under MilkdataFragment's
     * class name; no request is sent from here. If the rate or amount text is empty or not a
     * number, Float.valueOf throws, the catch shows a toast, and nothing is stored.
     */
    private void postReciptDataToServer() {
        // Creating POST parameters

        try {
            JSONObject milkAgentData = new JSONObject();
            JSONObject params = new JSONObject();
            params.put("_entityName", "DDL_Milkreceipt");
            params.put("farcode", farmCode);
            params.put("product", ProductId);
            params.put("vlcc", new Constants().VLCC);
            params.put("vlcp", new Constants().BUSINESS_PARTNER_ID);
            // The rate and amount are read back from the text views, so they must already hold
            // numbers from a rate lookup; an empty view throws and ends in the toast below.
            params.put("rate", Float.valueOf(tvReadRate.getText().toString()));
            params.put("amount", Float.valueOf(tvReadAmount.getText().toString()));
            params.put("weight", Float.valueOf(weight));
            // The analyzer strings parse as plain decimals, so "04.50" is stored as 4.5.
            params.put("fat", Float.valueOf(fatInt));
            params.put("rEC", GenID);
            params.put("snf", Float.valueOf(snfInt));
            params.put("clr", Float.valueOf(clrInt));
            params.put("ddlFarmerregcode", ddlFarmerregcode);
            params.put("milkType", ProductName);
            milkAgentData.put("data", params);
            // Resets the acknowledgement, so the SQLite row inserted just afterwards in
            // getMilkReceipt is marked unsynced ("N").
            ackn = "N";
            // Keeps the receipt URL so a reply to it can be recognised in parseJsonResult; this
            // method sends nothing itself.
            milkreiept = "DDL_Milkreceipt?" + new Constants().USER_N_PASSWORD;
            SaveDataInExternalStorage saveData = new SaveDataInExternalStorage();
            // Only the inner "data" object is stored, under MilkdataFragment's class name as the
            // key.
            saveData.saveDataOffline(milkAgentData.optJSONObject("data"), MilkData.this,
                    MilkdataFragment.class.getName(), true);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MilkData.this, "Record not stored for upload", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void parseJsonResult(JSONObject json, String url) {
        String status;
        if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + farmerInfo)) {
            System.out.println("RESPONSE IN Farmerinfo CLASS : " + json.toString());
            status = json.optJSONObject("response").optString("status");
            if (status.equalsIgnoreCase("0")) {
                // Uses the first matching farmer and keeps the name, id, mobile number and
                // registration code in fields for the receipt, the SMS and the slip.
                JSONObject object = json.optJSONObject("response").optJSONArray("data").optJSONObject(0);
                milkrate = new String[json.optJSONObject("response").optJSONArray("data").length()];
                name = object.optString("name");
                farmerid = object.optString("id");
                farmermobile = object.optString("ddlMobileno");
                ddlFarmerregcode = object.optString("ddlFarmerregcode");
                // An empty name is taken to mean that no farmer has this code, and the user sees
                // an alert instead of a name.
                if (!DataValidation.isNullString(name)) {
                    farmerName.setText(name);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MilkData.this);
                    builder.setMessage("Farmer does not exist with this Farmercode");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        } else if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + milkreiept)) {
            System.out.println("RESPONSE IN milkreciept : " + json.toString());
            status = json.optJSONObject("response").optString("status");
            if (status.equalsIgnoreCase("0")) {
                ackn = "Y";
                Toast.makeText(MilkData.this, "Record Successfully Pushed Into ERP", Toast.LENGTH_SHORT).show();
            } else {
                ackn = "N";
                Toast.makeText(MilkData.this, "Record Not Pushed Into ERP", Toast.LENGTH_SHORT).show();
            }
        }else if(url.equalsIgnoreCase(latestRatechart_url)){
            System.out.println("RESPONSE IN latest ratechart: "+ json.toString());
            status = json.optJSONObject("response").optString("status");
            if (status.equalsIgnoreCase("0")) {
                latestratechartId = json.optJSONObject("response").optJSONArray("data")
                        .optJSONObject(0).optString("id");
                try {
                    getFinalRate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (url.equalsIgnoreCase(Constants.BASE_RIL_URL + products_url)) {
            status = json.optJSONObject("response").optString("status");
            if (status.equalsIgnoreCase("0")) {
                System.out.println("RESPONSE IN products CLASS : " + json.toString());
                JSONArray product = json.optJSONObject("response").optJSONArray("data");
                productid = new String[product.length()];
                productname = new String[product.length()];
                for (int i = 0; i < product.length(); i++) {
                    c = product.optJSONObject(i);
                    productid[i] = c.optString("id");
                    productname[i] = c.optString("_identifier");
                    bp.put(productname[i], productid[i]);
                }
                // Assign adapter to ListView
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < product.length(); i++) {
                    list.add(productname[i]);
                }
                adapter2 = new ArrayAdapter<String>(this, R.layout.list_item,
                        R.id.product_name, list);
                lv2.setAdapter(adapter2);
                lv2.setClickable(true);
                // Tapping a product sets ProductId and ProductName, shows the name and closes the
                // product dialog.
                lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        String itemval = (String) lv2.getItemAtPosition(position);
                        ProductId = bp.get(itemval);
                        ProductName = itemval;
                        milktype.setText(ProductName);
                        dialog2.dismiss();
                    }
                });
            }
        }else if(url.equalsIgnoreCase(Constants.BASE_RIL_URL + finalrate_url)){
            System.out.println("RESPONSE IN finalrate: "+ json.toString());
            status = json.optJSONObject("response").optString("status");
            if (status.equalsIgnoreCase("0")) {
                JSONObject rateRow = json.optJSONObject("response").optJSONArray("data")
                        .optJSONObject(0);
                // With no matching row the earlier rate and amount texts stay on screen.
                if (rateRow == null)
                    return;
                FinalRate = rateRow.optString("rate");
                String chartId = String.valueOf(FinalRate);
                tvReadRate.setText(chartId);
                // Amount is rate times weight. For example rate "30.0" and weight "0012.50" give
                // 30.0 × 12.5, shown as "375.0".
                double strVal = Double.valueOf(FinalRate);
                double weiVal = Double.valueOf(weight);
                String amt = String.valueOf(strVal * weiVal);
                tvReadAmount.setText(amt);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.milk_data);
        // For Allow all Policy on Main Thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        service = new CallWebService(this);
        // avgfat, avgsnf, avgwt
        avgfat = findViewById(R.id.avgfat);
        avgsnf = findViewById(R.id.avgsnf);
        milktype = findViewById(R.id.milktype);
        avgltr = findViewById(R.id.avgwt);
        mType = findViewById(R.id.mlkd_mtype_id);
        transaction = findViewById(R.id.transaction);

        farmerName = findViewById(R.id.mlkd_fname_id);
        // Fills the three baud labels from preferences and registers this activity for changes;
        // onDestroy unregisters it.
        setupSharedPreferences();
        // The farmer-code dialog opens as soon as the screen is created.
        dialogBox();

        btOpen1 = findViewById(R.id.Open_Weight);
        btOpen2 = findViewById(R.id.Open_Anlzr);

        reset = findViewById(R.id.resetBt);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reSetData();
            }
        });

        milktype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productsDilagbox();
            }
        });

        baudRate_Weight = findViewById(R.id.baudrate_Wt);
        baudRate_Anlzr = findViewById(R.id.baudrate_Anlzr);
        baudRate_Print = findViewById(R.id.baudrate_Print);

        /*
         * get BaudRate list from strings.xml
         */

        ArrayAdapter<CharSequence> baudAdapter = ArrayAdapter.createFromResource(this,
                R.array.BaudRateList, android.R.layout.simple_spinner_item);
        baudAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The three spinners share one adapter and start at positions 3, 0 and 1 of the
        // BaudRateList array. They stay disabled until SetEnabledDevControlPanel enables them when
        // a port opens.
        baudRate_Weight.setAdapter(baudAdapter);
        baudRate_Weight.setOnItemSelectedListener(new MyOnItemSelectedListener());
        baudRate_Weight.setSelection(3);
        baudRate_Weight.setEnabled(false);

        baudRate_Anlzr.setAdapter(baudAdapter);
        baudRate_Anlzr.setOnItemSelectedListener(new MyOnItemSelectedListener());
        baudRate_Anlzr.setSelection(0);
        baudRate_Anlzr.setEnabled(false);

        baudRate_Print.setAdapter(baudAdapter);
        baudRate_Print.setOnItemSelectedListener(new MyOnItemSelectedListener());
        baudRate_Print.setSelection(1);
        baudRate_Print.setEnabled(false);

        /*
         * To open the Weighing Machine we use this code
         */
        btOpen1 = findViewById(R.id.Open_Weight);
        btOpen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The weighing and analyzer buttons open their port; the printer button does not
                // open one and only writes the slip.
                OpenUARTDevice(DeviceIndex1);
            }
        });
        // The Open buttons start disabled; onResume enables them according to how many USB-serial
        // devices it finds.
        btOpen1.setEnabled(false);

        /*
         * To open the Quality Analyzer we use this code
         */
        btOpen2 = findViewById(R.id.Open_Anlzr);
        btOpen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OpenUARTDevice(DeviceIndex2);
            }

        });
        btOpen2.setEnabled(false);
        /*
         * To open the Printer machine we use this code
         */
        btOpen3 = findViewById(R.id.Open_Prnt);
        btOpen3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                WriteToUARTDevice(DeviceIndex3);
            }
        });
        btOpen3.setEnabled(false);
        /*
         * To show the data on the Milk Analyzer, Weight and Rate
         */
        tvReadFAT = findViewById(R.id.tvFATval);
        tvReadSNF = findViewById(R.id.tvSNFval);
        tvReadCLR = findViewById(R.id.tvCLRval);
        tvReadWeight = findViewById(R.id.tvWeightVal);
        tvReadRate = findViewById(R.id.tvRateVal);

        /*
         * To show the data on the Milk Analyzer, Weight and Rate
         * These Raw Data for the testing purpose.
         */
        tvRead2 = findViewById(R.id.raw_data);

        // Created after the spinners get their listener; the listener returns early while this is
        // still null or its port is not connected.
        mSerialMulti = new PL2303MultiLib((UsbManager) getSystemService(Context.USB_SERVICE),
                this, ACTION_USB_PERMISSION);

        gUARTInfoList = new UARTSettingInfo[MAX_DEVICE_COUNT];

        // Gives each port its own default settings object tagged with its index, and starts every
        // port as not opened and with no read thread.
        for (int i = 0; i < MAX_DEVICE_COUNT; i++) {
            gUARTInfoList[i] = new UARTSettingInfo();
            gUARTInfoList[i].iPortIndex = i;
            gThreadStop[i] = false;
            gRunningReadThread[i] = false;
            bDeviceOpened[i] = false;
        }
    }

    /**
     * Builds a new searchable product dialog each time. lv2 and inputSearch2 must be set before
     * getMilkproductsList, which attaches the adapter to lv2.
     */
    private void productsDilagbox() {
        dialog2 = new Dialog(this);
        dialog2.setContentView(R.layout.activity_searchagent);
        lv2 = dialog2.findViewById(R.id.list_view);
        inputSearch2 = dialog2.findViewById(R.id.inputSearch);
        try {
            getMilkproductsList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        inputSearch2.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // When user changed the Text
                adapter2.getFilter().filter(cs);

            }
        });
        dialog2.show();
    }

    /**
     * Reads the offline product list from Constants.MILK_PRODUCTS, a JSON array of objects with
     * "ProductID" and "Name". It fills the same arrays, map and list click handling as the online
     * product reply.
     */
    public void getMilkproductsList() throws JSONException {

        JSONArray product = new JSONArray(new Constants().MILK_PRODUCTS);
        System.out.println("millproducts: " + new Constants().MILK_PRODUCTS);
        productid = new String[product.length()];
        productname = new String[product.length()];

        for (int i = 0; i < product.length(); i++) {
            productid[i] = product.optJSONObject(i).optString("ProductID");
            productname[i] = product.optJSONObject(i).optString("Name");
            bp.put(productname[i], productid[i]);
        }
        // Assign adapter to ListView
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < product.length(); i++) {
            list.add(productname[i]);
        }
        adapter2 = new ArrayAdapter<String>(this, R.layout.list_item,
                R.id.product_name, list);
        lv2.setAdapter(adapter2);
        lv2.setClickable(true);
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                String itemval = (String) lv2.getItemAtPosition(position);
                ProductId = bp.get(itemval);
                ProductName = itemval;
                milktype.setText(ProductName);
                dialog2.dismiss();
            }
        });
    }

    /**
     * Opens a port only when the library is present and reports that port as connected; otherwise
     * it returns without a message.
     */
    private void OpenUARTDevice(int index) {
        if (mSerialMulti == null)
            return;
        if (mSerialMulti.PL2303IsDeviceConnectedByIndex(index) == false)
            return;
        UARTSettingInfo UARTSettingValue = gUARTInfoList[index];
        boolean bRet = false;
        // Port 0 opens with the setting's mBaudrate field and ports 1 and 2 with mBaudrate1; the
        // data bits, stop bits, parity and flow control come from the same settings object.
        if (index == 0) {
            Toast.makeText(this, "Baudrate  :" + UARTSettingValue.mBaudrate, Toast.LENGTH_LONG).show();
            bRet = mSerialMulti.PL2303OpenDevByUARTSetting(index,
                    UARTSettingValue.mBaudrate, UARTSettingValue.mDataBits,
                    UARTSettingValue.mStopBits, UARTSettingValue.mParity,
                    UARTSettingValue.mFlowControl);
        } else {
            Toast.makeText(this, "Baudrate  :" + UARTSettingValue.mBaudrate1, Toast.LENGTH_LONG).show();
            bRet = mSerialMulti.PL2303OpenDevByUARTSetting(index,
                    UARTSettingValue.mBaudrate1, UARTSettingValue.mDataBits,
                    UARTSettingValue.mStopBits, UARTSettingValue.mParity,
                    UARTSettingValue.mFlowControl);
        }

        if (!bRet) {
            Toast.makeText(this, "Can't set UART correctly!",
                    Toast.LENGTH_SHORT).show();
        } else {
            // After a successful open the port's Open button is disabled and its baud spinner is
            // enabled.
            if (DeviceIndex1 == index)
                SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder1, false, true);
            else if (DeviceIndex2 == index)
                SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder2, false, true);
            else if (DeviceIndex3 == index)
                SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder3, false, true);
            bDeviceOpened[index] = true;
            // Starts a read thread only if none is running for this port, so pressing Open again
            // does not add a second reader.
            if (gRunningReadThread[index] == false)
                UpdateDisplayView(index);
            Toast.makeText(
                    this,
                    "Open ["
                            + mSerialMulti.PL2303getDevicePathByIndex(index)
                            + "] successfully!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the port's running flag and clears its stop flag before starting the thread, so the
     * thread sees the right values from its first pass.
     */
    private void UpdateDisplayView(int index) {
        gThreadStop[index] = false;
        gRunningReadThread[index] = true;
        Toast.makeText(this, "Index :: " + index, Toast.LENGTH_SHORT).show();
        if (DeviceIndex1 == index)
            new Thread(ReadLoop1).start();
        else if (DeviceIndex2 == index) {
            new Thread(ReadLoop2).start();
        } else if (DeviceIndex3 == index)
            new Thread(ReadLoop3).start();
    }

    /**
     * Only port 2 gets content. For ports 0 and 1 the buffer stays null and nothing is written.
     */
    private void WriteToUARTDevice(int index) {
        String WriteBuffer = null;
        UARTSettingInfo UARTSetting = new UARTSettingInfo();
        if (mSerialMulti == null)
            return;
        if (mSerialMulti.PL2303IsDeviceConnectedByIndex(index) == false)
            return;
        if (DeviceIndex1 == index)
            WriteBuffer = null;
        else if (DeviceIndex2 == index)
            WriteBuffer = null;
        else if (DeviceIndex3 == index) {
            StringBuilder message = new StringBuilder();
            Date today = new Date();
            // The date is printed as day, short month name and four-digit year, and the time in
            // 12-hour form with an AM/PM marker, both in the device's default locale.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
            String date = dateFormatter.format(today);
            // Create a date format, then a date object to pair with it. This + that = String
            String DATE_FORMAT_NOW = "hh:mm a";
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            String time = sdf.format(today);

            Toast.makeText(this, "Printing . . .", Toast.LENGTH_SHORT).show();

            mt = mType.getSelectedItem().toString();
            if (mt.charAt(0) == '3') {
                milkType = "MIXED";
            } else if (mt.charAt(0) == '2') {
                milkType = "BUFFALO";
            } else if (mt.charAt(0) == '1') {
                milkType = "COW";
            }

            try {
                message.append("\r\t\t Acknowledgement Slip");
                message.append("\r");
                message.append("\tDate : " + date.toString());
                message.append("\r");
                message.append("\tTime : " + time.toString());
                message.append("\r");
                message.append("\tCode : " + farmCode);
                message.append("\r");
                message.append("\tName : " + farmerName.getText().toString());
                message.append("\r");
                message.append("\tMilkType : " + ProductName);
                message.append("\r");
                // Prints characters 1 to 6 of the weight text; "0012.50" prints as "012.50". A
                // text shorter than seven characters throws, the catch shows a toast, and the
                // lines added before that point are still sent.
                message.append("\tQuantity : " + tvReadWeight.getText().toString().substring(1, 7));
                message.append("\r");
                message.append("\tFAT : " + tvReadFAT.getText().toString());
                message.append("\r");
                message.append("\tSNF : " + tvReadSNF.getText().toString());
                message.append("\r");
                message.append("\tCLR : " + tvReadCLR.getText().toString());
                message.append("\r");
                message.append("\tRate : " + tvReadRate.getText().toString());
                message.append("");
                message.append("\tAmount : " + tvReadAmount.getText().toString());
                message.append("\n\n\n\r\r");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Please check any data not null", Toast.LENGTH_LONG).show();
            }
            // Line feeds and carriage returns are added after the slip whether or not the try
            // block finished.
            message.append("\n");
            message.append("\r");
            message.append("\n");
            message.append("\n");
            message.append("\n");
            message.append("\n");
            WriteBuffer = message.toString();
            sms = message.toString();
        }
        // An empty or blank buffer means nothing is sent to the device.
        if (WriteBuffer == null || "".equals(WriteBuffer.trim())) {
        } else {
            // Before each write, port 2 is set to 1200 baud with the default values of a new
            // settings object, and that object becomes port 2's stored setting.
            UARTSetting.mBaudrate = PL2303MultiLib.BaudRate.B1200;
            try {
                mSerialMulti.PL2303SetupCOMPort(2, UARTSetting.mBaudrate,
                        UARTSetting.mDataBits, UARTSetting.mStopBits,
                        UARTSetting.mParity, UARTSetting.mFlowControl);
                gUARTInfoList[2] = UARTSetting;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The slip is sent as US-ASCII, so any character outside ASCII goes out as a
            // replacement byte.
            int Res = mSerialMulti.PL2303Write(index, WriteBuffer
                    .getBytes(Charset.forName("US-ASCII")));
            if (Res < 0) {
            }
        }

    }

    /**
     * Clears the analyzer text and sets the block index back to 0, so the next 50 characters read
     * are parsed as block 0. It then clears the farmer name, shows the farmer-code dialog again
     * and clears the displayed values.
     */
    private void reSetData() {
        try {
            AnlzrSerialData = new StringBuilder();
            j = 0;
        } catch (Exception e) {
        }
        farmerName.setText("");
        try {
            dialogBox();
        } catch (Exception e) {
            return;
        }
        // Removes ReadLoop1 and ReadLoop2 only if they are queued on these handlers; read threads
        // that were already started keep running.
        mHandler1.removeCallbacks(ReadLoop1);
        mHandler2.removeCallbacks(ReadLoop2);
        tvReadWeight.setText("");
        tvReadSNF.setText("");
        tvReadFAT.setText("");
        tvReadCLR.setText("");
        tvReadAmount.setText("");
        tvReadRate.setText("");
        Toast.makeText(this, "Reset done !", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the changed spinner to its port by view id, turns the chosen text into a baud rate and
     * sets up that port again.
     */
    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Spinner spinner = (Spinner) parent;
            String baudrate = spinner.getItemAtPosition(pos).toString();
            int iBaudrateSelect = 0, iDeviceID = 0;
            UARTSettingInfo UARTSetting = new UARTSettingInfo();

            if (mSerialMulti == null)
                return;
            if (R.id.baudrate_Wt == spinner.getId()) {
                iDeviceID = DeviceIndex1;
            } else if (R.id.baudrate_Anlzr == spinner.getId()) {
                iDeviceID = DeviceIndex2;
            } else if (R.id.baudrate_Print == spinner.getId()) {
                iDeviceID = DeviceIndex3;
            }
            // Settings are applied only to a connected port; otherwise the selection changes
            // nothing.
            if (!(mSerialMulti.PL2303IsDeviceConnectedByIndex(iDeviceID)))
                return;
            UARTSetting.iPortIndex = iDeviceID;

            try {
                // Text that is not a number leaves iBaudrateSelect at 0, which the switch treats
                // as 9600.
                iBaudrateSelect = Integer.parseInt(baudrate);

            } catch (NumberFormatException nfe) {
                System.out.println(" parse int error!!  " + nfe);
            }

            /*
             * BaudRate Setting
             */
            switch (iBaudrateSelect) {

                case 1200:
                    UARTSetting.mBaudrate = PL2303MultiLib.BaudRate.B1200;
                    break;
                case 2400:
                    UARTSetting.mBaudrate = PL2303MultiLib.BaudRate.B2400;
                    break;
                case 4800:
                    UARTSetting.mBaudrate = PL2303MultiLib.BaudRate.B4800;
                    break;
                case 9600:
                    UARTSetting.mBaudrate = PL2303MultiLib.BaudRate.B9600;
                    break;
                default:
                    UARTSetting.mBaudrate = PL2303MultiLib.BaudRate.B9600;
            }

            /*
             * Update COM Port Parameters
             */
            try {
                mSerialMulti.PL2303SetupCOMPort(iDeviceID, UARTSetting.mBaudrate,
                        UARTSetting.mDataBits, UARTSetting.mStopBits,
                        UARTSetting.mParity, UARTSetting.mFlowControl);
                gUARTInfoList[iDeviceID] = UARTSetting;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private enum DeviceOrderIndex {
        DevOrder1, DevOrder2, DevOrder3
    }

    /**
     * Always enables the port's baud spinner and sets the Open button to bOpen. The detach
     * receiver disables the spinner itself afterwards.
     */
    private void SetEnabledDevControlPanel(DeviceOrderIndex iDev, boolean bOpen, boolean bWrite) {
        switch (iDev) {
            case DevOrder1:
                baudRate_Weight.setEnabled(true);
                btOpen1.setEnabled(bOpen);
                break;

            case DevOrder2:
                baudRate_Anlzr.setEnabled(true);
                btOpen2.setEnabled(bOpen);
                break;

            case DevOrder3:
                baudRate_Print.setEnabled(true);
                btOpen3.setEnabled(bOpen);
                break;

            default:
                break;
        }
    }


    /**
     * Writes a debug log line only while bDebugMesg is true.
     */
    private static void DumpMsg(Object msg) {
        if (true == bDebugMesg)
            Log.d("PL2303MultiUSBApp", "A: " + msg.toString());
    }

    /**
     * Handles the library's port broadcast: the detached port index arrives as a String extra.
     * That port's button and spinner are disabled and the port is marked as not opened.
     */
    private final BroadcastReceiver PLMultiLibReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(mSerialMulti.PLUART_MESSAGE)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // The extra is read as a String and parsed; a missing or non-numeric value
                    // throws here.
                    int iDetached = Integer.valueOf((String) extras
                            .get(mSerialMulti.PLUART_DETACHED));
                    if (DeviceIndex1 == iDetached) {
                        SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder1, false,
                                false);
                        baudRate_Weight.setEnabled(false);
                        bDeviceOpened[DeviceIndex1] = false;
                    } else if (DeviceIndex2 == iDetached) {
                        SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder2, false,
                                false);
                        baudRate_Anlzr.setEnabled(false);
                        bDeviceOpened[DeviceIndex2] = false;
                    } else if (DeviceIndex3 == iDetached) {
                        SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder3, false,
                                false);
                        baudRate_Print.setEnabled(false);
                        bDeviceOpened[DeviceIndex3] = false;
                    }
                }

            }
        }
    };

    /* Read Data from the UART device by Weight */

    private int ReadLen1;
    /**
     * One buffer is used again for every read, so each read is copied before being posted;
     * otherwise the next read could overwrite bytes that have not been parsed yet.
     */
    private byte[] ReadBuf1 = new byte[4096];

    Handler mHandler1 = new Handler();

    /**
     * Weighing reader on port 0, run on its own thread. Each read's bytes are copied, and parsing
     * is posted to the main thread through mHandler1. The
     * loop ends once gThreadStop for port 0 is set, then clears its running flag.
     */
    private final Runnable ReadLoop1 = new Runnable() {
        public void run() {
            do {
                ReadLen1 = mSerialMulti.PL2303Read(DeviceIndex1, ReadBuf1);
                if (ReadLen1 > 0) {
                    final byte[] readBytes = Arrays.copyOf(ReadBuf1, ReadLen1);
                    mHandler1.post(new Runnable() {
                        @Override
                        public void run() {

                            // Any read other than 11 bytes is dropped. Bytes become characters
                            // through their low eight bits, and characters 1 to 7 are the weight,
                            // e.g. a frame whose text is "+0012.50kg\r" gives "0012.50".
                            if (readBytes.length == 11) {

                                try {
                                    StringBuilder dataBuffer = new StringBuilder();
                                    for (int tmpIdx = 0; tmpIdx < readBytes.length; ++tmpIdx) {
                                        dataBuffer.append((char) (readBytes[tmpIdx] & 0x0ff));
                                    }
                                    weight = dataBuffer.substring(1, 8);
                                    tvReadWeight.setText(weight);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });

                }
                // Pauses about 60 ms between reads.
                DelayTime(60);
            } while (!gThreadStop[DeviceIndex1]);
            gRunningReadThread[DeviceIndex1] = false;
        }
    };

    /* Read Data from the UART device by Milk Analyzer */
    private int ReadLen2;
    /**
     * The analyzer values are kept as "NN.NN" strings, and "0" until the first reading is parsed.
     * They feed the rate lookups, the receipt, the slip and the SMS.
     */
    String fatInt = "0", snfInt = "0", clrInt = "0";
    StringBuilder data = new StringBuilder();
    /**
     * All analyzer bytes since the reader started or reSetData ran, as lower-case hex text, two
     * characters per byte.
     */
    StringBuilder AnlzrSerialData = new StringBuilder();
    private byte[] ReadBuf2 = new byte[4096];

    Handler mHandler2 = new Handler();
    /**
     * Analyzer reader on port 1. It returns only if PL2303Read throws; when gThreadStop[1] is set
     * it clears the running flag and goes on reading.
     */
    private final Runnable ReadLoop2 = new Runnable() {
        public void run() {
            // Starts an empty hex buffer each time the reader starts.
            AnlzrSerialData = new StringBuilder();
            while (true) {
                try {
                    ReadLen2 = mSerialMulti.PL2303Read(DeviceIndex2, ReadBuf2);
                } catch (Exception e) {
                    return;
                }
                try {
                    if (ReadLen2 > 0) {
                        final byte[] readBytes = Arrays.copyOf(ReadBuf2, ReadLen2);

                        mHandler2.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each byte is appended as two hex digits
                                for (int tmpIdx = 0; tmpIdx < readBytes.length; ++tmpIdx) {
                                    // Each byte gives two hex digits, high nibble first. For
                                    // example 0x4A gives '4' and then 'a', because 10 minus 0x0A
                                    // plus 'a' is 'a'.
                                    byte temp = (byte) ((readBytes[tmpIdx] >>> 4) & 0x0F);
                                    for (int n = 0; n < 2; n++) {
                                        if (0 <= temp && temp <= 9) {
                                            temp += 0x30;
                                            if (AnlzrSerialData != null) {
                                                AnlzrSerialData.append((char) temp);
                                            } else {
                                                try {
                                                    AnlzrSerialData.insert(0, (char) temp);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            temp -= 0x0A;
                                            if (AnlzrSerialData != null) {
                                                AnlzrSerialData.append((char) (temp + 'a'));
                                            } else {
                                                try {
                                                    AnlzrSerialData.insert(0, (char) (temp + 'a'));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        temp = (byte) (readBytes[tmpIdx] & 0x0F);
                                    }
                                }

                                try {
                                    if (AnlzrSerialData != null) {
                                        // Debug view that shows the whole hex buffer and its
                                        // length.
                                        tvRead2.setText(AnlzrSerialData.toString() + "\n" + "Length : " + AnlzrSerialData.length());
                                        // The first reading is parsed when exactly 50 characters
                                        // have arrived. For example text starting "045008532850"
                                        // gives fat "04.50", SNF "08.53" and CLR "28.50".
                                        if (AnlzrSerialData.length() == 50) {
                                            fatInt = AnlzrSerialData.substring(0, 2) + "." + AnlzrSerialData.substring(2, 4);
                                            snfInt = AnlzrSerialData.substring(4, 6) + "." + AnlzrSerialData.substring(6, 8);
                                            clrInt = AnlzrSerialData.substring(8, 10) + "." + AnlzrSerialData.substring(10, 12);
                                            tvReadFAT.setText(fatInt);
                                            tvReadSNF.setText(snfInt);
                                            tvReadCLR.setText(clrInt);
                                        }
                                        // Each reading takes 50 characters; j selects the current block
                                        if (AnlzrSerialData.length() == j * 50 + 50) {
                                            fatInt = AnlzrSerialData.substring(j * 50 + 0, j * 50 + 2) + "." + AnlzrSerialData.substring(j * 50 + 2, j * 50 + 4);
                                            snfInt = AnlzrSerialData.substring(j * 50 + 4, j * 50 + 6) + "." + AnlzrSerialData.substring(j * 50 + 6, j * 50 + 8);
                                            clrInt = AnlzrSerialData.substring(j * 50 + 8, j * 50 + 10) + "." + AnlzrSerialData.substring(j * 50 + 10, j * 50 + 12);
                                            tvReadFAT.setText(fatInt);
                                            tvReadSNF.setText(snfInt);
                                            tvReadCLR.setText(clrInt);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // After each chunk a rate lookup starts on this read thread. The parse
                        // above runs later on the main thread, so the lookup may use the fatInt
                        // and snfInt values from before this chunk.
                        try {
                            if (CheckNetworkConnctivity.checkConnectivity(MilkData.this))
                                try {
                                    getLatestRateChartVersion();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            else {
                                // Offline, the lookup is posted to the main thread because it
                                // writes to the rate and amount views.
                                mHandler2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getOfflineRateForMilkReceipt(ProductId, fatInt, snfInt);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }

                // Same 60 ms pause between reads as the weighing loop.
                DelayTime(60);
                try {
                    if (gThreadStop[DeviceIndex2])
                        gRunningReadThread[DeviceIndex2] = false;
                } catch (Exception e) {
                }
            }
        }
    };

    /* Read Data from the UART device */
    private int ReadLen3;
    private byte[] ReadBuf3 = new byte[4096];
    Handler mHandler3 = new Handler();
    /**
     * Reader on port 2, started by UpdateDisplayView for index 2. It loops until gThreadStop[2] is
     * set and then clears its running flag.
     */
    private Runnable ReadLoop3 = new Runnable() {
        public void run() {
            do {
                ReadLen3 = mSerialMulti.PL2303Read(DeviceIndex3, ReadBuf3);
                if (ReadLen3 > 0) {
                    mHandler3.post(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer sbHex = new StringBuffer();
                            for (int tmpIdx = 0; tmpIdx < ReadLen3; ++tmpIdx)
                            {
                                sbHex.append((char) (ReadBuf3[tmpIdx] & 0x0ff));

                            }
                        }
                    });

                }
                DelayTime(60);
            } while (!gThreadStop[DeviceIndex3]);
            gRunningReadThread[DeviceIndex3] = false;
        }
    };

    /**
     * Waits by spinning and yielding until more than dwTimeMS milliseconds have passed on the wall
     * clock, so 60 ends after at least 61 ms. A value of 0 only yields once.
     */
    private void DelayTime(int dwTimeMS) {
        long dwStart, dwEnd;
        boolean bLoop = true;

        if (dwTimeMS == 0) {
            Thread.yield();
            return;
        }

        dwStart = System.currentTimeMillis();
        while (bLoop) {
            dwEnd = System.currentTimeMillis();
            Thread.yield();

            if (dwEnd - dwStart > dwTimeMS) break;
        }
    }

    /*
     * MeNu
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rec_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int itemId = item.getItemId();
        // The baud-rate item opens the Settings screen and the milk-data item opens MilkReceipt.
        // Both use slide animations, and other items go to the superclass.
        if (itemId == R.id.baudrate) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            return true;
        } else if (itemId == R.id.milkdata) {
            Intent intent2 = new Intent(this, MilkReceipt.class);
            startActivity(intent2);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            return true;
        } else {
            // If we got here, the user's action was not recognized.
            // Invoke the superclass to handle it.
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a new farmer-code dialog each time. OK removes any queued read-loop callbacks, takes
     * the typed code and starts the farmer lookup; Cancel only closes the dialog.
     */
    private void dialogBox() {
        dialog1 = new Dialog(this);
        dialog1.setContentView(R.layout.dialog_view);
        txt = dialog1.findViewById(R.id.farmerCode);
        ok = dialog1.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    mHandler1.removeCallbacks(ReadLoop1);
                } catch (Exception e) {
                }
                try {
                    mHandler2.removeCallbacks(ReadLoop2);
                } catch (Exception e) {
                }
                farmCode = txt.getText().toString();
                getfarmername();
                dialog1.dismiss();
            }
        });
        cancel = dialog1.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

    /**
     * Asks before leaving; Yes calls the superclass back handling directly, because this class's
     * onBackPressed does nothing.
     */
    public void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(getLayoutInflater().inflate(R.layout.custom_title, null))
                .setMessage("Do you want to exit ?").setPositiveButton("Yes", new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MilkData.super.onBackPressed();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Left empty, so the back key does nothing here; exit() is the only path in this class to the
     * normal back behaviour.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * An empty code stops with a toast. Otherwise the online query is used when the network check
     * passes, and the offline file lookup when it does not.
     */
    private void getfarmername() {
        transactiontype = transaction.getSelectedItem().toString();
        if (farmCode.equals("")) {
            Toast.makeText(this, "Please enter Farmer code", Toast.LENGTH_SHORT).show();
            return;
        } else {
            try {
                if (CheckNetworkConnctivity.checkConnectivity(this)){
                    getFarmerInfo();
                }else{
                    getOfflineFarmerDetailsForMilkReceipt(farmCode);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches the saved registration file for a record whose code, VLCC and agent id all match,
     * comparing without regard to case. A match sets the farmer fields and the name label; no
     * match shows the same alert as the online path.
     */
    public void getOfflineFarmerDetailsForMilkReceipt(String farmCode) {
        JSONObject farCodes;
        boolean isExistStatus = false;
        JSONArray farArray = new JSONArray();
        String[] farCode;
        try {
            // Splits the file text on "}" and puts the brace back on each piece, so each record
            // must be a flat object: {"a":1}{"b":2} splits into {"a":1 and {"b":2. The split on
            // "}," below runs only if this first read or split throws.
            farCode = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + ".txt").trim().split("\\}");
        } catch (Exception e) {
            try {
                e.printStackTrace();
                farCode = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + ".txt").trim().split("\\},");
            } catch (Exception ee) {
                ee.printStackTrace();
                return;
            }
        }
        try {
            for (int j = 0; j < farCode.length; j++) {
                // A piece that does not parse ends the whole scan in the catch below, and no alert
                // is shown.
                farCodes = new JSONObject(farCode[j].trim() + "}");
                if (farmCode.equalsIgnoreCase(farCodes.optString("ddlFarmerregcode"))
                        && new Constants().VLCC.equalsIgnoreCase(farCodes.optString("ddlVlcc")) && new Constants().BUSINESS_PARTNER_ID.equalsIgnoreCase(farCodes.optString("ddlVlagt"))) {
                    String vlcp_Id = farCodes.optString("ddlVlagt");
                    String vlcc_id = farCodes.optString("ddlVlcc");
                    // Assign into global Strings, To use Post details in String
                    LvlcpId = vlcp_Id;
                    LvlccId = vlcc_id;
                    // name, farmermobile and ddlFarmerregcode are filled just as the online reply
                    // fills them, so the receipt, SMS and slip work the same offline.
                    name = farCodes.optString("name");
                    farmermobile = farCodes.optString("ddlMobileno");
                    ddlFarmerregcode = farCodes.optString("ddlFarmerregcode");
                    if (!DataValidation.isNullString(name)) {
                        farmerName.setText(name);
                    }
                    isExistStatus = true;
                    break;
                }
            }
            if (!isExistStatus) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MilkData.this);
                builder.setMessage("Farmer does not exist with this Farmercode");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the offline rate in RateChart.txt. The first row whose product id matches and whose
     * fat and SNF equal the parsed values as doubles sets the rate and amount.
     */
    public void getOfflineRateForMilkReceipt(String ProductId, String fatInt, String snfInt) {
        String res;
        JSONArray productDataJsonArray;
        JSONObject rateCHartjsonObject = null;
        JSONObject rateobject;
        /*
         * Here Reading RateChart Json Object
         */
        try {
            res = new SaveDataInExternalStorage().readFromFile("RateChart.txt");
            // If the file does not parse, the chart object stays null and the next try ends in its
            // catch without changing the screen.
            rateCHartjsonObject = new JSONObject(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            productDataJsonArray = rateCHartjsonObject.optJSONObject("response").optJSONArray(
                    "data");
            System.out.println("DATA o position : " + productDataJsonArray.optJSONObject(0) + productDataJsonArray.length());
            for (int i = 0; i < productDataJsonArray.length(); i++) {
                // Fat and SNF are compared as numbers, so "04.50" matches a stored fat of 4.5. The
                // offline chart uses the key "finalRate", where the online reply uses "rate".
                if (ProductId.equalsIgnoreCase(productDataJsonArray.optJSONObject(i).optString("product"))
                        && Double.parseDouble(fatInt) == productDataJsonArray.optJSONObject(i).optDouble("fat")
                        && Double.parseDouble(snfInt) == productDataJsonArray.optJSONObject(i).optDouble("snf")) {
                    rateobject = productDataJsonArray.optJSONObject(i);
                    FinalRate = rateobject.optString("finalRate");
                    String chartId = String.valueOf(FinalRate);
                    tvReadRate.setText(chartId);
                    double strVal = Double.valueOf(FinalRate);
                    // The offline amount uses the weight view's text instead of the weight field;
                    // with rate 30 and text "0012.50" it gives "375.0".
                    double weiVal = Double.valueOf(tvReadWeight.getText().toString());
                    String amt = String.valueOf(strVal * weiVal);
                    tvReadAmount.setText(amt);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Sets every stop flag, unregisters the detach receiver if onResume registered it, then
        // releases the library and clears the reference.
        if (mSerialMulti != null) {
            for (int i = 0; i < MAX_DEVICE_COUNT; i++)
                gThreadStop[i] = true;
            if (bReceiverRegistered)
                unregisterReceiver(PLMultiLibReceiver);
            mSerialMulti.PL2303Release();
            mSerialMulti = null;
        }
        // Matches the registration made in setupSharedPreferences.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Toast.makeText(this, "Restart done", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler1.removeCallbacks(ReadLoop1);
        mHandler2.removeCallbacks(ReadLoop2);
        // Counts the attached USB-serial devices each time the screen comes back and enables
        // controls from that count: one device enables port 0, two enable ports 0 and 1, three
        // enable all three. Ports already opened keep their Open button disabled.
        iDeviceCount = mSerialMulti.PL2303Enumerate();
        // No any devices
        if (iDeviceCount == 0) {
            SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder1, false, false);
            SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder2, false, false);
            SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder3, false, false);
            Toast.makeText(this, R.string.dev_not_found, Toast.LENGTH_SHORT)
                    .show();
        } else {

            if (!bDeviceOpened[DeviceIndex1])
                SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder1, true, false);
            if (iDeviceCount >= 2) {
                if (!bDeviceOpened[DeviceIndex2])
                    SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder2, true,
                            false);
                // With exactly two devices the printer controls are set to disabled.
                if (iDeviceCount == 2)
                    SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder3, false,
                            false);
            }

            if (iDeviceCount >= 3)
                if (!bDeviceOpened[DeviceIndex3])
                    SetEnabledDevControlPanel(DeviceOrderIndex.DevOrder3, true,
                            false);

            IntentFilter filter = new IntentFilter();
            filter.addAction(mSerialMulti.PLUART_MESSAGE);
            // The detach receiver is registered only when at least one device was found. onDestroy
            // unregisters it if it was registered.
            registerReceiver(PLMultiLibReceiver, filter);
            bReceiverRegistered = true;
            Toast.makeText(this, iDeviceCount + getString(R.string.dev_atd), Toast.LENGTH_SHORT).show();
            if (iDeviceCount == 1) {
                Toast.makeText(this, "Weight port is Detecting", Toast.LENGTH_SHORT).show();
            }
            if (iDeviceCount == 2) {
                Toast.makeText(this, "Analyzer port is Detecting", Toast.LENGTH_SHORT).show();
            }
            if (iDeviceCount == 3) {
                Toast.makeText(this, "Printer port is Detecting", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Button handler for saving a receipt. It numbers the receipt from the milkReceipt row count,
     * then stores the record for upload, saves it in SQLite and sends the SMS slip. Any exception
     * is swallowed by the outer catch.
     */
    public void getMilkReceipt(View view) {
        try {
            FmrRegDBHelper dbHelper = new FmrRegDBHelper(this);
            mDb = dbHelper.getWritableDatabase();
            Cursor c = mDb.rawQuery("SELECT * " +
                    " FROM " + "milkReceipt", null);
            // The loop only reads getCount, so count ends equal to the number of rows in
            // milkReceipt.
            if (c.moveToFirst()) {
                do {
                    count = c.getCount();
                } while (c.moveToNext());
            }
            // The new record number is the row count plus one, for example 4 rows give 5. An empty
            // table gives 1.
            if (count > 0) {
                recID = count + 1;
                lastrecId = recID;
            } else {
                Toast.makeText(this, "Count is : " + String.valueOf(count),
                        Toast.LENGTH_SHORT).show();
                recID = Integer.valueOf("1");
            }
            c.close();
            dbHelper.close();
            recID2 = "" + recID;
            Toast.makeText(this, "Rec No. : " + String.valueOf(recID) + farmCode +
                    VilID, Toast.LENGTH_SHORT).show();
            GenID = VilID + "" + farmCode + "" + String.valueOf(recID);
            String farName = farmerName.getText().toString();
            // A missing farmer code or an empty name label stops the record from being stored and
            // shows a toast.
            if (DataValidation.isNullString(farmCode) || DataValidation.isNullString(farName)) {
                Toast.makeText(this, "No Field Should be Empty",
                        Toast.LENGTH_SHORT).show();
            } else {
                /*
                 * 1st, store the Milk receipt details for upload
                 * 2ndly, Insert Records into the SQLite DB
                 *
                 */

                try {
                    // Runs before saveRecords because it sets ackn to "N", the value saved as the
                    // row's synced flag.
                    postReciptDataToServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveRecords(farmCode, name, ProductName, weight, fatInt, snfInt, ackn,
                        GenID, clrInt, FinalRate, tvReadAmount.getText().toString());

            }

            /*
             * Move on to the next analyzer reading block
             */
            j++;
            sned();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a plain-text acknowledgement from the current fields and sends it as one SMS to the
     * farmer's mobile number. If sending fails it shows a toast and tries once more.
     */
    private void sned() {

        Date today = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        String date = dateFormatter.format(today);
        // Create a date format, then a date object to pair with it. This + that = String
        String DATE_FORMAT_NOW = "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        String time = sdf.format(today);

        String message = "Acknowledgement Slip" + "\nDate:"
                + date + "\nTime:" + time
                + "\nCode:" + farmCode + "\nName:" + farmerName.getText().toString() + "\n" + "MilkType:" + mType.getSelectedItem().toString() + "\n" + "Quantity:" + weight + "\nFAT:"
                + fatInt + "\n" + "SNF:" + snfInt + "\n" + "CLR:" + clrInt + "\n" + "Rate:" + FinalRate + "\n" + "Amount:" + tvReadAmount.getText().toString();

        try {
            SmsManager smgr = SmsManager.getDefault();
            smgr.sendTextMessage(farmermobile, null, message, null, null);
            Toast.makeText(getApplicationContext(), "Message Sent to" + farmermobile, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), " sent failed" + e.getMessage().toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            SmsManager smgr = SmsManager.getDefault();
            smgr.sendTextMessage(farmermobile, null, message, null, null);

        }
    }

    /**
     * Inserts one milkReceipt row with all values as given. The row id in the toast is -1 when
     * SQLite rejects the insert. syncTest then reports how many rows are still unsynced.
     */
    private void saveRecords(String farmerCode, String farmerName, String milkType,
                             String milkQty,
                             String milkFat, String Snf, String synced, String recordId,
                             String milkClr, String milkRate, String totalAmout) {
        FmrRegDBHelper dbHelper = new FmrRegDBHelper(this);
        mDb = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("farmerCode", farmerCode);
        values.put("farmerName", farmerName);
        values.put("milkType", milkType);
        values.put("milkQuantity", milkQty);
        values.put("milkFAT", milkFat);
        values.put("milkSNF", Snf);
        values.put("synced", synced);
        values.put("recID", recordId);
        values.put("milkCLR", milkClr);
        values.put("milkRate", milkRate);
        values.put("milkAmout", totalAmout);
        long rowId = mDb.insert("milkReceipt", null, values);
        dbHelper.close();
        Toast.makeText(this, "Record saved : " + rowId + "\n UniqueID : " + recordId + "\nFarmer Code: " +
                        farmCode + "\nFarmer Name: " + farmerName + "\nMilk Type: " + milkType
                        + "\nWeight: " + milkQty + "\nFAT: " + fatInt + "\nSNF: " + snfInt
                        + "\n" + "synch" + ackn,
                Toast.LENGTH_SHORT).show();
        syncTest();
    }

    /**
     * Reads the saved baud values once to fill the labels, then listens for later changes.
     */
    private void setupSharedPreferences() {
        // Get all of the values from shared preferences to set it up
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        loadBRatePreferences(sharedPreferences);
        // Register the listener
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /*
     * To load the Updated Sharedpreference  data time to time
     */

    private void loadBRatePreferences(SharedPreferences sharedPreferences) {
        // Each label shows its saved preference, or the 1200 value from the string resources when
        // nothing is saved.
        Wbaudrate = findViewById(R.id.wbrate);
        Wbaudrate.getText().toString();
        Wbaudrate.setText(sharedPreferences.getString(getString(R.string.pref_weight_key),
                getString(R.string.pref_br_1200_value)));

        Abaudrate = findViewById(R.id.abrate);
        Wbaudrate.getText().toString();
        Abaudrate.setText(sharedPreferences.getString(getString(R.string.pref_anlzr_key),
                getString(R.string.pref_br_1200_value)));

        Pbaudrate = findViewById(R.id.pbrate);
        Wbaudrate.getText().toString();
        Pbaudrate.setText(sharedPreferences.getString(getString(R.string.pref_print_key),
                getString(R.string.pref_br_1200_value)));
    }

    /**
     * doInBackground is called directly, so the count and its toast run at once on the calling
     * thread and no AsyncTask is started.
     */
    public void syncTest() {
        // Runs the count directly on the calling thread
        postRecords post = new postRecords();
        post.doInBackground();
    }

    // Counts the milk receipts that are not synced yet
    private class postRecords extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            FmrRegDBHelper dbHelper = new FmrRegDBHelper(MilkData.this);
            mDb = dbHelper.getWritableDatabase();
            Cursor c = mDb.query("milkReceipt", null,
                    "synced" + " =?",
                    new String[]{"N"}, null, null, null);
            unSynced = c.getCount();
            c.close();
            dbHelper.close();
            int netstate = NTWState.netState;
            Toast.makeText(MilkData.this, "No. of Unsynced Records : " + unSynced,
                    Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Returns every milkReceipt row ordered by timestamp; mDb must already be open.
     */
    private Cursor getAllRec() {
        return mDb.query("milkReceipt",
                null, null, null, null,
                null, "timestamp");
    }

    /**
     * Sets the app resources to the given language and starts a new MilkData so its layout is
     * loaded with that locale; this instance is not finished.
     */
    public void setLocale(String lang) {
        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, MilkData.class);
        startActivity(refresh);
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * Sums fat, SNF and quantity over the farmer's milkReceipt rows and divides by the number of
     * rows. Rows with fat 4.0 and 5.0 give 4.5.
     */
    public void average() {
        FmrRegDBHelper dbHelper = new FmrRegDBHelper(this);
        mDb = dbHelper.getWritableDatabase();
        Cursor c = mDb.query("milkReceipt", null,
                "farmerCode" + " =?",
                new String[]{farmCode}, null, null, "10");
        if (c.moveToFirst()) {
            do {
                i++;
                fatavg = c.getString(c.getColumnIndex("milkFAT"));
                snfavg = c.getString(c.getColumnIndex("milkSNF"));
                wtavg = c.getString(c.getColumnIndex("milkQuantity"));

                favgfat = Float.valueOf(fatavg);
                favgsnf = Float.valueOf(snfavg);
                favgwt = Float.valueOf(wtavg);

                fat = fat + favgfat;
                snf = snf + favgsnf;
                wt = wt + favgwt;
            } while (c.moveToNext());
        }
        c.close();
        fat = fat / i;
        snf = snf / i;
        wt = wt / i;

        ffatavg = String.valueOf(fat);
        // Keeps only the first three characters, so 4.5 becomes "4.5" but 12.25 becomes "12.".
        ffatavg = ffatavg.substring(0, 3);
        fsnfavg = String.valueOf(snf);
        fsnfavg = fsnfavg.substring(0, 3);
        fwtavg = String.valueOf(wt);
    }

}
