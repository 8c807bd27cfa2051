/*
 * Displays one agent issue voucher, fetched from the server by the "agentissueid" argument, and
 * lets the user correct driver, vehicle and quantity before posting it again. onCreateView binds
 * the views, sends the detail request through CallWebService and stamps today's date. The reply's
 * fields are applied by setAgentisuuedetails, which fills the labels and stores the approved
 * quantity that both quantity checks compare against. The Issue, Accept and Reject paths post to
 * one endpoint with different action codes and payloads. getDate must run before agentissuepost
 * reads dateforserver, and quantity stays null until the details arrive.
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

public class RejectAgentissueRecordsFragment extends Fragment {
	View view;
	TextView Documentno,AgentCode,Indentno,Vlcccode,Issuedate,Rate,Status,RejectReason,MaterialCodeWithName,UOM
	;
	EditText VehicleNo,Drivername,Drivermobile,Qty;
Button Issue,Accept,Reject;
	/**
	 * Created once per onCreateView; every request in this class goes through this instance.
	 */
	CallWebService service;
	SharedPref sp;
	String agentissueid,documentno,indentno,agentCode,synchstatus,drivername,drivermobile,
			vlcccode,rejectReason,rejectionreason,uom,rate,issuedate,vehicleNo,materialCodeWithName,dateforserver,quantity;
	JSONObject c;
	EditText input;
	private Button ok,cancel;
	private SQLiteDatabase mDb;
	Dialog dialog1;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Inflates a fresh copy of the layout into the view field without attaching it to a parent
		// or binding any widget fields, so the widgets found in onCreateView stay the ones in use.
		super.onConfigurationChanged(newConfig);

		setHasOptionsMenu(true);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(
				R.layout.activity_rejectedagentissuerecords_fragment,null);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		view = inflater.inflate(R.layout.activity_rejectedagentissuerecords_fragment, container,
				false);
		service = new CallWebService(getActivity());
		sp = new SharedPref(getActivity());
		Documentno = (TextView) view.findViewById(R.id.DocumentNumber);
		AgentCode= (TextView) view.findViewById(R.id.AgentCode);
		Indentno = (TextView) view.findViewById(R.id.IndentNo);
		Vlcccode= (TextView) view.findViewById(R.id.VLCCCode);
		Issuedate=(TextView) view.findViewById(R.id.IssueDate);
		VehicleNo = (EditText) view.findViewById(R.id.VehicleNo);
		Drivername= (EditText) view.findViewById(R.id.DriverName);
		Drivermobile= (EditText) view.findViewById(R.id.DriverMobile);
		Status= (TextView) view.findViewById(R.id.status);
		RejectReason= (TextView) view.findViewById(R.id.RejectReason);
		MaterialCodeWithName= (TextView) view.findViewById(R.id.MaterialCodeWithName);
		UOM = (TextView) view.findViewById(R.id.UOM);
		Qty = (EditText) view.findViewById(R.id.Qty);
		Rate = (TextView)view.findViewById(R.id.Rate);
		Issue = (Button) view.findViewById(R.id.Issue);
		Accept = (Button) view.findViewById(R.id.Accept);
		Reject = (Button)view.findViewById(R.id.Reject);
		try {
			// Home.mToolbar is a static reference; any exception here is caught and ignored, so
			// the rest of the screen still builds when the toolbar is unavailable.
			Home.mToolbar.setTitle("Reject Agent Issue Voucher");
		} catch (Exception e) {
		}
		// Requires the fragment to be created with an arguments Bundle holding "agentissueid";
		// without a Bundle, getArguments() returns null and this line throws.
		agentissueid = getArguments().getString("agentissueid");
		try {
			// Only sends the request; the views are filled later when the reply reaches
			// setAgentisuuedetails, so right after this call quantity is still null.
			getAgentissueDetails(agentissueid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sets dateforserver, which agentissuepost reads; the label shows today's date rather than
		// the fetched issueDate.
		getDate();
		// Nothing in this class makes these two buttons visible again, so only the Issue path is
		// offered on this screen.
		Accept.setVisibility(View.GONE);
		Reject.setVisibility(View.GONE);

		Drivermobile.setBackgroundResource(R.drawable.mandatoryfields);
		Drivername.setBackgroundResource(R.drawable.mandatoryfields);
		VehicleNo.setBackgroundResource(R.drawable.mandatoryfields);
		Qty.setBackgroundResource(R.drawable.mandatoryfields);

		Documentno.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		AgentCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		Status.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		RejectReason.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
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

		TextView a1,a2,a3,a4,a5,a6,a7,a8,a9,a10,a11,a12,a13,a14;
		a1 = (TextView) view.findViewById(R.id.a1);
		a2 = (TextView) view.findViewById(R.id.a2);
		a3 = (TextView) view.findViewById(R.id.a3);
		a4 = (TextView) view.findViewById(R.id.a4);
		a5 = (TextView) view.findViewById(R.id.a5);
		a6 = (TextView) view.findViewById(R.id.a6);
		a7 = (TextView) view.findViewById(R.id.a7);
		a8 = (TextView) view.findViewById(R.id.a8);
		a9= (TextView) view.findViewById(R.id.a9);
		a10 = (TextView) view.findViewById(R.id.a10);
		a11 = (TextView) view.findViewById(R.id.a11);
		a12 = (TextView) view.findViewById(R.id.a12);
		a13  = (TextView) view.findViewById(R.id.a13);
		a14= (TextView) view.findViewById(R.id.a14);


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


		Qty.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {

			}

			// Integer parsing means a decimal, an empty entry or a still-null quantity throws and
			// is ignored, leaving no error. With approved quantity "10", typing "12" sets the
			// over-limit error, "0" sets the zero error, and "7" sets none. This also fires when
			// setAgentisuuedetails calls Qty.setText.
			public void afterTextChanged(Editable s) {
				try {

					if (Integer.parseInt(Qty.getText().toString()) > Integer.parseInt(quantity)) {
						Qty.setError("Quantity should not be greater than approved quantity :" +quantity);
					} else if (Qty.getText().toString().equalsIgnoreCase("0")) {
						Qty.setError("Quantity must be greater than 0");
					}
				}
				catch (Exception e){
				}
			}
		});

		Drivermobile.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence charSequence, int start,
									  int before, int count) {
			}

			public void beforeTextChanged(CharSequence charSequence, int start,
										  int count, int after) {

			}

			public void afterTextChanged(Editable editable) {
				// Only clears the error once text exists; the 10-character length is checked again
				// on the Issue click.
				if (Drivermobile.length() > 0) {

					Drivermobile.setError(null);
				}
			}
		});
		Drivername.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence charSequence, int start,
									  int before, int count) {
			}

			public void beforeTextChanged(CharSequence charSequence, int start,
										  int count, int after) {

			}

			public void afterTextChanged(Editable editable) {
				if (Drivername.length() > 0) {

					Drivername.setError(null);
				}
			}
		});
		VehicleNo.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence charSequence, int start,
									  int before, int count) {
			}

			public void beforeTextChanged(CharSequence charSequence, int start,
										  int count, int after) {

			}

			public void afterTextChanged(Editable editable) {

				if (VehicleNo.length() > 0) {

					// vehicle number must hold at least one uppercase letter and one digit
					if (!VehicleNo.getText().toString().matches("^(?=.*[A-Z])(?=.*[0-9])[A-Z0-9]+$")) {
						VehicleNo.setError(
								"Please input both letters and numbers in VehicleNo");
						// Focus is pulled back on every failing keystroke. For example "AP09"
						// passes, while "ap09" (lowercase) and "ABCD" (no digit) fail the pattern.
						VehicleNo.requestFocus();
						return;

					} else {
						VehicleNo.setError(null);

					}
				}

			}
		});


		Issue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs in a fixed order and stops at the first failure, focusing that
				// field. vehicleNo is trimmed, but the pattern check below runs on the raw text,
				// so a trailing space still fails it.
				drivername = Drivername.getText().toString();
				drivermobile = Drivermobile.getText().toString();
				vehicleNo = VehicleNo.getText().toString().trim();
				if (DataValidation.isNullString(drivername)) {

					Drivername.setError("Driver name is Mandatory");
					Drivername.requestFocus();
					return;
				}   else if (DataValidation.isNullString(drivermobile)) {

					Drivermobile.setError("Driver mobile no is Mandatory");
					Drivermobile.requestFocus();
					return;
				}  else if (Drivermobile.getText().length() < 10) {
					Drivermobile.setError("Please enter 10 digit mobile no");
					Drivermobile.requestFocus();
					return;
				}  else if (DataValidation.isNullString(vehicleNo)) {

					VehicleNo.setError("Driver Vehicle No is Mandatory");
					VehicleNo.requestFocus();
					return;
				}else if (!VehicleNo.getText().toString().matches("^(?=.*[A-Z])(?=.*[0-9])[A-Z0-9]+$")) {
					VehicleNo.setError(
							"Please input both letters and numbers in VehicleNo");
					VehicleNo.requestFocus();
					return;
				} else if (DataValidation.isNullString(Qty.getText().toString())) {
					Qty.setError("Quantity is Mandatory");
					Qty.requestFocus();
					return;
				}
				// Double parsing accepts decimals, unlike the watcher. With approved quantity
				// "10", "10.0" passes and "0.0" hits the zero branch. If quantity is still null
				// because the details have not arrived, parseDouble throws and the catch below
				// blocks the post.
				try {
					if (!DataValidation.isNullString(Qty.getText().toString())) {

						if (Double.parseDouble(Qty.getText().toString()) > Double.parseDouble(quantity)) {
							Qty.setError("Quantity should not be greater than approved quantity :" + quantity);
							return;
						} else if (Double.parseDouble(Qty.getText().toString()) == 0) {
							Qty.setError("Quantity must be greater than 0");
							return;
						}

					}
				}
				catch (Exception e){
					e.printStackTrace();
					Qty.setError("Unable to validate quantity against approved quantity");
					Qty.requestFocus();
					return;
				}

				// Exceptions from building or sending the request are only logged; the user gets
				// no message.
				try {
					agentissuepost();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					agentisue_accept();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptrejectreason();
			}
		});

		return view;
	}
	/**
	 * Formats the current time twice: "dd-MMM-yyyy" for the label and "yyyy/MM/dd" for
	 * dateforserver. Both use the device's default time zone and locale, so the month abbreviation
	 * follows the locale.
	 */
	private void getDate() {
		Calendar.getInstance();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd-MMM-yyyy");
		SimpleDateFormat dateFormat1 = new SimpleDateFormat(
				"yyyy/MM/dd");
		String dateStr = dateFormat.format(date);
		dateforserver = dateFormat1.format(date);
		Issuedate.setText(dateStr.toString());
		Issuedate.setGravity(Gravity.CENTER);
		Issuedate.setTextSize(15 + 1);
	}

	/**
	 * The URL is stored in the static Home.rejectagentissuedetails_url before posting, so it is
	 * shared with any code reading that field. The body is {"data": {"c_invoice_id": id}}, and
	 * JSON errors propagate to the caller, which logs them.
	 */
	private void getAgentissueDetails(String agentissueid) throws Exception {
		Home.rejectagentissuedetails_url = "ws/com.saksham.dodla.getAgentIssue?"
				+ new Constants().USER_N_PASSWORD;
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("data", new JSONObject().put("c_invoice_id", agentissueid
		));
		service.makeJsonObjectRequestPost(Constants.BASE_RIL
				+ Home.rejectagentissuedetails_url, jsonobject, false);
	}

	/**
	 * Expects the reply nested as response.data. optJSONObject returns null when either level is
	 * missing, and the next call in the chain then throws NullPointerException; missing keys give
	 * empty strings through optString. The vehicle, driver and issue date values are stored in
	 * fields only and are not written into the edit boxes or the date label here.
	 */
	public void setAgentisuuedetails(JSONObject response) {
		documentno = response.optJSONObject("response").optJSONObject("data").optString("documentNo");
		agentCode= response.optJSONObject("response").optJSONObject("data").optString("agentCode");
		vlcccode = response.optJSONObject("response").optJSONObject("data").optString("vlccCode");
		indentno = response.optJSONObject("response").optJSONObject("data").optString("indentNo");
		synchstatus= response.optJSONObject("response").optJSONObject("data").optString("status");
		materialCodeWithName = response.optJSONObject("response").optJSONObject("data").optString("materialCode");
		uom= response.optJSONObject("response").optJSONObject("data").optString("uom");
		quantity = response.optJSONObject("response").optJSONObject("data").optString("qty");
		rate = response.optJSONObject("response").optJSONObject("data").optString("rate");
		issuedate = response.optJSONObject("response").optJSONObject("data").optString("issueDate");
		vehicleNo = response.optJSONObject("response").optJSONObject("data").optString("vehicleno");
		drivername = response.optJSONObject("response").optJSONObject("data").optString("drivername");
		drivermobile = response.optJSONObject("response").optJSONObject("data").optString("drivermobile");
		String reason = response.optJSONObject("response").optJSONObject("data").optString("reason");

		Documentno.setText(documentno);
		AgentCode.setText(agentCode);
		Vlcccode.setText(vlcccode);
		Indentno.setText(indentno);
		Status.setText(synchstatus);
		// Setting Qty triggers its watcher, which compares the text with the quantity just
		// assigned above, so an approved quantity of "0" shows the zero error at once.
		Qty.setText(quantity);
		MaterialCodeWithName.setText(materialCodeWithName);
		UOM.setText(uom);
		RejectReason.setText(reason);
		Rate.setText(rate);
	}
	/**
	 * Posts action "I" with the edited form values. qty is read from the box at send time, while
	 * driver, mobile and vehicle come from fields the Issue click set just before.
	 * Home.rejectagentissue_Issue_url is shared with the accept and reject posts, each rewriting
	 * it with the same value.
	 */
	private void agentissuepost() throws Exception {

		Home.rejectagentissue_Issue_url = "ws/com.saksham.dodla.approveRejectAgentIssue?"
				+ new Constants().USER_N_PASSWORD;
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("data", new JSONObject()
				.put("c_invoice_id", agentissueid)
				.put("action", "I")
				.put("issueDate", dateforserver)
				.put("vehicleno", vehicleNo)
				.put("drivername", drivername)
				.put("drivermobile", drivermobile)
				.put("qty", Qty.getText().toString())
		);

		service.makeJsonObjectRequestPost(Constants.BASE_RIL
				+ Home.rejectagentissue_Issue_url, jsonobject, false);
	}

	/**
	 * Sends only the invoice id and action "A", with no form values.
	 */
	private void agentisue_accept() throws Exception {
		Home.rejectagentissue_Issue_url = "ws/com.saksham.dodla.approveRejectAgentIssue?"
				+ new Constants().USER_N_PASSWORD;
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("data", new JSONObject()
				.put("c_invoice_id", agentissueid)
				.put("action", "A")
		);
		service.makeJsonObjectRequestPost(Constants.BASE_RIL
				+ Home.rejectagentissue_Issue_url, jsonobject, false);
	}

	/**
	 * Sends the reason typed in the dialog with action "R". The parameter shadows the field of the
	 * same name, which the dialog sets to the same text.
	 */
	private void agentisue_reject(String rejectionreason) throws Exception {
		Home.rejectagentissue_Issue_url = "ws/com.saksham.dodla.approveRejectAgentIssue?"
				+ new Constants().USER_N_PASSWORD;
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("data", new JSONObject()
				.put("c_invoice_id", agentissueid)
				.put("reason", rejectionreason)
				.put("action", "R")

		);
		service.makeJsonObjectRequestPost(Constants.BASE_RIL
				+ Home.rejectagentissue_Issue_url, jsonobject, false);
	}
	/**
	 * Each call builds a new Dialog and replaces dialog1, input, ok and cancel, so the listeners
	 * always refer to the latest dialog.
	 */
	private void promptrejectreason() {

		dialog1 = new Dialog(getActivity());
		dialog1.setContentView(R.layout.dialog_view_for_reject_reason);

		input = (EditText)dialog1.findViewById(R.id.reason);
		ok = (Button) dialog1.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// An empty reason keeps the dialog open with an error; the second check below
					// is always true once this one passes.
					if (DataValidation.isNullString(input.getText().toString())) {
						input.setError("Please enter reject reason");
						input.requestFocus();
						return;
					}
					if (!DataValidation.isNullString(input.getText().toString())) {
						rejectionreason = input.getText().toString();
						try {
							agentisue_reject(rejectionreason);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The dialog closes even if sending the rejection threw, because that
						// exception is caught and only logged.
						dialog1.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});
		cancel = (Button) dialog1.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without posting anything.
				dialog1.dismiss();
			}
		});
		dialog1.show();
	}
}
