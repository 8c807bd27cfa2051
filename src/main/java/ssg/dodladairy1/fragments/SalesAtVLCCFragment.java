/*
 * Builds a form for recording a milk sale: it fills in the date, shift, VLCC code and saved
 * customer, and sends GET requests for business partners and for the VLCC record. The VLCC's sales
 * price list leads to a request for its latest valid version, whose id is kept in
 * PriceListVersion. Tapping the milk-type field opens a search dialog, which requests that
 * version's prices and lists only products named in MILK_PRODUCTS. Picking a product sets
 * ProductIdd and the rate, and the amount is recalculated as rate times weight. Save checks
 * product, weight and customer details, then posts the sale as JSON; each request URL is also
 * stored in a static field of Home.
 */
package ssg.dodladairy1.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SharedPref;

public class SalesAtVLCCFragment extends Fragment{

	TextView Shiftt,CC,MilkTypee;
	/**
	 * Snapshots of the form fields, taken when Save is tapped and then passed to SalesatVlccPost.
	 */
	String SDate,SVLCCCode,SRate,SWeightInLitre,SAmount,SShift,SMilkType,SCustomerName;
	EditText Date,VLCCCode,Rate,WeightInLitre,Amount,Shift,MilkType,CustomerName,CustomerDetails;
	/**
	 * ProductIdd and ProductCostt are set only by a click in the product dialog, and Save will not
	 * post until ProductIdd passes DataValidation.isNullString.
	 */
	String ProductNamee,ProductIdd,ProductCostt;
	float RateValue,WeightValue,AmountTotal;
	Button Save;
	SharedPref sp;
	int ShiftPosition,MilkTypePosition,CustomerNamePosition;
	CallWebService service;
	/**
	 * These arrays are sized to the whole price response, but only the first count entries are
	 * filled, with matching products.
	 */
	public String ProductIds [];
	public String ProductNames [];
	public String ProductRate [];
	public String productCosts [];
	public String productNames[];

	View view;
	EditText inputSearch2;
	String currentDateTimeString;
	String creationdateforserver,PriceListVersion,customerid;
	ArrayList<String> productIds;
	/**
	 * Kept as fields: count, set by the filter loop in getPriceList, also bounds the loop that
	 * builds the list names.
	 */
	int i,count;
	/**
	 * Both maps are keyed by product display name and are never cleared, so entries add up across
	 * dialog openings and a repeated name keeps the last id and price.
	 */
	Map<String, String> bp = new HashMap<String, String>();
	Map<String, String> productcost = new HashMap<String, String>();
	ListView lv2;
	ArrayAdapter<String> adapter2;
	int Pos;
	Dialog dialog2;
	JSONArray js;
	ArrayList<String> products;
	private Date currenttime;
	private Date mornings;
	private Date morninge;
	private Date evenings;
	private Date eveninge;
	String comparetime;
	List<String> categories2;
	List<String> categories;
	List<String> categories3;


	/**
	 * Inclusive shift windows in HH:mm; because morning ends at 12:00 and evening starts at 12:01,
	 * every whole minute of the day falls in exactly one window.
	 */
	private String morningstart = "00:00";
	private String morningend = "12:00";
	private String eveningstart = "12:01";
	private String eveningend = "23:59";

	/**
	 * Parses HH:mm only, so each parsed Date is that time on the epoch day; comparing them
	 * compares time of day alone.
	 */
	SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm", Locale.US);
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
		super.onConfigurationChanged(newConfig);
	
		setHasOptionsMenu(true);
	
		// Sets the view field to a new, unattached inflation; the widget fields still point to the
		// views bound in onCreateView.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.activity_sales_at_vlccfragment, null); 
	
		 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		view = inflater.inflate(R.layout.activity_sales_at_vlccfragment, container, false);

		service = new CallWebService(getActivity());
		sp = new SharedPref(getActivity());

		Date = (EditText) view.findViewById(R.id.input_Date);
		VLCCCode = (EditText) view.findViewById(R.id.input_VLCCCode);
		Rate = (EditText) view.findViewById(R.id.input_Rate);
		WeightInLitre = (EditText) view.findViewById(R.id.input_WeightInLitres);
		Amount = (EditText) view.findViewById(R.id.input_Amount);
		Save = (Button) view.findViewById(R.id.btn_save);


		Shift=(EditText) view.findViewById(R.id.input_Shift);
		MilkType = (EditText) view.findViewById(R.id.input_productName);
		CustomerName = (EditText) view.findViewById(R.id.input_CustomerName);
		CustomerDetails = (EditText) view.findViewById(R.id.input_cusdetails);

