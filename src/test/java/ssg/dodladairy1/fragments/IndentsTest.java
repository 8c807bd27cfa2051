/*
 * Drives material indents end to end against the ERP server: raise fills MaterialIndentfragment
 * with tomorrow's date, a material chosen from its dialog and a quantity, then saves. One test
 * checks the stored DDL_MatIndent record after a VLCP raises one. The other has a supervisor raise
 * one, approve a seeded indent with a quantity check and reject his own through the list and
 * MaterialidentApprovalFragment. text, last and record are package-visible helpers that read views
 * and server records.
 */
package ssg.dodladairy1.fragments;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.ErpServer;
import ssg.dodladairy1.R;
import ssg.dodladairy1.WithErpServer;
import ssg.dodladairy1.activity.Home;

/**
 * Material indents: the VLCP (or a supervisor) raises one (MaterialIndentfragment), the supervisor
 * approves or rejects it (NewMaterialIndentListfragment -> MaterialidentApprovalFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class IndentsTest extends WithErpServer {

    /**
     * The VLCP's indent is sent to the supervisor's user with status Waiting, and OK empties the
     * form.
     */
    @Test
    public void vlcpRaisesAnIndentThatWaitsForTheSupervisor() throws Exception {
        Home home = AppRun.login("vlcp1", "vlcp123");
        View form = raise(home, "MAT001-Cattle Feed", "25");
        // The unit is filled in from the chosen material.
        assertEquals("Kg", text(form, R.id.input_UOM));
        Dialogs.ok(Dialogs.alert("Material Indent data Successfully Pushed Into Platform"));

        JSONObject indent = last("DDL_MatIndent");
        assertEquals("BP-VLCP1", indent.getString("agent"));
        assertEquals("PRD-FEED", indent.getString("product"));
        assertEquals(25, indent.getInt("qty"));
        // The expected date is stored as tomorrow in yyyy-MM-dd form.
        assertEquals(String.format("%tF", tomorrow()), indent.getString("expectdate"));
        assertEquals("USR-SUP1", indent.getString("user"));
        assertEquals("Waiting", indent.getString("apprlstatus"));
        // OK clears the form for the next indent.
        assertEquals("", text(form, R.id.input_Qty));
        assertEquals("", text(form, R.id.input_MaterialCodeWithName));
    }

    /**
     * The supervisor's own indent joins a seeded one; the approval list then shows both, one is
     * approved and the other rejected.
     */
    @Test
    public void supervisorApprovesUpToTheIndentedQuantityOrRejects() throws Exception {
        Home home = AppRun.login("sup1", "sup123");
        // A supervisor indents for the agent of his first VLCC.
        raise(home, "MAT002-Mineral Mixture", "8");
        Dialogs.ok(Dialogs.alert("Material Indent data Successfully Pushed Into Platform"));
        JSONObject raised = last("DDL_MatIndent");
        assertEquals("BP-VLCP1", raised.getString("agent"));

        View list = AppRun.open(home, R.id.nav_MIApproval).getView();
        // Lists.rows gives the document numbers joined by spaces, so two parts means two waiting
        // indents.
        AppRun.waitFor("both waiting indents", () -> Lists.rows(list).split(" ").length == 2);
        Lists.tapRow(list, "MI00001");
        // Tapping a row replaces the fragment in R.id.frame with the approval screen.
        View approval = home.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        AppRun.waitFor("the indent's details", () -> text(approval, R.id.DocumentNumber).equals("MI00001"));
        assertEquals("50", text(approval, R.id.Qty));
        assertEquals("100", text(approval, R.id.AvailableQtyAtvlcc));
        // The approved quantity starts out equal to the indented 50.
        assertEquals("50", text(approval, R.id.ApprovedQty));

        // More than was indented is refused on the spot.
        ((EditText) approval.findViewById(R.id.ApprovedQty)).setText("60");
        // 60 is more than 50, so Accept sets an error on the field and stores nothing.
        approval.findViewById(R.id.Accept).performClick();
        assertEquals("Approved quantity should not be greater than Quantity",
                ((EditText) approval.findViewById(R.id.ApprovedQty)).getError().toString());
        ((EditText) approval.findViewById(R.id.ApprovedQty)).setText("40");
        // 40 is within 50, so Accept stores it on MI-1 and the newest Invoice carries ddlQty 40.
        approval.findViewById(R.id.Accept).performClick();
        Dialogs.ok(Dialogs.alert("Material Indent Approved"));
        JSONObject approved = record("DDL_MatIndent", "MI-1");
        assertEquals("Approved", approved.getString("apprlstatus"));
        assertEquals(40, approved.getInt("approvedqty"));
        assertEquals(40, last("Invoice").getInt("ddlQty"));

        // OK went back to the list, fetched again: only the supervisor's own indent waits.
        View again = home.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        // Only the document number of the supervisor's own indent is left in the list.
        AppRun.waitFor("the list without MI00001", () -> Lists.rows(again).equals(raised.optString("documentNo")));
        Lists.tapRow(again, raised.getString("documentNo"));
        MaterialidentApprovalFragment second = (MaterialidentApprovalFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame);
        AppRun.waitFor("the indent's details", () -> text(second.getView(), R.id.Qty).equals("8"));
        // Reject opens dialog1, which takes the reason before OK stores it.
        second.getView().findViewById(R.id.Reject).performClick();
        ((EditText) second.dialog1.findViewById(R.id.reason)).setText("Stock enough at VLCC");
        second.dialog1.findViewById(R.id.ok).performClick();
        Dialogs.ok(Dialogs.alert("Material Indent Rejected"));
        JSONObject rejected = record("DDL_MatIndent", raised.getString("id"));
        assertEquals("Rejected", rejected.getString("apprlstatus"));
        assertEquals("Stock enough at VLCC", rejected.getString("rejectreason"));
    }

    /** Fills the material indent form (tomorrow, the material, the quantity) and saves it. */
    private static View raise(Home home, String material, String qty) {
        MaterialIndentfragment form = (MaterialIndentfragment) AppRun.open(home, R.id.nav_Materialindent);
        View v = form.getView();
        Calendar tomorrow = tomorrow();
        v.findViewById(R.id.input_ExpectedDate).performClick();
        // The click on the date field opens a DatePickerDialog, the newest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        v.findViewById(R.id.input_MaterialCodeWithName).performClick();
        Dialogs.pick(form.dialog2, material);
        ((EditText) v.findViewById(R.id.input_Qty)).setText(qty);
        v.findViewById(R.id.btn_save).performClick();
        return v;
    }

    /**
     * Adding one day rolls over month and year ends.
     */
    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Throws a JSONException when the entity has no records.
     */
    static JSONObject last(String entity) throws Exception {
        JSONArray records = ErpServer.records(entity);
        return records.getJSONObject(records.length() - 1);
    }

    /**
     * Searches linearly by id and fails the test when no record has it.
     */
    static JSONObject record(String entity, String id) throws Exception {
        JSONArray records = ErpServer.records(entity);
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("id").equals(id)) {
                return records.getJSONObject(i);
            }
        }
        throw new AssertionError(entity + " " + id + " not found");
    }
}
