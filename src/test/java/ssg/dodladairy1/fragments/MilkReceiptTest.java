package ssg.dodladairy1.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.symevan.mpos.MposHandler;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.ErpServer;
import ssg.dodladairy1.R;
import ssg.dodladairy1.WithErpServer;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

/**
 * The milk receipt screen (Home's drawer nav_mr, Ctrl+M) as a VLCP uses it: a farmer code, FAT,
 * SNF and weight typed or read from the devices chosen in Device Settings, the rate from the
 * ratechart table, the slip printed, the receipt kept in the milk file and synced to the ERP.
 * Seed: farmer 1 Ravi Kumar, Cow Milk by default; rate 4.0/8.1 = 38.15 and 4.2/8.2 = 39.6; an
 * incentive of 0.5 per litre; SNF = CLR/4 + 0.36 + FAT x 0.21.
 */
@RunWith(RobolectricTestRunner.class)
public class MilkReceiptTest extends WithErpServer {
    private static File devices;
    private Home home;

    @BeforeClass
    public static void deviceFolder() throws Exception {
        devices = Files.createTempDirectory("milk-receipt-devices").toFile();
        System.setProperty("dodla.devices", devices.getPath());
    }

    @Before
    public void noDeviceFiles() {
        for (File file : devices.listFiles()) {
            file.delete();
        }
    }

    /** Leaves the screen, which closes its devices and stops their readers. */
    @After
    public void leave() {
        Fragment screen = home == null ? null : home.getSupportFragmentManager().findFragmentById(R.id.frame);
        if (screen instanceof MilkdataFragment) {
            home.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        }
    }

