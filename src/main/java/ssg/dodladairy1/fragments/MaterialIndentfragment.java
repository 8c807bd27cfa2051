/*
 * Lets a user raise a material indent by choosing an expected date and a material from a
 * searchable dialog, entering a quantity, and posting the result as JSON through CallWebService.
 * onCreateView wires the widgets and fills the agent field from shared preferences: the first VLCC
 * entry for employees, Constants values for everyone else. The material dialog sends a GET for
 * indent products, and setMaterialProducts fills its list and three lookup maps keyed by
 * "code-name" text. The chosen product id, UOM and server-format date are held in fields. The Save
 * handler checks them and postmaterialindentdata reads them, so a date and a material must be
 * picked before saving. A writable SQLite handle opened in onCreateView is closed in
 * onDestroyView.
 */
package ssg.dodladairy1.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SharedPref;

public class MaterialIndentfragment extends Fragment {

    View view;
    /**
     * Form widgets looked up in onCreateView; the listeners and postmaterialindentdata read them
     * and resetdata clears them.
     */
    EditText DateEdit, AgentCodeWithName, Status, RejectReason, MaterialCodeWithName, UOM, Qty;
    Button Save;
    /**
     * Copies of field text taken when Save is clicked, so postmaterialindentdata sends the values
     * from that moment.
     */
    String dateEdit, agentCodeWithName, rejectReason, synchstatus, materialCodeWithName, uom, quantity;
    /**
     * UOM id and name of the picked product, and the agent id of the first VLCC entry when the
     * user role is Employee.
     */
    String Productuom, Productuomname,Agentidforsup;
    Dialog dialog2;
    private ListView lv2;
    EditText inputSearch2;
    /**
     * Parallel arrays rebuilt on each product response; index i in every array describes the same
     * product.
     */
    public String[] productid, productname, productuom, productcode, productuomname;
    String ProductId, ProductName;
    /**
     * Lookups from the list label "searchKey-_identifier" to product id, UOM id and UOM name. Two
     * products with the same label keep only the last one's values.
     */
    Map<String, String> prodid = new HashMap<>();
    Map<String, String> produomid = new HashMap<>();
    Map<String, String> produomname = new HashMap<>();
    /**
     * Today's date captured by getDate and used as the picker's starting day and as the base for
     * its allowed range.
     */
    private int mYear, mMonth, mDay, mHour, mMinute, mSec;
    JSONObject c;
    ArrayAdapter<String> adapter2;
    /**
     * Date in "yyyy/MM/dd" form for the server, set only by a successful pick; Save refuses to
     * post while it is null or empty.
     */
    String outputDateForServer = null;
    CallWebService service;
    SharedPref sp;
    private SQLiteDatabase mDb;
    /**
     * Agent id resolved on each post: Agentidforsup for employees, otherwise the business partner
     * id from Constants.
     */
    String agentid;

    // this method wil work if screen will rotate automatically
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        // Inflates a fresh copy of the layout into view, but the widget fields found in
        // onCreateView are not looked up again here.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.material_indent, null);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handle is opened on every onCreateView, so closing it here pairs each open with one
        // close.
        if (mDb != null) {
            mDb.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.material_indent, container, false);


        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        // Writable database that saveRecords inserts into; it stays open until onDestroyView.
        mDb = new FmrRegDBHelper(getActivity()).getWritableDatabase();

        DateEdit = (EditText) view.findViewById(R.id.input_ExpectedDate);
        AgentCodeWithName = (EditText) view.findViewById(R.id.input_AgentCodeWithName);
        Status = (EditText) view.findViewById(R.id.input_Status);
        RejectReason = (EditText) view.findViewById(R.id.input_RejectReason);
        MaterialCodeWithName = (EditText) view.findViewById(R.id.input_MaterialCodeWithName);
        UOM = (EditText) view.findViewById(R.id.input_UOM);
        Qty = (EditText) view.findViewById(R.id.input_Qty);
        Save = (Button) view.findViewById(R.id.btn_save);

        // The toolbar is a static on Home and may be missing, so any failure to set the title is
        // ignored.
        try {
            Home.mToolbar.setTitle("Material Indent");
        } catch (Exception e) {

        }

