/*
 * Drives Home through AppRun against the ERP test server that WithErpServer provides. The tests
 * log in as each role, tap drawer and options-menu items and check which fragment class is left in
 * R.id.frame. They press back until Home asks to exit, and log out with and without a farmer saved
 * offline. State flows through the server's records, SharedPref and the app's text files, which
 * are read back with ErpServer.records, StartJobsTest.records and the local user and farmer
 * helpers. Work that Volley finishes on its own threads is awaited with AppRun.waitFor rather than
 * a single looper idle.
 */
package ssg.dodladairy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.Permission;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.activity.UploadBdfFilesActivity;
import ssg.dodladairy1.android_service.syncOfflinedata;
import ssg.dodladairy1.fragments.AgentissuevoucherListfragment;
import ssg.dodladairy1.fragments.Analyzerfarmersfragment;
import ssg.dodladairy1.fragments.BillSummaryFragment;
import ssg.dodladairy1.fragments.DeviceSettingsFragment;
import ssg.dodladairy1.fragments.ExecutiveFieldStaffList;
import ssg.dodladairy1.fragments.FarmerBillSummaryFragment;
import ssg.dodladairy1.fragments.FarmerIssuevoucherListfragment;
import ssg.dodladairy1.fragments.FarmerPreRegistrationFragment;
import ssg.dodladairy1.fragments.FieldstaffFragment;
import ssg.dodladairy1.fragments.FieldstafflistFragment;
import ssg.dodladairy1.fragments.MaterialIndentfragment;
import ssg.dodladairy1.fragments.MilkdataFragment;
import ssg.dodladairy1.fragments.MilkreceiptDetailsFragment;
import ssg.dodladairy1.fragments.NewMaterialIndentListfragment;
import ssg.dodladairy1.fragments.NewregisteredFarmersDetailsFragment;
import ssg.dodladairy1.fragments.RateChartFragment;
import ssg.dodladairy1.fragments.SalesAtVLCCFragment;
import ssg.dodladairy1.fragments.ShiftSummaryFragment;
import ssg.dodladairy1.fragments.SupervisorConfirmationMainFragment;
import ssg.dodladairy1.fragments.executiveConfirmationFragmentList;
import ssg.dodladairy1.fragments.languagesfragment;
import ssg.dodladairy1.utils.SharedPref;