    @Test
    public void manualReceiptIsPrintedSavedReprintedAndSynced() throws Exception {
        home = AppRun.login("vlcp1", "vlcp123");
        MilkdataFragment screen = open(0, 0);
        select(screen, R.id.transaction, 1);
        farmer("1");
        assertEquals("Ravi Kumar", text(screen, R.id.mlkd_fname_id));
        assertEquals("Cow Milk", text(screen, R.id.milktype));
        type(screen, R.id.tvWeightVal, "10.0");
        type(screen, R.id.tvCLRval, "27.6");
        type(screen, R.id.tvFATval, "4.0");
        assertEquals("8.1", text(screen, R.id.tvSNFval));
        assertEquals("38.15", text(screen, R.id.tvRateVal));
        assertEquals("386.50", text(screen, R.id.tvTotalamount));

        screen.requireView().findViewById(R.id.Open_Save).performClick();
        JSONObject saved = last(receipts());
        assertEquals(1, saved.getInt("farcode"));
        assertEquals("PRD-CM", saved.getString("product"));
        assertEquals("Manual", saved.getString("transtype"));
        assertEquals(8.1, saved.getDouble("snf"), 0.001);
        assertEquals(386.5, saved.getDouble("totamount"), 0.001);
        assertEquals("N", saved.getString("isreject"));
        String slip = device("ftdi2");
        assertTrue(slip, slip.startsWith("\u001b!\u0001") && slip.contains("Ravi Kumar") && slip.contains("Farmer Code  : 1")
                && slip.contains("Rate: 38.15") && slip.contains("Total Amount (Rs.) : 386.50"));
        assertEquals("", text(screen, R.id.mlkd_fname_id));
        assertTrue(shown(R.id.farmerCode) != null);

        key(KeyEvent.KEYCODE_P);
        Dialog reprint = shown(R.id.reprintfCode);
        ((EditText) reprint.findViewById(R.id.reprintfCode)).setText("1");
        reprint.findViewById(R.id.reprint).performClick();
        String again = device("ftdi2").substring(slip.length());
        assertTrue(again, again.contains("Code : 1") && again.contains("Name : Ravi Kumar") && again.contains("MilkType : Cow Milk") && again.contains("Total Amount : 386.5"));

        home.onBackPressed();
        AppRun.waitFor("the screen to close", () -> !(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MilkdataFragment));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.waitFor("the receipt synced", () -> !last(receipts()).optBoolean("isOffline", true));
        JSONObject stored = last(ErpServer.records("DDL_Milkreceipt"));
        assertEquals(saved.getString("rEC"), stored.getString("rEC"));
        assertEquals("BP-FRM-1", stored.getString("businessPartner"));
        assertTrue(stored.getString("transactiondate").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void blackBoxReadsTheAnalyzerAndScaleOverFtdi() throws Exception {
        home = AppRun.login("vlcp1", "vlcp123");
        MilkdataFragment screen = open(0, 0);
        farmer("1");
        // A manual entry left for Auto: the next analyzer frame is still read.
        select(screen, R.id.transaction, 1);
        type(screen, R.id.tvFATval, "4.0");
        type(screen, R.id.tvCLRval, "27.6");
        select(screen, R.id.transaction, 0);
        write("ftdi0", new byte[]{0x04, 0x20, 0x08, 0x20, 0x28, 0x40});
        write("ftdi1", "N0012.00=lt".getBytes(StandardCharsets.US_ASCII));
        AppRun.waitFor("the readings", () -> text(screen, R.id.tvTotalamount).equals("481.20"));
        assertEquals("4.2", text(screen, R.id.tvFATval));
        assertEquals("8.2", text(screen, R.id.tvSNFval));
        assertEquals("28.4", text(screen, R.id.tvCLRval));
        assertEquals("12.0", text(screen, R.id.tvWeightVal));
        assertEquals("39.6", text(screen, R.id.tvRateVal));

        key(KeyEvent.KEYCODE_F2);
        JSONObject saved = last(receipts());
        assertEquals("Auto", saved.getString("transtype"));
        assertEquals(481.2, saved.getDouble("totamount"), 0.001);
        assertTrue(device("ftdi2").contains("Total Amount (Rs.) : 481.20"));
    }

    @Test
    public void tableTopReadsTheSerialPortsAndPrintsOnTheIntegratedPrinter() throws Exception {
        tableTopReceipt(2, "481.20");
        assertEquals("Auto", last(receipts()).getString("transtype"));
        AppRun.waitFor("the slip", () -> device("ttysWK1").contains("Total Amount: Rs.481.20"));
        assertTrue(device("ttysWK1").contains("Code: 1"));
    }

    /** Eprinter on the Table Top's external port, with a rate chart of no incentive type. */
    @Test
    public void tableTopPrintsOnAnExternalPrinter() throws Exception {
        ErpServer.insert("PricingPriceListVersion", new JSONObject().put("id", "PLV-RC1-1").put("ddlFixincentive", ""));
        tableTopReceipt(1, "475.20");
        assertEquals(0, last(receipts()).getDouble("incamount"), 0.001);
        AppRun.waitFor("the slip", () -> device("ttyS4").contains("Total Amount: Rs.475.20"));
    }

    @Test
    public void handheldPrintsOnTheSdkPrinter() throws Exception {
        home = AppRun.login("vlcp1", "vlcp123");
        MilkdataFragment screen = open(2, 2);
        assertEquals("Your device doesn't support BLE", ShadowToast.getTextOfLatestToast());
        select(screen, R.id.transaction, 1);
        farmer("1");
        type(screen, R.id.tvWeightVal, "10.0");
        type(screen, R.id.tvFATval, "4.0");
        type(screen, R.id.tvCLRval, "27.6");
        // The stand-in's card-reader MCU does not answer the SDK's high-speed probe, so the link
        // comes up at the lower speed once the probe has timed out.
        AppRun.waitFor("the printer link", () -> MposHandler.getInstance(home).isConnected() && !MposHandler.getInstance(home).isHighSpeed());

        key(KeyEvent.KEYCODE_F2);
        assertEquals(386.5, last(receipts()).getDouble("totamount"), 0.001);
        AppRun.waitFor("the slip", () -> device("pos-printer").contains("Total Amount: \u20b9386.50"));
        assertTrue(device("pos-printer").contains("Ravi Kumar"));
    }

    @Test
    public void keysRejectResetAndRefuseAndTheAverageShows() throws Exception {
        ErpServer.insert("DDL_Milkreceipt", earlier(-1, 4.0, 8.1, 10));
        ErpServer.insert("DDL_Milkreceipt", earlier(-3, 4.15, 8.2, 11));
        ErpServer.insert("DDL_Milkreceipt", earlier(-15, 9.0, 9.9, 50));
        home = AppRun.login("vlcp1", "vlcp123");
        deviceSettings(0, 0);
        home.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M, 0, KeyEvent.META_CTRL_ON));
        AppRun.waitFor("the screen", () -> home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MilkdataFragment);
        MilkdataFragment screen = (MilkdataFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame);
        select(screen, R.id.transaction, 1);
        farmer("3");
        assertEquals("4.1", text(screen, R.id.avgfat));
        assertEquals("8.2", text(screen, R.id.avgsnf));
        assertEquals("10.5", text(screen, R.id.avgwt));
        int before = receipts().length();

        type(screen, R.id.tvWeightVal, "10.0");
        type(screen, R.id.tvFATval, "5.0");
        type(screen, R.id.tvCLRval, "27.6");
        key(KeyEvent.KEYCODE_F2);
        assertEquals("None of the fields should be zero", ShadowToast.getTextOfLatestToast());
        assertEquals(before, receipts().length());

        key(KeyEvent.KEYCODE_N);
        assertEquals("", text(screen, R.id.mlkd_fname_id));
        assertEquals("", text(screen, R.id.tvFATval));
        farmer("3");
        type(screen, R.id.tvWeightVal, "10.0");
        type(screen, R.id.tvFATval, "5.0");
        type(screen, R.id.tvCLRval, "27.6");
        key(KeyEvent.KEYCODE_F10);
        JSONObject rejected = last(receipts());
        assertEquals(3, rejected.getInt("farcode"));
        assertEquals("Y", rejected.getString("isreject"));
        assertFalse(new File(devices, "ftdi2.out").exists());

        farmer("3");
        AlertDialog duplicate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Farmer Milk Receipt already generated for this Milk Type ",
                ((TextView) duplicate.findViewById(android.R.id.message)).getText().toString());
        duplicate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the reset", () -> text(screen, R.id.mlkd_fname_id).isEmpty());

