/*
 * Shows one agent issue voucher, fetched from a web service by the id passed in the fragment
 * arguments. Depending on the stored user role, it lets the user either issue the voucher or
 * accept or reject it. onCreateView binds the widgets, posts the detail request through
 * CallWebService and wires the validation watchers and buttons. setAgentisuuedetails takes a
 * response object and fills the shared fields, including quantity, which the quantity checks then
 * use as their upper limit. Issue, Accept and Reject all post to the same approveRejectAgentIssue
 * endpoint and differ only in the action code (I, A or R) and in the extra fields sent.
 */
package ssg.dodladairy1.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SharedPref;

public class AgentIssuevoucherFragment extends Fragment {

    SharedPref sp;
    View view;
    /**
     * quantity holds the approved quantity text from the detail response and is the upper bound
     * for both quantity checks; it stays null until setAgentisuuedetails runs, so any earlier
     * check lands in the catch blocks.
     */
    String indentno, uom, rate, quantity, agentissueid, issuedate, materialCodeWithName;
    EditText input;

    private Button ok, cancel;
    TextView Documentno, AgentCode, Indentno, Vlcccode, Issuedate,
            MaterialCodeWithName, UOM, Rate, Status, RejectReason;

    EditText Qty, VehicleNo, Drivername, Drivermobile;
    CallWebService service;
    Button Issue, Accept, Reject;
    /**
     * dateforserver is filled by getDate in yyyy/MM/dd form and is sent as issueDate when issuing;
     * the driver and vehicle strings are first set from the response and then overwritten from the
     * inputs by the Issue click.
     */
    String drivermobile, drivername, vehicleNo, dateforserver;
    String synchstatus, documentno, vlcccode, agentCode, rejectionreason, rejectReason;
    Dialog dialog1;

    private SQLiteDatabase mDb;

