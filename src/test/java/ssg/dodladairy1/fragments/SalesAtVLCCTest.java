/*
 * Drives the Sales at VLCC screen as user vlcp1 against the stub ERP server and checks the whole
 * sale. The form opens with the customer and VLCC code filled in and waits for the price list
 * version. It computes the amount from the picked product's rate and the typed weight, and refuses
 * to save without customer details. On save it posts an Invoice, which is read back from the
 * server with last. Confirming the success alert must also clear the product and weight fields.
 */
package ssg.dodladairy1.fragments;

import static org.junit.Assert.assertEquals;
import static ssg.dodladairy1.fragments.IndentsTest.last;
import static ssg.dodladairy1.fragments.IndentsTest.text;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.R;
import ssg.dodladairy1.WithErpServer;
import ssg.dodladairy1.activity.Home;

/** Sales at VLCC: milk sold to the VLCC's local customer at its sales price list, stored on the ERP. */
@RunWith(RobolectricTestRunner.class)
public class SalesAtVLCCTest extends WithErpServer {

    @Test
    public void vlcpSellsMilkAtTheCurrentPrice() throws Exception {
        Home home = AppRun.login("vlcp1", "vlcp123");
        SalesAtVLCCFragment sale = (SalesAtVLCCFragment) AppRun.open(home, R.id.nav_SalesAtVLCC);
        View form = sale.getView();
        assertEquals("Local Sales Customer", text(form, R.id.input_CustomerName));
        assertEquals("V101", text(form, R.id.input_VLCCCode));
        // Picking a product before the price list version has loaded would find no rate, so the
        // test waits for PriceListVersion to become PLV-SALES1-1 first.
        AppRun.waitFor("the price list in force", () -> "PLV-SALES1-1".equals(sale.PriceListVersion));

        form.findViewById(R.id.input_productName).performClick();
        Dialogs.pick(sale.dialog2, "Cow Milk");
        assertEquals("48", text(form, R.id.input_Rate));
        ((EditText) form.findViewById(R.id.input_WeightInLitres)).setText("2.5");
        // The amount is rate times weight with two decimals: 48 × 2.5 = 120.00.
        assertEquals("120.00", text(form, R.id.input_Amount));
        // Another product picked after the weight: the amount at its rate.
        form.findViewById(R.id.input_productName).performClick();
        Dialogs.pick(sale.dialog2, "Buffalo Milk");
        // The amount is recomputed when the product changes, not only when the weight is typed:
        // 150.00 for the same 2.5 litres means Buffalo Milk is rated at 60.
        assertEquals("150.00", text(form, R.id.input_Amount));
        // No sale without the customer's details.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Customer Details is Mandatory", ((TextInputLayout) form.findViewById(R.id.input_layout_cusdetails)).getError().toString());
        ((EditText) form.findViewById(R.id.input_cusdetails)).setText("Hotel Sai, 9000000001");
        form.findViewById(R.id.btn_save).performClick();

        Dialogs.ok(Dialogs.alert("Sales at Vlcc data Successfully Pushed Into Platform"));
        JSONObject stored = last("Invoice");
        assertEquals("Sales at VLCC", stored.getString("ddlScreenname"));
        assertEquals("BP-CUST1", stored.getString("businessPartner"));
        assertEquals("BP-VLCC1", stored.getString("ddlVlcccode"));
        assertEquals("PRD-BM", stored.getString("product"));
        assertEquals(2.5, stored.getDouble("ddlQty"), 0);
        assertEquals(150, stored.getDouble("grandTotalAmount"), 0);
        // The screen sets the shift itself, so the stored value is compared with whatever the form
        // shows rather than with a fixed one.
        assertEquals(text(form, R.id.input_Shift), stored.getString("ddlShift"));
        assertEquals("Hotel Sai, 9000000001", stored.getString("ddlCustdetails"));
        // OK clears the sale for the next one.
        assertEquals("", text(form, R.id.input_productName));
        assertEquals("", text(form, R.id.input_WeightInLitres));
    }
}