        final TextInputLayout excpecteddate = (TextInputLayout) view.findViewById(R.id.input_layout_ExpectedDate);
        final TextInputLayout agentcodewithname = (TextInputLayout) view.findViewById(R.id.input_layout_AgentCodeWithName);
        final TextInputLayout status = (TextInputLayout) view.findViewById(R.id.input_layout_status);
        final TextInputLayout rejectreason = (TextInputLayout) view.findViewById(R.id.input_layout_RejectReason);
        final TextInputLayout materialcodewithname = (TextInputLayout) view.findViewById(R.id.input_layout_MaterialCodeWithName);
        final TextInputLayout uomcode = (TextInputLayout) view.findViewById(R.id.input_layout_UOM);
        final TextInputLayout qty = (TextInputLayout) view.findViewById(R.id.input_layout_Qty);

        Save.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        DateEdit.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        AgentCodeWithName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Status.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        RejectReason.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        MaterialCodeWithName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        UOM.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Qty.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        excpecteddate.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        agentcodewithname.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        status.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        rejectreason.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        materialcodewithname.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        uomcode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        qty.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

        // The date field cannot be typed into; it is filled only through the picker opened on
        // click, which keeps its text parseable.
        DateEdit.setFocusable(false);
        // Save stays disabled until the quantity watcher sees text. Nothing disables it again
        // afterwards.
        Save.setEnabled(false);

        Status.setText("Not Synced");