        farmer("99");
        AlertDialog unknown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Farmer does not exist with this farmer code",
                ((TextView) unknown.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", text(screen, R.id.mlkd_fname_id));
    }

    /** Farmer 1's reading from the Table Top's analyzer and scale ports, accepted with F2. */
    private void tableTopReceipt(int printer, String total) throws Exception {
        home = AppRun.login("vlcp1", "vlcp123");
        MilkdataFragment screen = open(1, printer);
        farmer("1");
        write("ttysWK2", new byte[]{0x04, 0x20, 0x08, 0x20, 0x28, 0x40});
        write("ttysWK3", "N0012.00=lt".getBytes(StandardCharsets.US_ASCII));
        AppRun.waitFor("the readings", () -> text(screen, R.id.tvTotalamount).equals(total));
        key(KeyEvent.KEYCODE_F2);
    }

    private void deviceSettings(int infrastructure, int printer) {
        shadowOf(home).clickMenuItem(R.id.action_device_settings);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.frame);
        ((Spinner) settings.requireView().findViewById(R.id.infra_spinner)).setSelection(infrastructure);
        ((Spinner) settings.requireView().findViewById(R.id.setting_P)).setSelection(printer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Device Settings as given, then the milk receipt screen from the drawer. */
    private MilkdataFragment open(int infrastructure, int printer) {
        deviceSettings(infrastructure, printer);
        MilkdataFragment screen = (MilkdataFragment) AppRun.open(home, R.id.nav_mr);
        AppRun.waitFor("the farmer code prompt", () -> shown(R.id.farmerCode) != null);
        return screen;
    }

    /** The latest dialog on screen that holds the view. */
    private static Dialog shown(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    private static void farmer(String code) {
        Dialog prompt = shown(R.id.farmerCode);
        ((EditText) prompt.findViewById(R.id.farmerCode)).setText(code);
        prompt.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(int code) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(MilkdataFragment screen, int id, int position) {
        ((Spinner) screen.requireView().findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(MilkdataFragment screen, int id, String value) {
        ((EditText) screen.requireView().findViewById(id)).setText(value);
    }

    private static String text(MilkdataFragment screen, int id) {
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }

    private static void write(String device, byte[] bytes) throws Exception {
        Files.write(new File(devices, device + ".in").toPath(), bytes);
    }

    private static String device(String device) {
        try {
            File out = new File(devices, device + ".out");
            return out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String receipts() {
        return new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt");
    }

    /** The last record of the milk file (records written back to back) or of a list. */
    private static JSONObject last(Object records) {
        try {
            if (records instanceof JSONArray) {
                return ((JSONArray) records).getJSONObject(((JSONArray) records).length() - 1);
            }
            String text = (String) records;
            return new JSONObject(text.substring(text.lastIndexOf("{")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Cow Milk receipt of farmer 3 on a day before today, as the ERP keeps it. */
    private static JSONObject earlier(int days, double fat, double snf, double weight) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new JSONObject().put("farcode", 3).put("businessPartner", "BP-FRM-3").put("product", "PRD-CM")
                .put("vlcc", "BP-VLCC1").put("vlccbp", "BP-VLCC1").put("vlcp", "BP-VLCP1").put("transtype", "Auto")
                .put("shift", "M").put("transactiondate", new SimpleDateFormat("yyyy-MM-dd'T'06:30:00").format(day.getTime()))
                .put("fat", fat).put("snf", snf).put("clr", 27.6).put("weight", weight).put("rate", 38.15)
                .put("amount", weight * 38.15).put("totamount", weight * 38.15).put("incltr", 0).put("incamount", 0)
                .put("rEC", "R-3" + days).put("ddlFarmerregcode", "3").put("isreject", false);
    }
}