		// Any exception from setting the title on the static Home.mToolbar is ignored, so the form
		// is still built.
		try {
			Home.mToolbar.setTitle("Sales At VLCC");
		}
		catch (Exception e){

		}
		TextInputLayout layoutDate = (TextInputLayout) view.findViewById(R.id.input_layout_Date);
		TextInputLayout layoutCustomerName = (TextInputLayout) view.findViewById(R.id.input_layout_CustomerName);
		TextInputLayout layoutVLCCCode = (TextInputLayout) view.findViewById(R.id.input_layout_VLCCCode);
		TextInputLayout layoutRate = (TextInputLayout) view.findViewById(R.id.input_layout_Rate);
		TextInputLayout layoutWeight = (TextInputLayout) view.findViewById(R.id.input_layout_WeightInLitres);
		TextInputLayout layoutAmount= (TextInputLayout) view.findViewById(R.id.input_layout_Amount);
		TextInputLayout layoutShift = (TextInputLayout) view.findViewById(R.id.input_layout_Shift);
		TextInputLayout layoutMilkType= (TextInputLayout) view.findViewById(R.id.input_layout_productName);
		TextInputLayout layoutCusdetails= (TextInputLayout) view.findViewById(R.id.input_layout_cusdetails);

		Save.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		Date.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		CustomerName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		VLCCCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		Rate.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		Amount.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		Shift.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		MilkType.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		WeightInLitre.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

		layoutDate.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		layoutCustomerName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		layoutVLCCCode.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		layoutRate.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		layoutWeight.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		layoutAmount.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		layoutShift.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		layoutMilkType.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		layoutCusdetails.setTypeface(SplashActivity.tf_fontUbuntu_Bold);


