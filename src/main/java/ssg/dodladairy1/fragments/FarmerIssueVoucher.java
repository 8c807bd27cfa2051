/*
 * Builds and posts a farmer issue voucher. The farmer choices come from the locally saved farmer
 * file, filtered to the current VLCC, and the material choices from a GET of indent products. Each
 * pick stores its server id in FarmerCode or ProductId and fills the display fields, while rate
 * times quantity keeps Amount current. Save checks farmer, material and a positive quantity, then
 * posts the voucher with today's date and the login constants. The reply handlers at the end
 * report the server's answer in a dialog.
 */
package ssg.dodladairy1.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.AppController;
import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

/**
 * Form for a new farmer issue voucher: the VLCP picks one of the VLCC's farmers (from the farmer
 * file saved at login) and a material (from the server's indent products), enters the quantity
 * and posts it. Home routes the reply back here through farmerIssueVoucher_url; a saved voucher
 * shows its document number there.
 */
public class FarmerIssueVoucher extends Fragment {

    View view;
    EditText VLCPCodeWithName, VLCCCode, IssueDate, FarmerCodeWithName, MaterialCodeWithName, UOM, Quantity, Rate, Amount;
    TextInputLayout farmercodewithname, materialcodewithname, quantity;
    Button Save;
    Dialog dialog2;
    ListView lv2;
    EditText inputSearch2;
    ArrayAdapter<String> adapter2;
    /**
     * Maps each picker row's text to its farmer code; it is rebuilt every time the farmer picker
     * opens.
     */
    Map<String, String> farmercode = new HashMap<>();
    /**
     * The product maps are keyed by the picker row text "searchKey-_identifier" and are never
     * cleared, so entries from earlier loads stay and a later load with the same row text
     * overwrites them.
     */
    Map<String, String> prodid = new HashMap<>();
    Map<String, String> produomname = new HashMap<>();
    Map<String, String> prodrate = new HashMap<>();
    /**
     * FarmerCode and ProductId stay null until a pick is made, which the save checks catch;
     * outputDateForServer is set once, in onCreateView.
     */
    String FarmerCode, ProductId, ProductName, outputDateForServer;
    CallWebService service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.farmer_issue_voucher, container, false);
        // Kept as a field so that postFarmerIssueVoucher posts through this same instance.
        service = new CallWebService(getActivity());

        VLCPCodeWithName = (EditText) view.findViewById(R.id.input_VLCPCodeWithName);
        VLCCCode = (EditText) view.findViewById(R.id.input_VLCCCode);
        IssueDate = (EditText) view.findViewById(R.id.input_IssueDate);
        FarmerCodeWithName = (EditText) view.findViewById(R.id.input_FarmerCodeWithName);
        MaterialCodeWithName = (EditText) view.findViewById(R.id.input_MaterialCodeWithName);
        UOM = (EditText) view.findViewById(R.id.input_UOM);
        Quantity = (EditText) view.findViewById(R.id.input_Quantity);
        Rate = (EditText) view.findViewById(R.id.input_Rate);
        Amount = (EditText) view.findViewById(R.id.input_Amount);
        Save = (Button) view.findViewById(R.id.btn_save);
        farmercodewithname = (TextInputLayout) view.findViewById(R.id.input_layout_FarmerCodeWithName);
        materialcodewithname = (TextInputLayout) view.findViewById(R.id.input_layout_MaterialCodeWithName);
        quantity = (TextInputLayout) view.findViewById(R.id.input_layout_Quantity);

        try {
            // Home.mToolbar is static; any failure while setting the title is ignored, so the form
            // still opens.
            Home.mToolbar.setTitle("Farmer Issue Voucher");
        } catch (Exception e) {
        }

        Save.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        FarmerCodeWithName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        MaterialCodeWithName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Quantity.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

        // The voucher is issued today: shown as dd-MM-yyyy, sent as yyyy/MM/dd.
        Date d = Calendar.getInstance().getTime();
        IssueDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(d));
        outputDateForServer = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(d);
        try {
            // Each value comes from a freshly created Constants; an exception leaves the VLCP and
            // VLCC fields blank instead of stopping the form.
            VLCPCodeWithName.setText(new Constants().VLCP_CODE + "-" + new Constants().BUSINESS_PARTNER_NAME);
            VLCCCode.setText(new Constants().VLCC_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FarmerCodeWithName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                farmersDialogbox();
            }
        });

        MaterialCodeWithName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productsDialogbox();
            }
        });

        Quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the quantity error, including an insufficient-stock message
                // from the server, and recomputes Amount.
                quantity.setError(null);
                setAmount();
            }
        });

        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order farmer, material, quantity; the first missing one stops
                // the save.
                if (DataValidation.isNullString(FarmerCode)) {
                    farmercodewithname.setError("Farmer is Mandatory");
                    return;
                } else {
                    farmercodewithname.setError(null);
                }

                if (DataValidation.isNullString(ProductId)) {
                    materialcodewithname.setError("Material is Mandatory");
                    return;
                } else {
                    materialcodewithname.setError(null);
                }

                // quantityValue returns 0 for text that is not a number, so "abc", "0" and "-2"
                // all fail here in addition to the blank check.
                if (DataValidation.isNullString(Quantity.getText().toString()) || quantityValue() <= 0) {
                    quantity.setError("Quantity is Mandatory");
                    return;
                } else {
                    quantity.setError(null);
                }

                // An exception while building or posting the request is only logged, and no
                // message reaches the user.
                try {
                    postFarmerIssueVoucher();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    private float quantityValue() {
        try {
            return Float.valueOf(Quantity.getText().toString());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Amount is rate times quantity, to two decimals; blank until both are known.
     */
    private void setAmount() {
        // Example: rate 32.5 and quantity 4 give "130.00". If either field is empty or not a
        // number, Float.valueOf throws and Amount is cleared.
        try {
            float rate = Float.valueOf(Rate.getText().toString());
            Amount.setText(String.format(Locale.US, "%.2f", rate * Float.valueOf(Quantity.getText().toString())));
        } catch (Exception e) {
            Amount.setText("");
        }
    }

    /**
     * Lists the VLCC's farmers from the farmer file LoginPage saved ("code-name" rows).
     */
    public void farmersDialogbox() {
        ArrayList<String> farmerList = new ArrayList<>();
        farmercode.clear();
        try {
            // The file name joins FarmerPreRegistrationFragment's class name with the current VLCC
            // id, which is the name that fragment uses for its farmer file; the content is JSON
            // objects written back to back.
            String s1 = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
            // Records are split at every closing brace and the brace is added back, so each record
            // has to be a flat object with no '}' in its values; a parse failure jumps to the
            // catch, which ends the scan and keeps only the rows read before it.
            for (String str : s1.split("\\}")) {
                if (str.trim().isEmpty()) {
                    continue;
                }
                JSONObject json = new JSONObject(str.trim() + "}");
                // Only farmers of this VLCC that have a registration code are listed, and the VLCC
                // comparison ignores case.
                if (new Constants().VLCC.equalsIgnoreCase(json.optString("ddlVlcc"))
                        && !DataValidation.isNullString(json.optString("ddlFarmerregcode"))) {
                    String row = json.optString("ddlFarmerregcode") + "-" + json.optString("name");
                    // Rows with the same code and name give the same key, so a duplicate row still
                    // resolves to the same code.
                    farmercode.put(row, json.optString("ddlFarmerregcode"));
                    farmerList.add(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This branch is also reached when reading or parsing fails before any row is added,
        // because the exception above leaves the list empty.
        if (farmerList.isEmpty()) {
            Toast.makeText(getActivity(), "No farmers found for this VLCC", Toast.LENGTH_SHORT).show();
            return;
        }
        showPickList(farmerList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String selectedFromList = (String) lv2.getItemAtPosition(position);
                FarmerCode = farmercode.get(selectedFromList);
                FarmerCodeWithName.setText(selectedFromList);
                farmercodewithname.setError(null);
                dialog2.dismiss();
            }
        });
    }

    /**
     * Loads the materials that can be indented (the same list MaterialIndentfragment offers) and
     * shows them to pick from.
     */
    public void productsDialogbox() {
        // _where=ddlIsindent=true limits the products to those marked for indent; Volley delivers
        // the reply to setMaterialProducts on the main thread.
        String url = Constants.BASE_RIL_URL + "Product?" + new Constants().USER_N_PASSWORD + "&_where=ddlIsindent=true";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> setMaterialProducts(response),
                error -> Toast.makeText(AppController.getInstance(), "Could not load materials", Toast.LENGTH_SHORT).show());
        AppController.getInstance().addToRequestQueue(request);
    }

    public void setMaterialProducts(JSONObject responseFromServer) {
        // The reply can arrive after the fragment has left its activity; without an activity there
        // is no context for the dialog, so the list is dropped.
        if (getActivity() == null) {
            return;
        }
        // Example: a product with searchKey "100" and _identifier "Feed" is listed as "100-Feed",
        // and the maps below give its id, unit and rate under that text.
        JSONArray jsonArray = responseFromServer.optJSONObject("response").optJSONArray("data");
        ArrayList<String> productList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject c = jsonArray.optJSONObject(i);
            String row = c.optString("searchKey") + "-" + c.optString("_identifier");
            prodid.put(row, c.optString("id"));
            produomname.put(row, c.optString("uOM$_identifier"));
            prodrate.put(row, c.optString("ddlRate"));
            productList.add(row);
        }
        // Unlike the farmer picker, this one opens even when the product list is empty.
        showPickList(productList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String selectedFromList = (String) lv2.getItemAtPosition(position);
                ProductId = prodid.get(selectedFromList);
                ProductName = selectedFromList;
                MaterialCodeWithName.setText(ProductName);
                UOM.setText(produomname.get(selectedFromList));
                Rate.setText(prodrate.get(selectedFromList));
                materialcodewithname.setError(null);
                // The quantity error is cleared as well, because the new rate changes Amount and
                // any message set for the previous material no longer applies.
                quantity.setError(null);
                setAmount();
                dialog2.dismiss();
            }
        });
    }

    /**
     * A searchable list dialog; rows are matched back to their ids by their text, so filtering
     * keeps the choice right.
     */
    private void showPickList(ArrayList<String> rows, AdapterView.OnItemClickListener listener) {
        // dialog2, lv2 and adapter2 are replaced on every call; the pick listeners read lv2 and
        // dismiss dialog2, which at that time refer to the dialog that is open.
        dialog2 = new Dialog(getActivity());
        dialog2.setContentView(R.layout.activity_searchagent);
        lv2 = (ListView) dialog2.findViewById(R.id.list_view);
        inputSearch2 = (EditText) dialog2.findViewById(R.id.inputSearch);
        adapter2 = new ArrayAdapter<>(getActivity(), R.layout.list_item, R.id.product_name, rows);
        lv2.setAdapter(adapter2);
        lv2.setOnItemClickListener(listener);
        inputSearch2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // This uses ArrayAdapter's default filter, which matches rows whose whole text, or
                // any space-separated word in it, starts with the typed prefix, ignoring case.
                adapter2.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        dialog2.show();
    }

    private void postFarmerIssueVoucher() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // Quantity, rate and amount are sent as the text shown in their fields, for example "4",
        // "32.5" and "130.00", not as numbers.
        JSONObject parmJsonObject = new JSONObject()
                .put("issueDate", outputDateForServer)
                .put("vlcpId", new Constants().BUSINESS_PARTNER_ID)
                .put("vlccId", new Constants().VLCC)
                .put("farmerCode", FarmerCode)
                .put("productId", ProductId)
                .put("qty", Quantity.getText().toString())
                .put("rate", Rate.getText().toString())
                .put("amount", Amount.getText().toString())
                .put("clientId", new Constants().CLIENT_ID)
                .put("orgId", new Constants().ORGNAZATION_ID)
                .put("ccId", new Constants().CC_ID)
                .put("ccorgId", new Constants().CC_ORG_ID)
                .put("userId", new Constants().USER_ID);
        jsonObject.put("data", parmJsonObject);

        // The path is stored in Home before the post is made, so it is already in place when the
        // reply arrives.
        Home.farmerIssueVoucher_url = "ws/com.saksham.dodla.createFarmerIssue?" + new Constants().USER_N_PASSWORD;
        // This post uses BASE_RIL, while the product GET uses BASE_RIL_URL; USER_N_PASSWORD forms
        // the query of the path.
        service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.farmerIssueVoucher_url, jsonObject, true);
    }

    /**
     * saveResp "-1": the server did not save the voucher (e.g. the farmer or material is unknown
     * there); its message is shown.
     */
    public void farmerIssueVoucherR(JSONObject response) {
        // A reply without a message shows the dialog with an empty body, since optString returns
        // "".
        showMessage("Voucher Not Registered", response.optJSONObject("response").optJSONObject("data").optString("message"));
    }

    /**
     * saveResp "1": the quantity is more than the VLCC holds; the quantity at the VLCC is shown on
     * the quantity field.
     */
    public void setfarmerIssueqtyatvlcc(JSONObject response) {
        // Example: qtyAtVlcc "12" with UOM "Kg" gives "Quantity at VLCC : 12 Kg", shown both under
        // the quantity field and in a dialog.
        String qtyAtVlcc = "Quantity at VLCC : " + response.optJSONObject("response").optJSONObject("data").optString("qtyAtVlcc")
                + " " + UOM.getText().toString();
        quantity.setError(qtyAtVlcc);
        showMessage("Insufficient Stock", qtyAtVlcc);
    }

    /**
     * Any other reply: the voucher was not saved.
     */
    public void farmerIssueVoucherStatusWrong(JSONObject response) {
        // The message is handled the same way as in farmerIssueVoucherR; only the reply status
        // that leads here differs.
        showMessage("Voucher Not Registered", response.optJSONObject("response").optJSONObject("data").optString("message"));
    }

    private void showMessage(String title, String message) {
        // setCancelable(false) means only OK closes the dialog, and OK has no listener, so closing
        // it leaves the form unchanged.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(title);
        builder1.setMessage(message);
        builder1.setCancelable(false);
        builder1.setPositiveButton("OK", null);
        builder1.show();
    }
}
