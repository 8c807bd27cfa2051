/*
 * Robolectric tests of the VLCP's report screens, each starting from login(), which seeds two
 * older ERP receipts and waits for the farmer and milk files the login writes. collect and
 * collectTheDay then append today's receipts to the milk file as offline records. The reports are
 * opened from the drawer and checked through their lists, their dialogs or the text a printer
 * device wrote as a .out file into the shared temp folder. State carries across calls through that
 * folder, emptied before each test, the SharedPref device settings and Home's static tab
 * fragments. Device settings must be chosen before a summary prints, since they pick the device
 * that receives the text.
 */
package ssg.dodladairy1.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symevan.mpos.MposHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.ErpServer;
import ssg.dodladairy1.R;
import ssg.dodladairy1.WithErpServer;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

/**
 * The VLCP's reports on the day's milk receipts: the receipt details tabs and their sync of pending
 * records, the shift, bill and farmer bill summaries printed on the Black Box printer (ftdi2), the
 * Table Top's (ttysWK1) and the Handheld's (pos-printer), and the options menu's rate chart and
 * device settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptReportsTest extends WithErpServer {

    /**
     * Formatted once when the class loads, so every test compares against the same dd-MM-yyyy day
     * string that collect also writes into its receipts.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    /**
     * One temp folder for the whole class, created in deviceFolder before any test runs.
     */
    private static File devices;

    @BeforeClass
    public static void deviceFolder() throws Exception {
        // Created once per class; each test's printouts land here as "<device>.out" and are read
        // back by printed().
        devices = Files.createTempDirectory("reports-devices").toFile();
        // Set before any test logs in, so the screens under test find the folder through this
        // property from the start.
        System.setProperty("dodla.devices", devices.getPath());
    }

    @Before
    public void noDeviceFiles() {
        // Emptying the folder keeps one test's printout from satisfying another test's contains
        // checks; printed() then returns "" for a device nothing has written to yet.
        for (File f : devices.listFiles()) {
            f.delete();
        }
    }

    /** The VLCP at Home once the login's farmer and receipt files are written (its receipts of five days ago). */
    private static Home login() {
        // Seeds exactly two ERP receipts, MR-1 and MR-2, dated five days back; the details test
        // counts them in "2 + 4". Being old, they fall outside today's bill summaries.
        for (String id : new String[]{"MR-1", "MR-2"}) {
            // Only id and transactiondate are set; LocalDate prints as yyyy-MM-dd, so the value
            // reads like "yyyy-MM-ddT06:30:00".
            ErpServer.insert("DDL_Milkreceipt", new JSONObject(Map.of("id", id, "transactiondate", LocalDate.now().minusDays(5) + "T06:30:00")));
        }
        Home home = AppRun.login("vlcp1", "vlcp123");
        // Waits for both files, so later reads of the farmer names and the milk file see the data
        // the login pulled.
        AppRun.waitFor("the farmer and receipt files", () -> read(FarmerPreRegistrationFragment.class).contains("Ravi Kumar")
                && read(MilkdataFragment.class).contains("\"farcode\""));
        return home;
    }

    private static String read(Class<?> screen) {
        // Both files follow the pattern "<screen class name>_<VLCC>.txt", which is also the file
        // collect appends to through saveDataOffline.
        return new SaveDataInExternalStorage().readFromFile(screen.getName() + "_" + new Constants().VLCC + ".txt");
    }

    /** A receipt of today saved offline as the milk receipt screen saves it, with an incentive per litre. */
    private static void collect(int code, String milkType, String shift, String time, double weight, double fat,
                                double snf, double rate, double incentive, boolean rejected) throws Exception {
        // A string such as "dd-MM-yyyy 06:30:00" for today, stored under both transactiondate and
        // Date.
        String at = TODAY + " " + time;
        // Amounts are derived from the arguments: amount = weight × rate, incamount = weight ×
        // incentive, totamount = weight × (rate + incentive). Farmer 1's morning receipt with
        // incentive 0.5 gives 10 × 37.2 = 372, and rejected farmer 3 gives 4 × 30.5 = 122; these
        // are the two totals the details test reads.
        JSONObject receipt = new JSONObject().put("farcode", code).put("product", "PRD-CM").put("vlcc", new Constants().VLCC)
                .put("transtype", "Manual").put("trxtype", "").put("vlccbp", new Constants().VLCC)
                .put("amount", weight * rate).put("rate", rate).put("totamount", weight * (rate + incentive)).put("weight", weight)
                .put("incltr", incentive).put("incamount", weight * incentive).put("fat", fat).put("snf", snf).put("clr", 27.5)
                .put("ddlFarmerregcode", String.valueOf(code)).put("isreject", rejected ? "Y" : "N").put("shift", shift)
                .put("transactiondate", at).put("Date", at).put("milkType", milkType);
        // Passing MilkdataFragment's class name makes the record join the same milk file that
        // read(MilkdataFragment.class) returns.
        new SaveDataInExternalStorage().saveDataOffline(receipt, null, MilkdataFragment.class.getName(), true);
    }

    /** Farmer 1 and 2 in the morning, farmer 1 again in the evening, farmer 3 rejected, each with the incentive. */
    private static void collectTheDay(double incentive) throws Exception {
        // With incentive 0, the morning accepted receipts add up to 10 + 5 = 15 litres and 367 +
        // 250 = 617.00. The evening receipt is 6 × 37.3 = 223.80, and farmer 1's total is 590.80.
        collect(1, "Cow Milk", "M", "06:30:00", 10, 4.0, 8.0, 36.7, incentive, false);
        collect(2, "Buffalo Milk", "M", "06:45:00", 5, 6.0, 9.0, 50, incentive, false);
        collect(1, "Cow Milk", "E", "18:10:00", 6, 4.2, 8.2, 37.3, incentive, false);
        // The only rejected receipt. It counts toward the day-wise litres (10 + 5 + 6 + 4 = 25)
        // and the mean FAT ((4.0 + 6.0 + 4.2 + 3.0) / 4 = 4.30), but not toward the accepted list
        // or the bills.
        collect(3, "Cow Milk", "M", "07:00:00", 4, 3.0, 7.5, 30, incentive, true);
    }

    /** The texts of one view of each row the list shows. */
    private static List<String> shown(RecyclerView list, int id) {
        // Only the rows the RecyclerView has laid out as children are read, in their on-screen
        // order.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the list's row and reads Total Amount in the receipt details it shows. */
    private static String totalAmount(RecyclerView list, int row) {
        // Tapping the row opens the details dialog, so the latest dialog is that row's details.
        list.getChildAt(row).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        String total = ((TextView) details.findViewById(R.id.ta)).getText().toString();
        // Closing the dialog keeps a later getLatestDialog call pointed at the next row's details.
        details.findViewById(R.id.close).performClick();
        return total;
    }

    private static String printed() throws Exception {
        // ftdi2 is the Black Box printer device the Black Box summaries write to.
        return printed("ftdi2");
    }

    /** What the device printed; nothing when it has no .out file. */
    private static String printed(String device) {
        try {
            // A missing .out file raises IOException, which becomes "", so waits can poll before
            // anything is printed.
            return new String(Files.readAllBytes(new File(devices, device + ".out").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Once the handheld's printer is linked, taps the summary's print button and waits for its end on the device. */
    private static String printOn(String device, Home home, View button, String end) {
        // Deleting the earlier output matters because the loop prints three summaries to one
        // device; the wait below would otherwise match the previous summary's end.
        new File(devices, device + ".out").delete();
        // Only the handheld's pos-printer needs the MposHandler link, connected at the lower
        // speed; for the other devices the condition is true at once.
        AppRun.waitFor("the printer", () -> !device.equals("pos-printer")
                || MposHandler.getInstance(home).isConnected() && !MposHandler.getInstance(home).isHighSpeed());
        button.performClick();
        // Printing can finish after the click returns, so the test polls until the summary's
        // closing total appears.
        AppRun.waitFor("the summary's end", () -> printed(device).contains(end));
        return printed(device);
    }

    private static void clearPrinter() {
        // Lets a test print a second summary on ftdi2 and check only that second text.
        new File(devices, "ftdi2.out").delete();
    }

    private static <T> T screen(Home home) {
        // The cast is unchecked here; a fragment of another type fails with ClassCastException
        // where the caller assigns the result.
        @SuppressWarnings("unchecked")
        T fragment = (T) home.getSupportFragmentManager().findFragmentById(R.id.frame);
        return fragment;
    }

    /** Opens device settings from the options menu: the Black Box with its default printer. */
    private static DeviceSettingsFragment deviceSettings(Home home) {
        shadowOf(home).clickMenuItem(R.id.action_device_settings);
        // A non-empty stored infrastructure means the settings screen has written its spinner
        // entries, Black Box and Smart Printer by default.
        AppRun.waitFor("device settings", () -> screen(home) instanceof DeviceSettingsFragment
                && !SharedPref.readString("infrastructure").isEmpty());
        return screen(home);
    }

    /** Picks a date in the field's date picker, as the user does. */
    private static void pick(EditText field, Calendar day) {
        // The click on the field opens its DatePickerDialog, which becomes the latest dialog.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date set by updateDate; the wait lasts until the field
        // shows the picked date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the picked date", () -> field.getText().length() > 0);
    }

    @Test
    public void detailsTabsShowTheReceiptsAndSyncSendsThePendingOnes() throws Exception {
        Home home = login();
        collectTheDay(0.5);
        MilkreceiptDetailsFragment details = (MilkreceiptDetailsFragment) AppRun.open(home, R.id.nav_mrd);
        ViewPager pager = details.requireView().findViewById(R.id.viewpager);
        // The tab fragments are static fields on Home, so the test waits until the accepted tab
        // has created its list.
        AppRun.waitFor("the tabs", () -> Home.acceptedMilkReceiptFragment.milkRecRecyclerView != null);

        // Accepted: the two synced receipts the login pulled (farmers 1 and 2) and today's three.
        assertEquals(List.of("1", "2", "1", "2", "1"), shown(Home.acceptedMilkReceiptFragment.milkRecRecyclerView, R.id.mfCodeTv_id));
        // Farmer 3 is the only receipt saved with isreject "Y".
        assertEquals(List.of("3"), shown(Home.rejectedMilkReceiptFragment.milkRecRecyclerView, R.id.mfCodeTv_id));
        // A receipt's details show its amount with the incentive under Total Amount.
        assertEquals("372", totalAmount(Home.acceptedMilkReceiptFragment.milkRecRecyclerView, 2));
        assertEquals("122", totalAmount(Home.rejectedMilkReceiptFragment.milkRecRecyclerView, 0));
        // The day-wise tab is index 2 and builds its list only once shown, so the test waits for
        // at least one row.
        pager.setCurrentItem(2);
        AppRun.waitFor("the day-wise tab", () -> Home.daywiseavgfatMilkReceiptFragment.milkRecRecyclerView != null
                && Home.daywiseavgfatMilkReceiptFragment.milkRecRecyclerView.getChildCount() > 0);
        // One row for today: total litres, mean FAT and SNF of its four receipts.
        RecyclerView day = Home.daywiseavgfatMilkReceiptFragment.milkRecRecyclerView;
        // The 25.00 litres include the rejected 4 litres.
        assertEquals(List.of("25.00"), shown(day, R.id.mQtyTv_id));
        assertEquals(List.of("4.30"), shown(day, R.id.mFATtv_id));

        // The sync is done once no record stays marked offline and a "Record Saved" response has
        // been written back into the file.
        shadowOf(home).clickMenuItem(R.id.sync_pending_records);
        AppRun.waitFor("the sync", () -> !read(MilkdataFragment.class).contains("\"isOffline\":true")
                && read(MilkdataFragment.class).contains("Record Saved"));
        JSONArray stored = ErpServer.records("DDL_Milkreceipt");
        // Four new records: every receipt from collectTheDay, the rejected one too, on top of the
        // two seeded ones.
        assertEquals(2 + 4, stored.length());
        String file = read(MilkdataFragment.class);
        // Splitting with limit -1 keeps trailing empty parts, so pieces − 1 counts every "Record
        // Saved", one per synced receipt.
        assertEquals(4, file.split("Record Saved", -1).length - 1);
        assertTrue(new File(Constants.PATH, "backup_" + MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").exists());

        // A later receipt is sent alone and the ones synced before stay synced; then nothing is pending.
        collect(2, "Buffalo Milk", "E", "18:20:00", 5, 6.0, 9.0, 50, 0, false);
        shadowOf(home).clickMenuItem(R.id.sync_pending_records);
        // A count of 5 means only the new receipt got a response, and the four synced before were
        // not sent again.
        AppRun.waitFor("the second sync", () -> read(MilkdataFragment.class).split("Record Saved", -1).length - 1 == 5);
        assertFalse(read(MilkdataFragment.class).contains("\"isOffline\":true"));
        assertEquals(2 + 5, ErpServer.records("DDL_Milkreceipt").length());
        shadowOf(home).clickMenuItem(R.id.sync_pending_records);
        // A sync with nothing pending only shows this toast.
        assertEquals("All records are synced", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shiftSummaryPrintsTheShiftFromItsButtonAndF3() throws Exception {
        Home home = login();
        // Incentive 0 makes each printed amount exactly weight × rate.
        collectTheDay(0);
        deviceSettings(home);
        ShiftSummaryFragment summary = (ShiftSummaryFragment) AppRun.open(home, R.id.nav_shiftsummary);
        ((Spinner) summary.requireView().findViewById(R.id.Shift)).setSelection(1);
        summary.requireView().findViewById(R.id.cowprint).performClick();

        String out = printed();
        assertTrue(out, out.contains("Shift Date: " + TODAY + "\nShift Name: Morning Shift"));
        assertTrue(out, out.contains("Milk Type: Cow Milk\n\nRavi Kumar"));
        // Farmer code is zero-padded to three digits, and 10.00 × 36.70 = 367.00.
        assertTrue(out, out.contains("06:30 001  10.00  4.0  8.0  36.70  367.00 \n"));
        assertTrue(out, out.contains("Milk Type: Buffalo Milk\n\nLakshmi Devi"));
        // The evening receipt (18:10) and the rejected one (07:00) stay out of the morning
        // printout.
        assertFalse(out, out.contains("18:10") || out.contains("07:00"));
        // Wt. Avg Rate is total amount over total litres: 617.00 / 15.00 = 41.13.
        assertTrue(out, out.contains("Grand Total\n************************\nAvg FAT            : 4.67\nAvg SNF            : 8.33\n"
                + "Wt. Avg Rate (Rs.) : 41.13\nTotal Quantity     : 15.00\nTotal Amount (Rs.) : 617.00\nNo of Samples      : 2\n"));

        // F3 on a freshly opened summary prints the chosen shift as well.
        clearPrinter();
        // A fresh summary screen, so F3 alone, with no button click, must trigger the print.
        summary = (ShiftSummaryFragment) AppRun.open(home, R.id.nav_shiftsummary);
        ((Spinner) summary.requireView().findViewById(R.id.Shift)).setSelection(2);
        // Position 2 is the evening shift, which holds only the 6-litre receipt: 6 × 37.30 =
        // 223.80.
        home.onKeyDown(KeyEvent.KEYCODE_F3, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F3));
        out = printed();
        assertTrue(out, out.contains("Milk Type: Cow Milk\n\nRavi Kumar"));
        assertTrue(out, out.contains("18:10 001   6.00  4.2  8.2  37.30  223.80 \n"));
        assertTrue(out, out.contains("Total Quantity     : 6.00\nTotal Amount (Rs.) : 223.80\nNo of Samples      : 1\n"));
    }

    @Test
    public void billSummariesPrintTheAcceptedReceiptsOfTheDates() throws Exception {
        Home home = login();
        collectTheDay(0);
        deviceSettings(home);
        Calendar today = Calendar.getInstance();

        BillSummaryFragment bills = (BillSummaryFragment) AppRun.open(home, R.id.nav_billsummary);
        // Both ends are set to today, so the receipts from five days ago are left out.
        pick(bills.FromDate, today);
        pick(bills.ToDate, today);
        bills.requireView().findViewById(R.id.cowprint).performClick();
        String out = printed();
        assertTrue(out, out.contains("From  : " + TODAY + "\nTo    : " + TODAY + "\n"));
        // Per farmer: litres, mean rate, amount; the rejected receipt and the older ones are left out.
        assertTrue(out, out.contains("Code  T.Qty  A.Rate  T.Amount  Signature\n\n"
                + "001   16.00  37.00   590.80   ------------\n002    5.00  50.00   250.00   ------------\n\n"));
        // 21 accepted litres and 840.80 in total give 840.80 / 21 ≈ 40.04. A.Rate 37.00 per farmer
        // is the plain mean of 36.70 and 37.30.
        assertTrue(out, out.contains("Total Qty         : 21.00\nWt. Avg.Rate      : 40.04\nTotal Amount(Rs.) : 840.80\n"));

        clearPrinter();
        FarmerBillSummaryFragment farmer = (FarmerBillSummaryFragment) AppRun.open(home, R.id.nav_fbillsummary);
        pick(farmer.FromDate, today);
        pick(farmer.ToDate, today);
        farmer.Fcode.setText("1");
        farmer.requireView().findViewById(R.id.cowprint1).performClick();
        out = printed();
        // Takes day and month from dd-MM-yyyy (characters 0–1 and 3–4), producing the ddMM prefix
        // of each line of the farmer bill.
        String ddmm = TODAY.substring(0, 2) + TODAY.substring(3, 5);
        assertTrue(out, out.contains("Farmer Code :  1\n\nDate Time  Qty   FAT  SNF  Rate  Amount\n\n"
                + ddmm + " 06:30 10.00  4.0 8.0 36.70  367.00\n" + ddmm + " 18:10  6.00  4.2 8.2 37.30  223.80\n"));
        // Means over farmer 1's two receipts: FAT (4.0 + 4.2) / 2 = 4.10 and SNF 8.10. Wt.
        // Avg.Rate is 590.80 / 16 = 36.925, shown as 36.93.
        assertTrue(out, out.contains("Avg FAT        : 4.10\nAvg SNF        : 8.10\nTotal Qty      : 16.00\n"
                + "Wt. Avg.Rate   : 36.93\nTotal Amount   : 590.80\n"));
    }

    @Test
    public void summariesPrintWholeOnTheTableTopAndTheHandheld() throws Exception {
        Home home = login();
        collectTheDay(0);
        Calendar today = Calendar.getInstance();
        String ddmm = TODAY.substring(0, 2) + TODAY.substring(3, 5);
        // Infrastructure position 1 prints on ttysWK1 (Table Top) and position 2 on pos-printer
        // (Handheld), both with printer position 2.
        for (int infrastructure = 1; infrastructure <= 2; infrastructure++) {
            String device = infrastructure == 1 ? "ttysWK1" : "pos-printer";
            DeviceSettingsFragment settings = deviceSettings(home);
            ((Spinner) settings.requireView().findViewById(R.id.infra_spinner)).setSelection(infrastructure);
            ((Spinner) settings.requireView().findViewById(R.id.setting_P)).setSelection(2);
            // Waiting on the stored printer name confirms the spinners' choices have been saved
            // before a summary prints.
            AppRun.waitFor("the settings", () -> "Everest Integrated Printer".equals(SharedPref.readString("baudrateP")));

            ShiftSummaryFragment shift = (ShiftSummaryFragment) AppRun.open(home, R.id.nav_shiftsummary);
            ((Spinner) shift.requireView().findViewById(R.id.Shift)).setSelection(1);
            // Each summary's closing total serves as the end marker: 617.00 for the morning shift,
            // 840.80 for the bill, 590.80 for farmer 1.
            String out = printOn(device, home, shift.requireView().findViewById(R.id.cowprint), "617.00");
            assertTrue(out, out.contains("Milk Type: Buffalo Milk") && out.contains("06:30 001  10.00  4.0  8.0  36.70  367.00 "));
            // These printers' shift summaries carry the "Provisional Shift Summary" heading.
            assertTrue(out, out.contains("Provisional Shift Summary"));

            BillSummaryFragment bills = (BillSummaryFragment) AppRun.open(home, R.id.nav_billsummary);
            pick(bills.FromDate, today);
            pick(bills.ToDate, today);
            out = printOn(device, home, bills.requireView().findViewById(R.id.cowprint), "840.80");
            assertTrue(out, out.contains("001   16.00  37.00   590.80   ------------"));

            FarmerBillSummaryFragment farmer = (FarmerBillSummaryFragment) AppRun.open(home, R.id.nav_fbillsummary);
            pick(farmer.FromDate, today);
            pick(farmer.ToDate, today);
            farmer.Fcode.setText("1");
            out = printOn(device, home, farmer.requireView().findViewById(R.id.cowprint1), "590.80");
            assertTrue(out, out.contains(ddmm + " 18:10  6.00  4.2 8.2 37.30  223.80"));
        }
        // Back to the start closes the summaries, which disconnect the handheld's printer.
        home.getSupportFragmentManager().popBackStackImmediate("Home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Test
    public void optionsMenuShowsTheRateChartAndStoresTheDeviceSettings() {
        Home home = login();
        shadowOf(home).clickMenuItem(R.id.ratechart);
        AppRun.waitFor("the rate chart", () -> screen(home) instanceof RateChartFragment);
        RateChartFragment chart = screen(home);
        // The header comes from the rate chart data that the login pulls from the ERP.
        assertEquals("Ratechart name :Rate Chart Kondapur\nRatechart Version :1\nCreation Date :2024-06-01T09:00:00+05:30",
                ((TextView) chart.requireView().findViewById(R.id.prc)).getText().toString());

        // Each spinner stores its entry; a handheld shows the stored BLE devices.
        DeviceSettingsFragment settings = deviceSettings(home);
        // The defaults stored on first opening.
        assertEquals("Black Box", SharedPref.readString("infrastructure"));
        assertEquals("Smart Printer", SharedPref.readString("baudrateP"));
        ((Spinner) settings.requireView().findViewById(R.id.infra_spinner)).setSelection(2);
        ((Spinner) settings.requireView().findViewById(R.id.setting_P)).setSelection(2);
        ((Spinner) settings.requireView().findViewById(R.id.setting_A)).setSelection(3);
        // baudrateA is stored last; waiting for 9600 means all three spinners' entries are in
        // SharedPref.
        AppRun.waitFor("the settings", () -> "9600".equals(SharedPref.readString("baudrateA")));
        assertEquals("Everest Handheld", SharedPref.readString("infrastructure"));
        assertEquals("Everest Integrated Printer", SharedPref.readString("baudrateP"));
        // The scale's baud rate is stored as 1200 although the test sets no scale spinner.
        assertEquals("1200", SharedPref.readString("baudrateW"));
        assertEquals(View.VISIBLE, settings.requireView().findViewById(R.id.ble_device_info_section).getVisibility());

        // Opened again, it shows what is stored, the set-up BLE analyzer too, which its reset forgets.
        SharedPref.writeString("bleAnalyzerSetUpCompleted", "true");
        SharedPref.writeString("bleAnalyzerName", "EIPL-AN");
        SharedPref.writeString("bleAnalyzerAddress", "00:11:22:33:44:55");
        settings = deviceSettings(home);
        // The spinners start at the stored positions rather than the defaults.
        assertEquals(2, ((Spinner) settings.requireView().findViewById(R.id.infra_spinner)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) settings.requireView().findViewById(R.id.setting_A)).getSelectedItemPosition());
        assertEquals("Everest Handheld", SharedPref.readString("infrastructure"));
        TextView analyzer = settings.requireView().findViewById(R.id.stored_ble_analyzer_info);
        assertEquals("EIPL-AN (00:11:22:33:44:55)", analyzer.getText().toString());
        // The reset writes "false" and clears the stored address, and the shown analyzer text is
        // emptied along with them.
        settings.requireView().findViewById(R.id.reset_ble_analyzer_setup_conn).performClick();
        assertEquals("false", SharedPref.readString("bleAnalyzerSetUpCompleted"));
        assertEquals("", SharedPref.readString("bleAnalyzerAddress"));
        assertEquals("", analyzer.getText().toString());
    }
}
