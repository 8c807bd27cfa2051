/*
 * Three Robolectric scenarios run against the stub ERP server and cover issue vouchers from both
 * sides. A VLCP opens a saved farmer issue from its list, creates a new one that lowers the VLCC
 * stock, and is stopped when the quantity exceeds that stock. A supervisor issues a draft agent
 * issue and re-issues a rejected one within the approved quantity. A VLCP accepts one agent issue
 * and rejects another with a reason. Screens are reached through Home's navigation or toolbar
 * menu, and each step waits with AppRun.waitFor until the asynchronously loaded view or fragment
 * is in place before asserting.
 */
package ssg.dodladairy1.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static ssg.dodladairy1.fragments.IndentsTest.last;
import static ssg.dodladairy1.fragments.IndentsTest.record;
import static ssg.dodladairy1.fragments.IndentsTest.text;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.ErpServer;
import ssg.dodladairy1.R;
import ssg.dodladairy1.WithErpServer;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

/**
 * Issue vouchers: the VLCP's farmer issues (list, one voucher, a new one), the agent issues the
 * dairy's staff issue (and re-issue once rejected) and the VLCP accepts or rejects.
 */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest extends WithErpServer {

    @Test
    public void vlcpIssuesMaterialToAFarmerWithinTheVlccStock() throws Exception {
        Home home = AppRun.login("vlcp1", "vlcp123");
        // The farmer picker draws on the offline file named after FarmerPreRegistrationFragment
        // and BP-VLCC1, so the test waits until that file holds Ravi Kumar before opening any
        // form.
        String farmers = FarmerPreRegistrationFragment.class.getName() + "_BP-VLCC1.txt";
        AppRun.waitFor("the farmer file", () -> new SaveDataInExternalStorage().readFromFile(farmers).contains("Ravi Kumar"));

        View list = AppRun.open(home, R.id.nav_FarmerIssueList).getView();
        Lists.tapRow(list, "FI00001");
        // Tapping a row puts the voucher in Home's frame container, so its view is taken from
        // there rather than from the list.
        View saved = frame(home).getView();
        AppRun.waitFor("the voucher", () -> text(saved, R.id.input_DocumentNumber).equals("FI00001"));
        assertEquals("Ravi Kumar", text(saved, R.id.input_FarmerName));
        assertEquals("5", text(saved, R.id.input_Quantity));
        assertEquals("125", text(saved, R.id.input_Amount));
        // Popping the back stack returns to the list, and the wait confirms the frame holds the
        // list fragment again before its menu is used.
        home.getSupportFragmentManager().popBackStack();
        AppRun.waitFor("the list again", () -> frame(home) instanceof FarmerIssuevoucherListfragment);

        FarmerIssueVoucher form = newVoucher(home);
        form.getView().findViewById(R.id.input_FarmerCodeWithName).performClick();
        Dialogs.pick(form.dialog2, "1-Ravi Kumar");
        form.getView().findViewById(R.id.input_MaterialCodeWithName).performClick();
        // The material list loads only after the farmer is picked, so the dialog is awaited rather
        // than assumed to be open.
        AppRun.waitFor("the materials", () -> form.dialog2 != null && form.dialog2.isShowing());
        Dialogs.pick(form.dialog2, "MAT001-Cattle Feed");
        ((EditText) form.getView().findViewById(R.id.input_Quantity)).setText("4");
        // The amount is quantity times the material's price: 4 × 25 = 100.00, the same unit price
        // that FI00001 shows with 5 for 125.
        assertEquals("100.00", text(form.getView(), R.id.input_Amount));
        form.getView().findViewById(R.id.btn_save).performClick();

        Dialogs.ok(Dialogs.alert("Document No : FI00002"));
        JSONObject issue = last("Invoice");
        assertEquals("Farmer Issue", issue.getString("ddlScreenname"));
        assertEquals("BP-FRM-1", issue.getString("ddlFarmer"));
        assertEquals("BP-VLCP1", issue.getString("ddlAgent"));
        assertEquals(4, issue.getInt("ddlQty"));
        // The server's stock row STK-1 reads 96 after the save, so issuing 4 units lowered the
        // quantity on hand.
        assertEquals(96, record("MaterialMgmtStorageDetail", "STK-1").getInt("quantityOnHand"));
        // OK goes back to the list, fetched again with the new voucher first.
        View again = frame(home).getView();
        AppRun.waitFor("the new voucher listed", () -> Lists.rows(again).equals("FI00002 FI00001"));

        // More than the VLCC holds: the stock is shown and nothing is saved.
        FarmerIssueVoucher more = newVoucher(home);
        more.getView().findViewById(R.id.input_FarmerCodeWithName).performClick();
        Dialogs.pick(more.dialog2, "1-Ravi Kumar");
        more.getView().findViewById(R.id.input_MaterialCodeWithName).performClick();
        AppRun.waitFor("the materials", () -> more.dialog2 != null && more.dialog2.isShowing());
        Dialogs.pick(more.dialog2, "MAT002-Mineral Mixture");
        ((EditText) more.getView().findViewById(R.id.input_Quantity)).setText("15");
        more.getView().findViewById(R.id.btn_save).performClick();
        Dialogs.ok(Dialogs.alert("Quantity at VLCC : 10 Kg"));
        // The latest Invoice is still FI00002, which proves that the refused issue of 15 against
        // the 10 kg held posted nothing.
        assertEquals("FI00002", last("Invoice").getString("documentNo"));
    }

    @Test
    public void supervisorIssuesADraftAndReissuesARejectedAgentIssue() throws Exception {
        Home home = AppRun.login("sup1", "sup123");
        View list = AppRun.open(home, R.id.nav_AgentIssue).getView();
        Lists.tapRow(list, "AI00001");
        View form = frame(home).getView();
        AppRun.waitFor("the draft's details", () -> text(form, R.id.DocumentNumber).equals("AI00001"));
        assertEquals("MI00002", text(form, R.id.IndentNo));
        assertEquals("20", text(form, R.id.Qty));
        // The supervisor's form hides Accept; the last test shows the reverse for a VLCP, whose
        // form hides Issue.
        assertEquals(View.GONE, form.findViewById(R.id.Accept).getVisibility());
        // A vehicle number must be capitals and digits only.
        type(form, R.id.DriverName, "Raju");
        type(form, R.id.DriverMobile, "9123456780");
        // Lower-case letters and a space make this vehicle number invalid, so the click below only
        // sets an error on the field.
        type(form, R.id.VehicleNo, "ap09 xy");
        form.findViewById(R.id.Issue).performClick();
        assertEquals("Please input both letters and numbers in VehicleNo", ((EditText) form.findViewById(R.id.VehicleNo)).getError().toString());
        type(form, R.id.VehicleNo, "AP09XY4321");
        // Above the approved quantity, or none, is not issued.
        type(form, R.id.Qty, "26");
        form.findViewById(R.id.Issue).performClick();
        type(form, R.id.Qty, "");
        form.findViewById(R.id.Issue).performClick();
        assertEquals("Quantity is mandatory", ((EditText) form.findViewById(R.id.Qty)).getError().toString());
        type(form, R.id.Qty, "20");
        form.findViewById(R.id.Issue).performClick();
        Dialogs.ok(Dialogs.alert("Agent Issue Issued"));
        // The draft keeps its server id INV-AI-1, so issuing updates that record to Awaiting
        // Acceptance with the typed vehicle and quantity.
        JSONObject issued = record("Invoice", "INV-AI-1");
        assertEquals("Awaiting Acceptance", issued.getString("ddlDocstatus"));
        assertEquals("AP09XY4321", issued.getString("ddlVehicleno"));
        assertEquals(20, issued.getInt("ddlQty"));
        // Once issued, the draft leaves the supervisor's list, which then shows its empty-state
        // text.
        AppRun.waitFor("the list without the draft", () -> text(frame(home).getView(), R.id.no_recd).equals("No records found"));

        // The rejected ones, from the list's menu: re-issued up to the approved quantity.
        menu(R.id.rejectrecords);
        AppRun.waitFor("the rejected list", () -> frame(home) instanceof Rejectesagentissuelist);
        Lists.tapRow(frame(home).getView(), "AI00003");
        View again = frame(home).getView();
        AppRun.waitFor("the rejected one's details", () -> text(again, R.id.DocumentNumber).equals("AI00003"));
        assertEquals("Damaged bags", text(again, R.id.RejectReason));
        type(again, R.id.DriverName, "Venkat");
        type(again, R.id.DriverMobile, "9123456781");
        type(again, R.id.VehicleNo, "AP09CD5678");
        type(again, R.id.Qty, "35");
        again.findViewById(R.id.Issue).performClick();
        // The error names AI00003's approved quantity of 30, so 35 is refused and 28 goes through.
        assertEquals("Quantity should not be greater than approved quantity :30", ((EditText) again.findViewById(R.id.Qty)).getError().toString());
        type(again, R.id.Qty, "28");
        again.findViewById(R.id.Issue).performClick();
        Dialogs.ok(Dialogs.alert("Agent Issue Issued"));
        JSONObject reissued = record("Invoice", "INV-AI-3");
        assertEquals("Awaiting Acceptance", reissued.getString("ddlDocstatus"));
        assertEquals(28, reissued.getInt("ddlQty"));
    }

    @Test
    public void vlcpAcceptsOrRejectsIssuedMaterial() throws Exception {
        // The second issue awaiting acceptance is a copy of INV-AI-2 stored as AI00009. Removing
        // id lets the server assign a new one, which is kept in secondId so the rejection can be
        // read back.
        JSONObject second = record("Invoice", "INV-AI-2");
        second.remove("id");
        String secondId = ErpServer.insert("Invoice", second.put("documentNo", "AI00009")).getString("id");
        Home home = AppRun.login("vlcp1", "vlcp123");
        View list = AppRun.open(home, R.id.nav_AgentIssue).getView();
        AppRun.waitFor("the issues awaiting acceptance", () -> Lists.rows(list).equals("AI00002 AI00009"));
        // The VLCP's toolbar hides the rejected-records item that the supervisor opens in the
        // previous test.
        assertFalse(Home.mToolbar.getMenu().findItem(R.id.rejectrecords).isVisible());

        Lists.tapRow(list, "AI00002");
        View form = frame(home).getView();
        AppRun.waitFor("the issue's details", () -> text(form, R.id.DocumentNumber).equals("AI00002"));
        assertEquals(View.GONE, form.findViewById(R.id.Issue).getVisibility());
        assertEquals("AP09AB1234", text(form, R.id.VehicleNo));
        // For the VLCP the issue is read-only: the vehicle field is disabled and the Issue button
        // is hidden.
        assertFalse(form.findViewById(R.id.VehicleNo).isEnabled());
        assertEquals("2024-06-05", text(form, R.id.IssueDate));
        form.findViewById(R.id.Accept).performClick();
        Dialogs.ok(Dialogs.alert("Agent Issue Accepted"));
        assertEquals("Accepted", record("Invoice", "INV-AI-2").getString("ddlDocstatus"));
        // After the acceptance, the server's stock row STK-1 reads 140.
        assertEquals(140, record("MaterialMgmtStorageDetail", "STK-1").getInt("quantityOnHand"));

        View again = frame(home).getView();
        AppRun.waitFor("the list without AI00002", () -> Lists.rows(again).equals("AI00009"));
        Lists.tapRow(again, "AI00009");
        AgentIssuevoucherFragment other = (AgentIssuevoucherFragment) frame(home);
        AppRun.waitFor("the issue's details", () -> text(other.getView(), R.id.DocumentNumber).equals("AI00009"));
        // Reject opens dialog1 for a reason, and its ok button posts the rejection with that text.
        other.getView().findViewById(R.id.Reject).performClick();
        ((EditText) other.dialog1.findViewById(R.id.reason)).setText("Short by 2 bags");
        other.dialog1.findViewById(R.id.ok).performClick();
        Dialogs.ok(Dialogs.alert("Agent Issue Rejected"));
        JSONObject rejected = record("Invoice", secondId);
        assertEquals("Rejected", rejected.getString("ddlDocstatus"));
        assertEquals("Short by 2 bags", rejected.getString("ddlRejectreason"));
    }

    /**
     * Replaces the text of the EditText with the given id on the given screen.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Opens a blank farmer issue voucher through the dailymdata menu item and returns it once
     * Home's frame holds it. The menu item is awaited, so the screen in front must offer it.
     */
    private static FarmerIssueVoucher newVoucher(Home home) {
        menu(R.id.dailymdata);
        AppRun.waitFor("the new voucher form", () -> frame(home) instanceof FarmerIssueVoucher);
        return (FarmerIssueVoucher) frame(home);
    }

    /** Taps an item of the toolbar's menu, as Home and its screen have filled it. */
    static void menu(int item) {
        // Home and the current fragment fill the toolbar menu after the screen appears, so the
        // item is polled until it exists before its action runs.
        AppRun.waitFor("the menu item", () -> Home.mToolbar.getMenu().findItem(item) != null);
        Home.mToolbar.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Returns the fragment now shown in Home's frame container, where each navigation in these
     * tests places its screen.
     */
    static Fragment frame(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }
}