    /**
     * Re-inflates the layout into the view field only. The widget fields still point into the tree
     * built by onCreateView, and no listeners are attached to the new tree.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.agentissuevoucher, null);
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
        view = inflater.inflate(R.layout.agentissuevoucher, container, false);
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        Documentno = (TextView) view.findViewById(R.id.DocumentNumber);
        AgentCode = (TextView) view.findViewById(R.id.AgentCode);
        Indentno = (TextView) view.findViewById(R.id.IndentNo);
        Vlcccode = (TextView) view.findViewById(R.id.VLCCCode);
        Issuedate = (TextView) view.findViewById(R.id.IssueDate);
        VehicleNo = (EditText) view.findViewById(R.id.VehicleNo);
        Drivername = (EditText) view.findViewById(R.id.DriverName);
        Drivermobile = (EditText) view.findViewById(R.id.DriverMobile);
        Status = (TextView) view.findViewById(R.id.status);
        RejectReason = (TextView) view.findViewById(R.id.RejectReason);
        MaterialCodeWithName = (TextView) view.findViewById(R.id.MaterialCodeWithName);
        UOM = (TextView) view.findViewById(R.id.UOM);
        Qty = (EditText) view.findViewById(R.id.Qty);
        Rate = (TextView) view.findViewById(R.id.Rate);
        Issue = (Button) view.findViewById(R.id.Issue);
        Accept = (Button) view.findViewById(R.id.Accept);
        Reject = (Button) view.findViewById(R.id.Reject);
        try {
            Home.mToolbar.setTitle("Agent Issue Voucher");
        } catch (Exception e) {
        }
        // The id is read once under the key agentissueid and reused by the detail request and by
        // every post below.
        agentissueid = getArguments().getString("agentissueid");
        try {
            // The request's exceptions are only printed, so the screen is still built even if the
            // request could not be sent.
            getAgentissueDetails(agentissueid);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // getDate shows today's date first; for the VLCP role, setAgentisuuedetails later replaces
        // it with the stored issue date.
        getDate();

        // The VLCP role only reviews, so Issue is hidden and the inputs get read-only styling.
        // Every other role issues, so Accept and Reject are hidden and the same inputs are marked
        // mandatory.
        if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("VLCP")) {
            Issue.setVisibility(View.GONE);
            Drivermobile.setBackgroundResource(R.drawable.readonlyfields);
            Drivername.setBackgroundResource(R.drawable.readonlyfields);
            VehicleNo.setBackgroundResource(R.drawable.readonlyfields);
            Qty.setBackgroundResource(R.drawable.readonlyfields);

        } else {
            Accept.setVisibility(View.GONE);
            Reject.setVisibility(View.GONE);
            Drivermobile.setBackgroundResource(R.drawable.mandatoryfields);
            Drivername.setBackgroundResource(R.drawable.mandatoryfields);
            VehicleNo.setBackgroundResource(R.drawable.mandatoryfields);
            Qty.setBackgroundResource(R.drawable.mandatoryfields);
        }

        Documentno.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        AgentCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Status.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        MaterialCodeWithName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        UOM.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Qty.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Vlcccode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Issuedate.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        VehicleNo.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Drivermobile.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Drivername.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Issue.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Accept.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        Reject.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

        // These fourteen views are only looked up to receive the bold font and are not used
        // afterwards.
        TextView a1 = (TextView) view.findViewById(R.id.a1);
        TextView a2 = (TextView) view.findViewById(R.id.a2);
        TextView a3 = (TextView) view.findViewById(R.id.a3);
        TextView a4 = (TextView) view.findViewById(R.id.a4);
        TextView a5 = (TextView) view.findViewById(R.id.a5);
        TextView a6 = (TextView) view.findViewById(R.id.a6);
        TextView a7 = (TextView) view.findViewById(R.id.a7);
        TextView a8 = (TextView) view.findViewById(R.id.a8);
        TextView a9 = (TextView) view.findViewById(R.id.a9);
        TextView a10= (TextView) view.findViewById(R.id.a10);
        TextView a11 = (TextView) view.findViewById(R.id.a11);
        TextView a12 = (TextView) view.findViewById(R.id.a12);
        TextView a13 = (TextView) view.findViewById(R.id.a13);
        TextView a14 = (TextView) view.findViewById(R.id.a14);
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
        a11.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a12.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a13.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
        a14.setTypeface(SplashActivity.tf_fontUbuntu_Bold);


        Drivermobile.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Clears a previous error as soon as the field has any text; the length rule is
            // enforced only by the Issue click.
            public void afterTextChanged(Editable s) {
                if (Drivermobile.length() > 0) {
                    Drivermobile.setError(null);
                }
            }
        });

        Drivername.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (Drivername.length() > 0) {
                    Drivername.setError(null);
                }
            }
        });

        VehicleNo.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {


                if (VehicleNo.length() > 0) {
                    // The lookaheads require at least one uppercase letter and one digit, and the
                    // body allows nothing else. For example, AP09AB1234 passes, ABCD fails for
                    // lacking a digit, and ap09 fails because of the lowercase letters.
                    String numberRegex = "^(?=.*[A-Z])(?=.*[0-9])[A-Z0-9]+$";
                    if (!VehicleNo.getText().toString().matches(numberRegex)) {
                        VehicleNo.setError("Please input both letters and numbers in VehicleNo");
                        // Focus is requested on every failing keystroke, so the cursor stays in
                        // this field while the value is invalid.
                        VehicleNo.requestFocus();
                    } else {
                        VehicleNo.setError(null);
                    }

                }
            }
        });

        Qty.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                try {
                    // This is an integer-only live check. With an approved quantity of 10, typing
                    // 12 shows the error at once. Input such as 5.5, or an empty field, throws
                    // NumberFormatException and is silently ignored.
                    if (Integer.parseInt(Qty.getText().toString()) > Integer.parseInt(quantity)) {
                        Qty.setError("Quantity should not be greater than approved quantity :" + quantity);
                    } else if (Qty.getText().toString().equalsIgnoreCase("0")) {
                        Qty.setError("Quantity must be greater than 0");
                    }
                } catch (Exception ex) {

                }
            }
        });

        Issue.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The inputs are copied into the shared fields here, so agentissuepost sends
                // exactly what was validated; only the vehicle number is trimmed.
                drivername = Drivername.getText().toString();
                drivermobile = Drivermobile.getText().toString();
                vehicleNo = VehicleNo.getText().toString().trim();
                // The checks run in screen order and each failure sets an error, focuses the field
                // and stops, so at most one error is raised per click.
                if (DataValidation.isNullString(drivername)) {

                    Drivername.setError("Driver name is mandatory");
                    Drivername.requestFocus();
                    return;
                }
                if (DataValidation.isNullString(drivermobile)) {

                    Drivermobile.setError("Driver mobile no is mandatory");
                    Drivermobile.requestFocus();
                    return;
                }
                // Only a lower bound is enforced: nine digits fail, while eleven or more pass.
                if (Drivermobile.getText().length() < 10) {

                    Drivermobile.setError("Please enter 10 digit mobile no");
                    Drivermobile.requestFocus();
                    return;
                }
                if (DataValidation.isNullString(vehicleNo)) {

                    VehicleNo.setError("Driver Vehicle No is mandatory");
                    VehicleNo.requestFocus();
                    return;
                }
                // This repeats the live regex check because the watcher only marks the field and
                // cannot block the post.
                if (VehicleNo.length() > 0) {
                    String numberRegex = "^(?=.*[A-Z])(?=.*[0-9])[A-Z0-9]+$";
                    if (!VehicleNo.getText().toString().matches(numberRegex)) {
                        VehicleNo.setError("Please input both letters and numbers in VehicleNo");
                        VehicleNo.requestFocus();
                        return;
                    }
                }
                if (DataValidation.isNullString(Qty.getText().toString())) {

                    Qty.setError("Quantity is mandatory");
                    Qty.requestFocus();
                    return;
                }
                try {

                    if (!DataValidation.isNullString(Qty.getText().toString())) {
                        // Compares as doubles, so decimals are handled. With an approved quantity
                        // of 10, an entry of 10.5 is refused and 0.0 hits the zero branch.
                        if (Double.parseDouble(Qty.getText().toString()) > Double.parseDouble(quantity)) {
                            Qty.setError("Quantity should not be greater than approved quantity :" + quantity);
                            return;
                        } else if (Double.parseDouble(Qty.getText().toString()) == 0) {
                            Qty.setError("Quantity must be greater than 0");
                            return;
                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    Qty.setError("Unable to validate quantity against approved quantity");
                    Qty.requestFocus();
                    return;
                }
                try {
                    // This is reached only after every check above has passed.
                    agentissuepost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Acceptance is posted straight away, without confirmation or extra fields.
        Accept.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    agentisue_accept();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Reject.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Rejection needs a reason, so the post is deferred to the dialog's OK button.
                promptrejectreason();
            }
        });

        return view;
    }


    /**
     * Formats the same instant twice using the default locale: dd-MMM-yyyy for display and
     * yyyy/MM/dd for the server.
     */
    private void getDate() {
        Calendar c = Calendar.getInstance();
        Date d = new Date();
        String currentDate = new SimpleDateFormat("dd-MMM-yyyy").format(d);
        dateforserver = new SimpleDateFormat("yyyy/MM/dd").format(d);
        Issuedate.setText(currentDate.toString());
        Issuedate.setGravity(Gravity.CENTER);
        Issuedate.setTextSize(16);
    }


