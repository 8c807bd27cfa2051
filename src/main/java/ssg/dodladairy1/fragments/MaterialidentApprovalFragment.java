/*
 * Shows one material indent for approval. The indent id and any earlier reject reason come in
 * through the fragment arguments; onCreateView binds the widgets and posts a detail request, and
 * setDetailsofmaterialindent later fills the widgets from the response. Accept checks the approved
 * quantity against the indent quantity and posts action "A" with that quantity. Reject opens a
 * dialog that requires a reason and posts action "R" with quantity 0. Both decisions go to the
 * same service, whose address is stored on a static field of Home before each post.
 */
package ssg.dodladairy1.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;

public class MaterialidentApprovalFragment extends Fragment {
    /**
     * Widgets are bound once in onCreateView, and setDetailsofmaterialindent writes to them, so
     * that method relies on onCreateView having run first.
     */
    TextView Documentno, AgentCodeWithName, Status, Vlcccode, RejectReason, MaterialCodeWithName, UOM, Qty;
    EditText Availablequantityatvlcc, Approvedquantity, input;
    JSONObject c;
    View view;
    CallWebService service;
    Dialog dialog1;
    Button reject, accept;
    private Button ok;
    private Button cancel;
    /**
     * Text of the loaded indent. quantity is the upper bound for the approved quantity and stays
     * null until setDetailsofmaterialindent runs.
     */
    String documentno, agentCodeWithName, synchstatus, vlcccode, materialCodeWithName, uom, quantity, availabeqtyatvlcc, materialindentid, approvedqty, rejectionreason, rejectReason;
    private SQLiteDatabase mDb;
    public String[] productname, productid, productcode, productuom, productuomname;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);

        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.materialindentapproval, null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.materialindentapproval, container, false);
        service = new CallWebService(getActivity());
        Documentno = view.findViewById(R.id.DocumentNumber);
        AgentCodeWithName = view.findViewById(R.id.AgentCodeWithName);
        Status = view.findViewById(R.id.status);
        Vlcccode = view.findViewById(R.id.vlcccode);
        RejectReason = view.findViewById(R.id.rejectreason);
        MaterialCodeWithName = view.findViewById(R.id.material);
        UOM = view.findViewById(R.id.uom);
        Qty = view.findViewById(R.id.Qty);
        Availablequantityatvlcc = view.findViewById(R.id.AvailableQtyAtvlcc);
        Approvedquantity = view.findViewById(R.id.ApprovedQty);
        accept = view.findViewById(R.id.Accept);
        reject = view.findViewById(R.id.Reject);
        // Toolbar and action bar setup is best effort. A missing toolbar, or a host without a
        // support action bar, throws here and is ignored, so the rest of the screen still works.
        try {
            Home.mToolbar.setTitle("Material Indent Approval");
            ((AppCompatActivity) getActivity()).
                    getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        // The caller must supply an arguments bundle carrying these two keys.
        materialindentid = getArguments().getString("materialindentid");
        rejectReason = getArguments().getString("rejectreason");
        try {
            // This only starts the request, since the method is void. The fields are filled when
            // setDetailsofmaterialindent is invoked with the response.
            getdetailsofMaterialIndent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        accept.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        reject.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Documentno.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        AgentCodeWithName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Status.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        RejectReason.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        MaterialCodeWithName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        UOM.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Vlcccode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Qty.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Availablequantityatvlcc.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Approvedquantity.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        TextView a1 = view.findViewById(R.id.a1);
        TextView a2 = view.findViewById(R.id.a2);
        TextView a3 = view.findViewById(R.id.a3);
        TextView a4 = view.findViewById(R.id.a4);
        TextView a5 = view.findViewById(R.id.a5);
        TextView a6 = view.findViewById(R.id.a6);
        TextView a7 = view.findViewById(R.id.a7);
        TextView a8 = view.findViewById(R.id.a8);
        TextView a9 = view.findViewById(R.id.a9);
        TextView a10 = view.findViewById(R.id.a10);

        a1.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a2.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a3.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a4.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a5.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a6.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a7.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a8.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a9.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a10.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Status.setText(synchstatus);
        // The reject reason from the arguments is shown as it is. When DataValidation.isNullString
        // flags it, the label is cleared so a null is not shown.
        if (DataValidation.isNullString(rejectReason)) {
            RejectReason.setText("");
        } else {
            RejectReason.setText(rejectReason);
        }

        // This live check while typing only gives early feedback and blocks nothing. The Accept
        // handler repeats the checks before posting.
        Approvedquantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                try {
                    // Empty text, or a quantity not yet loaded, makes parseInt throw, and the
                    // catch below swallows it so no error shows. Example: with quantity "10",
                    // input "12" shows the over-limit message, while "10" passes.
                    if (Integer.parseInt(Approvedquantity.getText().toString()) > Integer.parseInt(quantity)) {
                        Approvedquantity.setError("Approved quantity should not be greater than Quantity");
                    } else {
                        // Only the exact text "0" reaches this message; the Accept handler
                        // compares the parsed value instead.
                        if (Approvedquantity.getText().toString().equalsIgnoreCase("0")) {
                            Approvedquantity.setError("Approved quantity must be greater than zero");
                        }
                    }
                } catch (Exception e) {

                }

            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                approvedqty = Approvedquantity.getText().toString();
                try {
                    // The checks run in order: empty, then over the indent quantity, then zero.
                    // Only input that passes all three is posted. Example: with quantity "10", ""
                    // gives the mandatory error, "15" the limit error, "0" the zero error, and "7"
                    // is sent as Appqty "7".
                    if (DataValidation.isNullString(approvedqty)) {
                        Approvedquantity.setError("Approved quantity is Mandatory");
                    } else if (Integer.parseInt(approvedqty) > Integer.parseInt(quantity)) {
                        Approvedquantity.setError("Approved quantity should not be greater than Quantity");
                    } else {
                        if (Integer.parseInt(approvedqty) == 0) {
                            Approvedquantity.setError("Approved quantity must be greater than zero");
                        } else {
                            try {
                                acceptMaterialIndent(approvedqty);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Non-numeric input ends here, as does a quantity that is still null because
                    // details have not loaded, so nothing is posted.
                    e.printStackTrace();
                }

            }
        });

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejection goes through a dialog so that the service receives a typed reason.
                promptrejectreason();

            }
        });

        return view;
    }

    // Get details of Material Indent
    private void getdetailsofMaterialIndent() throws Exception {
        try {
            // The endpoint is stored on Home before posting, with the query string from
            // Constants().USER_N_PASSWORD appended.
            Home.datailsofmaterialindent_url = "ws/com.saksham.dodla.getMaterialIndent?" + new Constants().USER_N_PASSWORD;
            JSONObject jsonBody = new JSONObject();
            // The request body is {"data":{"ddl_matIndent_id": id}}.
            jsonBody.put("data", new JSONObject()
                    .put("ddl_matIndent_id", materialindentid));

            service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.datailsofmaterialindent_url, jsonBody, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects resultdata.response.data. If either object is missing, optJSONObject returns null
     * and the chained call throws a NullPointerException to the caller. Absent keys inside data
     * become empty strings through optString. Example: agentvalue "101" and agentName "X" are
     * shown as "101_X".
     */
    public void setDetailsofmaterialindent(JSONObject resultdata) {
        documentno = resultdata.optJSONObject("response").optJSONObject("data").optString("documentNo");
        agentCodeWithName = resultdata.optJSONObject("response").optJSONObject("data").optString("agentvalue") + "_" + resultdata.optJSONObject("response").optJSONObject("data").optString("agentName");
        vlcccode = resultdata.optJSONObject("response").optJSONObject("data").optString("vlcccode");
        synchstatus = resultdata.optJSONObject("response").optJSONObject("data").optString("status");
        materialCodeWithName = resultdata.optJSONObject("response").optJSONObject("data").optString("materialname");
        uom = resultdata.optJSONObject("response").optJSONObject("data").optString("uom");
        quantity = resultdata.optJSONObject("response").optJSONObject("data").optString("qty");
        availabeqtyatvlcc = resultdata.optJSONObject("response").optJSONObject("data").optString("avaliableqty");

        MaterialCodeWithName.setText(materialCodeWithName);
        Qty.setText(quantity);
        Documentno.setText(documentno);
        AgentCodeWithName.setText(agentCodeWithName);
        Vlcccode.setText(vlcccode);
        Status.setText(synchstatus);
        UOM.setText(uom);
        // Available quantity is shown read-only.
        Availablequantityatvlcc.setEnabled(false);
        Availablequantityatvlcc.setText(availabeqtyatvlcc);
        // The approved field is prefilled with the full indent quantity, so tapping Accept without
        // editing approves all of it. Setting the text also fires the watcher above.
        Approvedquantity.setText(quantity);
    }


    // Accept Material Indent
    private void acceptMaterialIndent(String approvedqty) throws Exception {
        try {
            // Uses the same endpoint as rejection; the action field tells the two decisions apart.
            Home.postmaterialindentapproval_url = "ws/com.saksham.dodla.approveRejectMaterialIndent?" + new Constants().USER_N_PASSWORD;
            JSONObject jsonBody = new JSONObject();
            // The approval body carries action "A", a fixed reason text, and Appqty as the string
            // the user typed.
            jsonBody.put("data", new JSONObject()
                    .put("materialIndentId", materialindentid)
                    .put("action", "A")
                    .put("reason", "Aproved")
                    .put("Appqty", approvedqty));

            service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.postmaterialindentapproval_url, jsonBody, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Reject Material Indent
    private void rejectMaterialIndent(String rejectionreason) throws Exception {
        try {
            Home.postmaterialindentapproval_url = "ws/com.saksham.dodla.approveRejectMaterialIndent?" + new Constants().USER_N_PASSWORD;
            JSONObject jsonBody = new JSONObject();
            // The rejection body carries action "R", Appqty as the number 0, and the reason typed
            // in the dialog.
            jsonBody.put("data", new JSONObject()
                    .put("materialIndentId", materialindentid)
                    .put("action", "R")
                    .put("Appqty", 0)
                    .put("reason", rejectionreason));

            service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.postmaterialindentapproval_url, jsonBody, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A new dialog is built on each Reject tap and kept in dialog1. Its OK and Cancel listeners
     * use that field to dismiss it.
     */
    private void promptrejectreason() {
        // custom dialog
        dialog1 = new Dialog(getActivity());
        dialog1.setContentView(R.layout.dialog_view_for_reject_reason);
        input = dialog1.findViewById(R.id.reason);

        ok = dialog1.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An empty reason keeps the dialog open with an error on the field. A
                    // non-empty reason is posted and the dialog is closed.
                    if (DataValidation.isNullString(input.getText().toString())) {
                        input.setError("Please enter reject reason");
                        input.requestFocus();
                    } else if (!DataValidation.isNullString(input.getText().toString())) {
                        rejectionreason = input.getText().toString();
                        try {
                            rejectMaterialIndent(rejectionreason);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog is dismissed after the post call even when that call threw,
                        // because the exception is caught just above.
                        dialog1.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        cancel = dialog1.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without sending any request.
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }
}