		// Runs before the requests so that Date and Shift are filled before any response arrives.
		getDate();
		// Each request is wrapped on its own, so a failure building one does not skip the other.
		try {
			salesAtVLCCRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			salesAtVLCCID();
		} catch (Exception e) {
			e.printStackTrace();
		}
		VLCCCode.setText(new Constants().VLCC_CODE);
		// Prefilled from SharedPref; getBusineesPartner may later replace these values.
		CustomerName.setText(sp.readString("localsalesbpname"));
		customerid=sp.readString("localsalesbpid");
		MilkType.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										try {

											productsDilagbox();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}

		);
		// One watcher is attached to both weight and rate, so either edit recomputes Amount.
		TextWatcher amountWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs when the weight or the rate (set by picking a product) changes. Empty or
				// non-numeric input throws here and leaves Amount unchanged.
				try {
					RateValue = Float.valueOf(Rate.getText().toString());
					WeightValue = Float.valueOf(WeightInLitre.getText().toString());

					AmountTotal = RateValue*WeightValue;
					// For example, a rate of 42.5 and a weight of 10 give 425.00; Locale.US keeps
					// the decimal point a dot.
					Amount.setText(String.format(Locale.US, "%.2f",AmountTotal));
				}
				catch (Exception e){

				}

			}
		};
		WeightInLitre.addTextChangedListener(amountWatcher);
		Rate.addTextChangedListener(amountWatcher);

		Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SDate = Date.getText().toString();
				SVLCCCode = VLCCCode.getText().toString();
				SRate = Rate.getText().toString();
				SWeightInLitre = WeightInLitre.getText().toString();
				SAmount = Amount.getText().toString();

				// Checks run in order: a missing product stops before weight is looked at, and a
				// missing weight stops before customer details.
				if (DataValidation.isNullString(ProductIdd)){
					layoutMilkType.setError("Milktype is Mandatory");
					return;
				}
				else
				{
					layoutMilkType.setError(null);
				}
				if (DataValidation.isNullString(SWeightInLitre)){

					layoutWeight.setError("Weight is Mandatory");
					return;
				}
				else
				{
					layoutWeight.setError(null);
				}
				// This branch shows an error without returning; the post happens only in the else
				// branch.
				if (DataValidation.isNullString(CustomerDetails.getText().toString()))
				{
					layoutCusdetails.setError("Customer Details is Mandatory");
				}
				else
				{
					layoutCusdetails.setError(null);
					try {
						// Shift, customer id, product id and customer details are read inside
						// SalesatVlccPost, not passed in.
						SalesatVlccPost(SRate,SWeightInLitre,SAmount);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return view;
	}
	public void getBusineesPartner(JSONObject jsonObjectresponse) {
		try {
			JSONObject response = jsonObjectresponse.optJSONObject("response");
			JSONArray jsonArray = response.optJSONArray("data");
			// Takes the first partner returned, but a non-empty saved local-sales partner in
			// SharedPref overrides it.
			CustomerName.setText(jsonArray.optJSONObject(0).optString("name"));
			customerid=jsonArray.optJSONObject(0).optString("id");
			if(!DataValidation.isNullString(sp.readString("localsalesbpid"))){
				CustomerName.setText(sp.readString("localsalesbpname"));
				customerid=sp.readString("localsalesbpid");
			}

		} catch (Exception e) {
		}
	}

	private void salesAtVLCCRequest() throws Exception {
		// Requests business partners filtered by a fixed category id.
		Home.salesAtVLCCBusinessPartner_url = "BusinessPartner?"+new Constants().USER_N_PASSWORD+"&_where=businessPartnerCategory=%27A848247A9C1A4386AB8F3EC066E395D1%27";
		service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL
				+ Home.salesAtVLCCBusinessPartner_url, true);

	}
	public void salesAtVLCCID() throws Exception {
		// Requests the business partner whose ddlWindowname is VLCC and whose id is the configured
		// VLCC.
		Home.salesAtVLCCvlcc_url = "BusinessPartner?"+new Constants().USER_N_PASSWORD+"&_where=ddlWindowname=%27VLCC%27%20and%20id=%27"+new Constants().VLCC+"%27";
		service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL
				+ Home.salesAtVLCCvlcc_url, true);

	}

	/**
	 * Reads ddlSalespricelist from the first VLCC record and chains straight into the
	 * price-list-version request.
	 */
	public void getvlccid(JSONObject jsonObjectresponse) {
		try {
			JSONObject response = jsonObjectresponse.optJSONObject("response");
			JSONArray jsonArray = response.optJSONArray("data");
			String PriceList = jsonArray.optJSONObject(0).optString("ddlSalespricelist");
			try {
				PricingListVersion(PriceList);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
		}
	}
	public void PricingListVersion(String PriceList) throws Exception {
		// Asks for versions of this price list with validFromDate not after now, sorted newest
		// first, rows 0 to 1, which gives the version currently in effect.
		Home.salesAtVLCCPriceListVersion_url = "PricingPriceListVersion?"+new Constants().USER_N_PASSWORD+"&_where=priceList=%27"+PriceList+"%27%20and%20validFromDate<=now()&_sortBy=validFromDate%20desc&_startRow=0&_endRow=1";
		service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL
				+ Home.salesAtVLCCPriceListVersion_url, true);

	}
	/**
	 * Has no try/catch, so a response without data rows throws to its caller; PriceListVersion
	 * stays null until this succeeds.
	 */
	public void getPricingListVersion(JSONObject jsonObjectresponse) {
		JSONObject response = jsonObjectresponse.optJSONObject("response");
		JSONArray jsonArray = response.optJSONArray("data");
		PriceListVersion = jsonArray.optJSONObject(0).optString("id");

	}
	public void PriceList(String PriceListVersion) throws Exception {
		// Requests every product price in the given price list version.
		Home.salesAtVLCCPriceList_url = "PricingProductPrice?"+new Constants().USER_N_PASSWORD+"&_where=priceListVersion=%27"+PriceListVersion+"%27";
		service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL
				+ Home.salesAtVLCCPriceList_url, true);

	}
	/**
	 * Fills the dialog list from a price response, keeping only products whose id appears in the
	 * MILK_PRODUCTS constant.
	 */
	public void getPriceList(JSONObject jsonObjectresponse) {
		try {
			JSONObject response = jsonObjectresponse.optJSONObject("response");
			JSONArray jsonArray = response.optJSONArray("data");
			System.out.println("productarraylen--" + jsonArray.length());

			ProductIds = new String[jsonArray.length()];
			ProductNames = new String[jsonArray.length()];
			ProductRate = new String[jsonArray.length()];

			JSONArray arr = null;
			try {
				arr = new JSONArray(new Constants().MILK_PRODUCTS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			productIds = new ArrayList<String>();
			// Collects the allowed product ids from MILK_PRODUCTS into productIds for the contains
			// check below.
			for (int i = 0; i < arr.length(); i++) {
				productIds.add(arr.optJSONObject(i).optString("ProductID"));
			}

			// keep only the prices of products listed in MILK_PRODUCTS
			try {
				count = 0;
				// For example, if the response has 5 prices and 2 match, entries 0 and 1 of the
				// arrays are filled, count ends at 2, and entries 2 to 4 stay null.
				for (i = 0; i < jsonArray.length(); i++) {

					if (productIds.contains(jsonArray.optJSONObject(i)
							.optString("product"))) {
						System.out.println(" loop---"
								+ jsonArray.optJSONObject(i).optString(
										"product"));
						ProductIds[count] = jsonArray.optJSONObject(i).optString(
								"product");
						ProductNames[count] = jsonArray.optJSONObject(i).optString(
								"product$_identifier");
						ProductRate[count] = jsonArray.optJSONObject(i).optString(
								"standardPrice");
						bp.put(ProductNames[count], ProductIds[count]);
						productcost.put(ProductNames[count], ProductRate[count]);
						count++;
					}

				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			List<String> names = new ArrayList<String>();

			for (i = 0; i < count; i++) {
				names.add(ProductNames[i]);
			}

			// The adapter is given only the count filled names, so the null tail of ProductNames
			// never reaches the list.
			adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.product_name,
					names);
			lv2.setAdapter(adapter2);
			lv2.setClickable(true);
			lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
										int position, long arg3) {
					// getItemAtPosition reads from the adapter's current, possibly filtered,
					// contents, so the clicked name is right even while a search is active.
					String o = (String) lv2.getItemAtPosition(position);
					ProductIdd = bp.get(o);
					ProductCostt = productcost.get(o);
					ProductNamee = o;
					MilkType.setText(ProductNamee);
					// Setting Rate fires the amount watcher, so Amount updates when a weight is
					// already entered.
					Rate.setText(ProductCostt);
					dialog2.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each tap builds a new dialog and sends a new price request; the list stays empty until
	 * getPriceList sets its adapter.
	 */
	public void productsDilagbox() throws Exception {
		dialog2 = new Dialog(getActivity());
		dialog2.setContentView(R.layout.activity_searchagent);

		lv2 = (ListView) dialog2.findViewById(R.id.list_view);

		inputSearch2 = (EditText) dialog2.findViewById(R.id.inputSearch);
		try {
			PriceList(PriceListVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputSearch2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
									  int arg3) {

				// adapter2 is null before the first price response, so typing before then does
				// nothing.
				if (adapter2 != null) {
					adapter2.getFilter().filter(cs);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		dialog2.show();

	}

	/**
	 * Builds the sale as a params object with ids from Constants, the chosen customer and product,
	 * the shift text and the form values, and sends it as a POST.
	 */
	public void SalesatVlccPost(String SRate,String SWeightInLitre,String SAmount) throws Exception {
		Home.salesAtVLCCpost_url="ws/com.saksham.dodla.SalesatVLCCSave?"+new Constants().USER_N_PASSWORD;
		JSONObject postdata = new JSONObject();

		JSONObject params = new JSONObject();
		// The action value is "fetch" even though this request saves the sale.
		params
				.put("action", "fetch")
				.put("clientId",new Constants().CLIENT_ID)
				.put("orgId",new Constants().ORGNAZATION_ID)
				.put("vlcpId",new Constants().BUSINESS_PARTNER_ID)
				.put("vlccId",new Constants().VLCC)
				.put("ccId",new Constants().CC_ID)
				.put("ccorgId",new Constants().CC_ORG_ID)
				.put("userId",new Constants().USER_ID)
				.put("custId",customerid)
				.put("shift",Shift.getText().toString())
				.put("pdtId",ProductIdd)
				.put("qty",SWeightInLitre)
				.put("amount",SAmount)
				.put("rate",SRate)
				.put("custDetails",CustomerDetails.getText().toString());

		// The server body wraps all fields under a single "data" key.
		postdata.put("data", params);
		service.makeJsonObjectRequestPost(Constants.BASE_RIL	+ Home.salesAtVLCCpost_url, postdata, true);

	}

	/**
	 * Fills the date field and selects the shift from the current time of day.
	 */
	private void getDate() {
		try {
			Date date = new Date();
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEE, dd-MMM-yyyy");
			String currentdate = simpleDateFormat1.format(date);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
			// Only hours and minutes are kept, so 12:00:45 becomes "12:00" and still counts as
			// morning.
			comparetime = simpleDateFormat.format(date);
			try {

				// The "+00:00" suffix is literal text added to the time formatted in the device's
				// default zone.
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+00:00");
				Date no1 = new Date();
				creationdateforserver = simpleDateFormat2.format(no1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Date.setText(currentdate.toString());
			Date.setGravity(Gravity.START);
			Date.setTextSize(16);
			try {
				currenttime = parseDate(comparetime);
				mornings = parseDate(morningstart);
				morninge = parseDate(morningend);
				evenings = parseDate(eveningstart);
				eveninge = parseDate(eveningend);
				// shift boundaries are inclusive
				if (!mornings.after(currenttime) && !morninge.before(currenttime)) {
					Shift.setText("Morning(M)");
				} else if (!evenings.after(currenttime) && !eveninge.before(currenttime)) {
					Shift.setText("Evening(E)");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the epoch Date(0) when parsing fails, rather than throwing.
	 */
	private Date parseDate(String date) {
		try {
			return inputParser.parse(date);
		} catch (ParseException e) {
			return new Date(0);
		}
	}








	 /**
	  * Clears only the product, rate, amount, weight and customer details; date, shift, customer
	  * and VLCC code are kept for the next entry.
	  */
	 public void resetdata(){
		 	MilkType.setText("");
		 	Rate.setText("");
		 	Amount.setText("");
		 	ProductIdd="";
		 	WeightInLitre.setText("");
		 	CustomerDetails.setText("");
	}

}
