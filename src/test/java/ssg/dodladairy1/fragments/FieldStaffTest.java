/*
 * Drives the field staff screens end to end under Robolectric against the ERP server set up by
 * WithErpServer: each test logs in through AppRun, clicks views, answers dialogs and then reads
 * back what the app stored with ErpServer.records. The records checked are DDL_Fieldstaffactivity,
 * its detail lines in ddl_fieldstafdetails, and ADAttachment. Shared helpers find fields, texts
 * and rows in view trees, pick dates, give the GPS a fix, and play a camera app that writes a
 * small JPEG where the capture intent asked. KnownPlaceGeocoder replaces the platform geocoder so
 * stored addresses are fixed, and before each test the FileProvider root cache is emptied.
 */
package ssg.dodladairy1.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.ErpServer;
import ssg.dodladairy1.R;
import ssg.dodladairy1.WithErpServer;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.activity.SupervisorFieldStaffActivityDetailsActivity;
import ssg.dodladairy1.activity.UploadAttachmentActivity;
import ssg.dodladairy1.activity.UploadBdfFilesActivity;

/**
 * Field staff: recording an activity (FieldstaffFragment) with its details, location and photo;
 * the supervisor's list with its attachment upload; the executive's list and its supervisors; the
 * BDF files upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FieldStaffTest.KnownPlaceGeocoder.class)
public class FieldStaffTest extends WithErpServer {

    /** The device's geocoder: one known place, whatever the position. */
    @Implements(Geocoder.class)
    public static class KnownPlaceGeocoder {
        /**
         * Ignores latitude, longitude and maxResults and always returns a one-element list, so the
         * address text the form builds is the same for any fix that locate sets.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only these five address parts are set; every other part of the Address stays unset.
            Address place = new Address(Locale.getDefault());
            place.setThoroughfare("Main Road");
            place.setSubLocality("Kondapur");
            place.setLocality("Hyderabad");
            place.setAdminArea("Telangana");
            place.setPostalCode("500084");
            return Collections.singletonList(place);
        }
    }

    /**
     * Runs before each test; without it a FileProvider could resolve Uris against folders cached
     * by an earlier test.
     */
    @Before
    public void freshFileProvider() throws Exception {
        // As in a fresh app process: FileProvider keeps the roots it read (this test's folders) in a static.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Lets reflection read the field whatever its access modifier; the map is static, so the
        // field is read with a null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Fills every part of the activity form as a supervisor, submits it, and then checks the
     * activity, its detail lines and its photo on the server.
     */
    @Test
    public void supervisorRecordsAnActivityWithDetailsLocationAndPhoto() throws Exception {
        Home home = AppRun.login("sup1", "sup123");
        FieldstaffFragment form = (FieldstaffFragment) AppRun.open(home, R.id.nav_fsa);
        View v = form.getView();
        EditText cc = v.findViewById(R.id.cc);
        // The chilling centre is filled in after the form opens, so the test polls instead of
        // reading it at once.
        AppRun.waitFor("the chilling centre", () -> cc.getText().length() > 0);
        assertEquals("Kondapur Chilling Centre", cc.getText().toString());

        // Opening a spinner shows a choice dialog held in form.dialog1 or form.dialog2, and
        // Dialogs.pick selects the row with the given text.
        v.findViewById(R.id.spinner1).performClick();
        Dialogs.pick(form.dialog1, "VLCC Visit");
        v.findViewById(R.id.spinner2).performClick();
        Dialogs.pick(form.dialog2, "VLCC Audit");
        ViewGroup details = v.findViewById(R.id.subactivity_details_container);
        // Choosing the sub-activity builds the detail fields after a delay; fields searches nested
        // groups, so the test waits until exactly two EditTexts exist.
        AppRun.waitFor("the detail fields", () -> fields(details).size() == 2);
        fields(details).get(0).setText("12");
        fields(details).get(1).setText("3.5");
        v.findViewById(R.id.vlccCode).performClick();
        // The VLCC code field opens a dialog whose list holds the codes, and tapRow waits for the
        // V101 row before clicking it.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.vlcc_list), "V101");
        ((EditText) v.findViewById(R.id.remarks)).setText("Audit done");
        // The fix must exist before the location field is clicked; the field then shows the
        // sub-locality from KnownPlaceGeocoder.
        locate(home);
        v.findViewById(R.id.location).performClick();
        assertEquals("Kondapur", ((EditText) v.findViewById(R.id.location)).getText().toString());
        // takePhoto registers a camera, runs this click and answers the capture intent it starts.
        takePhoto(home, () -> v.findViewById(R.id.take).performClick());
        v.findViewById(R.id.submit).performClick();

        // The success alert is expected before the stored records are read.
        Dialogs.alert("Field Staff Record Created Successfully");
        JSONObject activity = last(ErpServer.records("DDL_Fieldstaffactivity"));
        assertEquals("ACT-VISIT", activity.getString("activityname"));
        assertEquals("SUB-AUDIT", activity.getString("subactivity"));
        assertEquals("WH-CC1", activity.getString("chillingcentre"));
        assertEquals("BP-VLCC1", activity.getString("vlcc"));
        assertEquals("Audit done", activity.getString("remarks"));
        // The five geocoder parts are joined in order with hyphens: thoroughfare, sub-locality,
        // locality, admin area, postal code.
        assertEquals("Main Road-Kondapur-Hyderabad-Telangana-500084", activity.getString("actlocation"));
        // latitude,longitude of the fix from locate.
        assertEquals("17.46,78.36", activity.getString("gpscoordinates"));
        // Stamped in the zone its offset names: within minutes of now.
        long stamped = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(activity.getString("date")).getTime();
        // 600000 ms is a ten minute tolerance on either side of now.
        assertTrue(Math.abs(System.currentTimeMillis() - stamped) < 600000);
        // The displayed details, then the hidden total of the lines that point at it.
        assertEquals("[Farmers Met=12, Milk Quantity=3.5, Quality=Good, Total Quantity=3.5]",
                linesOf(activity.getString("id")).toString());
        // The newest attachment is the photo, linked to the new activity by record_id and
        // entity_name.
        JSONObject photo = last(ErpServer.records("ADAttachment"));
        assertEquals(activity.getString("id"), photo.getString("record_id"));
        assertEquals("DDL_Fieldstaffactivity", photo.getString("entity_name"));
        assertTrue(photo.getString("name").startsWith("compressed_JPEG_"));
        // The form is cleared for the next record.
        assertEquals("", ((TextView) v.findViewById(R.id.spinner1)).getText().toString());
    }

    /**
     * Choosing Personal Leave hides the VLCC option and shows two date fields; a submit without a
     * GPS fix is refused, and a submit with one counts the leave days.
     */
    @Test
    public void personalLeaveNeedsALocationAndCountsItsDaysWithoutSundays() throws Exception {
        Home home = AppRun.login("sup1", "sup123");
        FieldstaffFragment form = (FieldstaffFragment) AppRun.open(home, R.id.nav_fsa);
        View v = form.getView();
        v.findViewById(R.id.spinner1).performClick();
        Dialogs.pick(form.dialog1, "Leave");
        v.findViewById(R.id.spinner2).performClick();
        Dialogs.pick(form.dialog2, "Personal Leave");
        // Leave has no VLCC, so the VLCC option is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.vlcc_option).getVisibility());
        ViewGroup details = v.findViewById(R.id.subactivity_details_container);
        AppRun.waitFor("the leave dates", () -> fields(details).size() == 2);
        Calendar saturday = Calendar.getInstance();
        // Moves forward day by day to the next Saturday, or stays on today if it is one.
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            saturday.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar monday = (Calendar) saturday.clone();
        // Saturday to Monday spans Saturday, Sunday and Monday; leaving out Sunday gives the
        // expected 2 days.
        monday.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(fields(details).get(0), saturday);
        pickDate(fields(details).get(1), monday);

        // No fix was set yet, so the submit must stop at the GPS alert.
        v.findViewById(R.id.submit).performClick();
        Dialogs.ok(Dialogs.alert("GPS location is required"));
        // The count stays at the one record the server held before, so nothing was stored.
        assertEquals(1, ErpServer.records("DDL_Fieldstaffactivity").length());

        locate(home);
        v.findViewById(R.id.location).performClick();
        v.findViewById(R.id.submit).performClick();
        Dialogs.alert("Field Staff Record Created Successfully");
        JSONObject leave = last(ErpServer.records("DDL_Fieldstaffactivity"));
        assertEquals("SUB-LEAVE", leave.getString("subactivity"));
        // %1$td-%1$tm-%1$tY writes the Saturday as dd-MM-yyyy, and the %2$ specifiers do the same
        // for the Monday.
        assertEquals(String.format("[Leave From Date=%1$td-%1$tm-%1$tY, Leave To Date=%2$td-%2$tm-%2$tY, Leave No.of Days=2]",
                saturday, monday), linesOf(leave.getString("id")).toString());
    }

    /**
     * Seeds one activity dated today, checks the attendance counts and the detail sheet, and then
     * attaches a photo to it through UploadAttachmentActivity.
     */
    @Test
    public void supervisorListsOwnActivitiesAndAttachesAPhotoToOne() throws Exception {
        // %tF gives yyyy-MM-dd, so the seeded date is today at 09:00 in a +05:30 offset.
        ErpServer.insert("DDL_Fieldstaffactivity", new JSONObject().put("id", "FSA-1").put("date", String.format("%tFT09:00:00+05:30", Calendar.getInstance())));
        Home home = AppRun.login("sup1", "sup123");
        FieldstafflistFragment list = (FieldstafflistFragment) AppRun.open(home, R.id.nav_fsalist);
        View v = list.getView();
        // The counts load asynchronously; one present day and no leaves come from the single
        // seeded activity.
        AppRun.waitFor("the attendance", () -> "1".equals(text(v, R.id.present_count)));
        assertEquals("0", text(v, R.id.leaves_count));
        RecyclerView rows = v.findViewById(R.id.milk_list_view);
        // The row is found by today's date in yyyy-MM-dd form.
        tapRow(rows, String.format("%tF", Calendar.getInstance()));
        // The sheet is a dialog that is filled in after it is shown, so the test waits for it to
        // be showing and to hold the container.
        AppRun.waitFor("the activity's details", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.details_container) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // texts flattens the container in view order, so each label is followed by its value.
        assertEquals("[Farmers Met, 12, Milk Quantity, 85.5, Total Quantity, 85.5]", texts(sheet.findViewById(R.id.details_container)).toString());

        sheet.findViewById(R.id.upload_image).performClick();
        // The upload button starts UploadAttachmentActivity, and AppRun.next returns that started
        // activity.
        UploadAttachmentActivity upload = AppRun.next(UploadAttachmentActivity.class);
        takePhoto(upload, () -> upload.findViewById(R.id.take).performClick());
        upload.findViewById(R.id.btn_upload_attachment).performClick();

        // The upload screen finishes itself once the upload is done, which is what the test waits
        // for.
        AppRun.waitFor("the upload", upload::isFinishing);
        JSONObject photo = last(ErpServer.records("ADAttachment"));
        assertEquals("FSA-1", photo.getString("record_id"));
        assertEquals("DDL_Fieldstaffactivity", photo.getString("entity_name"));
        // The attachment also sets isattachements to true on the first stored activity.
        assertTrue(ErpServer.records("DDL_Fieldstaffactivity").getJSONObject(0).getBoolean("isattachements"));
    }

    /**
     * Seeds activities for the executive and for a supervisor, then checks the executive's
     * chilling centre, his own tab and a supervisor's detail screen.
     */
    @Test
    public void executiveRecordsForHisCentreAndSeesOwnAndSupervisorsActivities() throws Exception {
        // An executive activity dated today, which the executive's own tab must list.
        own(new JSONObject().put("activityname", "ACT-CC").put("subactivity", "SUB-DUTY")
                .put("date", String.format("%tFT09:00:00+05:30", Calendar.getInstance())), "USR-EXEC1");
        // The lists hold this month's activities: the executive's of 2024 and the supervisor's FSA-1 are left out.
        own(new JSONObject().put("activityname", "ACT-CC").put("subactivity", "SUB-DUTY").put("date", "2024-06-03T09:00:00+05:30"), "USR-EXEC1");
        // A supervisor activity dated today, which must appear on that supervisor's detail screen.
        own(new JSONObject().put("activityname", "ACT-VISIT").put("subactivity", "SUB-AUDIT")
                .put("date", String.format("%tFT09:00:00+05:30", Calendar.getInstance())), "USR-SUP1");
        Home home = AppRun.login("exec1", "exec123");
        // The executive's form takes the chilling centre he runs.
        EditText cc = AppRun.open(home, R.id.nav_fsa).getView().findViewById(R.id.cc);
        AppRun.waitFor("the executive's chilling centre", () -> cc.getText().length() > 0);
        assertEquals("Kondapur Chilling Centre", cc.getText().toString());

        ExecutiveFieldStaffList list = (ExecutiveFieldStaffList) AppRun.open(home, R.id.nav_fsalist);
        AppRun.waitFor("the attendance", () -> "1".equals(text(list.getView(), R.id.present_count)));
        // The two tabs are child fragments of the list; tab returns the RecyclerView of the
        // fragment of each type.
        RecyclerView mine = tab(list, FieldStaffActivityListFragment.class);
        RecyclerView supervisors = tab(list, FieldStaffActivitySupervisorListFragment.class);
        // The row shows the activity and sub-activity names joined by " - ".
        AppRun.waitFor("the executive's activity", () -> row(mine, "CC - Dairy Duty") != null);
        // Exactly one row, so the older executive activity is left out.
        assertEquals(1, mine.getAdapter().getItemCount());

        // Tapping the supervisor's row opens SupervisorFieldStaffActivityDetailsActivity for that
        // person.
        tapRow(supervisors, "Srinivas Supervisor");
        SupervisorFieldStaffActivityDetailsActivity details = AppRun.next(SupervisorFieldStaffActivityDetailsActivity.class);
        // The detail screen's title is the supervisor's name.
        assertEquals("Srinivas Supervisor", details.getSupportActionBar().getTitle().toString());
        RecyclerView theirs = details.findViewById(R.id.milk_list_view);
        AppRun.waitFor("the supervisor's activity", () -> row(theirs, "VLCC Audit") != null);
        assertEquals(1, theirs.getAdapter().getItemCount());
    }

    /**
     * A VLCP picks two analyser files and a date range, and the upload sends one zip named after
     * the VLCC code.
     */
    @Test
    public void bdfFilesAreZippedAndUploadedForTheVlcc() throws Exception {
        Home home = AppRun.login("vlcp1", "vlcp123");
        AppRun.open(home, R.id.nav_up_bdf);
        UploadBdfFilesActivity upload = AppRun.next(UploadBdfFilesActivity.class);
        // The picked files live in the cache folder, apart from the app's own bdf copies under the
        // files folder.
        File picked = new File(upload.getCacheDir(), "picked");
        picked.mkdirs();
        ClipData files = null;
        // The first Uri creates the ClipData and every later one is added to it, as a multi-select
        // picker returns them.
        for (String name : new String[]{"0612.bdf", "0613.bdf"}) {
            File file = new File(picked, name);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(("analyser day " + name).getBytes(StandardCharsets.UTF_8));
            }
            if (files == null) {
                files = ClipData.newRawUri("BDF", Uri.fromFile(file));
            } else {
                files.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        // Select files must launch ACTION_GET_CONTENT; the test answers it with RESULT_OK and the
        // ClipData.
        upload.findViewById(R.id.btn_select_files).performClick();
        Intent chooser = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Intent result = new Intent();
        result.setClipData(files);
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, result);
        RecyclerView listed = upload.findViewById(R.id.rv_selected_files);
        // Both picked files are listed.
        assertEquals(2, listed.getAdapter().getItemCount());
        Calendar day = Calendar.getInstance();
        // The range runs from five days ago up to today.
        day.add(Calendar.DAY_OF_MONTH, -5);
        pickDate(upload.findViewById(R.id.fromdate), day);
        pickDate(upload.findViewById(R.id.todate), Calendar.getInstance());

        upload.findViewById(R.id.btn_upload_bdf).performClick();

        Dialogs.alert("Files uploaded successfully");
        // The upload is stored as an ADAttachment carrying the VLCC id, both dates as yyyy-MM-dd
        // and the zip name.
        JSONObject sent = last(ErpServer.records("ADAttachment"));
        assertEquals("BP-VLCC1", sent.getString("VlccId"));
        assertEquals(String.format("%tF", day), sent.getString("FromDate"));
        assertEquals(String.format("%tF", Calendar.getInstance()), sent.getString("ToDate"));
        assertEquals("V101.zip", sent.getString("name"));
        List<String> entries = new ArrayList<>();
        // dataBase64 holds the zip; it is decoded and only the entry names are read.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.decode(sent.getString("dataBase64"), Base64.DEFAULT)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        // A folder entry for V101 comes first, then each file under that folder.
        assertEquals("[V101/, V101/0612.bdf, V101/0613.bdf]", entries.toString());
        // On success the copies, the zip and the list are cleared.
        assertEquals(0, new File(upload.getFilesDir(), "bdf/V101").list().length);
        assertFalse(new File(upload.getFilesDir(), "V101.zip").exists());
        assertEquals(0, listed.getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject last(JSONArray records) throws Exception {
        // Returns the newest record; an empty array makes getJSONObject(-1) throw a JSONException.
        return records.getJSONObject(records.length() - 1);
    }

    /** Stores a field staff activity as made by the given user. */
    private static void own(JSONObject activity, String userId) throws Exception {
        // The first insert stores the activity and returns it with its id; the second insert
        // carries only that id with createdBy, which credits the activity to the user.
        activity.put("isattachements", false);
        JSONObject stored = ErpServer.insert("DDL_Fieldstaffactivity", activity);
        ErpServer.insert("DDL_Fieldstaffactivity", new JSONObject().put("id", stored.getString("id")).put("createdBy", userId));
    }

    /** The lines stored for an activity, as name=value. */
    private static List<String> linesOf(String activityId) throws Exception {
        // Scans every detail line and keeps those whose dDLFieldstaffactivity equals the id;
        // optString yields an empty string when the link is missing, so unlinked lines are
        // skipped; order is storage order.
        JSONArray all = ErpServer.records("ddl_fieldstafdetails");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject line = all.getJSONObject(i);
            if (activityId.equals(line.optString("dDLFieldstaffactivity"))) {
                lines.add(line.getString("name") + "=" + line.getString("value"));
            }
        }
        return lines;
    }

    /**
     * Works for any TextView, EditText included; a wrong id gives a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, so fields come in on-screen order; each nested group is searched recursively.
     */
    private static List<EditText> fields(ViewGroup group) {
        List<EditText> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                found.add((EditText) child);
            } else if (child instanceof ViewGroup) {
                found.addAll(fields((ViewGroup) child));
            }
        }
        return found;
    }

    /**
     * An EditText is a TextView, so entered values are collected too; views that are neither are
     * skipped.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The shown row of a list that holds the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only rows the RecyclerView has laid out are children, so a row not yet bound or scrolled
        // away gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Waits because rows are bound after the data arrives, then looks the row up again to click
     * it.
     */
    private static void tapRow(RecyclerView list, String text) {
        AppRun.waitFor("the row " + text, () -> row(list, text) != null);
        row(list, text).performClick();
    }

    /**
     * Throws AssertionError when no child fragment has that type; the fragment's view must already
     * exist.
     */
    private static RecyclerView tab(ExecutiveFieldStaffList list, Class<? extends Fragment> type) {
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.fsa_tab_list);
            }
        }
        throw new AssertionError("No tab " + type.getSimpleName());
    }

    /**
     * The click opens a DatePickerDialog, the newest dialog; both it and Calendar count months
     * from 0, so the month passes unchanged.
     */
    private static void pickDate(EditText field, Calendar date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted on the main looper so the field shows the date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's GPS has a fix. */
    private static void locate(Activity host) {
        // Enables the GPS provider and sets its last known location; these two numbers are what
        // the gpscoordinates check expects.
        LocationManager locations = host.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(17.46);
        fix.setLongitude(78.36);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A camera app answers the screen's capture request with a photo where it asked. */
    private static void takePhoto(Activity host, Runnable tap) throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE, so a package manager query for a camera
        // finds one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tap.run();
        // The screen must have started a capture intent; the last segment of its EXTRA_OUTPUT Uri
        // names the photo file.
        Intent capture = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The FileProvider Uri names a file in the app's external pictures folder.
        File photo = new File(host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            // A blank 64 by 48 bitmap saved as JPEG at quality 90 stands in for the photo.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data, since the photo is already in the file the screen named.
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
    }
}
