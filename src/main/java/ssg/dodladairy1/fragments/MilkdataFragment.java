package ssg.dodladairy1.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.everest.Converters;
import ssg.dodladairy1.everest.DefaultSerialController;
import ssg.dodladairy1.everest.PortData;
import ssg.dodladairy1.handheld.Config;
import ssg.dodladairy1.handheld.ConvertersKotlinKt;
import ssg.dodladairy1.handheld.Device;
import ssg.dodladairy1.handheld.LeDeviceAdapter;
import ssg.dodladairy1.handheld.NewBleDevice;
import ssg.dodladairy1.handheld.PosPrinter;
import ssg.dodladairy1.interfaces.SimpleClickListener;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;
import ssg.dodladairy1.utils.ToolbarConfigurer;

/**
 * Listens to the default shared preferences, registered in setupSharedPreferences and unregistered
 * in onDestroyView, so the three baud-rate labels on screen follow the settings while this screen
 * exists.
 */
public class MilkdataFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Upper bound on the bytes taken from an FTDI device in one read. The buffers wtreadData and
     * analyzerreadData are allocated at this size, so a larger queue status is clamped to it
     * before reading.
     */
    public static final int readLength = 4096;
    private static final String TAG = "MilkdataFragment";
    /**
     * Device paths opened by the Table Top serial controllers. SerialController.onDataReceived
     * compares each PortData port name against the scale and analyzer paths to decide which
     * reading thread gets the data.
     */
    private static final String PORT_WEIGHING_SCALE = "/dev/ttysWK3";
    private static final String PORT_ANALYZER = "/dev/ttysWK2";
    private static final String PORT_EXTERNAL_PRINTER = "/dev/ttyS4";
    private static final String PORT_INTEGRATED_PRINTER = "/dev/ttysWK1";
    /**
     * Strings compared with equals and switch against the printer, weighing-scale and
     * infrastructure preferences, so a stored value only takes effect if it matches one of these
     * exactly.
     */
    private static final String E_PRINTER = "Eprinter";
    private static final String SMART_PRINTER = "Smart Printer";
    private static final String EVEREST_TABLE_TOP = "Everest Table Top";
    private static final String EVEREST_INTEGRATED_PRINTER = "Everest Integrated Printer";
    private static final String BLACK_BOX = "Black Box";
    private static final String EVEREST_HANDHELD = "Everest Handheld";
    /**
     * Set when the device-settings menu item replaces this screen with a new settings fragment.
     */
    public static DeviceSettingsFragment deviceSettingsFragment;
    /**
     * Preference keys for the remembered BLE analyzer and scale. The set-up-completed flags hold
     * the strings "true" or "false", and they decide whether service discovery triggers
     * configuration and whether tryConnectingUsingStoredAddresses reconnects at start.
     */
    public static final String PREF_BLE_ANLZR_SET_UP_COMPLETED = "bleAnalyzerSetUpCompleted";
    public static final String PREF_BLE_ANLZR_ADDR = "bleAnalyzerAddress";
    public static final String PREF_BLE_ANLZR_NAME = "bleAnalyzerName";
    public static final String PREF_BLE_WS_SET_UP_COMPLETED = "bleWsSetUpCompleted";
    public static final String PREF_BLE_WS_ADDR = "bleWsAddress";
    public static final String PREF_BLE_WS_NAME = "bleWsName";
    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult to continue the BLE
     * set-up after a permission prompt or a Bluetooth enable prompt.
     */
    private static final int BLUETOOTH_PERMISSION_REQUEST_CODE = 100;
    private static final int ENABLE_BLUETOOTH_REQUEST_CODE = 101;
    /**
     * Length of one BLE scan in milliseconds: startLeScan posts a stop of the scan 10000 ms after
     * starting it.
     */
    private static final long LE_DEVICE_SCAN_PERIOD = 10000;
    /**
     * Int codes for device kinds. The BLE device-click switch uses the Device.Type enum constants
     * of the same names, not these ints.
     */
    private static final int ANALYZER = 0;
    private static final int WEIGHING_SCALE = 1;
    private static final int PRINTER = 2;
    /**
     * Hex text gathered from the analyzer by both the FTDI task and AnalyzerReadingsThread. Its
     * first 12 characters form one FAT/SNF/CLR reading, and reSetData replaces it with an empty
     * builder.
     */
    StringBuilder AnlzrSerialData = new StringBuilder();
    /**
     * Product name to product id, filled by setProducts and getMilkproductsList so that a list
     * click can map the chosen name back to its id.
     */
    Map<String, String> bp = new HashMap<>();
    /**
     * Incentive value from the stored ratechart (setLatestRatechart), read as a per-litre amount
     * or a percentage depending on fixedincentive. Receipts print the incentive lines only when it
     * parses above zero, and saveDataOffline stores it as "incltr".
     */
    String fixedvalue;
    /**
     * Decimal strings such as "04.50" built from digit pairs of the analyzer data.
     * getRateAndSetAnalyzerReading turns them into BigDecimal before rounding.
     */
    String snfInt;
    String clrInt;
    String fatInt;
    /**
     * One-decimal analyzer values and the rounded weight. Reader threads write them and runnables
     * posted to the UI thread read them, so a later reading can replace a value before an earlier
     * post runs.
     */
    BigDecimal finalfat = BigDecimal.ZERO;
    BigDecimal finalsnf = BigDecimal.ZERO;
    BigDecimal finalclr = BigDecimal.ZERO;
    BigDecimal finalwt = BigDecimal.ZERO;
    String fixedincentive;
    String totalamo;
    CardView incentivecard;
    /**
     * average uses i as the count of records that went into the running sums, and it is reset to 0
     * at the start of each call.
     */
    int i = 0, j = 0, k = 0;
    String comparetime;
    String latestratechartId;
    private TextView shift;
    String name;
    StringBuilder data = new StringBuilder();
    CallWebService service;
    /**
     * Prefix of the record id GenID built in getMilkReceipt.
     */
    String VilID = new Constants().VLCC_NAME;
    /**
     * Value stored as "rEC" in each saved record. getMilkReceipt replaces it with
     * prefix_farmCode_random before every save.
     */
    String GenID = "1";
    String incentiveamo;
    boolean Acpt;
    private Button accept;
    public Button ok, cancel, reject;
    Spinner transaction;
    public String transactiontype;
    /**
     * Farmer details filled by the offline farmer lookup or setFarmerinfo. ddlFarmerregcode is the
     * key that duplicateMilkRecords and average match saved records against.
     */
    String farmerid, farmermobile, ProductId, ProductName, ddlFarmerregcode;
    SharedPref sp;
    JSONObject jsonObj;
    JSONObject c;
    /**
     * dialog1 asks for the farmer code, dialog2 picks the milk product and dialog3 asks for the
     * code to reprint.
     */
    Dialog dialog, dialog1, dialog2, dialog3;
    private ListView lv2;
    EditText inputSearch2;
    ArrayAdapter<String> adapter2;
    String farmCode;
    private TextView farmerName;
    EditText txt, reprintfcode;
    /**
     * Parallel product id and name arrays with the same index. The default milk type settings and
     * the B and C key shortcuts rely on indexes 0 and 1.
     */
    String[] productid, productname, milkrate;
    /**
     * Progress dialog shared by port opening and BLE configuration. Background threads update it
     * through postMessage or mHandler1.
     */
    ProgressDialog mSetUpDialog;
    View view;
    Context context;
    FragmentTransaction fragmentTransaction;
    String creationdateforserver;
    String formattedDate;
    String currentDateTimeString;
    /**
     * Current rate as text. getOfflineRateForMilkReceipt sets "NaN" when no ratechart row matches,
     * and accept and reject turn that into "0.0" before saving.
     */
    String FinalRate;
    Bundle bundle;
    /**
     * Read buffers of readLength bytes for the FTDI scale and analyzer, allocated in
     * setUpBlackBoxInfrastructure; reSetData reallocates the scale buffer.
     */
    private byte[] wtreadData;
    private byte[] analyzerreadData;
    TextView Wbaudrate;
    TextView Abaudrate;
    TextView Pbaudrate;
    /**
     * Serial controllers used by the Table Top set-up. setUpPorts creates them, the open*Port
     * methods configure and open them, and cleanUpTableTopResources closes them.
     */
    private SerialController mAnalyzerPort;
    private SerialController mWeighingScalePort;
    private SerialController mPrinterPort;
    /**
     * BLE links for the Handheld set-up, replaced on each connect and disconnected on clean-up.
     */
    private NewBleDevice mAnalyzerBleDevice;
    private NewBleDevice mWsBleDevice;
    private PosPrinter mHandheldPrinter;
    /**
     * Visible only for Handheld. Its state is copied into mCanRead, which gates both BLE data
     * callbacks.
     */
    private SwitchCompat mBleStartReadingSwitch;
    /**
     * Threads behind the Table Top set-up: the port-opening task and the two queue readers that
     * receive SerialController data.
     */
    private Thread mPortsOpeningThread;
    private AnalyzerReadingsThread mEAnalyzerReadingsThread;
    private WeighingScaleReadingsThread mEWsReadingsThread;
    private CallWebService callWebService;
    private TextView milktype;
    private EditText tvReadFAT, tvReadSNF, tvReadCLR, tvReadWeight, tvReadRate, tvReadAmount, totalamount;
    EditText avgfat, avgsnf, avgltr;
    private EditText dateTime;
    /**
     * Serial parameters handed to SetConfig for the FTDI devices; setUpBlackBoxInfrastructure
     * fixes their values.
     */
    private byte dataBit, stopBit, analyzerParity, printerParity, flowControl, weighingScaleParity;
    /**
     * Read once in onCreateView. mInfraUsed selects the device path in setUpDevices, onResume,
     * reSetData and cleanUpResources.
     */
    private String mWeighingScaleUsed, mInfraUsed, mPrinterUsed;
    private TextView mBleAnlzConnStatus;
    private TextView mBleWsConnStatus;
    private Button mBleScanBtn;
    private ProgressBar mBleScanProgressBar;
    private BluetoothAdapter mBluetoothAdapter;
    private LeDeviceAdapter leDeviceAdapter;
    private BottomSheetDialog mBleDeviceScanDialog;
    /**
     * Null until a radio button in the scan sheet is chosen. Device clicks are refused while it is
     * null.
     */
    private Device.Type mCurrentScan;
    private ScanCallback mLeScanCallback;
    private Thread mBleAnalyzerSetUpThread;
    private Thread mBleWsSetUpThread;
    /**
     * FTDI devices used by the Black Box infrastructure
     */
    private D2xxManager ftdid2xx = null;
    /**
     * FTDI devices opened by index: ftDev1 is index 0 (analyzer), ftDev2 is index 1 (weighing
     * scale) and ftDev3 is index 2 (printer). Reads and writes hold the device's own monitor.
     */
    private FT_Device ftDev1 = null;
    private FT_Device ftDev2 = null;
    private FT_Device ftDev3 = null;
    /**
     * Byte counts from getQueueStatus for the analyzer and scale tasks, clamped to readLength
     * before each read.
     */
    public int iavailable = 0;
    public int iavailable1 = 0;
    private Thread mBWsReadingsThread;
    private Thread mBAnalyzerReadingsThread;
    /**
     * FTDI device count from onResume. openDevice only opens a new device handle while it is above
     * 0.
     */
    private int DevCount = -1;
    /**
     * Captured when the fragment is created and used for the date and time on reprinted slips.
     */
    private Locale defaultLocale = Locale.getDefault();

    public MilkdataFragment() {

    }

    /**
     * Handlers created with no Looper argument, so they bind to the thread that constructs the
     * fragment. postMessage and the delayed UI updates depend on them to reach the UI.
     */
    Handler mHandler1 = new Handler();
    Handler mHandler2 = new Handler();
    /**
     * Guards registerReceiver and unregisterReceiver so that onPause and cleanUpBlackBoxResources
     * never unregister a receiver that is not registered.
     */
    private boolean mUsbReceiverRegistered = false;
    /**
     * Plays the USB sound for each attach or detach event and releases the MediaPlayer once
     * playback completes.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.usb);
            mp.setOnCompletionListener(player -> player.release());
            mp.start();

        }
    };
    /**
     * Parses "HH:mm" strings for the shift decision in getDate, so the times compared carry no
     * date part.
     */
    SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Analyzer Read Thread
     */
    private Runnable mAnalyzerReadingsTask = new Runnable() {
        public void run() {
            // Cleared here and set again by cleanUpBlackBoxResources. openDevice only starts a new
            // task while the flag is true, which avoids two readers on one device.
            mAnalyzerThreadStopped = false;
            AnlzrSerialData = new StringBuilder();
            while (!mAnalyzerThreadStopped) {
                synchronized (ftDev1) {
                    iavailable = ftDev1.getQueueStatus();
                    if (iavailable > 0) {
                        // Never reads more than the buffer holds; any remaining bytes stay queued
                        // for the next pass.
                        if (iavailable > readLength) {
                            iavailable = readLength;
                        }
                        ftDev1.read(analyzerreadData, iavailable);
                        // Each byte becomes two lowercase hex digits, so 0x45 gives "45" and 0xab
                        // gives "ab".
                        for (int j = 0; j < iavailable; ++j) {
                            AnlzrSerialData.append(String.format("%02x", analyzerreadData[j] & 0xff));
                        }
                        try {

                            // A reading is only taken while the three fields show "0.0", the
                            // Auto-mode state after a reset. Until then incoming data just
                            // accumulates in the buffer.
                            if (AnlzrSerialData != null && AnlzrSerialData.length() >= 12 && tvReadFAT.getText().toString().equalsIgnoreCase("0.0") && tvReadSNF.getText().toString().equalsIgnoreCase("0.0") && tvReadCLR.getText().toString().equalsIgnoreCase("0.0")) {
                                String substring = AnlzrSerialData.substring(0, 12);

                                // isNumeric rejects any hex letter. For "045008502800" the digit
                                // pairs give FAT "04.50", SNF "08.50" and CLR "28.00".
                                if (StringUtils.isNumeric(substring)) {
                                    fatInt = substring.substring(0, 2) + "." + substring.substring(2, 4);

                                    snfInt = substring.substring(4, 6) + "." + substring.substring(6, 8);

                                    clrInt = substring.substring(8, 10) + "." + substring.substring(10, 12);

                                    getRateAndSetAnalyzerReading();
                                } else {
                                    postMessage(() ->
                                            Toast.makeText(requireContext(), "Invalid Analyzer data received: " + substring, Toast.LENGTH_LONG).show()
                                    );
                                    // Drops the rejected 12 characters so that a later pass can
                                    // try the next 12.
                                    AnlzrSerialData.delete(0, 12);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }
        }
    };

    /**
     * Public setter that writes a weight text straight into the weight field.
     */
    public void setWeight(String s) {
        tvReadWeight.setText(s);
    }

    /**
     * Both stop flags start true, so the first openDevice call configures the device and starts
     * its reader.
     */
    private boolean mWeightThreadStopped = true;
    private boolean mAnalyzerThreadStopped = true;

    /**
     * Weighing Scale Read Thread
     */

    StringBuilder Weightbuilder = null;
    /**
     * Set by the FTDI scale task and by WeighingScaleReadingsThread once a complete weight has
     * been cut out of the buffered text.
     */
    private boolean isValueChanged = false;
    /**
     * Reads the FTDI scale until mWeightThreadStopped is set, building text from the raw bytes and
     * extracting a weight by the scale format chosen in settings.
     */
    private Runnable mWsReadingsTask = new Runnable() {
        public void run() {
            mWeightThreadStopped = false;
            // Empties both FTDI buffers before the first read so that stale bytes from before the
            // start are not parsed as a weight.
            ftDev2.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
            while (true) {
                isValueChanged = false;
                if (mWeightThreadStopped) {
                    break;
                }
                try {
                    synchronized (ftDev2) {
                        iavailable1 = ftDev2.getQueueStatus();
                        if (iavailable1 > 0) {
                            if (iavailable1 > readLength) {
                                iavailable1 = readLength;
                            }
                            // Starts a fresh builder on first use or once more than 25 characters
                            // have piled up without a complete frame, which keeps the buffer
                            // bounded.
                            if (Weightbuilder == null || Weightbuilder.length() > 25) {
                                Weightbuilder = new StringBuilder();
                            }
                            ftDev2.read(wtreadData, iavailable1);
                            for (int j = 0; j < iavailable1; ++j) {
                                // Each byte maps to the char with the same 0–255 code, so the
                                // scale's ASCII text is kept as is.
                                Weightbuilder.append((char) (wtreadData[j] & 255));
                            }
                            int wbaudrate = Integer.valueOf(SharedPref.readString("baudrateW"));
                            try {

                                String weight = Weightbuilder.toString();
                                // The Smart format needs at least 11 characters and takes the text
                                // between the first "N" and the following "=lt". For example,
                                // "N012.34=lt" gives "012.34".
                                if (mWeighingScaleUsed.equals("Smart Weighing Scale") && weight.length() >= 11) {
                                    int indexOfFirstNewline = weight.indexOf("N");
                                    int indexOfLastNewline = weight.indexOf("=lt", indexOfFirstNewline);

                                    if (indexOfLastNewline > 0) {
                                        weight = weight.substring(indexOfFirstNewline + 1, indexOfLastNewline);
                                        isValueChanged = true;
                                    }
                                } else if (mWeighingScaleUsed.equals("Everest DIGI Scale") && weight.length() >= 6) {
                                    if (weight.startsWith("0")) {
                                        weight = weight.substring(0, 3) + "." + weight.substring(3, 5);
                                    } else {
                                        weight = weight.substring(1, 4) + "." + weight.substring(4, 6);
                                    }

                                    isValueChanged = true;
                                }
                                // A fresh builder is started only after a complete weight, so a
                                // partial frame keeps growing until it parses.
                                if (isValueChanged) {
                                    Weightbuilder = new StringBuilder(12);
                                    roundAndSetWeight(weight);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "run: ", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        }
    };
    /**
     * Last weight shown by WeighingScaleReadingsThread, which only updates the field when the
     * rounded weight changes. reSetData sets it back to zero.
     */
    private BigDecimal mPreviousWeight;
    /**
     * True while mOpenPortsTask runs. openPorts checks it so that only one opening sequence runs
     * at a time.
     */
    private AtomicBoolean mIsConnectingToPorts = new AtomicBoolean(false);
    /**
     * Opens the printer, analyzer and scale ports in that order on a background thread. UI updates
     * go through postMessage.
     */
    private Runnable mOpenPortsTask = () -> {
        mIsConnectingToPorts.set(true);

        postMessage(() -> {
            mSetUpDialog.setMessage("Connecting to Devices. Please Wait...");
            mSetUpDialog.show();
        });

        // The integrated printer uses its own port at 9600. Every other printer value goes through
        // the external-printer path.
        if (mPrinterUsed.equals(EVEREST_INTEGRATED_PRINTER)) {
            openPortForIntegratedPrinter();
        } else {
            openPortForExternalPrinter();
        }
        // Short pauses between port openings; sleep logs an interruption instead of stopping the
        // sequence.
        sleep(200, "openPorts: ");
        openAnalyzerPort();
        sleep(200, "openPorts: ");
        openWeighingScalePort();

        // Cleared before the dismiss is posted, so a new openPorts can start as soon as this
        // sequence has finished opening ports.
        mIsConnectingToPorts.set(false);

        postMessage(() -> {
            mSetUpDialog.setMessage("Connecting Devices. Completed");
            mSetUpDialog.dismiss();
        });
    };
    /**
     * Mirrors the Handheld start-reading switch. BLE data callbacks and the delayed UI update in
     * getRateAndSetAnalyzerReading ignore readings while it is false.
     */
    private AtomicBoolean mCanRead = new AtomicBoolean(false);
    /**
     * Handles a tap on a scanned BLE device: it closes the scan sheet and connects the device as
     * analyzer or scale according to the radio selection.
     */
    private SimpleClickListener<BluetoothDevice> bleDeviceClickListener = new SimpleClickListener<BluetoothDevice>() {
        @Override
        public void onClicked(BluetoothDevice obj) {
            if (mCurrentScan == null) {
                Toast.makeText(requireContext(), "Please select Analyzer or Weighing Scale", Toast.LENGTH_SHORT).show();
                return;
            }
            mBleDeviceScanDialog.dismiss();

            // The case labels are Device.Type constants, not the int fields ANALYZER and
            // WEIGHING_SCALE declared on this class.
            switch (mCurrentScan) {
                case ANALYZER:
                    connectToBleAnalyzer(obj.getAddress());
                    break;
                case WEIGHING_SCALE:
                    connectToBleWeighingScale(obj.getAddress());
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + mCurrentScan);
            }
        }
    };
    private boolean mScanning = false;
    /**
     * Analyzer BLE events. Connection status goes to the on-screen label, and data is parsed into
     * FAT, SNF and CLR only while reading is enabled.
     */
    private Device.Callback mAnalyzerBleDeviceCallback = new Device.Callback() {
        @Override
        public void onConfigCompleted(boolean isSuccess) {
            if (isSuccess) {
                Log.i(TAG, "Analyzer BLE Configured Successfully");
            }

        }

        @Override
        public void onConnected(boolean isConnected) {
            if (isConnected) {
                Log.i(TAG, "Connected to Analyzer BLE Successfully");
                mHandler1.post(() -> {
                    mBleAnlzConnStatus.setText("Connected");
                    mBleAnlzConnStatus.setTextColor(Color.GREEN);
                });
            }
        }

        @Override
        public void onDataAvailable(byte[] data) {


            String all = ConvertersKotlinKt.hexArrToString(data, data.length);

            Log.d(TAG, "Actual Analyzer Reading: " + all);

            // Keeps the text after the first "(", so "(045008502800" gives "045008502800". Without
            // a "(", indexOf gives -1, the start becomes 0 and the whole text is kept.
            String result = all.substring(all.indexOf("(") + 1);

            // Needs 12 characters for the six digit pairs and the reading switch on. Unlike the
            // serial paths, this path does not require the fields to show "0.0".
            if (result.length() >= 12 && mCanRead.get()) {

                try {
                    Log.d(TAG, "Required Values: " + result);
                    fatInt = result.substring(0, 2) + "." + result.substring(2, 4);

                    snfInt = result.substring(4, 6) + "." + result.substring(6, 8);

                    clrInt = result.substring(8, 10) + "." + result.substring(10, 12);

                    if (mCanRead.get()) {

                        getRateAndSetAnalyzerReading();
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        @Override
        public void onServicesDiscovered() {
            // Configuration runs only until the flag has been stored as "true". After that a
            // reconnect goes straight to data.
            if (SharedPref.readString(PREF_BLE_ANLZR_SET_UP_COMPLETED, "false").equals("false")) {
                setUpBleAnalyzer();
            }
        }

        @Override
        public void onDisconnected() {
            postMessage(() -> {
                mBleAnlzConnStatus.setText("Dis Connected");
                mBleAnlzConnStatus.setTextColor(Color.RED);
            });
            Log.i(TAG, "Ble Analyzer Disconnected");
        }
    };
    /**
     * Weighing-scale BLE events. They mirror the analyzer callback but parse weight by the
     * configured scale type.
     */
    private Device.Callback mWsBleDeviceCallback = new Device.Callback() {
        @Override
        public void onConfigCompleted(boolean isSuccess) {
            if (isSuccess) {
                Log.i(TAG, "Weighing Scale Configured Successfully");
            }
        }

        @Override
        public void onConnected(boolean isConnected) {
            if (isConnected) {
                Log.i(TAG, "Successfully connected to Weighing Scale BLE Device");
                postMessage(() -> {
                    mBleWsConnStatus.setText("Connected");
                    mBleWsConnStatus.setTextColor(Color.GREEN);
                });
            }
        }

        @Override
        public void onDataAvailable(byte[] data) {
            String all = ConvertersKotlinKt.hexArrToString(data, data.length);
            Log.d(TAG, "Actual Weighing Scale Reading: " + all);

            // Switches on the scale type from settings. Any value other than the two known scales
            // throws from this callback.
            switch (mWeighingScaleUsed) {
                case "Smart Weighing Scale":
                    if (all.length() >= 10 && mCanRead.get()) {

                        // Takes the text between the first "N" and the first "=", so "N012.34=lt"
                        // gives "012.34". It needs at least 10 characters and reading enabled.
                        String result = all.substring(all.indexOf("N") + 1, all.indexOf("="));

                        roundAndSetWeight(result);
                    }
                    break;
                case "Everest DIGI Scale":
                    if (all.length() >= 6 && mCanRead.get()) {

                        // Same DIGI cut as the serial paths: "012345" gives "012.34", and any
                        // other first character is skipped.
                        if (all.startsWith("0")) {
                            all = all.substring(0, 3) + "." + all.substring(3, 5);
                        } else {
                            all = all.substring(1, 4) + "." + all.substring(4, 6);
                        }
                        roundAndSetWeight(all);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown Weighing Scale");
            }
        }

        @Override
        public void onServicesDiscovered() {
            if (SharedPref.readString(PREF_BLE_WS_SET_UP_COMPLETED, "false").equals("false")) {
                setUpBleWeighingScale();
            }
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "Weighing Scale Ble Device Disconnected");
            postMessage(() -> {
                mBleWsConnStatus.setText("Dis Connected");
                mBleWsConnStatus.setTextColor(Color.RED);
            });
        }
    };
    private SimpleDateFormat inputParserdate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    /**
     * A change to any of the three baud-rate keys reloads all three labels. Other keys are
     * ignored.
     */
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

    /**
     * Refreshes formattedDate (dd-MM-yyyy, matched against saved records), the time text,
     * creationdateforserver and the shift label from the current clock.
     */
    private void getDate() {

        try {
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            formattedDate = formatter.format(date);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss a");

            SimpleDateFormat simpleDateFormatf = new SimpleDateFormat("HH:mm");

            currentDateTimeString = simpleDateFormat.format(date);
            comparetime = simpleDateFormatf.format(date);

            try {
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                creationdateforserver = df.format(new Date());
            } catch (Exception e) {
                e.printStackTrace();
            }
            dateTime.setText(formattedDate + "   " + currentDateTimeString);
            dateTime.setGravity(Gravity.START);
            dateTime.setTextSize(16);
            dateTime.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

            try {
                // The shift is Morning strictly between 00:00 and 14:00 and Evening strictly
                // between 14:01 and 23:59. At exactly those boundary minutes neither branch runs
                // and the shift text keeps its previous value.
                Date d = parseDate(comparetime);
                Date d1 = parseDate("00:00");
                Date d2 = parseDate("14:00");
                Date d3 = parseDate("14:01");
                Date d4 = parseDate("23:59");

                if (d1.before(d) && d2.after(d)) {
                    shift.setText("Morning");
                } else if (d3.before(d) && d4.after(d)) {
                    shift.setText("Evening");
                }
            } catch (Exception e) {
                Log.e(TAG, "getDate: ", e);
            }

        } catch (Exception e) {
            Log.e(TAG, "getDate: ", e);
        }
    }

    /**
     * Parses with inputParser and falls back to the epoch on bad input; the epoch time of day is
     * never strictly inside either shift range.
     */
    private Date parseDate(String userInput) {
        try {
            return inputParser.parse(userInput);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Builds a BusinessPartner query filtered by agent, farmer code and VLCC, in which %27 and %20
     * are URL-encoded quote and space. It stores the query in Home.farmerInfo and sends it as a
     * GET on BASE_RIL_URL.
     */
    private void getFarmerInfo() {

        Home.farmerInfo = ("BusinessPartner?" + new Constants().USER_N_PASSWORD + "&_where=ddlVlagt=%27" + new Constants().BUSINESS_PARTNER_ID + "%27%20and%20ddlFarmerregcode=%27" + farmCode + "%27%20and%20ddlVlcc=%27" + new Constants().VLCC + "%27");

        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.farmerInfo, true);

    }


    /**
     * Builds one receipt record from the screen fields and hands it to SaveDataInExternalStorage
     * under this class's name; duplicateMilkRecords, reprintReceipt and average later read that
     * file back. Float.valueOf and Integer.parseInt throw on blank or non-numeric text, so a bad
     * field aborts the save and the caller's catch reports it.
     */
    private void saveDataOffline(boolean isreject) throws JSONException {
        JSONObject json = new JSONObject();
        Date cursorDate = new Date();
        SimpleDateFormat simple = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String created = simple.format(cursorDate);
        // The farmer code must be numeric text because it is stored as an int; a code such as
        // "A12" throws NumberFormatException here.
        json.put("farcode", Integer.parseInt(farmCode))
                .put("product", ProductId)
                .put("client", new Constants().CLIENT_ID)
                .put("organization", new Constants().CC_ORG_ID)
                .put("vlcc", new Constants().VLCC)
                .put("transtype", transaction.getSelectedItem().toString())
                .put("trxtype", "")
                .put("vlccbp", new Constants().VLCC)
                .put("chillingcentre", new Constants().CC_ID)
                .put("vlcp", new Constants().BUSINESS_PARTNER_ID)
                .put("amount", Float.valueOf(tvReadAmount.getText().toString()))
                .put("rate", Float.valueOf(tvReadRate.getText().toString()))
                .put("totamount", Float.valueOf(totalamount.getText().toString()))
                .put("weight", Float.valueOf(tvReadWeight.getText().toString()))
                .put("incltr", Float.valueOf(fixedvalue))
                .put("incamount", Float.valueOf(incentiveamo))
                .put("fat", Float.valueOf(tvReadFAT.getText().toString()))
                .put("rEC", GenID)
                .put("snf", Float.valueOf(tvReadSNF.getText().toString()))
                .put("clr", Float.valueOf(tvReadCLR.getText().toString()))
                .put("ddlFarmerregcode", ddlFarmerregcode)
                .put("isreject", isreject ? "Y" : "N")
                .put("shift", "Evening".equalsIgnoreCase(shift.getText().toString()) ? "E" : "M")
                .put("transactiondate", created)
                .put("Date", created)
                .put("dDLFarmermilkreceipt", "670C817DECB347EA9E5451F6A410E707")
                .put("milkType", ProductName);


        // Sets shared Home state for a later upload: acknowledgement flag "N" and the receipt
        // resource path with credentials.
        Home.ackn = "N";
        Home.milkreiept = "DDL_Milkreceipt?" + new Constants().USER_N_PASSWORD;
        // Storage permission is requested on Android M and later before the write.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Permissions.verifyStoragePermissions(getActivity());
        }
        new SaveDataInExternalStorage().saveDataOffline(json, getActivity(), MilkdataFragment.class.getName(), true);

        Snackbar.make(view, "Data saved successfully", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Handles a server farmer lookup: an empty data array shows an alert whose OK resets the
     * screen, otherwise the first match fills the farmer fields and picks the milk type.
     */
    public void setFarmerinfo(JSONObject jsonobject5result) {
        if (jsonobject5result.optJSONObject("response").optJSONArray("data").length() == 0) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setMessage("Farmer does not exist with farmer code");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", (dialog, which) -> {

                    dialog.cancel();
                    reSetData();
                });

                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            JSONObject c = jsonobject5result.optJSONObject("response").optJSONArray("data").optJSONObject(0);
            milkrate = new String[jsonobject5result.optJSONObject("response").optJSONArray("data").length()];

            name = c.optString("name");
            farmerid = c.optString("id");
            farmermobile = c.optString("ddlMobileno");
            ddlFarmerregcode = c.optString("ddlFarmerregcode");
            if (!DataValidation.isNullString(name)) {
                farmerName.setText(name);
            }
            // With a default milk type set, "CM" selects product index 1 and "BM" index 0 from the
            // built-in MILK_PRODUCTS list. Any other value opens the product picker, and an empty
            // value selects nothing.
            if (!DataValidation.isNullString(SharedPref.readString("defaultmilktype"))) {
                System.out.println("defaultmilktype" + SharedPref.readString("defaultmilktype"));
                JSONArray productdatalocal = null;
                try {
                    productdatalocal = new JSONArray(new Constants().MILK_PRODUCTS);
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }

                productid = new String[productdatalocal.length()];
                productname = new String[productdatalocal.length()];

                for (
                        int i = 0;
                        i < productdatalocal.length(); i++) {
                    productid[i] = productdatalocal.optJSONObject(i).optString("ProductID");
                    productname[i] = productdatalocal.optJSONObject(i).optString("Name");
                }


                if (SharedPref.readString("defaultmilktype").equalsIgnoreCase("CM")) {
                    ProductId = productid[1];
                    ProductName = productname[1];
                    milktype.setText(ProductName);
                    // "nomilk" makes the duplicate check ignore product, so any record for this
                    // farmer, date and shift counts as a duplicate.
                    duplicateMilkRecords("nomilk");

                    average();

                    accept.requestFocus();

                } else if (SharedPref.readString("defaultmilktype").equalsIgnoreCase("BM")) {

                    ProductId = productid[0];
                    ProductName = productname[0];
                    milktype.setText(ProductName);
                    duplicateMilkRecords("nomilk");

                    average();
                    accept.requestFocus();

                } else {
                    productsDilagbox();
                }
            }
        }

    }

    /**
     * Reads the ratechart id and the incentive type and value that setIncentive and the receipts
     * use. Missing keys become empty strings through optString.
     */
    public void setLatestRatechart(JSONObject json) {
        Log.d("DEBUG:", "Current Ratechart");
        Log.d("DEBUG:", json.toString());
        latestratechartId = json.optString("id");
        fixedincentive = json.optString("ddlFixincentive");
        fixedvalue = json.optString("ddlFixvalue");
    }

    /**
     * Fills the product picker from a server product list: the arrays and the bp map hold id and
     * identifier for each entry, and a click stores the chosen product and closes dialog2.
     */
    public void setProducts(JSONObject json) {
        JSONArray productdata = json.optJSONObject("response").optJSONArray("data");
        productid = new String[productdata.length()];
        productname = new String[productdata.length()];
        for (int i = 0; i < productdata.length(); i++) {


            c = productdata.optJSONObject(i);
            productid[i] = c.optString("id");
            productname[i] = c.optString("_identifier");
            bp.put(productname[i], productid[i]);
        }

        ArrayList<String> productlist = new ArrayList<>();
        // Copies every name into a mutable list because ArrayAdapter filtering needs a list it can
        // change.
        List<String> productlist2 = Arrays.asList(productname).subList(0, productdata.length());
        productlist.addAll(productlist2);
        adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.product_name, productlist);
        lv2.setAdapter(adapter2);
        lv2.setClickable(true);
        lv2.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
            String value = (String) lv2.getItemAtPosition(arg2);
            ProductId = bp.get(value);
            ProductName = value;
            milktype.setText(ProductName);
            dialog2.dismiss();
        });
    }

    /**
     * Sets rate and amount from a server rate result. An empty result gives rate "0.0" and amount
     * 0, otherwise the first row's "rate" is used and the incentive is recalculated.
     */
    public void setFinalrate(JSONObject jsonobject5result) {
        if (jsonobject5result.optJSONObject("response").optJSONArray("data").length() == 0) {
            try {
                tvReadRate.setText("0.0");
                FinalRate = "0.0";
                tvReadAmount.setText(String.valueOf(Double.valueOf(FinalRate) * Double.valueOf(tvReadWeight.getText().toString())));

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    tvReadRate.setText("0.0");
                    FinalRate = "0.0";
                    tvReadAmount.setText(String.valueOf(Double.valueOf(FinalRate) * Double.valueOf(tvReadWeight.getText().toString())));

                } catch (Exception e1) {
                    e.printStackTrace();
                }


            }
        } else {
            try {
                FinalRate = jsonobject5result.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("rate");
                tvReadRate.setText(String.valueOf(FinalRate));

                // Amount is rate × weight with two decimals and a '.' point, for example 35.5 ×
                // 10.2 = 362.1, shown as "362.10".
                tvReadAmount.setText(String.format(Locale.US, "%.2f", Double.valueOf(FinalRate) * Double.valueOf(tvReadWeight.getText().toString())));
                setIncentive();
            } catch (Exception e) {
                e.printStackTrace();
                try {

                    tvReadRate.setText(String.valueOf(FinalRate));

                    tvReadAmount.setText(String.format(Locale.US, "%.2f", Double.valueOf(FinalRate) * Double.valueOf(tvReadWeight.getText().toString())));
                    setIncentive();
                } catch (Exception e1) {
                    e.printStackTrace();
                }


            }
        }
    }

    public void setIncentive() {

        try {
            // "Per Litre" means incentive = fixedvalue × weight, for example 0.50 × 10.0 = 5.0.
            // "Percentage" means fixedvalue percent of the amount, for example 2 / 100 × 350.0 =
            // 7.0. Any other type gives no incentive.
            incentiveamo = "0.0";
            if (fixedincentive.equalsIgnoreCase("Per Litre")) {
                incentiveamo = String.valueOf((Double.parseDouble(fixedvalue)) * (Double.parseDouble(tvReadWeight.getText().toString())));
                System.out.println("incentamount--" + incentiveamo);
            }

            if (fixedincentive.equalsIgnoreCase("Percentage")) {
                incentiveamo = String.valueOf(((Double.parseDouble(fixedvalue)) / 100) * (Double.parseDouble(tvReadAmount.getText().toString())));
                System.out.println("incentamount--" + incentiveamo);
            }


            totalamo = String.format(Locale.US, "%.2f", (Double.parseDouble(incentiveamo) + (Double.parseDouble(tvReadAmount.getText().toString()))));
            System.out.println("totalincentamount--" + totalamo);

            requireActivity().runOnUiThread(() -> {
                tvReadRate.setText(String.valueOf(FinalRate));
                totalamount.setText(totalamo);
            });

        } catch (Exception e) {
            e.printStackTrace();
            try {
                totalamo = String.format(Locale.US, "%.2f", (Double.parseDouble(incentiveamo) + (Double.parseDouble(tvReadAmount.getText().toString()))));
                System.out.println("totalincentamount--" + totalamo);

                requireActivity().runOnUiThread(() -> {
                    tvReadRate.setText(String.valueOf(FinalRate));
                    totalamount.setText(totalamo);

                });

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


    }

    /**
     * Inflates a new copy of the layout into view. The widget fields bound in onCreateView keep
     * pointing at the views found then.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.milk_data, null);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds all widgets, reads the device preferences and installs the text watchers that
        // recalculate SNF, rate, amount and incentive as readings change.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.milk_data, container, false);
        mSetUpDialog = new ProgressDialog(requireContext());
        mSetUpDialog.setCanceledOnTouchOutside(false);

        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        // Permits all main-thread operations, so the ratechart query, file reads and web calls
        // made from UI callbacks here run without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        avgfat = view.findViewById(R.id.avgfat);
        avgsnf = view.findViewById(R.id.avgsnf);
        milktype = view.findViewById(R.id.milktype);

        avgltr = view.findViewById(R.id.avgwt);
        transaction = view.findViewById(R.id.transaction);

        farmerName = view.findViewById(R.id.mlkd_fname_id);

        TextInputLayout a1 = view.findViewById(R.id.a1);
        TextInputLayout a2 = view.findViewById(R.id.a2);
        TextInputLayout a3 = view.findViewById(R.id.a3);
        TextInputLayout a4 = view.findViewById(R.id.a4);
        TextInputLayout a5 = view.findViewById(R.id.a5);
        TextInputLayout a6 = view.findViewById(R.id.a6);

        TextInputLayout a7 = view.findViewById(R.id.a7);
        TextInputLayout a8 = view.findViewById(R.id.a8);
        TextInputLayout a9 = view.findViewById(R.id.a9);
        TextInputLayout a10 = view.findViewById(R.id.a10);

        a1.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a2.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a3.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a4.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a5.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a6.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a7.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a8.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a9.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a10.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

        // Must follow the inflate, because loadBRatePreferences looks the baud labels up in view.
        setupSharedPreferences();
        try {
            Home.mToolbar.setTitle("Milk Receipt");
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: ", e);
        }
        accept = view.findViewById(R.id.Open_Save);
        reject = view.findViewById(R.id.resetBt);
        accept.setTextColor(Color.WHITE);
        reject.setTextColor(Color.WHITE);
        Acpt = true;
        // Defaults are Black Box infrastructure and Smart Printer when the preferences are
        // missing. The printer type is read from the "baudrateP" key.
        mInfraUsed = SharedPref.readString("infrastructure", BLACK_BOX);
        mWeighingScaleUsed = SharedPref.readString("weighingScale");
        mPrinterUsed = SharedPref.readString("baudrateP", SMART_PRINTER);

        reject.setOnClickListener(view -> rejectMilkReceipt());
        milktype.setOnClickListener(view -> productsDilagbox());
        accept.setOnClickListener(view -> acceptMilkReceipt());

        // Clears the red border and error that getMilkReceipt sets when no milk type was chosen.
        milktype.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    if (!DataValidation.isNullString(milktype.getText().toString())) {
                        milktype.setBackgroundResource(R.drawable.btnbg);
                        milktype.setError(null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "afterTextChanged: ", e);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });


        tvReadFAT = view.findViewById(R.id.tvFATval);
        tvReadSNF = view.findViewById(R.id.tvSNFval);
        tvReadCLR = view.findViewById(R.id.tvCLRval);
        tvReadWeight = view.findViewById(R.id.tvWeightVal);

        tvReadRate = view.findViewById(R.id.tvRateVal);
        tvReadAmount = view.findViewById(R.id.tvAmountval);

        dateTime = view.findViewById(R.id.date);
        shift = view.findViewById(R.id.shift);

        totalamount = view.findViewById(R.id.tvTotalamount);
        incentivecard = view.findViewById(R.id.menu_card4);

        // Runs after dateTime and shift are bound, because it writes to both.
        getDate();
        try {
            // Loads the incentive settings from the stored ratechart JSON. If that fails,
            // fixedincentive and fixedvalue stay null and setIncentive falls to its catch.
            setLatestRatechart(new JSONObject(SharedPref.readString("ratechartversion")));
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: ", e);
        }

        // An emptied rate field is set back to "0.0", which keeps later Double parsing of the rate
        // working.
        tvReadRate.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    if (DataValidation.isNullString(tvReadRate.getText().toString())) {
                        tvReadRate.setText("0.0");
                    }

                } catch (Exception e) {
                    Log.e(TAG, "afterTextChanged: ", e);
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // Any weight change recomputes amount as weight × rate, counting blanks as 0, for example
        // 10.0 × 35.0 = 350.0, and then recalculates incentive and total.
        tvReadWeight.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {

                    String finalvalue = "" + (tvReadWeight.getText().toString().trim().isEmpty() ? 0 : Double.parseDouble(tvReadWeight.getText().toString().trim()))
                            * (tvReadRate.getText().toString().trim().isEmpty() ? 0 : Double.parseDouble(tvReadRate.getText().toString().trim()));
                    tvReadAmount.setText(finalvalue);
                    setIncentive();
                } catch (Exception e) {
                    Log.e(TAG, "afterTextChanged: ", e);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // In Manual mode a 3 or 4 character SNF such as "8.5" or "8.50" triggers a ratechart
        // lookup. FAT and CLR edits write SNF with one decimal, which fires this watcher too.
        tvReadSNF.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    if (transaction.getSelectedItem().toString().equalsIgnoreCase("Manual")) {
                        if (tvReadSNF.length() == 3 || tvReadSNF.length() == 4) {
                            try {
                                getOfflineRateForMilkReceipt(ProductId, tvReadFAT.getText().toString(), tvReadSNF.getText().toString());

                                setIncentive();
                            } catch (Exception e) {
                                Log.e(TAG, "afterTextChanged: ", e);
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "afterTextChanged: ", e);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // In Manual mode a CLR of 2 to 4 characters, such as "28" or "28.5", recomputes SNF from
        // CLR and FAT.
        tvReadCLR.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    if (transaction.getSelectedItem().toString().equalsIgnoreCase("Manual")) {
                        if (tvReadCLR.length() == 2 || tvReadCLR.length() == 3 || tvReadCLR.length() == 4) {


                            try {
                                double fatval, snfval, clrval;
                                fatval = DataValidation.isNullString(tvReadFAT.getText().toString()) ? 0 : Double.parseDouble(tvReadFAT.getText().toString());
                                clrval = Double.parseDouble(tvReadCLR.getText().toString());
                                // SNF = CLR / 4 + SNFConstant + FAT × SNFMultiplier. With CLR 28,
                                // a constant of 0.5, a multiplier of 0.2 and FAT 4.5 this gives
                                // 7.0 + 0.5 + 0.9 = 8.4.
                                snfval = (clrval / 4) + Double.parseDouble(SharedPref.readString("SNFConstant"))
                                        + (fatval * Double.parseDouble(SharedPref.readString("SNFMultiplier")));


                                // Locale.US keeps a '.' decimal point, the form the ratechart
                                // lookup and later parsing expect.
                                tvReadSNF.setText(String.format(Locale.US, "%.1f", snfval));


                            } catch (Exception e) {
                                Log.e(TAG, "afterTextChanged: ", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "afterTextChanged: ", e);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
        tvReadFAT.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    if (transaction.getSelectedItem().toString().equalsIgnoreCase("Manual")) {
                        // Two to four characters covers entries such as "4.", "4.5" and "4.50".
                        // SNF as in the CLR watcher, a blank CLR counting as 0.
                        if (tvReadFAT.length() == 2 || tvReadFAT.length() == 3 || tvReadFAT.length() == 4) {
                            try {
                                double fatval, snfval;
                                fatval = DataValidation.isNullString(tvReadFAT.getText().toString()) ? 0 : Double.parseDouble(tvReadFAT.getText().toString());
                                // A blank CLR counts as 0, so with FAT 4.5, a constant of 0.5 and
                                // a multiplier of 0.2 SNF becomes 0 + 0.5 + 0.9 = 1.4 until CLR is
                                // entered.
                                snfval = (DataValidation.isNullString(tvReadCLR.getText().toString()) ? 0 : Double.parseDouble(tvReadCLR.getText().toString())) / 4 + Double.parseDouble(SharedPref.readString("SNFConstant"))
                                        + (!DataValidation.isNullString(tvReadFAT.getText().toString()) ? Double.parseDouble(tvReadFAT.getText().toString()) : 0) * Double.parseDouble(SharedPref.readString("SNFMultiplier"));


                                tvReadSNF.setText(String.format(Locale.US, "%.1f", snfval));
                            } catch (Exception e) {
                                Log.e(TAG, "afterTextChanged: ", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "afterTextChanged: ", e);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        transaction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Auto mode locks the four reading fields and sets weight, FAT, SNF and CLR to "0.0",
                // the state in which the analyzer readers accept a new reading. Manual mode makes
                // weight, FAT and CLR editable and clears them for typing.
                if (transaction.getSelectedItem().toString().equalsIgnoreCase("Auto")) {
                    tvReadCLR.setFocusableInTouchMode(false);
                    tvReadFAT.setFocusableInTouchMode(false);
                    tvReadSNF.setFocusableInTouchMode(false);
                    tvReadWeight.setFocusableInTouchMode(false);

                    tvReadCLR.setFocusable(false);
                    tvReadFAT.setFocusable(false);
                    tvReadSNF.setFocusable(false);
                    tvReadWeight.setFocusable(false);

                    tvReadWeight.setText("0.0");
                    tvReadFAT.setText("0.0");
                    tvReadCLR.setText("0.0");
                    tvReadSNF.setText("0.0");

                } else {
                    // SNF is not made editable here; in Manual mode the FAT and CLR watchers fill
                    // it in.
                    tvReadCLR.setFocusableInTouchMode(true);
                    tvReadFAT.setFocusableInTouchMode(true);

                    tvReadWeight.setFocusableInTouchMode(true);
                    tvReadWeight.setText("");
                    tvReadFAT.setText("");
                    tvReadCLR.setText("");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });


        // Keeps the screen on while this screen is shown and leaves brightness to the system.
        try {
            final WindowManager.LayoutParams layParams = getActivity().getWindow().getAttributes();
            layParams.flags = layParams.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getActivity().getWindow().setAttributes(layParams);
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: ", e);
        }
        return view;
    }

    /**
     * Binds the BLE connection widgets, which are shown only for Handheld, and wires the connect,
     * disconnect and start-reading controls.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        callWebService = new CallWebService(requireContext());

        mBleStartReadingSwitch = view.findViewById(R.id.switch_start_reading);
        if (mInfraUsed.equals(EVEREST_HANDHELD)) {
            mBleStartReadingSwitch.setVisibility(View.VISIBLE);
        } else {
            mBleStartReadingSwitch.setVisibility(View.GONE);
        }
        mBleAnlzConnStatus = view.findViewById(R.id.ble_anlz_conn_status);
        mBleWsConnStatus = view.findViewById(R.id.ble_ws_conn_status);


        view.findViewById(R.id.btn_ble_anlz_disconnect).setOnClickListener(view1 -> {
            if (mAnalyzerBleDevice != null) {
                mAnalyzerBleDevice.disconnect();
            }

        });

        // Both connect buttons open the same scan sheet, where the radio group decides which
        // device a tap connects.
        view.findViewById(R.id.btn_ble_anlz_connect).setOnClickListener(view1 -> showLeScanDialog());

        view.findViewById(R.id.btn_ble_ws_disconnect).setOnClickListener(view1 -> {
            if (mWsBleDevice != null) {
                mWsBleDevice.disconnect();
            }
        });

        view.findViewById(R.id.btn_ble_ws_connect).setOnClickListener(view1 -> showLeScanDialog());

        if (Objects.equals(mInfraUsed, EVEREST_HANDHELD)) {
            LinearLayout connInfoLayout = view.findViewById(R.id.ble_anlz_conn_info);
            LinearLayout connWsLayout = view.findViewById(R.id.ble_conn_ws_info);
            connInfoLayout.setVisibility(View.VISIBLE);
            connWsLayout.setVisibility(View.VISIBLE);
        }

        // Turning the switch on sets mCanRead and asks each connected BLE device to resume
        // sending, and turning it off pauses both. reSetData turns it off after each receipt.
        mBleStartReadingSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mCanRead.set(isChecked);
            if (isChecked) {
                if (mAnalyzerBleDevice != null) {
                    mAnalyzerBleDevice.resumeSendingData();
                }

                if (mWsBleDevice != null) {
                    mWsBleDevice.resumeSendingData();
                }
            } else {
                if (mAnalyzerBleDevice != null) {
                    mAnalyzerBleDevice.pauseSendingData();
                }
                if (mWsBleDevice != null) {
                    mWsBleDevice.pauseSendingData();
                }
            }
        });
    }

    /**
     * Order: sync is switched off, devices are set up for the chosen infrastructure, then the
     * farmer-code dialog opens.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        disableSync();
        setUpDevices();

        askForFarmerCode();
    }

    /**
     * Unregisters the USB receiver that onResume registered for Black Box.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mUsbReceiverRegistered) {
            requireActivity().unregisterReceiver(mUsbReceiver);
            mUsbReceiverRegistered = false;
        }
    }

    /**
     * Reconnects for the chosen infrastructure each time the screen resumes. Black Box counts FTDI
     * devices and opens the three indexes, Table Top reopens its ports, and Handheld recreates the
     * printer if it was cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        switch (mInfraUsed) {
            case BLACK_BOX:
                IntentFilter filter = new IntentFilter();
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                filter.setPriority(500);
                // Each attach or detach event plays the sound in mUsbReceiver. The receiver is
                // unregistered in onPause.
                if (!mUsbReceiverRegistered) {
                    requireActivity().registerReceiver(mUsbReceiver, filter);
                    mUsbReceiverRegistered = true;
                }

                // DevCount is set before openDevice runs, because openDevice only opens new
                // handles while it is above 0.
                DevCount = 0;
                try {
                    DevCount = ftdid2xx.createDeviceInfoList(requireActivity());
                    Toast.makeText(requireActivity(), "dev count" + DevCount, Toast.LENGTH_SHORT).show();
                    if (DevCount > 0) {
                        mHandler1.removeCallbacks(mAnalyzerReadingsTask);
                        mHandler2.removeCallbacks(mWsReadingsTask);
                        openDevice(0);
                        openDevice(1);
                        openDevice(2);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onResume: ", e);
                }
                break;
            case EVEREST_TABLE_TOP:
                openPorts();
                break;
            case EVEREST_HANDHELD:
                if (mHandheldPrinter == null) {
                    setUpHandheldPrinter();
                }
                break;
        }
    }

    /**
     * First-time set-up for the chosen infrastructure. Handheld also checks for BLE support before
     * asking for permission and starting BLE.
     */
    private void setUpDevices() {
        switch (mInfraUsed) {
            case BLACK_BOX:
                setUpBlackBoxInfrastructure();
                break;
            case EVEREST_HANDHELD:
                setUpHandheldPrinter();

                boolean isBleAvailable = requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

                if (isBleAvailable) {
                    verifyBluetoothPermission();
                    setUpHandheldInfrastructure();
                } else {
                    Toast.makeText(requireContext(), "Your device doesn't support BLE", Toast.LENGTH_SHORT).show();
                }
                break;
            case EVEREST_TABLE_TOP:
                setUpPorts();

                // Waits 500 ms on the calling thread after creating the controllers before the
                // background opening starts. onResume's later openPorts is skipped while that
                // sequence is still connecting.
                sleep(500, "setUpDevices: ");
                openPorts();
                break;

        }
    }

    /**
     * Allocates the FTDI read buffers, gets the D2xx manager and fixes the serial parameters: 8
     * data bits, 1 stop bit, analyzer parity 1, scale and printer parity 0, no flow control.
     */
    private void setUpBlackBoxInfrastructure() {
        wtreadData = new byte[readLength];
        analyzerreadData = new byte[readLength];

        try {
            ftdid2xx = D2xxManager.getInstance(getActivity());
        } catch (D2xxManager.D2xxException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        dataBit = 8;
        stopBit = 1;
        analyzerParity = 1;
        weighingScaleParity = 0;
        printerParity = 0;
        flowControl = 0;

    }

    /**
     * Applies the baud rate and line settings to FTDI device 0, 1 or 2. It returns early, without
     * configuring, if the selected device is not open.
     */
    public void SetConfig(int baud, byte dataBits, byte stopBits, byte parity, byte flowControl,
                          int devNumber) {
        // reset to UART mode and set the baud rate
        if (devNumber == 0) {
            if (!ftDev1.isOpen()) {
                Log.e("j2xx", "SetConfig: device not open");
                return;
            }
            ftDev1.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
            ftDev1.setBaudRate(baud);
        } else if (devNumber == 1) {
            if (!ftDev2.isOpen()) {
                Log.e("j2xx", "SetConfig: device not open");
                return;
            }
            ftDev2.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
            ftDev2.setBaudRate(baud);
        } else if (devNumber == 2) {
            if (!ftDev3.isOpen()) {
                Log.e("j2xx", "SetConfig: device not open");
                return;
            }
            ftDev3.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
            ftDev3.setBaudRate(baud);
        }


        // Only 7 or 8 data bits are passed on; any other value becomes 8.
        int bits = 0;
        switch (dataBits) {
            case 7:
                bits = 7;
                break;
            case 8:
                bits = 8;
                break;
            default:
                bits = 8;
                break;
        }

        // Parity values 0 to 4 are passed through unchanged; anything else becomes 0.
        int parity1 = 0;
        switch (parity) {
            case 0:
                parity1 = 0;
                break;
            case 1:
                parity1 = 1;
                break;
            case 2:
                parity1 = 2;
                break;
            case 3:
                parity1 = 3;
                break;
            case 4:
                parity1 = 4;
                break;
            default:
                parity1 = 0;
                break;
        }

        // Stop bits 1 become 0 and 2 become 2, the values passed to setDataCharacteristics. Any
        // other value is treated like 1.
        int stop = 0;
        switch (stopBits) {
            case 1:
                stop = 0;
                break;
            case 2:
                stop = 2;
                break;
            default:
                stop = 0;
                break;
        }

        if (devNumber == 0) {
            ftDev1.setDataCharacteristics((byte) bits, (byte) stop, (byte) parity1);
        } else if (devNumber == 1) {
            ftDev2.setDataCharacteristics((byte) bits, (byte) stop, (byte) parity1);
        } else if (devNumber == 2) {
            ftDev3.setDataCharacteristics((byte) bits, (byte) stop, (byte) parity1);
        }
        // Flow-control options 0 to 3 map to the flag values passed to setFlowControl, and an
        // unknown option falls back to 0.
        int flowc = 0;
        switch (flowControl) {
            case 0:
                flowc = 0;
                break;
            case 1:
                flowc = 256;
                break;
            case 2:
                flowc = 512;
                break;
            case 3:
                flowc = 1024;
                break;
            default:
                flowc = 0;
                break;
        }

        if (devNumber == 0) {
            ftDev1.setFlowControl((short) flowc, (byte) 0x0b, (byte) 0x0d);
        } else if (devNumber == 1) {
            ftDev2.setFlowControl((short) flowc, (byte) 0x0b, (byte) 0x0d);
        } else if (devNumber == 2) {
            ftDev3.setFlowControl((short) flowc, (byte) 0x0b, (byte) 0x0d);
        }
        Toast.makeText(getActivity(), "Config done", Toast.LENGTH_SHORT).show();

    }

    /**
     * Configures and starts reading from FTDI device 0 (analyzer, 1200 baud), 1 (scale, baudrateW)
     * or 2 (printer). An already open handle is reconfigured, and a new handle is opened by index
     * only when DevCount is above 0.
     */
    private void openDevice(int devNumber) {
        if (devNumber == 0) {
            try {
                if (ftDev1 != null && ftDev1.isOpen()) {

                    if (mAnalyzerThreadStopped) {

                        SetConfig(1200, dataBit, stopBit, analyzerParity, flowControl, devNumber);
                        ftDev1.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
                        ftDev1.restartInTask();

                        mBAnalyzerReadingsThread = new Thread(mAnalyzerReadingsTask);
                        mBAnalyzerReadingsThread.start();
                    }
                }
                // For index 0 the method continues after reconfiguring an open device and opens
                // the index again when devices are present. Indexes 1 and 2 return right after
                // reconfiguring.
                if (DevCount <= 0) {
                    return;
                }

                // Replacing the handle while holding the old one's monitor waits for a running
                // analyzer read to finish.
                if (ftDev1 == null) {
                    ftDev1 = ftdid2xx.openByIndex(getActivity(), devNumber);
                } else {
                    synchronized (ftDev1) {
                        ftDev1 = ftdid2xx.openByIndex(getActivity(), devNumber);
                    }
                }

                if (ftDev1.isOpen()) {
                    if (mAnalyzerThreadStopped) {
                        SetConfig(1200, dataBit, stopBit, analyzerParity, flowControl, devNumber);
                        ftDev1.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
                        ftDev1.restartInTask();

                        mBAnalyzerReadingsThread = new Thread(mAnalyzerReadingsTask);
                        mBAnalyzerReadingsThread.start();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "openDevice: ", e);
            }
        } else if (devNumber == 1) {
            // The scale baud rate comes from the "baudrateW" preference; a non-numeric value
            // throws before the try.
            int baudW = Integer.valueOf(SharedPref.readString("baudrateW"));

            try {
                if (ftDev2 != null && ftDev2.isOpen()) {
                    if (mWeightThreadStopped) {
                        SetConfig(baudW, dataBit, stopBit, weighingScaleParity, flowControl, devNumber);
                        ftDev2.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
                        ftDev2.restartInTask();
                        mBWsReadingsThread = new Thread(mWsReadingsTask);
                        mBWsReadingsThread.start();
                        return;
                    }
                }
                if (DevCount <= 0) {
                    return;
                }

                if (ftDev2 == null) {
                    ftDev2 = ftdid2xx.openByIndex(getActivity(), 1);
                } else {
                    synchronized (ftDev2) {
                        ftDev2 = ftdid2xx.openByIndex(getActivity(), 1);
                    }
                }

                if (ftDev2.isOpen()) {
                    if (mWeightThreadStopped) {
                        SetConfig(baudW, dataBit, stopBit, weighingScaleParity, flowControl, devNumber);
                        ftDev2.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
                        ftDev2.restartInTask();
                        mBWsReadingsThread = new Thread(mWsReadingsTask);
                        mBWsReadingsThread.start();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "openDevice: ", e);
            }
        } else if (devNumber == 2) {
            try {
                int baudP;

                // The Smart Printer gets 9600 baud on this path, and every other printer 1200.
                if (SharedPref.readString("baudrateP").equalsIgnoreCase(SMART_PRINTER)) {
                    baudP = 9600;
                } else {
                    baudP = 1200;
                }
                if (ftDev3 != null && ftDev3.isOpen()) {


                    SetConfig(baudP, dataBit, stopBit, printerParity, flowControl, devNumber);
                    ftDev3.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
                    ftDev3.restartInTask();
                    return;
                }
                if (DevCount <= 0) {
                    return;
                }

                if (ftDev3 == null) {
                    ftDev3 = ftdid2xx.openByIndex(getActivity(), 2);
                } else {
                    synchronized (ftDev3) {
                        ftDev3 = ftdid2xx.openByIndex(getActivity(), 2);
                    }
                }

                if (ftDev3.isOpen()) {

                    SetConfig(baudP, dataBit, stopBit, printerParity, flowControl, devNumber);
                    ftDev3.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
                    ftDev3.restartInTask();
                }
            } catch (Exception e) {
                Log.e(TAG, "openDevice: ", e);
            }
        }
    }

    /**
     * Closes every FTDI handle that was created. The fields keep their objects, so openDevice sees
     * them as not open afterwards.
     */
    private void closeDevice() {
        if (ftDev1 != null) {
            ftDev1.close();
        }

        if (ftDev2 != null) {
            ftDev2.close();
        }

        if (ftDev3 != null) {
            ftDev3.close();
        }
    }

    private void postReading(String messageToPost) {

        postMessage(() -> {

        });
    }

    /**
     * Prints the acknowledgement slip on FTDI printer ftDev3 under its monitor. If building the
     * text throws, a toast is shown and whatever was built is still printed.
     */
    private void write() {

        if (ftDev3 == null) return;
        synchronized (ftDev3) {
            if (ftDev3 == null || !ftDev3.isOpen()) {
                Log.e(TAG, "onClickWrite : Device is not open");
                return;
            }
            // Sets the device's latency timer to 16 ms before writing.
            ftDev3.setLatencyTimer((byte) 16);

            StringBuilder stringBuilder = new StringBuilder();
            Date date = new Date();
            String Date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date);
            String Time = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
            Toast.makeText(getActivity(), "Printing . . .", Toast.LENGTH_LONG).show();
            try {

                // Lines are centred by padding to 36 characters, the width used for every centred
                // line on this slip.
                String dairyName = StringUtils.center("Example Milk Co", 36);
                String vlccName = new Constants().VLCC_NAME;
                String vlccCode = new Constants().VLCC_CODE;


                stringBuilder.append(StringUtils.center("Acknowledgement Slip", 36))
                        .append("\r")
                        .append(dairyName)
                        .append("\n\n")
                        .append(StringUtils.center(farmerName.getText().toString(), 36))
                        .append("\n")
                        .append(StringUtils.center(Date + " " + Time, 36))
                        .append("\n")
                        .append("Village Name : ")
                        .append(vlccName)
                        .append("\r")
                        .append("Village Code : ")
                        .append(vlccCode)
                        .append("\r")
                        .append("Farmer Code  : ")
                        .append(farmCode)
                        .append("\r")
                        .append("MilkType     : ")
                        .append(ProductName)
                        .append("\r")
                        .append("FAT  : ")
                        .append(tvReadFAT.getText().toString())
                        .append("     SNF  : ")
                        .append(tvReadSNF.getText().toString())
                        .append("\r")
                        .append("Qty. : ")
                        .append(tvReadWeight.getText().toString())
                        .append("    Rate: ")
                        .append(tvReadRate.getText().toString())
                        .append("\r");
                // Incentive lines appear only when fixedvalue parses above zero; a null fixedvalue
                // throws and lands in the catch below.
                if (Double.parseDouble(fixedvalue) > 0) {
                    stringBuilder
                            .append("Incentive per litre: ")
                            .append(fixedvalue)
                            .append("\r")
                            .append("Amount (Rs.) : ")
                            .append(tvReadAmount.getText().toString())
                            .append("\r");
                }
                stringBuilder
                        .append("Total Amount (Rs.) : ")
                        .append(totalamount.getText().toString())
                        .append("\n\n\n");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("Error print ack slip");
                Log.e(TAG, "write: ", e);
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(getActivity(), "Please check any data not null", Toast.LENGTH_LONG).show();
            }

            // The mode command bytes are written before the text.
            byte[] cmd = new byte[3];
            cmd[0] = (byte) 0x1b;// ESC ! n: select print mode
            cmd[1] = 0x21;
            cmd[2] |= 0x01;
            ftDev3.write(cmd);
            stringBuilder.append("\n");
            String s = stringBuilder.toString();
            // getBytes uses the platform default charset.
            byte[] write = s.getBytes();
            ftDev3.write(write, write.length);
        }
    }

    /**
     * Creates the Table Top reading threads and controllers in order analyzer, scale, printer. The
     * dialog shown here is dismissed at the end of mOpenPortsTask.
     */
    private void setUpPorts() {
        setUpAnalyzerPort();
        setUpWeighingScalePort();
        setUpPrinterPort();
    }

    /**
     * The reading thread is started before its controller exists, so no data can be routed to a
     * missing thread.
     */
    private void setUpAnalyzerPort() {
        mSetUpDialog.setMessage("Configuring Analyzer");
        mSetUpDialog.show();

        mEAnalyzerReadingsThread = new AnalyzerReadingsThread();
        mEAnalyzerReadingsThread.start();

        mAnalyzerPort = new SerialController();
    }

    private void setUpWeighingScalePort() {
        mSetUpDialog.setMessage("Configuring Weighing Scale");

        mEWsReadingsThread = new WeighingScaleReadingsThread();
        mEWsReadingsThread.start();

        mWeighingScalePort = new SerialController();
    }

    private void setUpPrinterPort() {
        mSetUpDialog.setMessage("Configuring Printer");

        mPrinterPort = new SerialController();
    }

    /**
     * Starts a new opening sequence unless one is already connecting. A finished earlier thread is
     * simply replaced, and a still-alive one is interrupted first.
     */
    private void openPorts() {
        if (!mIsConnectingToPorts.get()) {
            if (mPortsOpeningThread != null) {
                if (mPortsOpeningThread.isAlive()) {
                    mPortsOpeningThread.interrupt();
                    mPortsOpeningThread = null;
                }
            }

            mPortsOpeningThread = new Thread(mOpenPortsTask);
            mPortsOpeningThread.start();
        }
    }

    /**
     * Sleeps on the calling thread and logs an interruption with the given prefix instead of
     * throwing.
     */
    private void sleep(int mills, String msgPrefix) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            Log.e(TAG, msgPrefix + e.getMessage(), e);
        }
    }

    /**
     * Reopens the analyzer port at the "baudrateA" rate. An open port is closed first so the new
     * rate takes effect, and the result is shown in the set-up dialog.
     */
    private void openAnalyzerPort() {
        if (mAnalyzerPort == null) return;

        Log.i(TAG, "Connecting to Analyzer");
        postMessage(() -> mSetUpDialog.setMessage("Connecting to Analyzer"));

        if (mAnalyzerPort.isOpen()) {
            mAnalyzerPort.closePort();
        }
        int BRate = Integer.valueOf(SharedPref.readString("baudrateA"));
        mAnalyzerPort.setPort(PORT_ANALYZER);
        mAnalyzerPort.setBaudRate(BRate);
        mAnalyzerPort.openPort();
        Log.i(TAG, "Analyzer => Connection Status: " + mAnalyzerPort.isOpen());

        if (mAnalyzerPort.isOpen()) {
            postMessage(() -> mSetUpDialog.setMessage("Successfully Connected to Analyzer"));
        } else {
            postMessage(() -> mSetUpDialog.setMessage("Could not connect to Analyzer"));
        }
    }

    /**
     * Same sequence as the analyzer, on the scale port with the "baudrateW" rate.
     */
    private void openWeighingScalePort() {
        if (mWeighingScalePort == null) return;

        Log.i(TAG, "Connecting to Weighing Scale");
        postMessage(() -> mSetUpDialog.setMessage("Connecting to Weighing Scale"));

        if (mWeighingScalePort.isOpen()) {
            mWeighingScalePort.closePort();
        }
        int BRate = Integer.valueOf(SharedPref.readString("baudrateW"));
        mWeighingScalePort.setPort(PORT_WEIGHING_SCALE);
        mWeighingScalePort.setBaudRate(BRate);
        mWeighingScalePort.openPort();
        Log.i(TAG, "Weighing Scale => Connection Status: " + mWeighingScalePort.isOpen());

        if (mWeighingScalePort.isOpen()) {
            postMessage(() -> mSetUpDialog.setMessage("Successfully Connected to Weighing Scale"));
        } else {
            postMessage(() -> mSetUpDialog.setMessage("Could not connect to Weighing Scale"));
        }
    }

    /**
     * Opens the external printer port: Smart Printer at 1200 and Eprinter at 9600. Any other
     * printer value leaves the controller's baud rate unchanged.
     */
    private void openPortForExternalPrinter() {
        if (mPrinterPort == null) return;

        Log.i(TAG, "Connecting to External Printer");
        postMessage(() -> mSetUpDialog.setMessage("Connecting to Printer"));

        if (mPrinterPort.isOpen()) {
            mPrinterPort.closePort();
        }
        mPrinterPort.setPort(PORT_EXTERNAL_PRINTER);

        if (mPrinterUsed.equals(SMART_PRINTER)) {
            mPrinterPort.setBaudRate(1200);
        } else if (mPrinterUsed.equals(E_PRINTER)) {
            mPrinterPort.setBaudRate(9600);
        }
        mPrinterPort.openPort();

        Log.i(TAG, "Printer => Connection Status: " + mPrinterPort.isOpen());

        if (mPrinterPort.isOpen()) {
            postMessage(() -> mSetUpDialog.setMessage("Successfully Connected to Printer"));
        } else {
            postMessage(() -> mSetUpDialog.setMessage("Could not connect to Printer"));
        }
    }

    /**
     * The integrated printer always uses its own port at 9600 baud.
     */
    private void openPortForIntegratedPrinter() {
        if (mPrinterPort == null) return;

        Log.i(TAG, "Connecting to Integrated Printer");
        postMessage(() -> mSetUpDialog.setMessage("Connecting to Printer"));

        if (mPrinterPort.isOpen()) {
            mPrinterPort.closePort();
        }
        mPrinterPort.setPort(PORT_INTEGRATED_PRINTER);
        mPrinterPort.setBaudRate(9600);
        mPrinterPort.openPort();

        Log.i(TAG, "Printer => Connection Status: " + mPrinterPort.isOpen());

        if (mPrinterPort.isOpen()) {
            postMessage(() -> mSetUpDialog.setMessage("Successfully Connected to Printer"));
        } else {
            postMessage(() -> mSetUpDialog.setMessage("Could not connect to Printer"));
            Log.e(TAG, "Could not connect to Integrated Printer");
        }
    }

    /**
     * Builds the Table Top slip with FAT, SNF, CLR, rate and totals and sends it in one setAndSend
     * on the printer port. Incentive lines appear only when fixedvalue parses above zero.
     */
    private void generateAcknowledgeReceipt() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("EEE MMM dd - hh:mm aa - yyyy", Locale.getDefault());
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("  Example Milk Co")
                .append("\n\n")
                .append("  ACKNOWLEDGEMENT SLIP")
                .append("\n\n")
                .append("  ")
                .append(farmerName.getText().toString())
                .append("\n\n")
                .append(" ")
                .append(timeFormat.format(new Date()))
                .append("\n\n\n")
                .append("Code: ")
                .append(farmCode)
                .append("\n\n")
                .append("Milk Type: ")
                .append(ProductName)
                .append("\n\n")
                .append("Quantity: ")
                .append(tvReadWeight.getText().toString())
                .append(" Liters")
                .append("\n\n")
                .append("FAT: ")
                .append(tvReadFAT.getText().toString())
                .append("\n\n")
                .append("SNF: ")
                .append(tvReadSNF.getText().toString())
                .append("\n\n")
                .append("CLR: ")
                .append(tvReadCLR.getText().toString())
                .append("\n\n")
                .append("Rate: Rs. ")
                .append(tvReadRate.getText().toString())
                .append("\n\n\n");
        if (Double.parseDouble(fixedvalue) > 0) {
            stringBuilder.append("Incentive per litre : ").append(fixedvalue).append("\r")
                    .append("Amount: Rs. ")
                    .append(tvReadAmount.getText().toString()).append("\r");
        }
        stringBuilder.append("Total Amount: Rs.")
                .append(totalamount.getText().toString())
                .append(" \n\n\n\n\n");

        mPrinterPort.setAndSend(stringBuilder.toString().getBytes());
    }

    /**
     * Gets the Bluetooth adapter and, if it is off, asks the user to enable it; onActivityResult
     * then finishes the set-up. With Bluetooth already on, it builds the scan sheet and reconnects
     * stored devices.
     */
    private void setUpHandheldInfrastructure() {
        BluetoothManager bluetoothManager = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Could not get Bluetooth Manager");
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            return;
        }

        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Could not get Bluetooth Adapter");
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, ENABLE_BLUETOOTH_REQUEST_CODE);
        } else {
            setUpBleScanBottomSheet();
            tryConnectingUsingStoredAddresses();
        }
    }

    /**
     * Configures a newly discovered analyzer on a worker thread. On success it stores the flag,
     * address and name, disconnects after 100 ms and either asks for a restart or opens the scan
     * sheet for the scale if that is not yet set up.
     */
    private void setUpBleAnalyzer() {
        mHandler1.post(() -> {
            mSetUpDialog.setMessage("Configuring Analyzer");
            mSetUpDialog.show();
        });
        mBleAnalyzerSetUpThread = new Thread(() -> {
            boolean isConfigured = mAnalyzerBleDevice.configure();
            if (isConfigured) {
                SharedPref.writeString(PREF_BLE_ANLZR_SET_UP_COMPLETED, "true");
                SharedPref.writeString(PREF_BLE_ANLZR_ADDR, mAnalyzerBleDevice.getDeviceAddress());
                SharedPref.writeString(PREF_BLE_ANLZR_NAME, mAnalyzerBleDevice.getConfig().getName());

                mHandler1.postDelayed(() -> {
                    mSetUpDialog.dismiss();
                    mAnalyzerBleDevice.disconnect();

                    String brwsconfigured = SharedPref.readString(PREF_BLE_WS_SET_UP_COMPLETED, "false");

                    if (brwsconfigured.equals("true")) {
                        Snackbar.make(view, "Setup Completed. Restart the screen", Snackbar.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(requireContext(), "Please Select WeighingScale BLE Device", Toast.LENGTH_SHORT).show();
                        mBleDeviceScanDialog.show();
                        leDeviceAdapter.clear();
                    }
                }, 100);
            } else {
                // A failed configuration stores "false", so the next service discovery tries
                // again.
                SharedPref.writeString(PREF_BLE_ANLZR_SET_UP_COMPLETED, "false");
                Snackbar.make(view, "Analyzer Setup Failed", Snackbar.LENGTH_LONG)
                        .show();
                mSetUpDialog.dismiss();
            }
        });
        mBleAnalyzerSetUpThread.start();
    }

    /**
     * Mirror of setUpBleAnalyzer for the scale. When done, it opens the scan sheet for the
     * analyzer if that is not yet set up.
     */
    private void setUpBleWeighingScale() {
        mHandler1.post(() -> {
            mSetUpDialog.setMessage("Configuring Weighing Scale");
            mSetUpDialog.show();
        });

        mBleWsSetUpThread = new Thread(() -> {
            boolean isConfigured = mWsBleDevice.configure();
            if (isConfigured) {
                SharedPref.writeString(PREF_BLE_WS_SET_UP_COMPLETED, "true");
                SharedPref.writeString(PREF_BLE_WS_ADDR, mWsBleDevice.getDeviceAddress());
                SharedPref.writeString(PREF_BLE_WS_NAME, mWsBleDevice.getConfig().getName());

                mHandler1.postDelayed(() -> {
                    mSetUpDialog.dismiss();
                    mWsBleDevice.disconnect();
                    String brwsconfigured = SharedPref.readString(PREF_BLE_ANLZR_SET_UP_COMPLETED, "false");

                    if (brwsconfigured.equals("true")) {
                        Snackbar.make(view, "Setup Completed. Restart the screen", Snackbar.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(requireContext(), "Please Select Analyzer BLE Device", Toast.LENGTH_SHORT).show();
                        mBleDeviceScanDialog.show();
                        leDeviceAdapter.clear();
                    }
                }, 100);
            } else {
                mSetUpDialog.dismiss();
                SharedPref.writeString(PREF_BLE_WS_SET_UP_COMPLETED, "false");
                Snackbar.make(view, "WeighingScale Setup Failed", Snackbar.LENGTH_LONG)
                        .show();
            }
        });

        mBleWsSetUpThread.start();
    }

    /**
     * Creates and connects the Handheld receipt printer; onResume recreates it only if the field
     * is null.
     */
    private void setUpHandheldPrinter() {
        mHandheldPrinter = new PosPrinter(requireContext());
        mHandheldPrinter.connect();
    }

    /**
     * Builds the BLE scan sheet: the radio group picks the device kind, scan results fill the list
     * adapter and a tap goes to bleDeviceClickListener.
     */
    private void setUpBleScanBottomSheet() {
        @SuppressLint("InflateParams")
        View bottomSheetView = LayoutInflater.from(getContext()).inflate(R.layout.ble_devices_list_bottom_sheet, null);
        RecyclerView lv = bottomSheetView.findViewById(R.id.le_devices_recyclerview);
        mBleScanBtn = bottomSheetView.findViewById(R.id.btnScanBleDevices);
        mBleScanProgressBar = bottomSheetView.findViewById(R.id.scanProgressBar);
        RadioGroup deviceTypeGroup = bottomSheetView.findViewById(R.id.ble_device_radio_group);

        deviceTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.opt_analyzer:
                    mCurrentScan = Device.Type.ANALYZER;
                    break;
                case R.id.opt_weighing_scale:
                    mCurrentScan = Device.Type.WEIGHING_SCALE;
                    break;
            }
        });

        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        leDeviceAdapter = new LeDeviceAdapter(devices, bleDeviceClickListener);
        lv.setLayoutManager(new LinearLayoutManager(requireContext()));
        lv.setAdapter(leDeviceAdapter);

        // The scan callback and scan button are only set up on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (result != null) {
                        BluetoothDevice device = result.getDevice();
                        leDeviceAdapter.addDevice(device);
                    }
                    super.onScanResult(callbackType, result);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    if (results != null) {
                        for (ScanResult sr : results) {
                            leDeviceAdapter.addDevice(sr.getDevice());
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.d(TAG, "Scan Failed");
                }
            };
            mBleScanBtn.setOnClickListener(view -> startLeScan());
        }

        mBleDeviceScanDialog = new BottomSheetDialog(requireContext());
        mBleDeviceScanDialog.setContentView(bottomSheetView);
    }

    /**
     * Shows progress, disables the scan button and scans for LE_DEVICE_SCAN_PERIOD; the posted
     * stop re-enables the button.
     */
    private void startLeScan() {
        if (mScanning || mBluetoothAdapter == null) return;

        mBleScanProgressBar.setVisibility(View.VISIBLE);
        mBleScanBtn.setEnabled(false);
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            mHandler1.postDelayed(() -> {
                scanner.stopScan(mLeScanCallback);
                mScanning = false;
                mBleScanProgressBar.setVisibility(View.GONE);
                mBleScanBtn.setEnabled(true);
            }, LE_DEVICE_SCAN_PERIOD);
            scanner.startScan(mLeScanCallback);
        }
    }

    /**
     * Requests both Bluetooth permissions when BLUETOOTH_ADMIN is not granted; a denial leads to
     * another request in onRequestPermissionsResult.
     */
    private void verifyBluetoothPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH}, BLUETOOTH_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Reconnects each device whose set-up flag is "true" and whose stored address is not empty.
     * When neither device was ever configured, it opens the scan sheet.
     */
    private void tryConnectingUsingStoredAddresses() {
        String isWsBleConfigured = SharedPref.readString(PREF_BLE_WS_SET_UP_COMPLETED);
        String wsDeviceAddress = SharedPref.readString(PREF_BLE_WS_ADDR);
        String isAnalyzerBleConfigured = SharedPref.readString(PREF_BLE_ANLZR_SET_UP_COMPLETED);
        String analyzerDeviceAddress = SharedPref.readString(PREF_BLE_ANLZR_ADDR);

        if (isWsBleConfigured.equals("true") && !wsDeviceAddress.isEmpty()) {
            connectToBleWeighingScale(wsDeviceAddress);
        }

        if (isAnalyzerBleConfigured.equals("true") && !analyzerDeviceAddress.isEmpty()) {
            connectToBleAnalyzer(analyzerDeviceAddress);
        }

        if (isWsBleConfigured.equals("false") && isAnalyzerBleConfigured.equals("false")) {
            showLeScanDialog();
        }
    }

    private void showLeScanDialog() {
        if (mBleDeviceScanDialog != null) {
            mBleDeviceScanDialog.show();
        }
    }

    /**
     * Drops any earlier analyzer link and connects to the trimmed address with the analyzer
     * Config. Discovery then calls onServicesDiscovered.
     */
    private void connectToBleAnalyzer(String bleAnlzAddress) {
        if (mAnalyzerBleDevice != null) {
            mAnalyzerBleDevice.disconnect();
        }

        Config config = new Config("EIPL-AN", 24000, 320, ')');

        mAnalyzerBleDevice = new NewBleDevice(requireContext(), bleAnlzAddress.trim(), config, mAnalyzerBleDeviceCallback);

        mAnalyzerBleDevice.connect();
    }

    /**
     * The Config depends on the scale type. An unsupported type shows a toast and connects
     * nothing.
     */
    private void connectToBleWeighingScale(String bleWsAddress) {
        if (mWsBleDevice != null) {
            mWsBleDevice.disconnect();
        }

        Config config;
        if (mWeighingScaleUsed.equals("Smart Weighing Scale")) {
            config = new Config("EIPL-WS", 96000, 110, '\n');
        } else if (mWeighingScaleUsed.equals("Everest DIGI Scale")) {
            config = new Config("EIPL-WS", 24000, 70, '\n');
        } else {
            Toast.makeText(context, "Un supported weighing scale", Toast.LENGTH_SHORT).show();
            return;
        }

        mWsBleDevice = new NewBleDevice(requireContext(), bleWsAddress.trim(), config, mWsBleDeviceCallback);

        mWsBleDevice.connect();
    }

    /**
     * Builds the Handheld slip as lines for PosPrinter, using the Unicode rupee sign for amounts.
     * Nothing is printed when the printer is missing or not connected.
     */
    private void generateAcknowledgeReceiptInHandheld() {


        List<String> stringList = new ArrayList<>();
        String vlccName = new Constants().VLCC_NAME;
        String vlccCode = new Constants().VLCC_CODE;

        stringList.add(farmerName.getText().toString());
        stringList.add("Village Name: " + vlccName);
        stringList.add("Village Code: " + vlccCode);
        stringList.add("Code: " + farmCode);
        stringList.add("Milk Type: " + ProductName);
        stringList.add("Quantity: " + tvReadWeight.getText().toString() + " Liters");
        stringList.add("FAT: " + tvReadFAT.getText().toString());
        stringList.add("SNF: " + tvReadSNF.getText().toString());
        stringList.add("CLR: " + tvReadCLR.getText().toString());
        stringList.add("Rate: \u20b9" + tvReadRate.getText().toString());

        if (Double.parseDouble(fixedvalue) > 0) {
            stringList.add("Incentive per litre : " + fixedvalue);
            stringList.add("Amount: \u20b9" + tvReadAmount.getText().toString());
        }

        stringList.add("Total Amount: \u20b9" + totalamount.getText().toString());

        if (mHandheldPrinter != null && mHandheldPrinter.isConnected()) {
            mHandheldPrinter.printReceipt(stringList);
        }
    }

    /**
     * Rounds the parsed analyzer values to one decimal and, after 500 ms on the UI thread, shows
     * them and recalculates rate and incentive.
     */
    private void getRateAndSetAnalyzerReading() {
        String roundingOption = SharedPref.readString("Analyserround");

        finalfat = new BigDecimal(fatInt);
        finalsnf = new BigDecimal(snfInt);
        finalclr = new BigDecimal(clrInt);

        // The int modes 1, 2 and 4 are BigDecimal's legacy ROUND_DOWN, ROUND_CEILING and
        // ROUND_HALF_UP. For 4.56, "RD" gives 4.5, "RU" gives 4.6 and the default gives 4.6.
        if (roundingOption.equals("RD")) {
            finalfat = finalfat.setScale(1, 1);
            finalsnf = finalsnf.setScale(1, 1);
            finalclr = finalclr.setScale(1, 1);
        } else if (roundingOption.equals("RU")) {
            finalfat = finalfat.setScale(1, 2);
            finalsnf = finalsnf.setScale(1, 2);
            finalclr = finalclr.setScale(1, 2);
        } else {
            finalfat = finalfat.setScale(1, 4);
            finalsnf = finalsnf.setScale(1, 4);
            finalclr = finalclr.setScale(1, 4);
        }


        // A reading is used only when FAT and SNF are both below 15; otherwise nothing is posted.
        if (finalfat.compareTo(new BigDecimal(15)) < 0 && finalsnf.compareTo(new BigDecimal(15)) < 0) {
            mHandler1.postDelayed(() -> {

                // For Handheld the switch is checked again when the post runs, so a reset during
                // the 500 ms delay drops the reading.
                if (mInfraUsed.equals(EVEREST_HANDHELD)) {
                    if (!mCanRead.get()) {
                        return;
                    }
                    tvReadFAT.setText(String.valueOf(finalfat));
                    tvReadSNF.setText(String.valueOf(finalsnf));
                    tvReadCLR.setText(String.valueOf(finalclr));
                } else {

                    tvReadFAT.setText(String.valueOf(finalfat));
                    tvReadSNF.setText(String.valueOf(finalsnf));
                    tvReadCLR.setText(String.valueOf(finalclr));
                }
                Acpt = true;
                try {
                    getOfflineRateForMilkReceipt(ProductId, tvReadFAT.getText().toString(), tvReadSNF.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    setIncentive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 500);
        }
    }

    /**
     * Rounds a weight text to a number of significant digits and shows it after 500 ms. The
     * precision is one more than "Weightdecimal" (default 2), or 4 when the parsed value prints in
     * 5 characters.
     */
    private void roundAndSetWeight(String weight) {
        int roundingOption = DataValidation.isNullString(SharedPref.readString("Weightdecimal")) ? 2 : Integer.valueOf(SharedPref.readString("Weightdecimal"));

        finalwt = new BigDecimal(weight);


        // For "012.34", parsing gives 12.34, which prints in 5 characters, so the precision
        // becomes 4 and the result is 12.34. For "5.25" the text is 4 characters, the precision
        // stays 3, and the result is 5.25.
        String s = String.valueOf(Double.parseDouble(weight));
        if (s.length() == 5) {
            roundingOption = 3;
        }

        if (SharedPref.readString("Weightround").equalsIgnoreCase("RU")) {
            // The precision is raised by one before use. "RU" rounds up, "RD" truncates toward
            // zero and any other value rounds half up.
            finalwt = finalwt.round(new MathContext(++roundingOption, RoundingMode.CEILING));
        } else if (SharedPref.readString("Weightround").equalsIgnoreCase("RD")) {
            finalwt = finalwt.round(new MathContext(++roundingOption, RoundingMode.DOWN));
        } else {
            finalwt = finalwt.round(new MathContext(++roundingOption, RoundingMode.HALF_UP));
        }

        mHandler2.postDelayed(() -> tvReadWeight.setText(String.valueOf(finalwt)), 500);
    }

    private void printMilkReceipt() {
        // The receipt path depends on infrastructure and printer. Black Box always prints over
        // FTDI, Table Top on its printer port, and Handheld only with the integrated printer.
        if (mInfraUsed.equals(BLACK_BOX)) {
            write();
        } else if (mInfraUsed.equals(EVEREST_TABLE_TOP)) {
            generateAcknowledgeReceipt();
        } else if (mInfraUsed.equals(EVEREST_HANDHELD) && mPrinterUsed.equals(EVEREST_INTEGRATED_PRINTER)) {
            generateAcknowledgeReceiptInHandheld();
        } else {
            Toast.makeText(context, "Please set valid settings for receipt", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends "T" to the scale over whichever link the infrastructure uses. Any failure is logged
     * and does not reach the caller.
     */
    private void autoTareWeighingScaleValue() {
        try {
            switch (mInfraUsed) {
                case BLACK_BOX:
                    if (ftDev2 == null) return;
                    synchronized (ftDev2) {
                        if (ftDev2 == null || !ftDev2.isOpen()) {
                            Log.e("ftdi", "onClickWrite : Device is not open");
                            return;
                        }
                        ftDev2.setLatencyTimer((byte) 16);

                        byte[] write = "T".getBytes();

                        ftDev2.write(write, 1);
                        Log.e(TAG, "T" + Arrays.toString(write));
                    }
                    break;
                case EVEREST_TABLE_TOP:
                    if (mWeighingScalePort != null)
                        mWeighingScalePort.setAndSend("T".getBytes());
                    break;
                case EVEREST_HANDHELD:
                    if (mWsBleDevice != null) {
                        mWsBleDevice.write("T".getBytes());
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not reset the weighing scale data", e);
        }
    }

    /**
     * Runs r on mHandler1; background threads use this for every UI change.
     */
    private void postMessage(Runnable r) {
        mHandler1.post(r);
    }

    /**
     * On a Bluetooth permission denial it shows a toast and asks again; a grant is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == BLUETOOTH_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {
                    Log.i(TAG, "Bluetooth permission is granted");
                } else {
                    Toast.makeText(context, "Bluetooth permission is required to connect to BLE Device", Toast.LENGTH_LONG).show();
                    verifyBluetoothPermission();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * When Bluetooth is turned on from the prompt, it finishes the Handheld BLE set-up; cancelling
     * only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ENABLE_BLUETOOTH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(context, "You should enable Bluetooth to access BLE Device", Toast.LENGTH_SHORT).show();
            } else {
                Log.i(TAG, "Bluetooth is enabled");
                setUpBleScanBottomSheet();
                tryConnectingUsingStoredAddresses();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces "NaN" values, checks that FAT, SNF, weight, rate and total are positive numbers,
     * then prints, saves the record, resets the screen and auto-tares if enabled.
     */
    public void acceptMilkReceipt() {
        if (tvReadRate.getText().toString().equalsIgnoreCase("NaN")) {
            tvReadRate.setText("0.0");
        }

        if (totalamount.getText().toString().equalsIgnoreCase("NaN")) {
            totalamount.setText("0.0");
        }
        if (tvReadAmount.getText().toString().equalsIgnoreCase("NaN")) {
            tvReadAmount.setText("0.0");
        }

        if (incentiveamo.equalsIgnoreCase("NaN")) {
            incentiveamo = "0.0";
        }
        // Blank FAT, SNF or weight are caught before parsing. A blank rate or total is not, so
        // parseDouble throws out of this method.
        if (tvReadFAT.getText().toString().trim().isEmpty() || tvReadSNF.getText().toString().trim().isEmpty() || tvReadWeight.getText().toString().trim().isEmpty()
                || Double.parseDouble(tvReadFAT.getText().toString()) <= 0 || Double.parseDouble(tvReadSNF.getText().toString()) <= 0 || Double.parseDouble(tvReadWeight.getText().toString()) <= 0
                || Double.parseDouble(tvReadRate.getText().toString()) <= 0 || Double.parseDouble(totalamount.getText().toString()) <= 0 || tvReadRate.getText().toString().equalsIgnoreCase("null")) {
            Toast.makeText(getActivity(), "None of the fields should be zero", Toast.LENGTH_LONG).show();

        } else {
            try {
                // Printing comes first and its failure only shows a toast, so a receipt is still
                // saved when the printer is missing.
                printMilkReceipt();
            } catch (Exception e) {
                Toast.makeText(requireContext(), "Could not generate print", Toast.LENGTH_SHORT).show();
            }
            try {
                getMilkReceipt(false);
            } catch (Exception e) {
                logException(e, "Could not save milk receipt");
                new CallWebService(context).sendCrashlogToServer(e, "Could not save record in offline mode");
                FirebaseCrashlytics.getInstance().recordException(e);
                showDialog("Could not save record in offline mode");
            }
            // The reset runs whether or not the save succeeded.
            reSetData();
            if (Boolean.valueOf(SharedPref.readString("autotare"))) {
                autoTareWeighingScaleValue();
            }
            Acpt = false;
        }
    }

    /**
     * Simple OK-only alert used for save failures.
     */
    private void showDialog(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(s);
        builder.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Saves the current values as a rejected record ("isreject" "Y") without the positive-value
     * checks and without printing, then auto-tares and resets.
     */
    public void rejectMilkReceipt() {
        if (tvReadRate.getText().toString().equalsIgnoreCase("NaN")) {
            tvReadRate.setText("0.0");

        }

        if (totalamount.getText().toString().equalsIgnoreCase("NaN")) {
            totalamount.setText("0.0");
        }
        if (tvReadAmount.getText().toString().equalsIgnoreCase("NaN")) {
            tvReadAmount.setText("0.0");
        }

        if (incentiveamo.equalsIgnoreCase("NaN")) {
            incentiveamo = "0.0";
        }

        try {
            getMilkReceipt(true);
        } catch (Exception e) {
            logException(e, "Could not save milk receipt");
        }
        Acpt = false;
        if (Boolean.valueOf(SharedPref.readString("autotare"))) {
            autoTareWeighingScaleValue();
        }
        reSetData();
    }

    /**
     * Reports a failure by toast, log, CallWebService crash log and Crashlytics. It uses
     * callWebService, which is created in onViewCreated.
     */
    public void logException(Exception e, String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        Log.e(TAG, "logException:", e);
        callWebService.sendCrashlogToServer(e, message);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Key-driven path of the farmer dialog: F1 reads the typed code and runs the lookup.
     */
    public void farmerVerification() {
        farmCode = txt.getText().toString();
        getFarmerName();
    }

    /**
     * Opens the product picker: the list comes from the built-in MILK_PRODUCTS, the search box
     * filters it, and keys B and C pick indexes 0 and 1 directly.
     */
    public void productsDilagbox() {

        dialog2 = new Dialog(requireActivity());
        dialog2.setContentView(R.layout.activity_searchagent);
        dialog2.setCancelable(false);
        dialog2.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {

                // Key shortcuts set the product and averages without the duplicate check that a
                // list click runs.
                if (keyCode == KeyEvent.KEYCODE_B) {
                    ProductId = productid[0];
                    ProductName = productname[0];
                    milktype.setText(ProductName);
                    average();

                    accept.requestFocus();
                    dialog2.dismiss();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_C) {
                    ProductId = productid[1];
                    ProductName = productname[1];
                    milktype.setText(ProductName);
                    average();

                    accept.requestFocus();
                    dialog2.dismiss();
                    return true;
                }
                return false;
            }
        });

        lv2 = dialog2.findViewById(R.id.list_view);
        inputSearch2 = dialog2.findViewById(R.id.inputSearch);

        try {
            getMilkproductsList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        inputSearch2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // When user changed the Text
                adapter2.getFilter().filter(cs);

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
        accept.requestFocus();
    }

    /**
     * Loads MILK_PRODUCTS into the parallel arrays and the bp map and shows the names. A tap sets
     * the product, checks for a duplicate of that product and refreshes the averages.
     */
    public void getMilkproductsList() throws JSONException {
        JSONArray productdata = new JSONArray(new Constants().MILK_PRODUCTS);
        productid = new String[productdata.length()];
        productname = new String[productdata.length()];
        for (int i = 0; i < productdata.length(); i++) {
            productid[i] = productdata.optJSONObject(i).optString("ProductID");
            productname[i] = productdata.optJSONObject(i).optString("Name");
            bp.put(productname[i], productid[i]);
        }
        ArrayList<String> productlist = new ArrayList<>();
        List<String> productlist2 = Arrays.asList(productname).subList(0, productdata.length());
        productlist.addAll(productlist2);
        adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.product_name, productlist);
        lv2.setAdapter(adapter2);
        lv2.setClickable(true);
        lv2.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
            String value = (String) lv2.getItemAtPosition(arg2);
            ProductId = bp.get(value);
            ProductName = value;
            milktype.setText(ProductName);
            duplicateMilkRecords("milk");
            average();

            dialog2.dismiss();
        });
    }

    /**
     * Warns, with an alert whose OK resets the screen, when a saved record already exists for this
     * farmer today in the current shift. "milk" also requires the same product, and any other
     * value ignores product.
     */
    private void duplicateMilkRecords(String s) {
        JSONArray milkrecord = new JSONArray();
        String[] body;
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Permissions.verifyStoragePermissions(getActivity());
                String s1 = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                // Saved records are flat JSON objects stored one after another, so splitting on
                // "}" and adding the brace back yields one record per piece.
                body = s1.split("\\}");
            } else {
                String s1 = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                body = s1.split("\\}");
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                String s1 = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                body = s1.split("\\},");
            } catch (Exception e1) {
                Log.e(TAG, "duplicateMilkRecords: ", e1);
                return;
            }
        }
        try {
            for (String str : body) {
                JSONObject json = new JSONObject(str.trim() + "}");
                milkrecord.put(json);
            }
            // The shift label is turned into the "M" or "E" code that saveDataOffline stores.
            String shiftCode = shift.getText().toString();

            if (shiftCode.equals("Morning")) {
                shiftCode = "M";
            } else if (shiftCode.equals("Evening")) {
                shiftCode = "E";
            }

            if (s.equalsIgnoreCase("milk")) {
                for (int j = 0; j < milkrecord.length(); j++) {
                    String fulldate = milkrecord.optJSONObject(j).optString("Date");
                    // Only the date part of "dd-MM-yyyy HH:mm:ss" is compared with formattedDate.
                    String[] parts = fulldate.split(" ");
                    String part1 = parts[0];
                    if (milkrecord.optJSONObject(j).optString("product").equalsIgnoreCase(ProductId) && part1.equalsIgnoreCase(formattedDate) && milkrecord.optJSONObject(j).optString("shift").equalsIgnoreCase(shiftCode) && milkrecord.optJSONObject(j).optString("ddlFarmerregcode").equalsIgnoreCase(ddlFarmerregcode)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setCustomTitle(getActivity().getLayoutInflater().inflate(R.layout.customerror, null));
                        builder.setMessage("Farmer Milk Receipt already generated for this Milk Type ");
                        builder.setPositiveButton("OK", (dialog, which) -> {
                            reSetData();
                            dialog.cancel();

                        });

                        builder.show();
                    }
                }
            } else {
                for (int j = 0; j < milkrecord.length(); j++) {
                    String fulldate = milkrecord.optJSONObject(j).optString("Date");
                    String[] parts = fulldate.split(" ");
                    String part1 = parts[0];
                    if (part1.equalsIgnoreCase(formattedDate) && milkrecord.optJSONObject(j).optString("shift").equalsIgnoreCase(shiftCode) && milkrecord.optJSONObject(j).optString("ddlFarmerregcode").equalsIgnoreCase(ddlFarmerregcode)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setCustomTitle(getActivity().getLayoutInflater().inflate(R.layout.customerror, null));
                        builder.setMessage("Farmer Milk Receipt already generated for this Milk Type ");
                        builder.setPositiveButton("OK", (dialog, which) -> {
                            reSetData();
                            dialog.cancel();

                        });
                        builder.show();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "duplicateMilkRecords: ", e);
        }
    }

    /**
     * Replaces any open farmer dialog with a new one that cannot be cancelled. OK or F1 runs the
     * lookup.
     */
    private void askForFarmerCode() {
        if (dialog1 != null) {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
        }

        dialog1 = new Dialog(getActivity());
        dialog1.setContentView(R.layout.dialog_view);
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);
        ok = dialog1.findViewById(R.id.ok);

        dialog1.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_F1) {
                try {
                    farmerVerification();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            }
            return false;
        });
        txt = dialog1.findViewById(R.id.farmerCode);
        ok.setOnClickListener(view -> {
            farmCode = txt.getText().toString();
            Log.d("DEBUG: ", "Ok Clicked");
            getFarmerName();
        });

        // Dismissal resets the readings: blanks in Manual mode, "0.0" in Auto, so the serial
        // analyzer readers accept the next sample.
        dialog1.setOnDismissListener(dialog -> {

            if (transaction.getSelectedItem().toString().equalsIgnoreCase("Manual")) {
                tvReadWeight.setText("");
                tvReadFAT.setText("");
                tvReadCLR.setText("");

            } else {
                tvReadWeight.setText("0.0");
                tvReadFAT.setText("0.0");
                tvReadCLR.setText("0.0");
            }
            tvReadSNF.setText("0.0");
            tvReadAmount.setText("0.0");
            tvReadRate.setText("0.0");
            totalamount.setText("0.0");
        });
        // context is set here and other methods pass it to Toast and CallWebService, so it is null
        // until the first farmer dialog has been built.
        context = getActivity();

        dialog1.show();
    }

    /**
     * Opens the reprint dialog; the button or F4 reprints the slip for the typed farmer code.
     */
    public void reprintdialogBox() {

        dialog3 = new Dialog(requireActivity());
        dialog3.setContentView(R.layout.reprint_view);
        dialog3.setCancelable(false);
        Button reprint = dialog3.findViewById(R.id.reprint);

        reprintfcode = dialog3.findViewById(R.id.reprintfCode);

        dialog3.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_F4) {
                try {
                    reprintReceipt(reprintfcode.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            }
            return false;
        });
        reprint.setOnClickListener(view -> reprintReceipt(reprintfcode.getText().toString()));
        dialog3.show();
    }

    /**
     * Finds today's non-rejected record for the farmer in the current shift and prints it on FTDI
     * printer ftDev3. Without a match it shows an alert, and a blank code sets an error on the
     * field.
     */
    private void reprintReceipt(String farmerCode) {
        if (!DataValidation.isNullString(farmerCode)) {

            try {
                JSONArray milkrecord = new JSONArray();
                JSONObject json = new JSONObject();
                String[] body;
                try {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Permissions.verifyStoragePermissions(requireActivity());
                        String s1 = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                        body = s1.split("\\}");
                    } else {
                        String s1 = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                        body = s1.split("\\}");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String s1 = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                    body = s1.split("\\},");
                }


                for (String s : body) {
                    JSONObject json1 = new JSONObject(s.trim() + "}");
                    milkrecord.put(json1);
                }
                boolean isfarmerfound = false;
                for (int j = 0; j < milkrecord.length(); j++) {
                    // The loop does not stop at a match, so the last matching record in the file
                    // is the one printed.
                    if (milkrecord.optJSONObject(j).optString("Date").startsWith(formattedDate) && milkrecord.optJSONObject(j).optString("shift").equalsIgnoreCase("Evening".equalsIgnoreCase(shift.getText().toString()) ? "E" : "M") && milkrecord.optJSONObject(j).optString("ddlFarmerregcode").equalsIgnoreCase(farmerCode) && milkrecord.optJSONObject(j).optString("isreject").equalsIgnoreCase("N")) {
                        isfarmerfound = true;
                        json = milkrecord.optJSONObject(j);
                    }
                }
                if (isfarmerfound) {

                    // Reprint only uses the FTDI printer. With no ftDev3 open it returns without
                    // printing.
                    if (ftDev3 == null) return;
                    synchronized (ftDev3) {
                        if (ftDev3 == null || !ftDev3.isOpen()) {
                            Log.e("ftdi", "onClickWrite : Device is not open");
                            return;
                        }
                        ftDev3.setLatencyTimer((byte) 16);

                        StringBuilder stringBuilder = new StringBuilder();
                        Date date = new Date();
                        String Date = new SimpleDateFormat("dd-MMM-yyyy", defaultLocale).format(date);
                        String Time = new SimpleDateFormat("hh:mm a", defaultLocale).format(date);
                        Toast.makeText(requireActivity(), "Printing . . .", Toast.LENGTH_SHORT).show();
                        try {

                            stringBuilder.append("\r\t Acknowledgement Slip")
                                    .append("\n")
                                    .append("\tExample Milk Co")
                                    .append("\n")
                                    .append("Date : ")
                                    .append(Date)
                                    .append("\n")
                                    .append("Time : ")
                                    .append(Time)
                                    .append("\n")
                                    .append("Code : ")
                                    .append(json.optString("ddlFarmerregcode"))
                                    .append("\n")
                                    .append("Name : ")
                                    .append(getOfflineFarmerName(json.optString("ddlFarmerregcode")))
                                    .append("\n")
                                    .append("MilkType : ")
                                    .append(json.optString("milkType"))
                                    .append("\n")
                                    .append("Quantity : ")
                                    .append(json.optString("weight"))
                                    .append("\n")
                                    .append("FAT : ")
                                    .append(json.optString("fat"))
                                    .append("\n")
                                    .append("SNF : ")
                                    .append(json.optString("snf"))
                                    .append("\n")
                                    .append("CLR : ")
                                    .append(json.optString("clr"))
                                    .append("\n")
                                    .append("Rate : ")
                                    .append(json.optString("rate"))
                                    .append("\n")
                                    .append("Total Amount : ")
                                    .append(json.optString("totamount"))
                                    .append("\n\n\n\n");
                        } catch (Exception e) {
                            Toast.makeText(requireActivity(), "Please check any data not null", Toast.LENGTH_LONG).show();
                        }
                        stringBuilder.append("\n\r\n\n");
                        byte[] write = stringBuilder.toString().getBytes();
                        ftDev3.write(write, write.length);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setCancelable(false);
                    builder.setMessage("Milk Receipt does not exist for this farmer in " + shift.getText().toString() + " shift");
                    builder.setPositiveButton("OK", (dialog, which) -> dialog3.dismiss());

                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog3.dismiss();
        } else {
            reprintfcode.setError("Please enter farmer code");
        }
    }

    /**
     * Looks the farmer's name up in the local farmer file by code, VLCC and agent. It returns an
     * empty string when nothing matches or the file cannot be read.
     */
    private String getOfflineFarmerName(String farmerCode) {
        try {
            String s1 = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
            for (String str : s1.split("\\}")) {
                JSONObject json = new JSONObject(str.trim() + "}");
                if (farmerCode.equalsIgnoreCase(json.optString("ddlFarmerregcode")) && new Constants().VLCC.equalsIgnoreCase(json.optString("ddlVlcc")) && new Constants().BUSINESS_PARTNER_ID.equalsIgnoreCase(json.optString("ddlVlagt"))) {
                    return json.optString("name");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getOfflineFarmerName: ", e);
        }
        return "";
    }

    /**
     * Saves the transaction type and runs the offline farmer lookup. A blank code keeps the dialog
     * open with an error.
     */
    private void getFarmerName() {
        transactiontype = transaction.getSelectedItem().toString();

        if (!DataValidation.isNullString(farmCode)) {

            try {
                getOfflineFarmerDetailsForMilkReceipt(farmCode);
                // Dismissing after the lookup fires the dialog's dismiss listener, which clears
                // the reading fields.
                dialog1.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "getFarmerName: ", e);
                Toast.makeText(context, "Could not get farmer info of: " + farmCode, Toast.LENGTH_SHORT).show();
            }
        } else {
            txt.setError(("Please enter farmer code"));
            txt.requestFocus();
        }
    }

    /**
     * Reads the local farmer file and takes the first farmer matching code, VLCC and agent,
     * filling name, mobile and reg code. It then picks the milk type as setFarmerinfo does, and
     * with no match it shows an alert whose OK resets.
     */
    public void getOfflineFarmerDetailsForMilkReceipt(String farmCode) {
        String[] body;
        try {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Permissions.verifyStoragePermissions(requireActivity());
                String s1 = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                body = s1.split("\\}");
            } else {
                String s1 = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                body = s1.split("\\}");
            }


        } catch (Exception e) {
            // If the first read fails, an alert is shown and the file is read again with a "},"
            // split. A second failure is reported and ends the lookup.
            try {
                Log.e(TAG, "getOfflineFarmerDetailsForMilkReceipt: ", e);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setCancelable(false);

                builder.setMessage("Data does not exist with this vlcc");
                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.cancel();
                    reSetData();

                });

                builder.show();
                String s1 = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                body = s1.split("\\},");
            } catch (Exception e1) {
                e1.printStackTrace();
                callWebService.sendCrashlogToServer(e1, "Could not get farmer info in offline mode");
                FirebaseCrashlytics.getInstance().recordException(e1);
                return;
            }
        }
        try {
            boolean isfarmeredetailsavailble = false;

            for (String str : body) {
                JSONObject json = new JSONObject(str.trim() + "}");
                if (farmCode.equalsIgnoreCase(json.optString("ddlFarmerregcode")) && new Constants().VLCC.equalsIgnoreCase(json.optString("ddlVlcc")) && new Constants().BUSINESS_PARTNER_ID.equalsIgnoreCase(json.optString("ddlVlagt"))) {

                    isfarmeredetailsavailble = true;
                    name = json.optString("name");

                    farmermobile = json.optString("ddlMobileno");
                    ddlFarmerregcode = json.optString("ddlFarmerregcode");
                    if (!DataValidation.isNullString(name)) {
                        farmerName.setText(name);
                    }
                    Log.d("DEBUG: ", SharedPref.readString("defaultmilktype"));
                    if (!DataValidation.isNullString(SharedPref.readString("defaultmilktype"))) {
                        System.out.println("defaultmilktype" + SharedPref.readString("defaultmilktype"));
                        JSONArray productdatalocal = null;
                        try {
                            productdatalocal = new JSONArray(new Constants().MILK_PRODUCTS);
                        } catch (
                                JSONException e) {
                            Log.e(TAG, "getOfflineFarmerDetailsForMilkReceipt: ", e);
                        }

                        productid = new String[productdatalocal.length()];
                        productname = new String[productdatalocal.length()];

                        for (
                                int i = 0;
                                i < productdatalocal.length(); i++) {
                            productid[i] = productdatalocal.optJSONObject(i).optString("ProductID");
                            productname[i] = productdatalocal.optJSONObject(i).optString("Name");
                        }


                        if (SharedPref.readString("defaultmilktype").equalsIgnoreCase("CM")) {
                            ProductId = productid[1];
                            ProductName = productname[1];
                            milktype.setText(ProductName);
                            duplicateMilkRecords("nomilk");
                            average();

                            accept.requestFocus();

                        } else if (SharedPref.readString("defaultmilktype").equalsIgnoreCase("BM")) {

                            ProductId = productid[0];
                            ProductName = productname[0];
                            milktype.setText(ProductName);
                            duplicateMilkRecords("nomilk");

                            average();
                            accept.requestFocus();

                        } else {
                            productsDilagbox();
                        }
                    }
                    // Stops at the first match.
                    break;
                }
            }
            if (!isfarmeredetailsavailble) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setMessage("Farmer does not exist with this farmer code");
                builder.setPositiveButton("OK", (dialog, which) -> {

                    dialog.cancel();
                    reSetData();


                });

                builder.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            callWebService.sendCrashlogToServer(e, "Could not get farmer info in offline mode");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Looks up the rate for product, FAT and SNF in the local ratechart table and writes rate and
     * amount to the fields.
     */
    public void getOfflineRateForMilkReceipt(String productId, String fatInt, String snfInt) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            FmrRegDBHelper fmrRegDBHelper = new FmrRegDBHelper(requireActivity());
            db = fmrRegDBHelper.getWritableDatabase();

            // The total row count must equal the stored "totalrowsofrc". Otherwise an alert asks
            // the user to sync again and FinalRate keeps its earlier value.
            Cursor cursor1 = db.query("ratechart", null, null, null, null, null, null);
            int Version = cursor1.getCount();
            cursor1.close();

            // Matches the values exactly as passed, for example FAT "4.5" and SNF "8.5", so the
            // text form must match what the table holds.
            cursor = db.query("ratechart", null, "productid =? AND fat =? AND snf =?", new String[]{productId, fatInt, snfInt}, null, null, null);

            int j = Integer.valueOf(SharedPref.readString("totalrowsofrc"));
            if (j == Version) {
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        FinalRate = cursor.getString(cursor.getColumnIndex("finalrate"));
                    }
                } else {
                    // No matching row gives "NaN", which shows in the rate field and counts as 0
                    // in the amount below.
                    FinalRate = "NaN";
                }
            } else {
                requireActivity().runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage("Farmer rate chart not synced properly please logout and login");
                    builder.setPositiveButton("OK", (dialog, which) -> dialog.cancel());

                    builder.show();
                });
            }
            cursor.close();
            db.close();

            tvReadRate.setText(FinalRate);

            // Amount = rate × weight with blanks and "NaN" as 0, for example 35.0 × 10.0 = 350.0.
            String amt = Double.toString(Double.parseDouble(FinalRate.equalsIgnoreCase("NaN") ? "0" : FinalRate) * Double.parseDouble(tvReadWeight.getText().toString().isEmpty() ? "0" : tvReadWeight.getText().toString()));
            tvReadAmount.setText(amt);
        } catch (Exception e) {
            Log.e(TAG, "getOfflineRateForMilkReceipt: ", e);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }

            try {
                tvReadRate.setText(FinalRate);

                String amt = Double.toString(Double.parseDouble(FinalRate) * Double.parseDouble(tvReadWeight.getText().toString()));
                tvReadAmount.setText(amt);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * While this screen is alive "should_sync" is "false"; onDestroyView turns it back to "true".
     */
    public void disableSync() {
        SharedPref.writeString("should_sync", "false");
    }

    public void enableSync() {
        SharedPref.writeString("should_sync", "true");
    }

    /**
     * Clears the receipt for the next farmer: it pauses Handheld readings, clears buffers and
     * fields, auto-tares if enabled, reopens the farmer dialog and refreshes date and shift.
     */
    public void reSetData() {
        switch (mInfraUsed) {
            case BLACK_BOX:
                mHandler1.removeCallbacks(mAnalyzerReadingsTask);
                mHandler2.removeCallbacks(mWsReadingsTask);
                break;
            case EVEREST_HANDHELD:
                // Unchecking fires the switch listener, which also clears mCanRead.
                mBleStartReadingSwitch.setChecked(false);
                if (mAnalyzerBleDevice != null) {
                    mAnalyzerBleDevice.pauseSendingData();
                }
                if (mWsBleDevice != null) {
                    mWsBleDevice.pauseSendingData();
                }
                break;
        }
        try {
            AnlzrSerialData = new StringBuilder();
            Weightbuilder = new StringBuilder();
            // Leaving the builder null makes the FTDI scale task create a fresh one on its next
            // data.
            Weightbuilder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        farmerName.setText("");

        // Manual mode gets blank fields for typing. Auto mode gets "0.0", which the serial
        // analyzer readers wait for.
        if (transaction.getSelectedItem().toString().equalsIgnoreCase("Manual")) {
            tvReadWeight.setText("");
            tvReadFAT.setText("");
            tvReadCLR.setText("");

        } else {
            tvReadWeight.setText("0.0");
            tvReadFAT.setText("0.0");
            tvReadCLR.setText("0.0");
        }
        mPreviousWeight = BigDecimal.ZERO;

        tvReadSNF.setText("0.0");
        tvReadAmount.setText("0.0");
        tvReadRate.setText("0.0");
        totalamount.setText("0.0");
        FinalRate = "0.0";
        finalwt = BigDecimal.ZERO;

        // A fresh scale buffer drops bytes left from the previous read.
        wtreadData = new byte[readLength];
        if (Boolean.valueOf(SharedPref.readString("autotare"))) {
            autoTareWeighingScaleValue();
        }

        try {
            askForFarmerCode();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            getDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables sync, releases devices, drops pending posts on both handlers and stops listening
     * to preference changes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        enableSync();

        cleanUpResources();

        mHandler1.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
        PreferenceManager.getDefaultSharedPreferences(requireActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Releases devices again and drops posts, in case onDestroyView did not run; the clean-up
     * methods null-check before each step.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        cleanUpResources();
        mHandler1.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
    }

    /**
     * Releases only the resources of the active infrastructure.
     */
    private void cleanUpResources() {
        switch (mInfraUsed) {
            case BLACK_BOX:
                cleanUpBlackBoxResources();
                break;
            case EVEREST_HANDHELD:
                cleanUpHandheldResources();
                break;
            case EVEREST_TABLE_TOP:
                cleanUpTableTopResources();
                break;
        }
    }

    /**
     * Stops any scan, disconnects both BLE devices and interrupts unfinished configuration
     * threads. The printer is cleared only when it was connected.
     */
    private void cleanUpHandheldResources() {
        if (mBluetoothAdapter != null && mLeScanCallback != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
        }
        if (mAnalyzerBleDevice != null) {
            mAnalyzerBleDevice.disconnect();
            mAnalyzerBleDevice = null;
        }

        if (mWsBleDevice != null) {
            mWsBleDevice.disconnect();
            mWsBleDevice = null;
        }

        if (mBleWsSetUpThread != null) {
            if (mBleWsSetUpThread.isAlive()) {
                mBleWsSetUpThread.interrupt();
                mBleWsSetUpThread = null;
            }
        }

        if (mBleAnalyzerSetUpThread != null) {
            if (mBleAnalyzerSetUpThread.isAlive()) {
                mBleAnalyzerSetUpThread.interrupt();
                mBleAnalyzerSetUpThread = null;
            }
        }
        if (mHandheldPrinter != null) {
            if (mHandheldPrinter.isConnected()) {
                mHandheldPrinter.disconnect();
                mHandheldPrinter = null;
            }
        }
    }

    /**
     * Unregisters the USB receiver, closes all FTDI devices and interrupts the reader threads.
     */
    private void cleanUpBlackBoxResources() {
        try {
            if (mUsbReceiverRegistered) {
                requireActivity().unregisterReceiver(mUsbReceiver);
                mUsbReceiverRegistered = false;
            }
            closeDevice();
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }

        try {
            mHandler1.removeCallbacksAndMessages(null);

            if (mBAnalyzerReadingsThread != null) {
                if (mBAnalyzerReadingsThread.isAlive()) {
                    mBAnalyzerReadingsThread.interrupt();
                    mBAnalyzerReadingsThread = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }

        try {
            mHandler2.removeCallbacksAndMessages(null);

            if (mBWsReadingsThread != null) {
                if (mBWsReadingsThread.isAlive()) {
                    mBWsReadingsThread.interrupt();
                    mBWsReadingsThread = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }

        // The FTDI reader loops check only these flags, so setting them is what ends the loops.
        mWeightThreadStopped = true;
        mAnalyzerThreadStopped = true;
    }

    /**
     * Interrupts the reading threads, which loop on isInterrupted, closes open ports and resets
     * the connecting flag so a later openPorts can run.
     */
    private void cleanUpTableTopResources() {
        if (mInfraUsed.equals(EVEREST_TABLE_TOP)) {
            if (mEAnalyzerReadingsThread != null) {
                mEAnalyzerReadingsThread.interrupt();
                mEAnalyzerReadingsThread = null;
            }

            if (mAnalyzerPort != null) {
                if (mAnalyzerPort.isOpen()) {
                    mAnalyzerPort.closePort();
                    mAnalyzerPort = null;
                }
            }

            if (mEWsReadingsThread != null) {
                mEWsReadingsThread.interrupt();
                mEWsReadingsThread = null;
            }

            if (mWeighingScalePort != null) {
                if (mWeighingScalePort.isOpen()) {
                    mWeighingScalePort.closePort();
                    mWeighingScalePort = null;
                }
            }

            if (mPrinterPort != null) {
                if (mPrinterPort.isOpen()) {
                    mPrinterPort.closePort();
                    mPrinterPort = null;
                }
            }

            if (mPortsOpeningThread != null) {
                if (mPortsOpeningThread.isAlive()) {
                    mPortsOpeningThread.interrupt();
                    mPortsOpeningThread = null;
                }
            }
            mIsConnectingToPorts.set(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mr_menu, menu);
    }

    /**
     * "dailymdata" resets the screen, "devicesettings" replaces this screen with device settings,
     * and the refresh item reopens ports (Table Top) or the scan sheet (Handheld).
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.dailymdata:
                try {
                    reSetData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case R.id.devicesettings:
                try {

                    new ToolbarConfigurer(Home.mToolbar, true);
                    deviceSettingsFragment = new DeviceSettingsFragment();
                    this.fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    fragmentTransaction.replace(R.id.frame, deviceSettingsFragment, "Home").addToBackStack("Home");
                    fragmentTransaction.commitAllowingStateLoss();
                    requireActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    return true;
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // falls through when opening the device settings failed

            case R.id.action_refresh_connections:
                if (mInfraUsed.equals(EVEREST_TABLE_TOP)) {
                    mSetUpDialog.setMessage("Reconnecting to Devices. Please Wait...");
                    mSetUpDialog.show();
                    openPorts();
                } else if (mInfraUsed.equals(EVEREST_HANDHELD)) {
                    showLeScanDialog();
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a record id from the VLCC name, farmer code and a random int, which may be negative,
     * for example "V_101_-42". It then requires a farmer code, a name and a milk type before
     * saving.
     */
    public void getMilkReceipt(boolean isRejected) throws JSONException {
        Random random = new Random();

        int rand = random.nextInt();
        GenID = VilID + "_" + farmCode + "_" + rand;

        String name = farmerName.getText().toString();
        if (!DataValidation.isNullString(farmCode) && !DataValidation.isNullString(name)) {
            if (DataValidation.isNullString(ProductName)) {
                milktype.setError("Please Select Milk Type");
                milktype.setBackgroundResource(R.drawable.redborder);
                milktype.requestFocus();
                return;
            }
            saveDataOffline(isRejected);
        } else {
            Toast.makeText(requireActivity(), "Farmer name and code should not be empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the current baud rates and registers for changes; onDestroyView unregisters.
     */
    private void setupSharedPreferences() {

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        loadBRatePreferences(sharedPreference);
        sharedPreference.registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * Shows the analyzer, scale and printer baud preferences, each defaulting to the 1200 value
     * from resources.
     */
    private void loadBRatePreferences(SharedPreferences sharedPreferences) {
        String valueW = sharedPreferences.getString(getString(R.string.pref_weight_key),
                getString(R.string.pref_br_1200_value));
        String valueA = sharedPreferences.getString(getString(R.string.pref_anlzr_key),
                getString(R.string.pref_br_1200_value));
        String valueP = sharedPreferences.getString(getString(R.string.pref_print_key),
                getString(R.string.pref_br_1200_value));

        Wbaudrate = view.findViewById(R.id.wbrate);
        Abaudrate = view.findViewById(R.id.abrate);
        Pbaudrate = view.findViewById(R.id.pbrate);

        Wbaudrate.setText(valueW);
        Abaudrate.setText(valueA);
        Pbaudrate.setText(valueP);

    }

    /**
     * Averages FAT, SNF and weight over this farmer's saved records for the current product dated
     * after midnight ten days ago, rounding each up to one decimal into the average fields.
     */
    public void average() {
        i = 0;

        Calendar now = Calendar.getInstance();

        JSONArray milkrecord1 = new JSONArray();
        now.add(Calendar.DAY_OF_MONTH, -10);

        // The cutoff is built without zero padding, for example "5-3-" plus the year; the lenient
        // dd-MM-yyyy parser still reads it.
        String date = now.get(Calendar.DATE) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);

        double fatval = 0;
        double snfval = 0;
        double wtval = 0;

        try {

            String[] body = new String[0];
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.verifyStoragePermissions(requireActivity());
                }

                String s1 = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                body = s1.split("\\}");

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            for (String str : body) {
                if (str != null && !str.trim().isEmpty()) {
                    JSONObject json = new JSONObject(str.trim() + "}");
                    milkrecord1.put(json);
                }
            }

            for (int j = 0; j < milkrecord1.length(); j++) {

                String fulldate = milkrecord1.optJSONObject(j).optString("Date");

                // parseDate1 reads only the leading date of "dd-MM-yyyy HH:mm:ss", and records on
                // the cutoff day itself are excluded.
                if (parseDate1(fulldate).after(parseDate1(date)) && milkrecord1.optJSONObject(j).optString("product").equalsIgnoreCase(ProductId) && milkrecord1.optJSONObject(j).optString("ddlFarmerregcode").equalsIgnoreCase(ddlFarmerregcode)) {
                    double fat = milkrecord1.optJSONObject(j).optDouble("fat");
                    double snf = milkrecord1.optJSONObject(j).optDouble("snf");
                    double wt = milkrecord1.optJSONObject(j).optDouble("weight");
                    fatval += fat;
                    snfval += snf;
                    wtval += wt;
                    i++;

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "average: ", e);
            return;
        }

        try {
            // Rounds up to one decimal: FAT values 4.4, 4.5 and 4.4 sum to 13.3, 13.3 / 3 = 4.433,
            // ceil(44.33) = 45, giving 4.5.
            String sfat = String.valueOf(Math.ceil(fatval / i * 10.0) / 10.0);
            String ssnf = String.valueOf(Math.ceil(snfval / i * 10.0) / 10.0);
            String swt = String.valueOf(Math.ceil(wtval / i * 10.0) / 10.0);

            avgfat.setText(sfat);
            avgsnf.setText(ssnf);
            avgltr.setText(swt);
        } catch (Exception e) {
            Log.e(TAG, "average: ", e);
        }
    }

    /**
     * Dates that fail to parse become the epoch, which is never after the cutoff, so such records
     * are left out of the averages.
     */
    private Date parseDate1(String userInput) {
        try {
            return inputParserdate.parse(userInput);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Base for the Table Top readers: SerialController adds PortData to the queue and the subclass
     * run loops poll it.
     */
    private class ReadingsThread extends Thread {

        Queue<PortData> mPortDataList;

        ReadingsThread(Queue<PortData> portDataList) {
            mPortDataList = portDataList;
        }

        synchronized void addReading(PortData portData) {
            mPortDataList.add(portData);
        }

    }

    /**
     * Routes received serial data by port name to the scale or analyzer reading thread.
     * Printer-port data is ignored.
     */
    private class SerialController extends DefaultSerialController {
        @Override
        public void onDataReceived(PortData data) {
            if (data.getPortName().equalsIgnoreCase(PORT_WEIGHING_SCALE)) {
                if (mEWsReadingsThread != null) {
                    mEWsReadingsThread.addReading(data);
                }
            } else if (data.getPortName().equalsIgnoreCase(PORT_ANALYZER)) {
                if (mEAnalyzerReadingsThread != null) {
                    mEAnalyzerReadingsThread.addReading(data);
                }
            }
        }
    }

    /**
     * Reads scale text from its queue, extracts the weight by the configured format, rounds it as
     * roundAndSetWeight does and shows it only when it differs from the last shown weight.
     */
    private class WeighingScaleReadingsThread extends ReadingsThread {

        WeighingScaleReadingsThread() {
            super(new LinkedList<>());
        }

        @Override
        public void run() {
            // No Runnable was passed, so Thread.run does nothing here.
            super.run();

            StringBuilder wsRawData = new StringBuilder();
            // The scale type is read once per thread start, so a change in settings applies after
            // the ports are set up again.
            String r = SharedPref.readString("weighingScale");
            mPreviousWeight = new BigDecimal(0);
            while (!isInterrupted()) {
                isValueChanged = false;
                if (mPortDataList.isEmpty()) {
                    continue;
                }
                PortData data = mPortDataList.poll();
                if (data != null) {
                    byte[] serialData = data.getData();

                    String s = new String(serialData);

                    wsRawData.append(s);

                    try {
                        String weight = wsRawData.toString();

                        if (r.equals("Smart Weighing Scale") && weight.length() >= 11) {
                            int indexOfFirstNewline = weight.indexOf("N");
                            if (indexOfFirstNewline >= 0) {
                                int indexOfLastNewline = weight.indexOf("=lt", indexOfFirstNewline);
                                if (indexOfLastNewline > 0) {
                                    weight = weight.substring(indexOfFirstNewline + 1, indexOfLastNewline);
                                    isValueChanged = true;
                                }
                            }
                        } else if (r.equals("Everest DIGI Scale") && weight.length() >= 6) {
                            if (weight.startsWith("0")) {
                                weight = weight.substring(0, 3) + "." + weight.substring(3, 5);
                            } else {
                                weight = weight.substring(1, 4) + "." + weight.substring(4, 6);
                            }
                            isValueChanged = true;
                        }
                        if (isValueChanged) {
                            // After a complete weight the buffer is cleared. Any part from the
                            // last "N" past the first character of the extracted text is kept as
                            // the start of the next frame.
                            wsRawData.setLength(0);

                            final int weightIdx = weight.lastIndexOf("N");
                            if (weightIdx > 0) {
                                wsRawData.append(weight.substring(weightIdx));
                            }

                            int decimal = 2;

                            if (!DataValidation.isNullString(SharedPref.readString("Weightdecimal"))) {

                                decimal = Integer.valueOf(SharedPref.readString("Weightdecimal"));
                            }
                            finalwt = new BigDecimal(weight);

                            String s1 = String.valueOf(Double.parseDouble(weight));
                            if (s1.length() == 5) {
                                decimal = 3;
                            }

                            if (SharedPref.readString("Weightround").equalsIgnoreCase("RU")) {
                                finalwt = finalwt.round(new MathContext(++decimal, RoundingMode.CEILING));
                            } else if (SharedPref.readString("Weightround").equalsIgnoreCase("RD")) {
                                finalwt = finalwt.round(new MathContext(++decimal, RoundingMode.DOWN));
                            } else {
                                finalwt = finalwt.round(new MathContext(++decimal, RoundingMode.HALF_UP));
                            }
                            // Only changed weights are posted, which keeps a steady scale from
                            // resetting the field and its watchers again and again.
                            if (!finalwt.equals(mPreviousWeight)) {
                                mPreviousWeight = finalwt;
                                System.out.println("weightdecFimal--->" + finalwt);
                                requireActivity().runOnUiThread(() -> tvReadWeight.setText(String.valueOf(finalwt)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Catching InterruptedException clears the thread's interrupt status, so it
                    // is set again here.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupt();
                }
            }
        }
    }

    /**
     * Polls analyzer data every 100 ms, turns it into hex and, while the fields show "0.0", reads
     * FAT, SNF and CLR from the first 12 characters, rounds them and applies them on the UI
     * thread.
     */
    private class AnalyzerReadingsThread extends ReadingsThread {

        AnalyzerReadingsThread() {
            super(new LinkedList<>());
        }

        @Override
        public void run() {
            super.run();
            // The rounding option is read once per thread start; "RD" truncates, "RU" rounds up
            // and anything else rounds half up.
            String r = SharedPref.readString("Analyserround");

            while (!isInterrupted()) {

                PortData data = mPortDataList.poll();
                if (data != null) {
                    byte[] serialData = data.getData();

                    String s = Converters.byteArrayToHex(serialData);

                    AnlzrSerialData.append(s);

                    try {
                        if (AnlzrSerialData.length() >= 12 && tvReadFAT.getText().toString().equalsIgnoreCase("0.0") && tvReadSNF.getText().toString().equalsIgnoreCase("0.0") && tvReadCLR.getText().toString().equalsIgnoreCase("0.0")) {
                            fatInt = AnlzrSerialData.substring(0, 2) + "." + AnlzrSerialData.substring(2, 4);

                            snfInt = AnlzrSerialData.substring(4, 6) + "." + AnlzrSerialData.substring(6, 8);

                            clrInt = AnlzrSerialData.substring(8, 10) + "." + AnlzrSerialData.substring(10, 12);

                            finalfat = new BigDecimal(fatInt);
                            finalsnf = new BigDecimal(snfInt);
                            finalclr = new BigDecimal(clrInt);

                            if (r.equals("RD")) {
                                finalfat = finalfat.setScale(1, RoundingMode.DOWN);
                                finalsnf = finalsnf.setScale(1, RoundingMode.DOWN);
                                finalclr = finalclr.setScale(1, RoundingMode.DOWN);
                            } else if (r.equals("RU")) {
                                finalfat = finalfat.setScale(1, RoundingMode.CEILING);
                                finalsnf = finalsnf.setScale(1, RoundingMode.CEILING);
                                finalclr = finalclr.setScale(1, RoundingMode.CEILING);
                            } else {

                                finalfat = finalfat.setScale(1, RoundingMode.HALF_UP);

                                finalsnf = finalsnf.setScale(1, RoundingMode.HALF_UP);

                                finalclr = finalclr.setScale(1, RoundingMode.HALF_UP);
                            }

                            if (finalfat.compareTo(new BigDecimal(15)) < 0 && finalsnf.compareTo(new BigDecimal(15)) < 0) {
                                requireActivity().runOnUiThread(() -> {

                                    // The buffer is cleared on the UI thread together with the new
                                    // values, so the next reading starts from fresh data.
                                    AnlzrSerialData.setLength(0);
                                    tvReadFAT.setText(String.valueOf(finalfat));
                                    tvReadSNF.setText(String.valueOf(finalsnf));
                                    tvReadCLR.setText(String.valueOf(finalclr));

                                    Acpt = true;
                                    try {
                                        getOfflineRateForMilkReceipt(ProductId, tvReadFAT.getText().toString(), tvReadSNF.getText().toString());
                                    } catch (Exception e1) {
                                        Log.e(TAG, "run: ", e1);
                                    }
                                    try {
                                        setIncentive();
                                    } catch (Exception e) {
                                        Log.e(TAG, "run: ", e);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "run: ", e);
                        // On a parse failure the buffer is cleared so that bad characters do not
                        // block later readings.
                        requireActivity().runOnUiThread(() -> {
                            AnlzrSerialData.setLength(0);
                            if (tvReadFAT.getText().toString().equalsIgnoreCase("0.0") && tvReadSNF.getText().toString().equalsIgnoreCase("0.0") && tvReadCLR.getText().toString().equalsIgnoreCase("0.0")) {
                                tvReadFAT.setText("0.0");
                                tvReadSNF.setText("0.0");
                                tvReadCLR.setText("0.0");
                            }
                        });
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    interrupt();
                }
            }
        }
    }
}
