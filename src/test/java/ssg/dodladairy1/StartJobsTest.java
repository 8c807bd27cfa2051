/*
 * Drives SplashActivity and LoginPage through AppRun against the ERP test server. It checks what
 * each login leaves behind: SharedPref keys, the server's user record, the app's text files, the
 * rate-chart table and the drawer items each role sees. It covers the update prompt, a failed
 * login, offline login from a saved reply and local sign-up. The helpers at the end read those
 * files and the drawer menu; records, FARMERS and loginAgain are also used by HomeJobsTest.
 */
package ssg.dodladairy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.TreeSet;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.signup.DataBaseHelper;
import ssg.dodladairy1.signup.LoginDataBaseAdapter;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

/**
 * The start's jobs from SplashActivity against the ERP stand-in: the version check, login for each
 * role (online, failed, offline), the splash with a user stored, and sign-up from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends WithErpServer {

    /**
     * File names joined from a fragment class name and the VLCC id of vlcp1, which the test at 795
     * expects to be "BP-VLCC1".
     */
    static final String FARMERS = "ssg.dodladairy1.fragments.FarmerPreRegistrationFragment_BP-VLCC1.txt";
    static final String RECEIPTS = "ssg.dodladairy1.fragments.MilkdataFragment_BP-VLCC1.txt";

    /**
     * With the seeded version the splash reaches the login screen and shows no dialog. After the
     * server's version is changed to "3.5.0", a second splash shows a non-cancelable update prompt
     * and starts nothing.
     */
    @Test
    public void splashGoesOnForTheSameVersionAndAsksForAnUpdateOtherwise() throws Exception {
        AppRun.loginPage();
        assertNull(ShadowDialog.getLatestDialog());

        // The first ADPreference record is changed and written back; insert with its own id
        // updates it in place.
        JSONObject version = ErpServer.records("ADPreference").getJSONObject(0);
        ErpServer.insert("ADPreference", version.put("searchKey", "3.5.0"));
        AppRun.splash();
        AppRun.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New version available please update your app", message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds covers the splash timer, and no activity has been started after it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void vlcpLoginStoresTheProfileFarmersReceiptsAndRateChart() throws Exception {
        // Those of the last 20 days: R1 of five days ago, not R2 of 2024.
        ErpServer.insert("DDL_Milkreceipt", new JSONObject().put("id", "MR-1").put("transactiondate", LocalDate.now().minusDays(5) + "T06:30:00"));
        Home home = AppRun.login("vlcp1", "vlcp123");
        assertEquals("USR-VLCP1", SharedPref.readString("ID"));
        assertEquals("BP-VLCP1", SharedPref.readString("BPartnerId"));
        assertEquals("BP-VLCC1", SharedPref.readString("VlccId"));
        assertEquals("VLCP", SharedPref.readString("USER_ROLE"));
        assertEquals("vlcp1", SharedPref.readString("Username"));
        // The device binding is written by a request after Home opens, so it is polled rather than
        // read once.
        AppRun.waitFor("this device on the user", () -> "a1b2c3d4e5f60718".equals(HomeJobsTest.user("USR-VLCP1").optString("comments")));
        // The user's description holds LoginPage's OneSignal app id after login.
        assertEquals(LoginPage.onesignalappid, HomeJobsTest.user("USR-VLCP1").getString("description"));

        // Seeded data give six farmers and, of the receipts, only MR-1 inside the window.
        AppRun.waitFor("the farmer and receipt files", () -> records(FARMERS).length() == 6 && records(RECEIPTS).length() == 1);
        assertEquals("Ravi Kumar", records(FARMERS).getJSONObject(0).getString("name"));
        assertEquals("R1", records(RECEIPTS).getJSONObject(0).getString("rEC"));
        try (SQLiteDatabase db = new FmrRegDBHelper(home).getReadableDatabase()) {
            // The 30 rate-chart rows are stored in the local table, and their count is saved as
            // the string "30".
            assertEquals(30, DatabaseUtils.queryNumEntries(db, "ratechart"));
        }
        assertEquals("30", SharedPref.readString("totalrowsofrc"));
        // Exactly these VLCP items are visible; any extra visible item fails the comparison.
        assertEquals(items(R.id.nav_mr, R.id.nav_mrd, R.id.fpr, R.id.nav_Materialindent, R.id.nav_FarmerIssueList,
                R.id.nav_farmerRegdetails, R.id.nav_AgentIssue, R.id.nav_SalesAtVLCC, R.id.nav_shiftsummary,
                R.id.nav_billsummary, R.id.nav_fbillsummary, R.id.nav_up_bdf, R.id.nav_logout), drawer(home));
    }

    /**
     * The server's password is changed to one containing "&"; both waits pass only if the requests
     * made after login also succeed with it.
     */
    @Test
    public void aPasswordWithAnAmpersandAlsoReachesTheSyncs() throws Exception {
        ErpServer.insert("ADUser", new JSONObject().put("id", "USR-VLCP1").put("password", "vlcp&123"));
        AppRun.login("vlcp1", "vlcp&123");
        AppRun.waitFor("this device on the user", () -> "a1b2c3d4e5f60718".equals(HomeJobsTest.user("USR-VLCP1").optString("comments")));
        AppRun.waitFor("the farmer file", () -> records(FARMERS).length() == 6);
    }

    @Test
    public void eachRoleSeesItsDrawerItems() {
        assertEquals(items(R.id.nav_regdetails, R.id.nav_fsa, R.id.nav_fsalist, R.id.nav_analyzerfarmers,
                R.id.nav_Materialindent, R.id.nav_MIApproval, R.id.nav_AgentIssue, R.id.nav_SalesAtVLCC,
                R.id.nav_up_bdf, R.id.nav_logout), drawer(AppRun.login("sup1", "sup123")));
        assertEquals(items(R.id.nav_execonform, R.id.nav_fsa, R.id.nav_fsalist, R.id.nav_analyzerfarmers,
                R.id.nav_MIApproval, R.id.nav_AgentIssue, R.id.nav_SalesAtVLCC, R.id.nav_logout),
                drawer(loginAgain("exec1", "exec123")));
        // The employee sees every drawer item except settings and farmerIssue, so the expected set
        // is built from the whole menu.
        Home employee = loginAgain("emp1", "emp123");
        TreeSet<Integer> all = drawerItems(employee, false);
        all.removeAll(items(R.id.nav_settings, R.id.nav_farmerIssue));
        assertEquals(all, drawer(employee));
        // The rate-chart option is hidden for this role.
        assertFalse(Home.mToolbar.getMenu().findItem(R.id.ratechart).isVisible());
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndStaysOnLogin() {
        LoginPage page = AppRun.loginPage();
        AppRun.typeAndLogin(page, "vlcp1", "wrong");
        AppRun.waitFor("the login-failed message", () -> {
            TextView text = page.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            return text != null && "Login Failed. Try again later".contentEquals(text.getText());
        });
        // Three more seconds would let any delayed navigation run; none does, and no user id is
        // stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", SharedPref.readString("ID"));
    }

    @Test
    public void offlineLoginUsesTheSavedReply() {
        AppRun.login("sup1", "sup123");
        // Only ID and USER_ROLE are removed; the reply saved by the online login above stays, and
        // the offline login has to rebuild both keys from it.
        SharedPref.removeData("ID");
        SharedPref.removeData("USER_ROLE");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
        // exec1 has no saved reply on this device, so offline it only gets the toast and stays
        // here.
        AppRun.typeAndLogin(page, "exec1", "exec123");
        assertEquals("Could not login. Please try again later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowToast.reset();
        // A wrong password for the saved user fails offline as well.
        AppRun.typeAndLogin(page, "sup1", "wrong");
        assertEquals("Could not login. Please try again later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppRun.typeAndLogin(page, "sup1", "sup123");
        AppRun.next(Home.class);
        assertEquals("USR-SUP1", SharedPref.readString("ID"));
        // The rebuilt role is "Employee", with "Supervisor" under the key "subcategiry".
        assertEquals("Employee", SharedPref.readString("USER_ROLE"));
        assertEquals("Supervisor", SharedPref.readString("subcategiry"));
    }

    @Test
    public void splashWithAUserStoredGoesStraightToHome() {
        AppRun.login("vlcp1", "vlcp123");
        // With vlcp1 stored, the splash goes straight to Home, and with the seeded version no
        // dialog is left showing.
        AppRun.splash();
        Activity reached = AppRun.nextOf(LoginPage.class, Home.class);
        assertTrue(reached instanceof Home);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void signUpFromTheLoginScreenCreatesALocalAccount() {
        LoginPage page = AppRun.loginPage();
        page.findViewById(R.id.btSignUp).performClick();
        SignUPActivity signUp = AppRun.next(SignUPActivity.class);
        ((EditText) signUp.findViewById(R.id.editTextUserName)).setText("newagent");
        ((EditText) signUp.findViewById(R.id.editTextPassword)).setText("pw1");
        ((EditText) signUp.findViewById(R.id.editTextConfirmPassword)).setText("pw1");
        ((EditText) signUp.findViewById(R.id.editTextAgentCode)).setText("A7");
        ((EditText) signUp.findViewById(R.id.editTextVLCCName)).setText("V101");
        signUp.findViewById(R.id.buttonCreateAccount).performClick();

        AppRun.next(LoginPage.class);
        // The sign-up activity serves only as the Context to open the local LOGIN database.
        try (SQLiteDatabase db = new DataBaseHelper(signUp).getReadableDatabase()) {
            String stored = DatabaseUtils.stringForQuery(db, "SELECT PASSWORD FROM LOGIN WHERE USERNAME=? AND AGENTCODE=? AND VLCCCODE=?",
                    new String[]{"newagent", "A7", "V101"});
            // The stored password is checked through passwordMatches rather than compared with the
            // typed text.
            assertTrue(LoginDataBaseAdapter.passwordMatches("pw1", stored));
        }
    }

    /** A login on a new login screen, as after a logout (the splash would go to Home). */
    static Home loginAgain(String user, String password) {
        // A LoginPage is built directly, because the splash would go straight to Home while a user
        // is stored.
        AppRun.typeAndLogin(Robolectric.buildActivity(LoginPage.class).setup().get(), user, password);
        return AppRun.next(Home.class);
    }

    /** The records of one of the app's files, split as its readers split them. */
    static JSONArray records(String fileName) {
        JSONArray out = new JSONArray();
        // An empty or blank file gives an empty array.
        String text = new SaveDataInExternalStorage().readFromFile(fileName).trim();
        if (!text.isEmpty()) {
            // Splitting on "}" drops the braces, so each part gets one back; "{\"a\":1}{\"b\":2}"
            // gives "{\"a\":1" and "{\"b\":2", then two objects. This holds only for records with
            // no "}" inside them, the same as the app's readers assume.
            for (String part : text.split("\\}")) {
                try {
                    out.put(new JSONObject(part.trim() + "}"));
                } catch (Exception e) {
                    // A part that will not parse fails the test and names the file and the part.
                    throw new AssertionError(fileName + ": " + part, e);
                }
            }
        }
        return out;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A TreeSet makes the comparison ignore order and duplicates.
     */
    private static TreeSet<Integer> items(Integer... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    /** The drawer items Home shows. */
    private static TreeSet<Integer> drawer(Home home) {
        return drawerItems(home, true);
    }

    /**
     * With visibleOnly false, hidden items are collected too, which eachRoleSeesItsDrawerItems
     * uses to get the whole menu.
     */
    private static TreeSet<Integer> drawerItems(Home home, boolean visibleOnly) {
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        TreeSet<Integer> ids = new TreeSet<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!visibleOnly || item.isVisible()) {
                ids.add(item.getItemId());
            }
        }
        return ids;
    }
}