        // Employees take the agent from the first element of the stored VLCC JSON array, and that
        // element's vlcpID is kept for posting. If the stored text is not valid JSON, the field is
        // left empty and Agentidforsup stays null.
        if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("Employee")) {
            try {
                JSONArray vlccforemp = new JSONArray(SharedPref.readString("Vlccforemployes"));
                AgentCodeWithName.setText(vlccforemp.optJSONObject(0).optString("vlcpcode") +
                        "-" + vlccforemp.optJSONObject(0).optString("vlcpName"));
                Agentidforsup=vlccforemp.optJSONObject(0).optString("vlcpID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            AgentCodeWithName.setText(new Constants().VLCP_CODE + "-" +
                    new Constants().BUSINESS_PARTNER_NAME);
        }

        MaterialCodeWithName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productsDilagbox();
            }
        });

        DateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDate();
            }
        });

        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rejectReason = RejectReason.getText().toString();
                synchstatus = Status.getText().toString();
                quantity = Qty.getText().toString();

                // Checks run in the order date, material, quantity, and each failure returns at
                // once, so only the first missing item shows an error.
                if (DataValidation.isNullString(outputDateForServer)) {
                    excpecteddate.setError("Expected date is Mandatory");
                    return;
                } else {
                    excpecteddate.setError(null);
                }

                // ProductName is set only by picking from the dialog, so text alone does not pass
                // this check.
                if (DataValidation.isNullString(ProductName)) {
                    materialcodewithname.setError("Material code with name is is Mandatory");
                    return;
                } else {
                    materialcodewithname.setError(null);
                }

                if (DataValidation.isNullString(quantity)) {
                    qty.setError("Quantity is Mandatory");
                    return;
                } else {
                    qty.setError(null);
                }

                // Errors raised while building or sending the request are only printed, so the
                // user gets no message when it fails.
                try {
                    postmaterialindentdata();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        DateEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Clears an error shown on the field once it has text again.
                if (DateEdit.getText().length() > 0) {
                    DateEdit.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        MaterialCodeWithName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (MaterialCodeWithName.getText().length() > 0) {
                    MaterialCodeWithName.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        Qty.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Typing a quantity is what enables Save; clearing the text afterwards leaves it
                // enabled, and the Save check then catches the empty value.
                if (Qty.getText().length() > 0) {
                    Qty.setError(null);
                    Save.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        return view;
    }

    /**
     * Sends a GET for products flagged ddlIsindent=true and stores the relative URL on Home. The
     * response is processed outside this method, not returned here.
     */
    private void getProductListofMaterials() throws Exception {

        Home.materialindentproducts_url = "Product?" + new Constants().USER_N_PASSWORD +
                "&_where=ddlIsindent=true";

        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.materialindentproducts_url, true);

    }

    /**
     * Fills the dialog list from the server response's response.data array, so lv2 must already
     * exist from productsDilagbox. An empty array gives an empty list, and a missing response or
     * data node makes the calls below fail on null.
     */
    public void setMaterialProducts(JSONObject responseFromServer) {

        JSONArray jsonArray = responseFromServer.optJSONObject("response").optJSONArray("data");

        productid = new String[jsonArray.length()];
        productname = new String[jsonArray.length()];
        productuom = new String[jsonArray.length()];
        productcode = new String[jsonArray.length()];
        productuomname = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            // optString returns an empty string for absent keys, so a product without a UOM still
            // gets an entry, with an empty UOM.
            c = jsonArray.optJSONObject(i);
            productid[i] = c.optString("id");
            productname[i] = c.optString("_identifier");
            productcode[i] = c.optString("searchKey");
            productuom[i] = c.optString("uOM");
            productuomname[i] = c.optString("uOM$_identifier");

            prodid.put(productcode[i] + "-" + productname[i], productid[i]);
            produomid.put(productcode[i] + "-" + productname[i], productuom[i]);
            produomname.put(productcode[i] + "-" + productname[i], productuomname[i]);
        }

        // Labels follow the response order. For searchKey "M01" and _identifier "Bucket", the
        // label is "M01-Bucket", which is also the key into the three maps.
        final ArrayList<String> plantList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            plantList.add(productcode[i] + "-" + productname[i]);
        }

        adapter2 = new ArrayAdapter<>(getActivity(), R.layout.list_item, R.id.product_name, plantList);
        lv2.setAdapter(adapter2);

        lv2.setClickable(true);
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    @SuppressWarnings("rawtypes") AdapterView arg0, View arg1,
                    int position, long arg3) {
                // The item is read back from the adapter, so after filtering the position still
                // maps to the label the user tapped. That label is then used to look up the id and
                // UOM.
                String selectedFromList = (String) (lv2
                        .getItemAtPosition(position));
                ProductId = prodid.get(selectedFromList);
                Productuom = produomid.get(selectedFromList);
                Productuomname = produomname.get(selectedFromList);
                ProductName = selectedFromList;
                MaterialCodeWithName.setText(ProductName);
                UOM.setText(Productuomname);
                dialog2.dismiss();
            }
        });
    }

    /**
     * Builds a new dialog on each click, so lv2 and inputSearch2 always point at the latest
     * dialog. It then asks for products; the list fills when the response reaches
     * setMaterialProducts.
     */
    public void productsDilagbox() {
        dialog2 = new Dialog(getActivity());
        dialog2.setContentView(R.layout.activity_searchagent);
        lv2 = (ListView) dialog2.findViewById(R.id.list_view);
        inputSearch2 = (EditText) dialog2.findViewById(R.id.inputSearch);

        try {
            getProductListofMaterials();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            inputSearch2.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence cs, int arg1,
                                          int arg2, int arg3) {
                    // When user changed the Text
                    if (MaterialIndentfragment.this.adapter2 != null) {
                        MaterialIndentfragment.this.adapter2.getFilter().filter(cs);
                    }
                }

                public void afterTextChanged(Editable arg0) {

                }

                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

            });
        } catch (Exception e) {

        }
        dialog2.show();
    }

    /**
     * Opens a picker that starts at today and allows only tomorrow through today plus 30 days. The
     * pick is written to DateEdit for display and to outputDateForServer for posting.
     */
    private void getDate() {
        try {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // monthOfYear counts from 0, hence the +1. Day 5 with monthOfYear 2
                            // gives "5-3-" plus the year.
                            String dateText = Integer.toString(dayOfMonth)
                                    + "-"
                                    + Integer.toString(monthOfYear + 1) + "-"
                                    + Integer.toString(year);

                            String datefrServer;
                            Date date = null;
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "dd-MM-yyyy");


                            try {

                                // The text is always built from numbers above, so this guard
                                // always passes and the parse runs.
                                if (!dateText.equalsIgnoreCase(null)
                                        && !dateText.equalsIgnoreCase("")) {
                                    date = dateFormat.parse(dateText);
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Re-formatting pads day and month, so "5-3-" plus the year is shown
                            // as "05-03-" plus the year.
                            SimpleDateFormat dateFormat1 = new SimpleDateFormat(
                                    "dd-MM-yyyy");

                            if (date != null) {
                                datefrServer = dateFormat1.format(date);
                            } else {
                                datefrServer = null;
                            }
                            DateEdit.setText(datefrServer);

                            SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                                    "yyyy-MM-dd");

                            // The date is formatted as yyyy-MM-dd and the dashes are then swapped
                            // for slashes, so the server gets "yyyy/MM/dd". A failed parse leaves
                            // the previous server date in place.
                            if (date != null) {
                                datefrServer = dateFormat2.format(date);
                                datefrServer = datefrServer.replace("-", "/");
                                outputDateForServer = datefrServer;
                            }
                        }


                    }, mYear, mMonth, mDay);
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd/MM/yyyy");

            // SimpleDateFormat is lenient by default, so a day past the month's end rolls forward.
            // With today as day 25, the max bound is "55/" plus the month, which lands 30 days
            // later in the next month.
            Date date1 = dateFormat.parse((mDay + 1) + "/" + (mMonth + 1) + "/" + mYear);
            Date date2 = dateFormat.parse((mDay + 30) + "/" + (mMonth + 1) + "/" + mYear);

            // Limits on the picker are in milliseconds since the epoch, taken from the parsed
            // dates.
            datePickerDialog.getDatePicker().setMinDate(date1.getTime());
            datePickerDialog.getDatePicker().setMaxDate(date2.getTime());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one indent row in the local materialindent table and shows the new row id.
     * SQLiteDatabase.insert returns -1 when the insert fails, and that value is shown and returned
     * too.
     */
    public long saveRecords(String AgentCode, String ExpectedDate, String Status, String RejectReason, String MaterialCodeWithName, String UomCode, String Quantity) {

        ContentValues cv = new ContentValues();
        cv.put("agentcode", AgentCode);
        cv.put("expecteddate", ExpectedDate);
        cv.put("status", Status);
        cv.put("rejectreason", RejectReason);
        cv.put("materialcode", MaterialCodeWithName);
        cv.put("uomcode", UomCode);
        cv.put("quantity", Quantity);

        long id = mDb.insert("materialindent", null, cv);
        Toast.makeText(getActivity(), "Saved in Database" + id, Toast.LENGTH_SHORT).show();
        return id;
    }

    private void postmaterialindentdata() throws Exception {

        // The same role test as in onCreateView, so employees post the VLCC id captured there. It
        // is null if that JSON could not be read.
        if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("Employee")) {
            agentid = Agentidforsup;
        } else {
            agentid = new Constants().BUSINESS_PARTNER_ID;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // The status field's text is not sent; "Ok" is always posted. The date, reject reason,
            // product id and quantity come from the fields set by the picker, the dialog and the
            // Save handler.
            JSONObject parmJsonObject = new JSONObject()
                    .put("expectedDate", outputDateForServer)
                    .put("agentCode", agentid)
                    .put("status", "Ok")
                    .put("rejectReason", rejectReason)
                    .put("mProductId", ProductId)
                    .put("qty", quantity)
                    .put("clientId", new Constants().CLIENT_ID)
                    .put("orgId", new Constants().ORGNAZATION_ID)
                    .put("ccId", new Constants().CC_ID)
                    .put("ccorgId", new Constants().CC_ORG_ID)
                    .put("userId", new Constants().USER_ID);

            // The service expects the parameters nested under a single "data" key.
            jsonObject.put("data", parmJsonObject);

            Home.materialindentpost_url = "ws/com.saksham.dodla.createMaterialIndent?" + new Constants().USER_N_PASSWORD;

            // The post uses BASE_RIL, while the product GET uses BASE_RIL_URL. The response is
            // handled outside this method.
            service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.materialindentpost_url, jsonObject, true);

        } catch (Exception e) {

        }


    }

    /**
     * Clears the entry fields and the date and product name, so Save validation fails again until
     * a new date and material are picked. ProductId, the UOM fields and the enabled state of Save
     * are left unchanged.
     */
    public void resetdata() {

        DateEdit.setText("");
        MaterialCodeWithName.setText("");
        UOM.setText("");
        Qty.setText("");
        outputDateForServer = "";
        ProductName = "";

    }
}