    /**
     * The URL is stored in the static Home.agentissuedetails_url field before the post. The body
     * is {"data":{"c_invoice_id":id}}.
     */
    private void getAgentissueDetails(String agentissueid) throws Exception {
        Home.agentissuedetails_url = "ws/com.saksham.dodla.getAgentIssue?" + new Constants().USER_N_PASSWORD;


        JSONObject obj = new JSONObject();
        obj.put("data", new JSONObject()
                .put("c_invoice_id", agentissueid));

        service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.agentissuedetails_url, obj, false);

    }

    /**
     * Every value is read from response.data. If response or data is absent, optJSONObject returns
     * null and the chained call throws; a missing key inside data becomes an empty string through
     * optString.
     */
    public void setAgentisuuedetails(JSONObject response) {
        documentno = response.optJSONObject("response").optJSONObject("data").optString("documentNo");
        agentCode = response.optJSONObject("response").optJSONObject("data").optString("agentCode");
        vlcccode = response.optJSONObject("response").optJSONObject("data").optString("vlccCode");
        indentno = response.optJSONObject("response").optJSONObject("data").optString("indentNo");
        synchstatus = response.optJSONObject("response").optJSONObject("data").optString("status");
        materialCodeWithName = response.optJSONObject("response").optJSONObject("data").optString("materialCode");
        uom = response.optJSONObject("response").optJSONObject("data").optString("uom");
        quantity = response.optJSONObject("response").optJSONObject("data").optString("qty");
        rate = response.optJSONObject("response").optJSONObject("data").optString("rate");
        issuedate = response.optJSONObject("response").optJSONObject("data").optString("issueDate");
        vehicleNo = response.optJSONObject("response").optJSONObject("data").optString("vehicleno");
        drivername = response.optJSONObject("response").optJSONObject("data").optString("drivername");
        drivermobile = response.optJSONObject("response").optJSONObject("data").optString("drivermobile");
        // Keeps only the text before the first space of issueDate, so a value made of a date and a
        // time separated by a space displays just the date part. Any value without a space is
        // shown whole.
        String[] value = issuedate.split(" ");
        // For the VLCP role, the fields entered at issue time are shown from the server and
        // locked. Other roles keep today's date and editable inputs.
        if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("VLCP")) {
            Issuedate.setEnabled(false);
            VehicleNo.setEnabled(false);
            Drivermobile.setEnabled(false);
            Drivername.setEnabled(false);

            Issuedate.setText(value[0]);
            VehicleNo.setText(vehicleNo);
            Drivermobile.setText(drivermobile);
            Drivername.setText(drivername);
        }


        Documentno.setText(documentno);
        AgentCode.setText(agentCode);
        Vlcccode.setText(vlcccode);
        Indentno.setText(indentno);
        Status.setText(synchstatus);
        MaterialCodeWithName.setText(materialCodeWithName);
        UOM.setText(uom);
        // Qty is prefilled with the approved quantity, so issuing without an edit sends the full
        // amount.
        Qty.setText(quantity);
        Rate.setText(rate);
    }

    private void agentissuepost() throws Exception {
        Home.agentissue_Issue_url = "ws/com.saksham.dodla.approveRejectAgentIssue?" + new Constants().USER_N_PASSWORD;
        JSONObject obj = new JSONObject();
        obj.put("data", new JSONObject()
                .put("c_invoice_id", agentissueid)
                .put("action", "I")
                .put("issueDate", dateforserver)
                .put("vehicleno", vehicleNo)
                .put("drivername", drivername)
                .put("drivermobile", drivermobile)
                .put("qty", Qty.getText().toString()));


        service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.agentissue_Issue_url, obj, false);


    }

    /**
     * Sends action A with only the voucher id; the shared URL field is set in the same way as for
     * issuing.
     */
    private void agentisue_accept() throws Exception {
        Home.agentissue_Issue_url = "ws/com.saksham.dodla.approveRejectAgentIssue?" + new Constants().USER_N_PASSWORD;
        JSONObject obj = new JSONObject();
        obj.put("data", new JSONObject()
                .put("c_invoice_id", agentissueid)
                .put("action", "A"));

        service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.agentissue_Issue_url, obj, false);

    }

    /**
     * Sends action R together with the reason entered in the dialog.
     */
    private void agentisue_reject(String rejectionreason) throws Exception {
        Home.agentissue_Issue_url = "ws/com.saksham.dodla.approveRejectAgentIssue?" + new Constants().USER_N_PASSWORD;
        JSONObject obj = new JSONObject();
        obj.put("data", new JSONObject()
                .put("c_invoice_id", agentissueid)
                .put("reason", rejectionreason)
                .put("action", "R"));

        service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.agentissue_Issue_url, obj, false);

    }

    /**
     * Builds a new dialog on every call and stores it in dialog1, which the OK and Cancel handlers
     * then dismiss.
     */
    private void promptrejectreason() {
        dialog1 = new Dialog(getActivity());
        dialog1.setContentView(R.layout.dialog_view_for_reject_reason);
        input = (EditText) dialog1.findViewById(R.id.reason);
        ok = (Button) dialog1.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {

                    // An empty reason keeps the dialog open with an error, so no rejection can be
                    // posted without text.
                    if (DataValidation.isNullString(input.getText().toString())) {
                        input.setError("Please enter reject reason");
                        input.requestFocus();
                        return;
                    } else if (!DataValidation.isNullString(input.getText().toString())) {
                        rejectionreason = input.getText().toString();
                        try {
                            agentisue_reject(rejectionreason);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes even when agentisue_reject threw, because that
                        // exception is caught and printed just above.
                        dialog1.dismiss();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        cancel = (Button) dialog1.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel only closes the dialog; nothing is posted and the typed reason is
                // discarded.
                dialog1.dismiss();

            }
        });

        dialog1.show();
    }
}
