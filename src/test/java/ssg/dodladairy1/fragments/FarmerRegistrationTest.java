/*
 * Drives the app's farmer registration screens under Robolectric and checks what reaches the ERP
 * server's records, the OneSignal log and the local farmer file. Each test logs in through AppRun
 * as one user, most then open a screen from Home's menu and work its views through small helpers,
 * and then wait until the server's records change. The camera, the QR scanner and push taps are
 * played by helpers that answer the intents the app starts or call the handler it registered.
 * JUnit runs the inherited server seeding before freshApp, so each test sees the seeded farmers
 * BP-FRM-4, BP-FRM-5 and BP-FRM-6 and the users behind USR-SUP1 and USR-EXEC1.
 */
package ssg.dodladairy1.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.CustomQrCodeScaner;
import ssg.dodladairy1.ErpServer;
import ssg.dodladairy1.R;
import ssg.dodladairy1.WithErpServer;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.Utility;

/**
 * Farmer registration from the start: the VLCP's pre-registration (online and offline, Aadhaar
 * from a QR code), the supervisor's and the executive's confirmation, the analyzer farmers'
 * approval and the VLCP's local registration details, against the ERP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmerRegistrationTest extends WithErpServer {

    /**
     * Runs before every test, after the superclass's reset, because the provider and the cleared
     * static fields must be in place before any screen opens.
     */
    @Before
    public void freshApp() {
        // The camera app is handed a file Uri, which the system first files with the media provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // A fresh start: no detail screen left from an earlier test to route replies to.
        Home.farmerPreRegistrationFragment = null;
        Home.supervisorConfirmationFinalFragment = null;
        Home.executiveConformationFragment = null;
        Home.farmerregthroughanalyzerFragment = null;
    }

    /** Stands in for the system's media provider: a scanned file keeps its file Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * The method name is ignored: every call takes arg as a file path and answers with that
         * same file as a file Uri.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; without it the provider would be
            // treated as failed to start.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries, inserts, deletes and updates do nothing here: null cursors and Uris, zero
            // rows changed.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Acts as the camera app the screen started: writes the image where asked, then returns. */
    private static void camera(Activity host, byte[] image) throws Exception {
        // Takes the next activity the host started for a result, so one started activity is
        // consumed per call; calling it when nothing was started fails.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        // The app must have put an output Uri on the intent; its path is where the image bytes are
        // written, replacing any older file there.
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(output.getPath())) {
            file.write(image);
        }
        // Returns RESULT_OK with no data Intent, so the screen has to read the photo from the file
        // it asked for, not from the result.
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null);
        // The condition is already true; the step relies only on what waitFor does before it
        // checks it.
        AppRun.waitFor("the photo", () -> true);
    }

    private static byte[] image(BufferedImage picture, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO picks the encoder by the format name, "jpg" for photos and "png" for QR codes.
        ImageIO.write(picture, format, out);
        return out.toByteArray();
    }

    private static byte[] photo() throws Exception {
        // A new BufferedImage starts with every pixel black, so this is a blank 64 by 48 JPEG,
        // enough for screens that just need some picture.
        return image(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg");
    }

    /** A photo of an Aadhaar QR code holding the given text. */
    private static byte[] qrCode(String text) throws Exception {
        // QRCodeWriter returns a 300 by 300 module grid; each set cell becomes a black pixel and
        // each clear one white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage picture = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // PNG is lossless, so the black and white pixels reach the scanner exactly as drawn,
        // unlike a JPEG's blurred edges.
        return image(picture, "png");
    }

    /** Scans the QR code in the scanner the screen opened; Home comes back to the front. */
    private static void scanAadhaar(Home home, String uid, String name) throws Exception {
        // The screen opened the scanner as a new activity; AppRun.next returns it.
        CustomQrCodeScaner scanner = AppRun.next(CustomQrCodeScaner.class);
        // Home is paused by hand, as it would be while the scanner is in front, so its later
        // resume runs the path it takes on coming back.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        scanner.findViewById(R.id.scan_qr).performClick();
        // The code holds XML with uid, name, gender and yob attributes; only uid and name vary per
        // call, and callers compare them against the form afterwards.
        camera(scanner, qrCode("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"" + uid
                + "\" name=\"" + name + "\" gender=\"M\" yob=\"1985\"/>"));
        // A finished scan must close the scanner; the test stops here if it stays open.
        assertTrue(scanner.isFinishing());
        // Resumes Home through the framework's performResume(boolean, String) with the reason
        // "scanned".
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "scanned"));
        AppRun.waitFor("the form", () -> true);
    }

    /**
     * Casts to EditText, so the id must name an editable field; a missing id gives a
     * NullPointerException.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Any TextView works here, including EditText and buttons, which extend it.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the date in the date picker the field opens. */
    private static void pickDate(View screen, int id, int year, int month, int day) {
        screen.findViewById(id).performClick();
        // Assumes the click showed a DatePickerDialog as the newest dialog; another dialog type
        // makes the cast fail.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are counted from zero, so (1985, 4, 10) is 10 May 1985, which the server later
        // holds as "1985-05-10".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void tapRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so callers first
        // wait until the row exists.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.waitFor("the farmer", () -> true);
    }

    /**
     * A linear search of the entity's records by id; the first match wins.
     */
    private static JSONObject record(String entity, String id) {
        JSONArray records = ErpServer.records(entity);
        for (int i = 0; i < records.length(); i++) {
            if (records.optJSONObject(i).optString("id").equals(id)) {
                return records.optJSONObject(i);
            }
        }
        // A missing record fails the test with the entity and id named, instead of a null passed
        // on.
        throw new AssertionError("no " + entity + " " + id);
    }

    /** The farmer's approval history: each approver and its status, in order. */
    private static String approvals(String farmerId) {
        // A TreeMap keeps the rows sorted by approveorder, so the text lists approvers in order
        // whatever order the server returns them.
        Map<Integer, String> approvals = new TreeMap<>();
        JSONArray records = ErpServer.records("DDL_Frapprovalhistory");
        for (int i = 0; i < records.length(); i++) {
            JSONObject row = records.optJSONObject(i);
            if (row.optString("bpartner").equals(farmerId)) {
                // A duplicate approveorder keeps only the last row read for that order.
                approvals.put(row.optInt("approveorder"), row.optString("user") + " " + row.optString("status"));
            }
        }
        // With orders 1 and 2 held by USR-SUP1 Waiting and USR-EXEC1 Upcoming the result is
        // "[USR-SUP1 Waiting, USR-EXEC1 Upcoming]", the form every test compares against.
        return approvals.values().toString();
    }

    private static boolean pushed(String player, String opens) {
        // A push counts as sent when one OneSignal log message holds both the quoted player id and
        // the quoted screen to open; it is only read from the log.
        return ShadowLog.getLogsForTag("OneSignal").stream()
                .anyMatch(log -> log.msg.contains("\"" + player + "\"") && log.msg.contains("\"" + opens + "\""));
    }

    private static String farmerFile() {
        // The file name joins the fragment's full class name, "_", the current VLCC and ".txt", so
        // it is the file the pre-registration screen writes for that VLCC.
        return new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt");
    }

    /** Fills the pre-registration form but its Aadhaar number. */
    private static void fillPreRegistration(View screen, String code) {
        // Only the farmer code is passed in; the phone number and animal counts are fixed for
        // every caller.
        type(screen, R.id.fcode_id, code);
        type(screen, R.id.phone, "9876543207");
        // The four counts 2, 1, 1 and 0 are what the form adds into its total, 4 here.
        type(screen, R.id.mcows_id, "2");
        type(screen, R.id.dcows_id, "1");
        type(screen, R.id.mbuffs_id, "1");
        type(screen, R.id.dbuffs_id, "0");
    }

    @Test
    public void preRegistrationOnlinePostsTheFarmerAndTellsTheSupervisor() throws Exception {
        Home home = AppRun.login("vlcp1", "vlcp123");
        View screen = AppRun.open(home, R.id.fpr).requireView();
        screen.findViewById(R.id.aadhar_id).performClick();
        scanAadhaar(home, "345678901234", "Venkat Rao");
        assertEquals("345678901234", text(screen, R.id.aadhar_id));
        assertEquals("Venkat Rao", text(screen, R.id.farmerName));
        fillPreRegistration(screen, "7");
        // The total is filled by the form: 2 + 1 + 1 + 0 = 4.
        assertEquals("4", text(screen, R.id.totanims_id));
        screen.findViewById(R.id.save).performClick();

        // Waits for a postNotification log line, since the farmer's post and the push happen in
        // the background after the click.
        AppRun.waitFor("the push to the supervisor", () -> ShadowLog.getLogsForTag("OneSignal").stream()
                .anyMatch(log -> log.msg.startsWith("postNotification")));
        JSONArray farmers = ErpServer.records("BusinessPartner");
        // The newest BusinessPartner record is taken as the one just posted.
        JSONObject farmer = farmers.getJSONObject(farmers.length() - 1);
        assertEquals("Venkat Rao", farmer.getString("name"));
        assertEquals(345678901234L, farmer.getLong("ddlAadharno"));
        assertEquals(7, farmer.getInt("ddlFarmerregcode"));
        assertEquals("BP-VLCC1", farmer.getString("ddlVlcc"));
        assertEquals("Mobile", farmer.getString("ddlFarmertype"));
        assertEquals("Waiting", farmer.getString("ddlApprlstatus"));
        assertEquals("USR-SUP1", farmer.getString("ddlNxtaprvr"));
        // A new farmer gets two approval rows: the supervisor waiting first and the executive
        // upcoming after.
        assertEquals("[USR-SUP1 Waiting, USR-EXEC1 Upcoming]", approvals(farmer.getString("id")));
        assertTrue(pushed("push-sup1", "supervisor-" + farmer.getString("id")));
        // An empty Aadhaar field shows the form was cleared after the save.
        assertEquals("", text(screen, R.id.aadhar_id));
    }

    @Test
    public void preRegistrationOfflineAppendsToTheFarmerFile() throws Exception {
        Home home = AppRun.login("vlcp1", "vlcp123");
        // Waits for the farmer file to hold a seeded farmer, so its earlier content is in place
        // before the offline save appends to it.
        AppRun.waitFor("the farmer file", () -> farmerFile().contains("Ravi Kumar"));
        int before = ErpServer.records("BusinessPartner").length();
        String file = farmerFile();
        View screen = AppRun.open(home, R.id.fpr).requireView();
        // With no active network the screen takes its offline path.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(screen, R.id.aadhar_id, "345678901234");
        type(screen, R.id.farmerName, "Venkat Rao");
        fillPreRegistration(screen, "7");
        screen.findViewById(R.id.save).performClick();
        AppRun.waitFor("the form", () -> true);

        // The old content must stay as a prefix: the record is appended, not written over.
        assertTrue(farmerFile().startsWith(file));
        // Everything after the old content must parse as one JSON object, the farmer just saved.
        JSONObject record = new JSONObject(farmerFile().substring(file.length()));
        assertEquals(345678901234L, record.getLong("ddlAadharno"));
        assertEquals("Venkat Rao", record.getString("name"));
        assertEquals("BP-VLCC1", record.getString("ddlVlcc"));
        assertEquals(4, record.getInt("ddlTotanimal"));
        // An unchanged count shows the offline save posted nothing.
        assertEquals(before, ErpServer.records("BusinessPartner").length());
    }

    @Test
    public void supervisorConfirmsANewFarmerWithItsPhotos() throws Exception {
        Home home = AppRun.login("sup1", "sup123");
        AppRun.open(home, R.id.nav_regdetails);
        RecyclerView waiting = Home.newRgisterFarmersfragment.requireView().findViewById(R.id.list_view);
        RecyclerView rejected = Home.rejectedFarmersfragment.requireView().findViewById(R.id.list_view);
        AppRun.waitFor("both lists", () -> waiting.findViewHolderForAdapterPosition(0) != null
                && rejected.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, waiting.getAdapter().getItemCount());
        // List rows read name, farmer code and VLCC name joined by "--".
        assertEquals("Anil Yadav--4--VLCC Kondapur", text(waiting.findViewHolderForAdapterPosition(0).itemView, R.id.product_name));
        assertEquals(1, rejected.getAdapter().getItemCount());
        assertEquals("Padma Rao--5--VLCC Kondapur", text(rejected.findViewHolderForAdapterPosition(0).itemView, R.id.product_name));

        tapRow(waiting, 0);
        View screen = Home.supervisorConfirmationFinalFragment.requireView();
        AppRun.waitFor("the farmer", () -> text(screen, R.id.farmerCode).equals("4"));
        // An unset date of birth shows the placeholder "DD/MM/YYYY".
        assertEquals("DD/MM/YYYY", text(screen, R.id.dob));
        type(screen, R.id.farmerAdd, "4-1 Temple Street, Kondapur");
        type(screen, R.id.nominee, "Sunita");
        pickDate(screen, R.id.dob, 1985, 4, 10);
        screen.findViewById(R.id.upaadhar).performClick();
        // The fragment starts the camera from Home, so the request is taken from Home's started
        // activities.
        camera(home, photo());
        screen.findViewById(R.id.uppass).performClick();
        camera(home, photo());
        screen.findViewById(R.id.save).performClick();

        // Saving moves the supervisor's row to Approved and the executive's to Waiting.
        AppRun.waitFor("the executive's turn", () -> approvals("BP-FRM-4").equals("[USR-SUP1 Approved, USR-EXEC1 Waiting]"));
        JSONObject farmer = record("BusinessPartner", "BP-FRM-4");
        assertEquals("USR-SUP1", farmer.getString("ddlApprovedby"));
        assertEquals("USR-EXEC1", farmer.getString("ddlNxtaprvr"));
        assertEquals("1985-05-10", farmer.getString("ddlDob"));
        assertEquals("Sunita", farmer.getString("ddlNomine"));
        String photos = ErpServer.records("ADAttachment").toString();
        // Photo names are built from the VLCC and farmer code with _aadhar and _bank, here V101F4.
        assertTrue(photos.contains("V101F4_aadhar.jpg") && photos.contains("V101F4_bank.jpg"));
        AppRun.waitFor("the push to the executive", () -> pushed("push-exec1", "executive-BP-FRM-4"));
        // The save finishes this Home and starts a new one, which AppRun.next must find.
        assertTrue(home.isFinishing());
        AppRun.next(Home.class);
    }

    @Test
    public void supervisorReviewsARejectedFarmerAgainWithTheStoredPhotos() throws Exception {
        // The executive sent the farmer back: its next approver is the supervisor again.
        ErpServer.insert("BusinessPartner", new JSONObject().put("id", "BP-FRM-5")
                .put("ddlNxtaprvr", "USR-SUP1").put("ddlRejreason", "Passbook unreadable")
                .put("ddlSameacnthldr", "Other").put("ddlAcnthldrname", "Ramesh Rao").put("ddlBnkacc2", "0123456789"));
        // Rows AH-5-1 and AH-5-2 start as Waiting and Upcoming before the review.
        ErpServer.insert("DDL_Frapprovalhistory", new JSONObject().put("id", "AH-5-1").put("status", "Waiting"));
        ErpServer.insert("DDL_Frapprovalhistory", new JSONObject().put("id", "AH-5-2").put("status", "Upcoming"));
        Home home = AppRun.login("sup1", "sup123");
        AppRun.open(home, R.id.nav_regdetails);
        RecyclerView rejected = Home.rejectedFarmersfragment.requireView().findViewById(R.id.list_view);
        AppRun.waitFor("the rejected farmers", () -> rejected.findViewHolderForAdapterPosition(0) != null);
        tapRow(rejected, 0);
        View screen = Home.supervisorConfirmationFinalFragment.requireView();
        File aadhaar = new File(Utility.Create_MY_ATTACHMENT_DIR(), "V101F5_aadhar.jpg");
        File bank = new File(Utility.Create_MY_ATTACHMENT_DIR(), "V101F5_bank.jpg");
        // Opening the farmer must bring both stored photos into the attachment directory before
        // the save.
        AppRun.waitFor("the stored photos", () -> aadhaar.exists() && bank.exists());
        assertEquals("Padma Rao", text(screen, R.id.farmerName));
        // The screen shows the birth date as day-month-year, while the server holds it as
        // "1980-05-10".
        assertEquals("10-05-1980", text(screen, R.id.dob));
        assertEquals("Ramesh Rao", text(screen, R.id.AccountHoldername1));
        assertTrue(((ImageView) screen.findViewById(R.id.upaadhar)).getDrawable() != null);
        screen.findViewById(R.id.save).performClick();

        AppRun.waitFor("the executive's turn", () -> approvals("BP-FRM-5").equals("[USR-SUP1 Approved, USR-EXEC1 Waiting]"));
        JSONObject farmer = record("BusinessPartner", "BP-FRM-5");
        assertEquals("USR-EXEC1", farmer.getString("ddlNxtaprvr"));
        assertEquals("1980-05-10", farmer.getString("ddlDob"));
        assertEquals("2-14 Main Road, Kondapur", farmer.getString("ddlMaddress"));
        // The value 30 is not typed in this test, so it reaches the server from what the screen
        // loaded.
        assertEquals(30, farmer.getInt("ddlForceagt"));
        assertEquals("Ramesh Rao", farmer.getString("ddlAcnthldrname"));
        assertEquals("0123456789", farmer.getString("ddlBnkacc2"));
    }

    /** Does the push SDK's part on a tap: hands the handler LoginPage registered the push's data. */
    private static void tapPush(String opens) throws Exception {
        // Only the fields read on a tap are filled: an Opened action and additionalData naming the
        // screen to open.
        OSNotificationOpenResult tap = new OSNotificationOpenResult();
        tap.action = new OSNotificationAction();
        tap.action.type = OSNotificationAction.ActionType.Opened;
        tap.notification = new OSNotification();
        tap.notification.payload = new OSNotificationPayload();
        tap.notification.payload.additionalData = new JSONObject().put("activityToBeOpened", opens);
        // The registered handler is read from OneSignal's static field and called directly, as the
        // SDK would on a tap.
        OneSignal.NotificationOpenedHandler handler = ReflectionHelpers.getStaticField(OneSignal.class, "notificationOpenedHandler");
        handler.notificationOpened(tap);
    }

    @Test
    public void tappingAPushOpensTheFarmerToConfirm() throws Exception {
        AppRun.login("sup1", "sup123");
        // A farmer the server no longer holds gives no name for its photos: a tap does nothing.
        tapPush("supervisor-BP-FRM-9");
        // Home is still started for the unknown farmer; the click on its photo control must pass
        // without an exception for the test to go on.
        AppRun.next(Home.class).findViewById(R.id.upaadhar).performClick();

        // The "supervisor-" prefix opens the supervisor's confirmation and "executive-" the
        // executive's, each loading the farmer named after the prefix.
        tapPush("supervisor-BP-FRM-4");
        AppRun.next(Home.class);
        View supervisor = Home.supervisorConfirmationFinalFragment.requireView();
        AppRun.waitFor("the supervisor's farmer", () -> text(supervisor, R.id.farmerCode).equals("4"));

        tapPush("executive-BP-FRM-5");
        AppRun.next(Home.class);
        View executive = Home.executiveConformationFragment.requireView();
        AppRun.waitFor("the executive's farmer", () -> text(executive, R.id.farmerCode).equals("5"));
    }

    /**
     * Opens the executive's list, checks that only Padma Rao waits there, taps her and returns
     * once her farmer code and approval row id are loaded, so callers can act at once.
     */
    private static ExecutiveConformationFragment openExecutiveConfirmation(Home home) {
        executiveConfirmationFragmentList list = (executiveConfirmationFragmentList) AppRun.open(home, R.id.nav_execonform);
        ListView farmers = list.requireView().findViewById(R.id.list_view);
        AppRun.waitFor("the list", () -> farmers.getAdapter() != null && farmers.getAdapter().getCount() > 0);
        assertEquals(1, farmers.getAdapter().getCount());
        assertEquals("Padma Rao--5--VLCC Kondapur", farmers.getAdapter().getItem(0));
        shadowOf(farmers).performItemClick(0);
        // The approval row id must be loaded too; acting on the screen before it arrives would
        // leave the approval row unknown.
        AppRun.waitFor("the farmer and its approval row", () -> Home.executiveConformationFragment.getView() != null
                && text(Home.executiveConformationFragment.requireView(), R.id.farmerCode).equals("5")
                && Home.executiveConformationFragment.executiveddlapprovalid != null);
        return Home.executiveConformationFragment;
    }

    @Test
    public void executiveConfirmsWithThePhotosDownloaded() throws Exception {
        Home home = AppRun.login("exec1", "exec123");
        View screen = openExecutiveConfirmation(home).requireView();
        assertEquals("2-14 Main Road, Kondapur", text(screen, R.id.farmerAdd));
        screen.findViewById(R.id.upaadhar1).performClick();
        File photo = new File(Utility.Create_MY_ATTACHMENT_DIR(), "V101F5_aadhar.jpg");
        // Clicking the Aadhaar image downloads the stored photo into the attachment directory
        // before showing it.
        AppRun.waitFor("the Aadhaar photo", photo::exists);
        assertTrue(((ImageView) screen.findViewById(R.id.upaadhar1)).getDrawable() != null);
        // On this screen the uppass control approves the farmer.
        screen.findViewById(R.id.uppass).performClick();

        AppRun.waitFor("the approval", () -> record("BusinessPartner", "BP-FRM-5").optString("ddlApprlstatus").equals("Approved"));
        assertEquals("USR-EXEC1", record("BusinessPartner", "BP-FRM-5").getString("ddlApprovedby"));
        assertEquals("[USR-SUP1 Approved, USR-EXEC1 Approved]", approvals("BP-FRM-5"));
        // After approving, the frame shows the executive's list again.
        AppRun.waitFor("the list again", () -> home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof executiveConfirmationFragmentList);
    }

    @Test
    public void executiveRejectsBackToTheSupervisor() throws Exception {
        Home home = AppRun.login("exec1", "exec123");
        View screen = openExecutiveConfirmation(home).requireView();
        // On this screen the upaadhar control rejects: it opens a prompt for the reason.
        screen.findViewById(R.id.upaadhar).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.reason)).setText("Passbook unreadable");
        prompt.findViewById(R.id.ok).performClick();

        AppRun.waitFor("the push to the supervisor", () -> pushed("push-sup1", "supervisor-BP-FRM-5"));
        AppRun.waitFor("the farmer sent back", () -> record("BusinessPartner", "BP-FRM-5").optString("ddlNxtaprvr").equals("USR-SUP1"));
        assertEquals("Passbook unreadable", record("BusinessPartner", "BP-FRM-5").getString("ddlRejreason"));
        assertEquals("Waiting", record("BusinessPartner", "BP-FRM-5").getString("ddlApprlstatus"));
        JSONObject executive = record("DDL_Frapprovalhistory", "AH-5-2");
        // The executive's row goes back to Upcoming and keeps the reason, so the farmer runs
        // through both approvals again.
        assertEquals("Upcoming", executive.getString("status"));
        assertEquals("Passbook unreadable", executive.getString("rejctreason"));
        // The order returns to the supervisor waiting first, as for a new farmer.
        AppRun.waitFor("the supervisor's turn", () -> approvals("BP-FRM-5").equals("[USR-SUP1 Waiting, USR-EXEC1 Upcoming]"));
    }

    @Test
    public void analyzerFarmerApprovedWithTheScannedAadhaar() throws Exception {
        Home home = AppRun.login("sup1", "sup123");
        Fragment list = AppRun.open(home, R.id.nav_analyzerfarmers);
        RecyclerView farmers = list.requireView().findViewById(R.id.list_view);
        AppRun.waitFor("the list", () -> farmers.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, farmers.getAdapter().getItemCount());
        // Farmers from the analyzer carry a fourth part, "Analyser", in their row.
        assertEquals("Gopal Naidu--6--VLCC Kondapur--Analyser", text(farmers.findViewHolderForAdapterPosition(0).itemView, R.id.product_name));
        tapRow(farmers, 0);
        View screen = Home.farmerregthroughanalyzerFragment.requireView();
        // Like the executive's screen, this one needs its approval row id loaded before approving.
        AppRun.waitFor("the farmer and its approval row", () -> text(screen, R.id.fcode_id).equals("6")
                && Home.farmerregthroughanalyzerFragment.executiveddlapprovalid != null);
        screen.findViewById(R.id.aadhar_id).performClick();
        scanAadhaar(home, "456789012345", "Gopal Naidu");
        assertEquals("456789012345", text(screen, R.id.aadhar_id));
        assertEquals("Gopal Naidu", text(screen, R.id.farmerName));
        type(screen, R.id.phone, "9876543216");
        type(screen, R.id.mcows_id, "3");
        type(screen, R.id.dcows_id, "0");
        type(screen, R.id.mbuffs_id, "1");
        // The counts 3, 0, 1 and 1 give a total of 5, the ddlTotanimal checked later.
        type(screen, R.id.dbuffs_id, "1");
        type(screen, R.id.farmerAdd, "7-3 Lake Road, Kondapur");
        type(screen, R.id.nominee, "Lalitha");
        type(screen, R.id.acc, "0012345678");
        type(screen, R.id.accconf, "0012345678");
        // Month 0 is January, so the server gets "1979-01-20".
        pickDate(screen, R.id.dob, 1979, 0, 20);
        screen.findViewById(R.id.gender).performClick();
        // The first item of the gender pick list is stored as "Male".
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).performItemClick(0);
        screen.findViewById(R.id.upaadhar).performClick();
        camera(home, photo());
        screen.findViewById(R.id.uppass).performClick();
        camera(home, photo());
        screen.findViewById(R.id.approve).performClick();

        // Unlike the supervisor's confirmation, approving here leaves the executive's row Upcoming
        // and sets the farmer itself Approved.
        AppRun.waitFor("the approval", () -> approvals("BP-FRM-6").equals("[USR-SUP1 Approved, USR-EXEC1 Upcoming]"));
        JSONObject farmer = record("BusinessPartner", "BP-FRM-6");
        assertEquals("Approved", farmer.getString("ddlApprlstatus"));
        assertEquals("USR-SUP1", farmer.getString("ddlApprovedby"));
        assertEquals(456789012345L, farmer.getLong("ddlAadharno"));
        assertEquals(5, farmer.getInt("ddlTotanimal"));
        assertEquals("1979-01-20", farmer.getString("ddlDob"));
        assertEquals("Male", farmer.getString("ddlGender"));
        assertEquals("0012345678", farmer.getString("ddlBnkacc2"));
        assertTrue(ErpServer.records("ADAttachment").toString().contains("V101F6_bank.jpg"));
        // After approving, the frame shows the analyzer farmers list again.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Analyzerfarmersfragment);
    }

    @Test
    public void registrationDetailsListTheFarmerFile() throws Exception {
        Home home = AppRun.login("vlcp1", "vlcp123");
        // Waits until the farmer file written after login holds a seeded farmer, so the details
        // screen has a full file to list.
        AppRun.waitFor("the farmer file", () -> farmerFile().contains("Gopal Naidu"));
        Fragment details = AppRun.open(home, R.id.nav_farmerRegdetails);
        RecyclerView farmers = details.requireView().findViewById(R.id.farmers_list_view);
        AppRun.waitFor("the list", () -> farmers.findViewHolderForAdapterPosition(0) != null);
        // The file holds six farmers, each its own row.
        assertEquals(6, farmers.getAdapter().getItemCount());
        tapRow(farmers, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Ravi Kumar", ((TextView) shown.findViewById(R.id.fnamec_id)).getText().toString());
        assertEquals("234567890121", ((TextView) shown.findViewById(R.id.aadharc_id)).getText().toString());
        // Tapping the first row opens a dialog with that farmer's name, Aadhaar number and total
        // animals.
        assertEquals("3", ((TextView) shown.findViewById(R.id.totanimsc_id)).getText().toString());
    }
}