/**
 * Home's jobs against the ERP stand-in: each drawer and options-menu item opens its screen, back
 * and double back, and logout with the upload of the farmers pre-registered offline.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends WithErpServer {

    /**
     * Only the first role comes through the splash; the supervisor and executive log in on a fresh
     * login screen through StartJobsTest.loginAgain, because with a user stored the splash goes
     * straight to Home.
     */
    @Test
    public void eachItemOpensItsScreenForTheRoleThatSeesIt() {
        // A LinkedHashMap keeps insertion order, so items are tapped in the order listed and each
        // tap starts from the screen the previous one left.
        Map<Integer, Class<?>> vlcp = new LinkedHashMap<>();
        vlcp.put(R.id.nav_mr, MilkdataFragment.class);
        vlcp.put(R.id.nav_mrd, MilkreceiptDetailsFragment.class);
        vlcp.put(R.id.fpr, FarmerPreRegistrationFragment.class);
        vlcp.put(R.id.nav_Materialindent, MaterialIndentfragment.class);
        vlcp.put(R.id.nav_FarmerIssueList, FarmerIssuevoucherListfragment.class);
        vlcp.put(R.id.nav_farmerRegdetails, NewregisteredFarmersDetailsFragment.class);
        vlcp.put(R.id.nav_AgentIssue, AgentissuevoucherListfragment.class);
        vlcp.put(R.id.nav_SalesAtVLCC, SalesAtVLCCFragment.class);
        vlcp.put(R.id.nav_shiftsummary, ShiftSummaryFragment.class);
        vlcp.put(R.id.nav_billsummary, BillSummaryFragment.class);
        vlcp.put(R.id.nav_fbillsummary, FarmerBillSummaryFragment.class);
        Home home = AppRun.login("vlcp1", "vlcp123");
        sweep(home, vlcp);
        // The upload item starts an activity instead of replacing the fragment, so it is checked
        // by waiting for UploadBdfFilesActivity to be started rather than through sweep.
        AppRun.open(home, R.id.nav_up_bdf);
        AppRun.next(UploadBdfFilesActivity.class);
        // These three come from the toolbar's options menu, not the drawer; option also fails if
        // the VLCP user cannot see the item.
        assertEquals(RateChartFragment.class, option(home, R.id.ratechart));
        assertEquals(DeviceSettingsFragment.class, option(home, R.id.action_device_settings));
        assertEquals(languagesfragment.class, option(home, R.id.action_settings));

        Map<Integer, Class<?>> supervisor = new LinkedHashMap<>();
        supervisor.put(R.id.nav_regdetails, SupervisorConfirmationMainFragment.class);
        supervisor.put(R.id.nav_fsa, FieldstaffFragment.class);
        supervisor.put(R.id.nav_analyzerfarmers, Analyzerfarmersfragment.class);
        supervisor.put(R.id.nav_MIApproval, NewMaterialIndentListfragment.class);
        supervisor.put(R.id.nav_fsalist, FieldstafflistFragment.class);
        sweep(StartJobsTest.loginAgain("sup1", "sup123"), supervisor);

        Map<Integer, Class<?>> executive = new LinkedHashMap<>();
        executive.put(R.id.nav_execonform, executiveConfirmationFragmentList.class);
        // The same id R.id.nav_fsalist opens FieldstafflistFragment for the supervisor but
        // ExecutiveFieldStaffList here, so what an item shows depends on the role logged in.
        executive.put(R.id.nav_fsalist, ExecutiveFieldStaffList.class);
        sweep(StartJobsTest.loginAgain("exec1", "exec123"), executive);
    }

    @Test
    public void backPopsTheScreensThenTwoPressesExit() {
        Home home = AppRun.login("sup1", "sup123");
        // Two screens are stacked: MIApproval first, then AgentIssue on top of it.
        Fragment first = AppRun.open(home, R.id.nav_MIApproval);
        AppRun.open(home, R.id.nav_AgentIssue);
        // The first press pops the AgentIssue entry; idling runs the pending fragment transaction
        // so the frame is read after the pop.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, home.getSupportFragmentManager().findFragmentById(R.id.frame));
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With no back-stack entry left, the next press reaches Home's own exit handling instead
        // of a pop.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        // A one-element array, because the anonymous SecurityManager below can only capture
        // effectively final locals but must count every exit.
        int[] exits = {0};
        // Kept so the finally block can put back whatever manager the JVM had, for the tests that
        // run after this one.
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a counted SecurityException so an exit from Home does not end the
        // test JVM.
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overloads accept everything, so installing this manager denies
            // nothing else the runner or the app does.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                assertEquals(0, status);
                // Throwing is what keeps System.exit from going on to stop the JVM; the count
                // above has already recorded the attempt.
                throw new SecurityException("System.exit(" + status + ") in a test");
            }
        });
        try {
            // The first press with an empty back stack only shows the snackbar warning read below.
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            TextView snackbar = home.findViewById(R.id.snackbar_text);
            assertEquals("Tap back again to exit", snackbar.getText().toString());
            // Moving the clock 3.1 s puts the next press outside the double-press window, so at
            // 476 it counts as a first press again and only warns; the press at 478 comes right
            // after it and exits once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            home.onBackPressed();
            assertEquals("a press 3 s after the first one only warns again", 0, exits[0]);
            home.onBackPressed();
            assertEquals(1, exits[0]);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void logoutClearsTheSessionHereAndOnTheServer() throws Exception {
        Home home = AppRun.login("vlcp1", "vlcp123");
        // Binds the user to this device: the value is the ANDROID_ID that AppRun.splash writes,
        // and insert with a stored id updates that record, so logout has a binding to clear.
        ErpServer.insert("ADUser", new JSONObject().put("id", "USR-VLCP1").put("comments", "a1b2c3d4e5f60718"));
        logout(home);

        AppRun.next(LoginPage.class);
        // The server clears the binding on a request sent after the dialog, so the check polls the
        // records until comments reads "null".
        AppRun.waitFor("the user's device binding cleared", () -> "null".equals(user("USR-VLCP1").optString("comments")));
        // Each of these session keys must read back as an empty string once logout has removed it.
        for (String key : new String[]{"ID", "Username", "password", "BPartnerId", "VlccId", "USER_ROLE", "totalrowsofrc"}) {
            assertEquals(key, "", SharedPref.readString(key));
        }
        // Logout also starts syncOfflinedata; getNextStartedService hands back the oldest started
        // service not yet taken.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(syncOfflinedata.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void farmerPreRegisteredOfflineIsUploadedAtLogout() throws Exception {
        Home home = AppRun.login("vlcp1", "vlcp123");
        // Waits for the six farmers that login downloads into the file, so the farmer saved
        // offline below becomes the seventh record, at index 6.
        AppRun.waitFor("the farmer file", () -> StartJobsTest.records(StartJobsTest.FARMERS).length() == 6);
        // With no active network the form keeps the farmer in the local file, marked isOffline,
        // instead of posting it.
        connected(false);
        Fragment form = AppRun.open(home, R.id.fpr);
        type(form, R.id.aadhar_id, "987654321012");
        type(form, R.id.fcode_id, "7");
        type(form, R.id.farmerName, "Venkat Rao");
        type(form, R.id.phone, "9876543210");
        type(form, R.id.mcows_id, "2");
        type(form, R.id.dcows_id, "0");
        type(form, R.id.mbuffs_id, "1");
        type(form, R.id.dbuffs_id, "0");
        form.getView().findViewById(R.id.save).performClick();
        JSONArray farmers = StartJobsTest.records(StartJobsTest.FARMERS);
        // 6 downloaded plus 1 saved gives 7, and the new one is last.
        assertEquals(7, farmers.length());
        assertTrue(farmers.getJSONObject(6).getBoolean("isOffline"));

        // The network comes back before logout so the sync that logout starts can reach the
        // server.
        connected(true);
        logout(home);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run a started service by itself, so the test builds syncOfflinedata
        // from the intent logout started and delivers one start command (flags 0, startId 1).
        Robolectric.buildService(syncOfflinedata.class, intent).create().startCommand(0, 1);
        AppRun.waitFor("the farmer on the server", () -> farmer("Venkat Rao") != null);
        JSONObject farmer = farmer("Venkat Rao");
        // The server's record has no isOffline flag; ddlVlcc comes from the logged-in VLCP's VLCC
        // and ddlFarmerregcode from the 7 typed in the form.
        assertFalse(farmer.has("isOffline"));
        assertEquals("BP-VLCC1", farmer.getString("ddlVlcc"));
        assertEquals(7, farmer.getInt("ddlFarmerregcode"));
        // optBoolean gives false when the key is missing too, so the wait ends whether the rewrite
        // drops the flag or sets it false.
        AppRun.waitFor("the farmer file rewritten", () -> !StartJobsTest.records(StartJobsTest.FARMERS).optJSONObject(6).optBoolean("isOffline"));
        // The push is only observed through OneSignal's log tag, as a message holding
        // "supervisor-" plus the farmer's server id.
        AppRun.waitFor("the push to the supervisor", () -> ShadowLog.getLogsForTag("OneSignal").stream()
                .anyMatch(log -> log.msg.contains("supervisor-" + farmer.optString("id"))));
        // Re-read from the server, because the next approver is set after the farmer's first save.
        assertEquals("USR-SUP1", farmer("Venkat Rao").getString("ddlNxtaprvr"));
    }

    /** Opens each item from Home's drawer and checks the screen it shows. */
    private static void sweep(Home home, Map<Integer, Class<?>> screens) {
        for (Map.Entry<Integer, Class<?>> item : screens.entrySet()) {
            Fragment shown = AppRun.open(home, item.getKey());
            // The message is the item's resource entry name, so a failure says which drawer item
            // opened the wrong screen.
            assertEquals(home.getResources().getResourceEntryName(item.getKey()), item.getValue(), shown.getClass());
        }
    }

    /** Picks an item of Home's options menu and returns the class of the screen it shows. */
    private static Class<?> option(Home home, int itemId) {
        // Asserts that the role can see the item before clicking it, through Home's static toolbar
        // field.
        assertTrue(Home.mToolbar.getMenu().findItem(itemId).isVisible());
        shadowOf(home).clickMenuItem(itemId);
        // Idling runs the fragment transaction the click posted before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame).getClass();
    }

    /** Logout from the drawer, answered Yes. */
    private static void logout(Home home) {
        AppRun.open(home, R.id.nav_logout);
        // The latest dialog is the confirmation that the logout item has just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing Yes is what performs the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the shadow ConnectivityManager's active network to a Wi-Fi network, connected or
     * disconnected as asked, which is what the app reads when deciding online or offline.
     */
    private static void connected(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static void type(Fragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    /**
     * Gives an empty JSONObject when no user has the id, so callers' optString calls read ""
     * instead of failing on null.
     */
    static JSONObject user(String id) {
        JSONArray users = ErpServer.records("ADUser");
        for (int i = 0; i < users.length(); i++) {
            if (id.equals(users.optJSONObject(i).optString("id"))) {
                return users.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /**
     * Gives null when no partner has the name, which the wait at 523 polls on until the sync has
     * posted the farmer.
     */
    private static JSONObject farmer(String name) {
        JSONArray partners = ErpServer.records("BusinessPartner");
        for (int i = 0; i < partners.length(); i++) {
            if (name.equals(partners.optJSONObject(i).optString("name"))) {
                return partners.optJSONObject(i);
            }
        }
        return null;
    }
}
