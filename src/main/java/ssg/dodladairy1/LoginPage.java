/*
 * Runs the sign-in screen: it restores remembered credentials, checks storage permission, then
 * signs in online through a JSON web-service call or, without network, against the last saved
 * login reply. Every reply comes back to parseJsonResult, which tells replies apart by comparing
 * the request URL with URL strings kept in fields, so each field is set before its request goes
 * out. A successful login rewrites the user's settings in SharedPref; "VLCP" users then also
 * download farmers, milk receipts and the rate chart into local files and the SQLite ratechart
 * table before Home opens, while other roles go straight to Home.
 */
package ssg.dodladairy1;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.fragments.FarmerPreRegistrationFragment;
import ssg.dodladairy1.fragments.MilkdataFragment;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.signup.DataBaseHelper;
import ssg.dodladairy1.signup.LoginDataBaseAdapter;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.CheckNetworkConnctivity;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

/**
 * Implements IJsonParserInterface so the web-service helper can hand each JSON reply to
 * parseJsonResult. The static fields hold the signed-in user's details at class level, so they
 * stay set for the process after this activity finishes.
 */
public class LoginPage extends AppCompatActivity implements IJsonParserInterface {
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	TextView message;
	private ProgressDialog mDialog;
	ProgressBar progressBar;
	LinearLayout coordinatorLayout;
	SharedPref sp;
	public static String id;
	Button btSignUp, btLogin;
	private static int SPLASH_TIME_OUT = 2000;

	CallWebService service;
	DataBaseHelper dataBaseHelper;
	/**
	 * login_url and the other URL fields double as keys: parseJsonResult matches an incoming
	 * serviceUrl against them, so reassigning one before its reply arrives changes which branch
	 * handles that reply.
	 */
	public static String login_url, user;
	CheckBox rememberMe;
	public static String password;
	SQLiteDatabase sqLiteDatabase;
	String login, fcode, fmType, fmSNF, fmFAT, fmRec, fmWeight, fmclr;
	String p, u;
	int responseCode, unSynced;
	LoginDataBaseAdapter loginDataBaseAdapter;

	/**
	 * Device ANDROID_ID, read in onCreate; it is posted to the server as the user's comments and
	 * compared with the comments value in the login reply.
	 */
	public static String mobileunique_id;
	public static String bp;
	public static String bpname;
	public static String vlccname;
	public static String vlcc;
	public static String ratechartid;
	public static String ratechartname;
	public static String username;
	/**
	 * Kept after each request is sent so the matching reply can be recognised in parseJsonResult.
	 */
	String syncedfarmers_url, syncedmilkreceipts_url;
	Dialog dialog1;
	SQLiteDatabase mDb;
	public static String refresh_url;
	public static String latestRatechart_url;
	/**
	 * Id of the newest rate-chart version; assigned only when the version query returns at least
	 * one row.
	 */
	public static String latestratechartid;
	/**
	 * OneSignal user id, filled in asynchronously by the idsAvailable callback; it stays null
	 * until that callback fires.
	 */
	public static String onesignalappid;
	String onesigid;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_page);

		// The web-service helper is given this activity, the IJsonParserInterface whose
		// parseJsonResult handles every reply.
		service = new CallWebService(LoginPage.this);
		sp = new SharedPref(LoginPage.this);

		// The please-wait dialog is built once here and only shown or hidden afterwards through
		// showpDialog and hidepDialog.
		mDialog = new ProgressDialog(LoginPage.this);
		mDialog.setMessage("Please wait...");
		message = (TextView) findViewById(R.id.message);
		coordinatorLayout = (LinearLayout) findViewById(R.id.linearlayout);

		// permitAll lifts StrictMode's checks on this thread, so network and disk work started
		// from the UI thread is not flagged; the version test holds on every device newer than API
		// 9.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Notifications that arrive while the app is open go to the tray instead of an in-app
		// alert, the device is unsubscribed when the user turns notifications off, and taps go to
		// ExampleNotificationOpenedHandler.
		OneSignal.startInit(this)
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
				.unsubscribeWhenNotificationsAreDisabled(true)
				.setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
				.init();

		// Stores the OneSignal user id for sendOneSignalId; if a login reply is handled before
		// this fires, the value posted is whatever the field holds at that moment.
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				Log.d("debug", "User:" + userId);
				onesignalappid = userId;
				if (registrationId != null) {
					Log.d("debug", "registrationId:" + registrationId);
				}
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progress_load);
		progressBar.setVisibility(View.INVISIBLE);


		loginDataBaseAdapter = new LoginDataBaseAdapter(this);
		// open returns the adapter to use, so its result replaces the field.
		loginDataBaseAdapter = loginDataBaseAdapter.open();

		btLogin = (Button) findViewById(R.id.login_button);
		btSignUp = (Button) findViewById(R.id.btSignUp);
		btSignUp.setOnClickListener(v -> startActivity(new Intent(LoginPage.this, SignUPActivity.class)));
		btLogin.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		rememberMe = (CheckBox) findViewById(R.id.rememberMe);
		tvUserName = (EditText) findViewById(R.id.et_uname);
		tvPasswpord = (EditText) findViewById(R.id.et_passwd);

		tvUserName.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		tvPasswpord.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		rememberMe.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

		TextInputLayout textInputLayout1 = (TextInputLayout) findViewById(R.id.u);
		TextInputLayout textInputLayout2 = (TextInputLayout) findViewById(R.id.p);

		textInputLayout1.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
		textInputLayout2.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

		TextView version = (TextView) findViewById(R.id.version);
		// Shows the installed versionName with a "v" prefix, so versionName x.y appears as vx.y;
		// if the package lookup fails the label keeps its layout text.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String appVersion = pInfo.versionName;
			version.setText("v" + appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// isChecked is stored as the text "true" or "false"; parseBoolean gives false for anything
		// else, null included, so the fields then stay empty. Any exception from the preference
		// store is ignored and the form keeps its layout state.
		try {
			if (Boolean.parseBoolean(SharedPref.readString("isChecked"))) {
				rememberMe.setChecked(true);
				tvUserName.setText(SharedPref.readString("User"));
				tvPasswpord.setText(SharedPref.readString("pswd"));
			} else {
				rememberMe.setChecked(false);
			}
		} catch (Exception e) {
		}

		mobileunique_id = android.provider.Settings.Secure
				.getString(getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
		// The typed values go into the static username and password, which every later request URL
		// and the offline check read, so they are set before any request is made.
		btLogin.setOnClickListener(v -> {
			try {
				username = tvUserName.getText().toString();
				password = tvPasswpord.getText().toString();

				// Username and password are rewritten on every tap, whatever the checkbox says.
				SharedPref.removeData("Username");
				SharedPref.removeData("password");

				SharedPref.writeString("Username", tvUserName.getText().toString());
				SharedPref.writeString("password", tvPasswpord.getText().toString());


				// With remember-me on, User and pswd are filled back in on the next launch; with
				// it off only the user name is kept and the saved password is removed.
				if (rememberMe.isChecked()) {
					SharedPref.writeString("isChecked", "true");

					SharedPref.writeString("User", tvUserName.getText().toString());
					SharedPref.writeString("pswd", tvPasswpord.getText().toString());
				} else {
					SharedPref.writeString("isChecked", "false");
					SharedPref.writeString("User", tvUserName.getText().toString());
					SharedPref.removeData("pswd");
				}
			} catch (Exception e) {

			}
			// Only write access to external storage is tested. When it is missing the whole
			// permission set is requested with code 2 and nothing is sent on this tap; login
			// resumes in onRequestPermissionsResult once the user answers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Runtime permissions are required from Marshmallow on
				if (ActivityCompat.checkSelfPermission(LoginPage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
							new String[]{  Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, 2);
				} else {

					// The storage folder is set only on API levels above 24 (N).
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
						setAppStoragePath();
					}
					makeLoginRequest();
				}
			} else {
				makeLoginRequest();
			}
		});

	}

	EditText tvUserName;
	EditText tvPasswpord;
	private String TAG = "tag";

	JSONObject jsonObj, c;
	JSONArray jArr;

	/**
	 * Picks the login path from connectivity. Online it posts the login request and the flow
	 * continues in parseJsonResult. Offline it reads the reply saved by the last successful online
	 * login and opens Home only when the typed name equals its data.Name, ignoring case, and the
	 * password matches the stored pswdHash. Any error, such as no saved file yet, is printed and
	 * the screen stays as it is.
	 */
	private void makeLoginRequest() {
		try {
			if (CheckNetworkConnctivity.checkConnectivity(getApplicationContext())) {
				try {
					userlogin();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject jsonObject1 = new JSONObject(new SaveDataInExternalStorage().readFromFile(LoginPage.class.getName() + ".txt"));
					// The password is checked against the hash kept at the last online login.
					if (tvUserName.getText().toString().equalsIgnoreCase(jsonObject1.optJSONObject("response").optJSONObject("data").optString("Name"))
							&& LoginDataBaseAdapter.passwordMatches(tvPasswpord.getText().toString(), SharedPref.readString("pswdHash"))) {
						// offlinelogin refreshes SharedPref from the saved reply before Home
						// starts, so Home reads the same keys it reads after an online login.
						offlinelogin(jsonObject1);
						Intent intent = new Intent(getApplicationContext(), Home.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						// finish drops the login screen from the back stack, so Back from Home
						// does not return here.
						finish();
					} else {
						Toast.makeText(LoginPage.this, "Could not login. Please try again later", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Posts an update to the ADUser record whose id is the signed-in user's id, putting the device
	 * ANDROID_ID into comments and the OneSignal user id into description. The URL is kept in
	 * onesigid so its reply can be matched; credentials are URI-encoded, so a password such as a&b
	 * becomes a%26b and cannot split the query string.
	 */
	private void sendOneSignalId() throws Exception {
		onesigid = "ADUser?l=" + Uri.encode(username) + "&p=" + Uri.encode(password) + "&_where=id=" + "'" + id + "'&_startRow=0&_endRow=1";
		JSONObject jsonObj = null;

		try {
			jsonObj = new JSONObject().put("data",
					new JSONObject().put("_entityName", "ADUser").put("id", id).put("comments", mobileunique_id).put("description", onesignalappid));
			service.makeJsonObjectRequestPost(Constants.BASE_RIL_URL + onesigid, jsonObj, false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Asks for every BusinessPartner created through the Farmer Registration window for the
	 * current vlcc, limited to the listed columns and sorted by farmer registration code. vlcc
	 * must already be set from the login reply; the reply rebuilds the local farmer file in
	 * parseJsonResult.
	 */
	private void syncedfarmers() throws Exception {
		syncedfarmers_url = "BusinessPartner?l=" + Uri.encode(username) + "&p=" + Uri.encode(password) + "&_where=ddlWindowname=%27Farmer%20Registration%27%20and%20ddlVlcc=%27"
				+ vlcc + "%27&_selectedProperties=name,name2,ddlAadharno,ddlMobileno,ddlDrycow,ddlDrybuff,ddlMilbuff,ddlMilcow,ddlTotanimal,ddlDob,ddlNomine,ddlFarmerregcode,ddlMaddress,ddlGender,businessPartnerCategory,searchKey,ddlWindowname,creationDate&_sortBy=ddlFarmerregcode";
		service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + syncedfarmers_url, true);

	}

	/**
	 * Requests the milk receipts of the current vlcc whose transaction date is on or after the
	 * server's date(now()-20); the reply replaces the local milk-receipt file in parseJsonResult.
	 */
	private void syncedmilkreceipts() throws Exception {
		String encodedPassword = Uri.encode(password);
		syncedmilkreceipts_url = "DDL_Milkreceipt?l=" + Uri.encode(username) + "&p=" + encodedPassword + "&_where=vlccbp=%27" + vlcc + "%27%20and%20date(transactiondate) >= date((now()-20))";

		// The URL carries the password, so it is masked before logging
		Log.d("DEBUG: ", syncedmilkreceipts_url.replace("&p=" + encodedPassword, "&p=****"));
		service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + syncedmilkreceipts_url, true);

	}

	/**
	 * Requests at most two approved versions of the configured price list that are already valid,
	 * newest update first; parseJsonResult compares the first of them with the version saved under
	 * RATE_CHART.
	 */
	private void getLatestratechart() throws Exception {
		latestRatechart_url = "PricingPriceListVersion?" + new Constants().USER_N_PASSWORD + "&_where=priceList=%27" + new Constants().RATECHART_ID + "%27%20and%20ddlApprlstatus=%27Approved%27%20and%20validFromDate<=now()&_sortBy=updated%20desc&_startRow=0&_endRow=2";
		service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + latestRatechart_url, true);

	}

	/**
	 * Posts the vlcc id with an empty ddl_rcv_id to the rate-chart service, then shows a
	 * non-cancellable progress dialog that stays up until the reply handler or onStop dismisses
	 * it.
	 */
	private void getLatestratechartvalues() throws Exception {
		finalDataUrl = "ws/com.saksham.dodla.getRateChartData?" + new Constants().USER_N_PASSWORD;
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject().put("data",
					new JSONObject().put("ddl_vlcc_id", new Constants().VLCC).put("ddl_rcv_id", ""));
			service.makeJsonObjectRequestPost(Constants.BASE_RIL + finalDataUrl, jsonObj, true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		dialog1 = new Dialog(LoginPage.this);
		dialog1.setContentView(R.layout.dailog_customprogress);
		dialog1.setCancelable(false);
		// get reference to widgets in dailog_customprogress.xml
		final TextView txtProgress = (TextView) dialog1.findViewById(R.id.txtProgress);
		final ProgressBar progressBar = (ProgressBar) dialog1.findViewById(R.id.progressBar);

		// The percentage is a timer, not download progress: a background thread raises it by one
		// every 100 ms and posts each value to the UI thread through a Handler made here, so it
		// runs 0 to 100 in about ten seconds and then stops. The one-element array lets the
		// anonymous classes change a captured value.
		final int[] pStatus = {0};
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (pStatus[0] <= 100) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(pStatus[0]);
							txtProgress.setText(pStatus[0] + " %");
						}
					});
					try {
						// thread will sleep for 100 milliseconds
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					pStatus[0]++;
				}
			}
		}).start();

		dialog1.show();

	}

	/**
	 * Path of the rate-chart values call; parseJsonResult matches replies against BASE_RIL plus
	 * this path.
	 */
	public static String finalDataUrl;

	/**
	 * Dispatches each reply by the URL it was sent to: login, device-id update, farmers, milk
	 * receipts, latest version and rate-chart values each have a branch, and a reply whose URL
	 * matches none is ignored. In every branch a status of "0" inside the response object means
	 * success.
	 */
	@Override
	public void parseJsonResult(JSONObject response, String serviceUrl) {
		if (serviceUrl.equalsIgnoreCase(Constants.BASE_RIL + login_url)) {
			if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
				// The raw reply is saved for offline login, deleting first so the file holds only
				// this reply. pswdHash is written with a fresh salt so makeLoginRequest can check
				// the password later without network.
				new SaveDataInExternalStorage().deleteFile(LoginPage.class.getName() + ".txt");
				new SaveDataInExternalStorage().writeToFile(response.toString(), LoginPage.class.getName() + ".txt");
				SharedPref.writeString("pswdHash", LoginDataBaseAdapter.passwordHash(password, LoginDataBaseAdapter.newSalt()));
				JSONObject jsonObject1 = response.optJSONObject("response").optJSONObject("data");

				String str = jsonObject1.optString("comments");

				// The button stays disabled during the downloads; it is enabled again only when
				// the rate-chart row count does not match.
				btLogin.setEnabled(false);
				btLogin.setBackgroundResource(R.color.snapdeal);
				message.setVisibility(View.VISIBLE);
				message.setTypeface(SplashActivity.tf_fontUbuntu_Bold);
				message.setText("Rate Chart is Downloading. Pl. Wait.");

				id = jsonObject1.optString("UserID");
				bp = jsonObject1.optString("BPID");
				bpname = jsonObject1.optString("BPName");
				vlcc = jsonObject1.optString("vlccID");
				vlccname = jsonObject1.optString("vlccName");
				ratechartid = jsonObject1.optString("ratechartID");
				ratechartname = jsonObject1.optString("ratechartName");

				// The device id is posted when the server's comments field is this device's id,
				// empty, or the text "null"; when it holds any other value the post is skipped and
				// login continues.
				if (mobileunique_id.equalsIgnoreCase(str) || "".equalsIgnoreCase(str) || "null".equalsIgnoreCase(str)) {
					try {
						sendOneSignalId();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Every user key is cleared before rewriting, so a value the new reply lacks does
				// not survive from an earlier user; optString then stores "" for text fields
				// missing from the reply.
				SharedPref.removeData("ID");
				SharedPref.removeData("BPartnerId");
				SharedPref.removeData("BPartnerName");
				SharedPref.removeData("VlccName");
				SharedPref.removeData("VlccId");
				SharedPref.removeData("ratechartID");
				SharedPref.removeData("ratechartName");
				SharedPref.removeData("FARMER_COUNT");
				SharedPref.removeData("USER_ROLE");
				SharedPref.removeData("clientId");
				SharedPref.removeData("orgID");
				SharedPref.removeData("vlcccode");
				SharedPref.removeData("Milkproducts");
				SharedPref.removeData("vlcpcode");
				SharedPref.removeData("vlcccode");
				SharedPref.removeData("ChillingCenterID");
				SharedPref.removeData("CC-Org");
				SharedPref.removeData("categiryid");
				SharedPref.removeData("categiryname");
				SharedPref.removeData("Vlccforemployes");
				SharedPref.removeData("Weightround");
				SharedPref.removeData("Analyserround");
				SharedPref.removeData("Analyserdecimal");
				SharedPref.removeData("Weightdecimal");
				SharedPref.removeData("subcategiry");
				SharedPref.removeData("localsalesbpid");
				SharedPref.removeData("localsalesbpname");
				SharedPref.removeData("vlccShowIncentive");
				SharedPref.removeData("SNFMultiplier");
				SharedPref.removeData("SNFConstant");
				SharedPref.removeData("autotare");
				SharedPref.removeData("defaultmilktype");

				SharedPref.writeString("ID", id);
				SharedPref.writeString("BPartnerId", bp);
				SharedPref.writeString("BPartnerName", bpname);
				SharedPref.writeString("VlccName", vlccname);
				SharedPref.writeString("VlccId", vlcc);
				SharedPref.writeString("ratechartID", ratechartid);
				SharedPref.writeString("ratechartName", ratechartname);
				SharedPref.writeString("vlcpcode", jsonObject1.optString("vlcpcode"));
				SharedPref.writeString("vlcccode", jsonObject1.optString("vlcccode"));
				SharedPref.writeString("defaultmilktype", jsonObject1.optString("defaultMilktype"));
				SharedPref.writeString("clientId", jsonObject1.optString("ClientID"));
				SharedPref.writeString("orgID", jsonObject1.optString("OrgID"));
				// The product array is saved as its JSON text.
				SharedPref.writeString("Milkproducts", jsonObject1.optJSONArray("Product").toString());
				// FARMER_COUNT is one more than the server's RowCount: RowCount 41 stores "42",
				// and a missing RowCount makes optInt return 0, so "1" is stored.
				SharedPref.writeString("FARMER_COUNT", Integer.toString(jsonObject1.optInt("RowCount") + 1));
				SharedPref.writeString("USER_ROLE", jsonObject1.optString("Windowname"));
				SharedPref.writeString("categiryid", jsonObject1.optString("CategoryID"));
				SharedPref.writeString("categiryname", jsonObject1.optString("CategoryName"));
				SharedPref.writeString("subcategiry", jsonObject1.optString("Sub-Category"));
				SharedPref.writeString("localsalesbpid", jsonObject1.optJSONObject("localSalesBP").optString("SalesBpID"));
				SharedPref.writeString("localsalesbpname", jsonObject1.optJSONObject("localSalesBP").optString("SalesBP"));

				// Employee users also get the array of VLCCs stored as JSON text.
				if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("Employee")) {
					SharedPref.writeString("Vlccforemployes", jsonObject1.optJSONArray("VLCC").toString());

				}

				// CCID and CCOrgID are stored for every role; for VLCP users they are then
				// overwritten from the ChillingCenterID and CC-Org fields, together with the
				// rounding, decimal, incentive, SNF and auto-tare settings.
				SharedPref.writeString("ChillingCenterID", jsonObject1.optString("CCID"));
				SharedPref.writeString("CC-Org", jsonObject1.optString("CCOrgID"));

				if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("VLCP")) {
					SharedPref.writeString("ChillingCenterID", jsonObject1.optString("ChillingCenterID"));
					SharedPref.writeString("CC-Org", jsonObject1.optString("CC-Org"));
					SharedPref.writeString("Weightround", jsonObject1.optString("WeightRound"));
					SharedPref.writeString("Analyserround", jsonObject1.optString("AnalyserRound"));
					SharedPref.writeString("Analyserdecimal", jsonObject1.optString("AnalyserDecimal"));
					SharedPref.writeString("Weightdecimal", jsonObject1.optString("WeightDecimal"));
					SharedPref.writeString("vlccShowIncentive", jsonObject1.optString("vlccShowIncentive"));
					SharedPref.writeString("SNFMultiplier", jsonObject1.optString("SNFMultiplier"));
					SharedPref.writeString("SNFConstant", jsonObject1.optString("SNFConstant"));
					SharedPref.writeString("autotare", jsonObject1.optString("isAutoTear"));
				}

				// VLCP users download their data before Home opens; Home is started from the
				// rate-chart branch once its rows are saved. Each call is attempted even if the
				// one before throws.
				if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("VLCP")) {
					try {
						syncedfarmers();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						syncedmilkreceipts();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						getLatestratechartvalues();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Other roles need no local data and go straight to Home, which receives the
					// extra login=login as on the other success paths.
					Toast toast = Toast.makeText(LoginPage.this, "Congrats: Login Successfull", Toast.LENGTH_SHORT);
					toast.show();
					Intent intent = new Intent(getApplicationContext(), Home.class);
					intent.putExtra("login", "login");
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					finish();
				}
			} else {
				// On failure a six-second Snackbar is shown; RETRY only moves focus back to the
				// user-name field and sends nothing.
				Snackbar snackbar = Snackbar.make(coordinatorLayout, "Login Failed. Try again later", Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvUserName.requestFocus();
					}
				});
				snackbar.setActionTextColor(Color.RED);
				snackbar.setDuration(6000);
				View sbView = snackbar.getView();
				TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
				textView.setTextColor(Color.YELLOW);
				snackbar.show();
			}
		} else if (serviceUrl.equalsIgnoreCase(Constants.BASE_RIL_URL + onesigid)) {
			if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

			}
		} else if (serviceUrl.equalsIgnoreCase(Constants.BASE_RIL_URL + syncedfarmers_url)) {
			// The farmer file for this vlcc is deleted, then each returned farmer is passed to
			// saveDataOffline. Name, id numbers, animal counts, birth date, registration code and
			// search key come from the reply; nominee, address, gender, category and the flags are
			// fixed values, and client, organization and vlcc come from Constants.
			if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

				String fileName = FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt";
				new SaveDataInExternalStorage().deleteFile(fileName);

				JSONObject jsonObject = response.optJSONObject("response");
				JSONArray jArr = jsonObject.optJSONArray("data");

				for (int i = 0; i < jArr.length(); i++) {
					JSONObject k = new JSONObject();
					try {
						k.put("data", new JSONObject()
								.put("_entityName", "BusinessPartner")
								.put("name", jArr.optJSONObject(i).optString("name"))
								.put("name2", jArr.optJSONObject(i).optString("name2"))
								.put("vlcc", new Constants().VLCC_NAME)
								.put("client", new Constants().CLIENT_ID)
								.put("organization", new Constants().CC_ORG_ID)
								.put("ddlVlcc", new Constants().VLCC)
								.put("ddlAadharno", jArr.optJSONObject(i).optLong("ddlAadharno"))
								.put("ddlMobileno", jArr.optJSONObject(i).optLong("ddlMobileno"))
								.put("ddlDrycow", jArr.optJSONObject(i).optInt("ddlDrycow"))
								.put("ddlDrybuff", jArr.optJSONObject(i).optInt("ddlDrybuff"))
								.put("ddlMilbuff", jArr.optJSONObject(i).optInt("ddlMilbuff"))
								.put("ddlMilcow", jArr.optJSONObject(i).optInt("ddlMilcow"))
								.put("ddlTotanimal", jArr.optJSONObject(i).optInt("ddlTotanimal"))
								.put("ddlDob", jArr.optJSONObject(i).optString("ddlDob"))
								.put("ddlNomine", "null")
								.put("ddlMaddress", "null")
								.put("ddlGender", "Male")
								.put("ddlGivingall", "Yes")
								.put("ddlForceagt", 2)
								.put("IsCustomer", true)
								.put("IsEmployee", false)
								.put("IsVendor", true)
								.put("businessPartnerCategory", "BF522D0F827149BEAD455B6E7F6EEE9E")
								.put("ddlFarmerregcode", jArr.optJSONObject(i).optDouble("ddlFarmerregcode"))
								.put("searchKey", jArr.optJSONObject(i).optString("searchKey"))
								.put("ddlWindowname", "Farmer Registration")
								.put("ddlVlagt", new Constants().BUSINESS_PARTNER_ID)
						);
						// verifyStoragePermissions runs before every save on API 23 and above.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							Permissions.verifyStoragePermissions(LoginPage.this);
						}
						new SaveDataInExternalStorage().saveDataOffline(k.optJSONObject("data"), LoginPage.this, FarmerPreRegistrationFragment.class.getName(), false);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (serviceUrl.equalsIgnoreCase(Constants.BASE_RIL_URL + syncedmilkreceipts_url)) {
			// The milk-receipt file for this vlcc is deleted, then each returned receipt is
			// reshaped and passed to saveDataOffline with isOffline false.
			if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {
				String fileName = MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt";
				new SaveDataInExternalStorage().deleteFile(fileName);

				JSONObject jsonObject = response.optJSONObject("response");
				JSONArray jArr = jsonObject.optJSONArray("data");
				for (int i = 0; i < jArr.length(); i++) {
					try {

						// transactiondate arrives as a date, a T, then a time. The date part is
						// split on "-" and reversed, so a value shaped yyyy-MM-ddTHH:mm:ss gives
						// Date dd-MM-yyyy, while transactiondate itself is kept with the T
						// replaced by a space.
						String[] dateTime = jArr.optJSONObject(i).optString("transactiondate").split("T");
						String[] dateTimes = dateTime[0].split("-");

						String date = dateTimes[2] + "-" + dateTimes[1] + "-" + dateTimes[0];
						JSONObject k = new JSONObject();
						// shift becomes E for "Evening" in any case or exactly "E", and M for
						// anything else, an empty value included; isreject becomes Y only for the
						// exact text "true", otherwise N.
						String shiftValue = jArr.optJSONObject(i).optString("shift");
						k.put("data", new JSONObject().put("_entityName", "DDL_Milkreceipt")
								.put("farcode", jArr.optJSONObject(i).optString("farcode"))
								.put("product", jArr.optJSONObject(i).optString("product"))
								.put("client", new Constants().CLIENT_ID)
								.put("organization", new Constants().CC_ORG_ID)
								.put("vlcc", new Constants().VLCC)
								.put("vlcp", new Constants().BUSINESS_PARTNER_ID)
								.put("amount", jArr.optJSONObject(i).optDouble("amount"))
								.put("rate", jArr.optJSONObject(i).optDouble("rate"))
								.put("totamount", jArr.optJSONObject(i).optDouble("totamount"))
								.put("weight", jArr.optJSONObject(i).optDouble("weight"))
								.put("incltr", jArr.optJSONObject(i).optDouble("incltr"))
								.put("incamount", jArr.optJSONObject(i).optDouble("incamount"))
								.put("fat", jArr.optJSONObject(i).optDouble("fat"))
								.put("rEC", jArr.optJSONObject(i).optString("rEC"))
								.put("snf", jArr.optJSONObject(i).optDouble("snf"))
								.put("clr", jArr.optJSONObject(i).optDouble("clr"))
								.put("ddlFarmerregcode", jArr.optJSONObject(i).optString("farcode"))
								.put("isreject", "true".equals(jArr.optJSONObject(i).optString("isreject")) ? "Y" : "N")
								.put("shift", "Evening".equalsIgnoreCase(shiftValue) || "E".equals(shiftValue) ? "E" : "M")
								.put("transactiondate", jArr.optJSONObject(i).optString("transactiondate").replace("T", " "))
								.put("Date", date)
								.put("isOffline", false)
								.put("milkType", jArr.optJSONObject(i).optString("product$_identifier"))

						);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							Permissions.verifyStoragePermissions(LoginPage.this);
						}
						new SaveDataInExternalStorage().saveDataOffline(k.optJSONObject("data"), LoginPage.this, MilkdataFragment.class.getName(), false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (serviceUrl.equalsIgnoreCase(Constants.BASE_RIL_URL + latestRatechart_url)) {

			// The new version is the first row of this reply; the old one is the first row of the
			// reply stored under RATE_CHART, or the text "null" when nothing is stored. Equal ids
			// show a no-update toast; otherwise this reply becomes RATE_CHART and the rate values
			// are fetched.
			if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

				JSONObject jObj = null;
				int oldRc = 0;
				if (!DataValidation.isNullString(SharedPref.readString("RATE_CHART"))) {
					try {
						jObj = new JSONObject(SharedPref.readString("RATE_CHART"));
						oldRc = 1;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				JSONObject latestId = null;
				if (response.optJSONObject("response").optJSONArray("data").length() > 0) {
					latestId = (response.optJSONObject("response").optJSONArray("data").optJSONObject(0));
					latestratechartid = latestId.optString("id");
				}

				JSONObject oldId = null;
				if (oldRc == 1) {
					oldId = (jObj.optJSONObject("response").optJSONArray("data").optJSONObject(0));
				}
				String ratechartid = "null";
				if (oldRc == 1) {
					ratechartid = oldId.optString("id");
				}

				// When no latest version id is known, nothing is done.
				if (DataValidation.isNullString(latestratechartid)) {
				} else {
					if (latestId.optString("id").equalsIgnoreCase(ratechartid)) {
						Toast.makeText(getApplicationContext(), "there is no update for ratechart", Toast.LENGTH_LONG).show();
					} else {
						try {
							SharedPref.writeString("RATE_CHART", response.toString());
						} catch (Exception e) {
						}
						try {
							getLatestratechartvalues();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (serviceUrl.equalsIgnoreCase(Constants.BASE_RIL + finalDataUrl)) {
			// On success the first ratechartversiondata object and the totalRows count go into
			// SharedPref, and the version object is also written to a per-vlcc RateChart_Version
			// file.
			if (response.optJSONObject("response").optString("status").equalsIgnoreCase("0")) {

				JSONObject jsonObject = response.optJSONObject("response");
				JSONArray ratechartarray = jsonObject.optJSONArray("ratechartversiondata");
				JSONObject rateobj = ratechartarray.optJSONObject(0);

				SharedPref.writeString("ratechartversion", rateobj.toString());
				SharedPref.writeString("totalrowsofrc", String.valueOf(jsonObject.optInt("totalRows")));
				String fileName = "RateChart_Version_" + new Constants().VLCC + ".txt";
				new SaveDataInExternalStorage().deleteFile(fileName);
				new SaveDataInExternalStorage().writeToFile(rateobj.toString(), fileName);

				try {
					FmrRegDBHelper dbHelper = new FmrRegDBHelper(getApplicationContext());
					mDb = dbHelper.getWritableDatabase();
					// The delete and the inserts run in one transaction: if any row fails, for
					// example a fat or snf value Double.parseDouble cannot read,
					// setTransactionSuccessful is skipped, endTransaction rolls back, and the old
					// rate chart, deletion included, stays in place.
					mDb.beginTransaction();
					try {
					long delete = mDb.delete("ratechart", null, null);
					System.out.println("delete" + delete);
					JSONArray jArr = jsonObject.optJSONArray("data");
					if (jArr.length() > 0) {
						// The statement is compiled once and reused for every row; values are
						// bound by position as product, fat, snf and final rate, with fat and snf
						// stored as numbers and the rate as text.
						SQLiteStatement insStmt = mDb.compileStatement("INSERT INTO ratechart VALUES (?,?,?,?);");
						try {
						for (int i = 0; i < jArr.length(); i++) {
							final String productname = jArr.optJSONObject(i).optString("product");
							final String fat = jArr.optJSONObject(i).optString("fat");
							final String snf = jArr.optJSONObject(i).optString("snf");
							final String finalrate = jArr.optJSONObject(i).optString("finalRate");

							insStmt.clearBindings();
							insStmt.bindString(1, productname);
							insStmt.bindDouble(2, Double.parseDouble(fat));
							insStmt.bindDouble(3, Double.parseDouble(snf));
							insStmt.bindString(4, finalrate);
							insStmt.execute();
						}
						} finally {
							insStmt.close();
						}
					}
					mDb.setTransactionSuccessful();
					} finally {
						mDb.endTransaction();
						mDb.close();
					}
					mDb = dbHelper.getReadableDatabase();
					// The table is counted again and compared with the server's totalRows: 500
					// reported and 500 stored opens Home, while 498 stored shows an error toast
					// and re-enables the login button so the user can try again.
					Cursor cursor = mDb.query("ratechart", null, null, null, null, null, null);
					int rows_num = cursor.getCount();
					cursor.close();
					mDb.close();
					dialog1.dismiss();
					if (Integer.valueOf(SharedPref.readString("totalrowsofrc")) == rows_num) {
						Toast toast = Toast.makeText(LoginPage.this, "Congrats: Login Successfull", Toast.LENGTH_SHORT);
						toast.show();
						Intent intent = new Intent(getApplicationContext(), Home.class);
						intent.putExtra("login", "login");
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						finish();
					} else {
						Toast.makeText(LoginPage.this, "Data didn't synced properly", Toast.LENGTH_SHORT).show();
						btLogin.setBackgroundResource(R.drawable.rippleeffect);
						btLogin.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// When the rate service reports failure, the server's msg is shown with a warning
				// about milk receipts; OK still opens Home and stores norcversion as "rc".
				dialog1.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginPage.this);
				builder.setMessage(response.optJSONObject("response").optString("msg") + "!\nUser not able to do Milk Receipt");
				//Ok Button starts here
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Toast toast = Toast.makeText(LoginPage.this, "Congrats: Login Successfull", Toast.LENGTH_SHORT);
						toast.show();
						Intent intent = new Intent(getApplicationContext(), Home.class);
						intent.putExtra("login", "login");
						startActivity(intent);
						sp.writeString("norcversion", "rc");
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						finish();
						dialog.cancel();
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	/**
	 * Shows the please-wait dialog only when it is not already showing; any exception from showing
	 * it is ignored.
	 */
	private void showpDialog() {
		try {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Dismisses the please-wait dialog only when it is showing; any exception from dismissing it
	 * is ignored.
	 */
	private void hidepDialog() {
		try {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Inserts one rate-chart row into named columns through ContentValues and closes the database
	 * afterwards; the insert result, -1 when SQLite rejects the row, is only printed.
	 */
	public void saveratechart(String productname, String fat, String snf, String finalrate) {
		FmrRegDBHelper dbHelper;
		try {
			dbHelper = new FmrRegDBHelper(getApplicationContext());
			mDb = dbHelper.getWritableDatabase();
			ContentValues cVal = new ContentValues();
			cVal.put("productid", productname);
			cVal.put("fat", fat);
			cVal.put("snf", snf);
			cVal.put("finalrate", finalrate);
			long insert = mDb.insert("ratechart", null, cVal);
			System.out.println("rcs" + insert);
			mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets login_url before posting so parseJsonResult can recognise the reply; the request body
	 * carries only the user name.
	 */
	private void userlogin() throws Exception {

		login_url = "ws/com.saksham.dodla.AppLoginData";
		service.makeJsonObjectRequestPost(Constants.BASE_RIL + login_url, new JSONObject().put("data", new JSONObject().put("username", username)), true);
	}

	/**
	 * Handles request code 2 from the login button. Index 3 of the requested array is
	 * WRITE_EXTERNAL_STORAGE, so login continues only when that permission is granted; the other
	 * results are not checked here. A denial shows a toast and leaves the user on this screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 3 && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
						setAppStoragePath();
					}
					makeLoginRequest();

				} else {
					Toast.makeText(LoginPage.this, "Please accept permissions otherwise app will not function as expected.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Builds a fixed folder under the app's external files directory, creates it with any missing
	 * parents, and hands its path to AppController even when creation failed, after showing a
	 * toast.
	 */
	private void setAppStoragePath() {
		String root = getExternalFilesDir(null)
				.getAbsolutePath();
		root = root + "/" + "DodlaStore";
		File dir = new File(root);
		// Make sure the path directory exists.
		if (!dir.exists()) {
			// Make it, if it doesn't exist
			boolean success = dir.mkdirs();
			if (!success) {
				Toast.makeText(LoginPage.this, "Could not create app storage directory", Toast.LENGTH_SHORT).show();
			}
		}
		AppController.getInstance().setStoragePath(dir.getAbsolutePath());
	}


	/**
	 * Both buttons call the same listener, which tells them apart by its which argument,
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(LoginPage.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", okListener)
				.create()
				.show();
	}

	/**
	 * Yes opens the system app-details screen for the package named in the URI; Cancel closes this
	 * activity.
	 */
	private void explain(String msg) {
		androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
		dialog.setMessage(msg)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.parse("package:com.exampledemo.sampleuser.marshmallowpermission")));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						finish();
					}
				});
		dialog.show();
	}

	/**
	 * Dismissing dialog1 keeps the progress dialog from staying attached to a stopped activity.
	 * Hiding the keyboard throws when nothing has focus, since getCurrentFocus then returns null,
	 * and that exception is ignored.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (dialog1 != null && dialog1.isShowing()) {
			dialog1.dismiss();
		}
		try {
			InputMethodManager input_Method_Manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			input_Method_Manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	/**
	 * Routes a tapped notification whose additionalData has an activityToBeOpened value starting
	 * with supervisor- or executive- to Home; any other tap, or one without data, does nothing.
	 * For example supervisor-42 sends From=supervisorconfirmation with supfarmid=42, and
	 * executive-42 sends From=executiveconformation with exefarmid=42.
	 */
	public class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
		/**
		 * Called when a notification is opened.
		 *
		 * @param result The opened notification and the action taken on it.
		 */
		@Override
		public void notificationOpened(OSNotificationOpenResult result) {
			OSNotificationAction.ActionType actionType = result.action.type;
			JSONObject data = result.notification.payload.additionalData;
			String screen = data == null ? "" : data.optString("activityToBeOpened");
			boolean supervisor = screen.startsWith("supervisor-");
			if (supervisor || screen.startsWith("executive-")) {
				Intent intent = new Intent(getApplicationContext(), Home.class);
				// NEW_TASK is needed because Home is started from the application context, not
				// from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("From", supervisor ? "supervisorconfirmation" : "executiveconformation");
				// Everything after the first "-" is passed on, so supervisor-7-b gives 7-b.
				intent.putExtra(supervisor ? "supfarmid" : "exefarmid", screen.substring(screen.indexOf('-') + 1));
				getApplicationContext().startActivity(intent);
			}
		}
	}

	/**
	 * Rebuilds the user settings from a saved login reply, clearing and rewriting the keys the
	 * online branch uses. Here the partner id and name come from the ID and name fields, and the
	 * chilling-centre keys are read from ChillingCenterID and CC-Org for every role. autotare and
	 * defaultmilktype are neither cleared nor written, so they keep their values from the last
	 * online login.
	 */
	public void offlinelogin(JSONObject response) {

		JSONObject jsonObject1 = response.optJSONObject("response").optJSONObject("data");
		id = jsonObject1.optString("UserID");
		bp = jsonObject1.optString("ID");
		bpname = jsonObject1.optString("name");
		vlcc = jsonObject1.optString("vlccID");
		vlccname = jsonObject1.optString("vlccName");
		ratechartid = jsonObject1.optString("ratechartID");
		ratechartname = jsonObject1.optString("ratechartName");

		SharedPref.removeData("ID");
		SharedPref.removeData("BPartnerId");
		SharedPref.removeData("BPartnerName");
		SharedPref.removeData("VlccName");
		SharedPref.removeData("VlccId");
		SharedPref.removeData("ratechartID");
		SharedPref.removeData("ratechartName");
		SharedPref.removeData("FARMER_COUNT");
		SharedPref.removeData("USER_ROLE");
		SharedPref.removeData("clientId");
		SharedPref.removeData("orgID");
		SharedPref.removeData("vlcccode");
		SharedPref.removeData("Milkproducts");
		SharedPref.removeData("vlcpcode");
		SharedPref.removeData("vlcccode");
		SharedPref.removeData("ChillingCenterID");
		SharedPref.removeData("CC-Org");
		SharedPref.removeData("categiryid");
		SharedPref.removeData("categiryname");
		SharedPref.removeData("Vlccforemployes");
		SharedPref.removeData("Weightround");
		SharedPref.removeData("Analyserround");
		SharedPref.removeData("Analyserdecimal");
		SharedPref.removeData("Weightdecimal");
		SharedPref.removeData("subcategiry");
		SharedPref.removeData("localsalesbpid");
		SharedPref.removeData("localsalesbpname");
		SharedPref.removeData("vlccShowIncentive");
		SharedPref.removeData("SNFMultiplier");
		SharedPref.removeData("SNFConstant");


		SharedPref.writeString("ID", id);
		SharedPref.writeString("BPartnerId", bp);
		SharedPref.writeString("BPartnerName", bpname);
		SharedPref.writeString("VlccName", vlccname);
		SharedPref.writeString("VlccId", vlcc);
		SharedPref.writeString("ratechartID", ratechartid);
		SharedPref.writeString("ratechartName", ratechartname);
		SharedPref.writeString("vlcpcode", jsonObject1.optString("vlcpcode"));
		SharedPref.writeString("vlcccode", jsonObject1.optString("vlcccode"));
		SharedPref.writeString("clientId", jsonObject1.optString("ClientID"));
		SharedPref.writeString("orgID", jsonObject1.optString("OrgID"));
		SharedPref.writeString("ChillingCenterID", jsonObject1.optString("ChillingCenterID"));
		SharedPref.writeString("CC-Org", jsonObject1.optString("CC-Org"));
		SharedPref.writeString("Milkproducts", jsonObject1.optJSONArray("Product").toString());
		SharedPref.writeString("FARMER_COUNT", Integer.toString(jsonObject1.optInt("RowCount") + 1));
		SharedPref.writeString("USER_ROLE", jsonObject1.optString("Windowname"));
		SharedPref.writeString("categiryid", jsonObject1.optString("CategoryID"));
		SharedPref.writeString("categiryname", jsonObject1.optString("CategoryName"));
		SharedPref.writeString("subcategiry", jsonObject1.optString("Sub-Category"));
		SharedPref.writeString("localsalesbpid", jsonObject1.optJSONObject("localSalesBP").optString("SalesBpID"));
		SharedPref.writeString("localsalesbpname", jsonObject1.optJSONObject("localSalesBP").optString("SalesBP"));


		if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("Employee")) {
			SharedPref.writeString("Vlccforemployes", jsonObject1.optJSONArray("VLCC").toString());
		}

		if (SharedPref.readString("USER_ROLE").equalsIgnoreCase("VLCP")) {

			SharedPref.writeString("Weightround", jsonObject1.optString("WeightRound"));
			SharedPref.writeString("Analyserround", jsonObject1.optString("AnalyserRound"));
			SharedPref.writeString("Analyserdecimal", jsonObject1.optString("AnalyserDecimal"));
			SharedPref.writeString("Weightdecimal", jsonObject1.optString("WeightDecimal"));
			SharedPref.writeString("vlccShowIncentive", jsonObject1.optString("vlccShowIncentive"));
			SharedPref.writeString("SNFMultiplier", jsonObject1.optString("SNFMultiplier"));
			SharedPref.writeString("SNFConstant", jsonObject1.optString("SNFConstant"));
		}
	}

	/**
	 * F1 moves focus to the login button, F2 and F3 are consumed with no effect, and every other
	 * key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_F1:
				btLogin.requestFocus();
				return true;

			case KeyEvent.KEYCODE_F2:
			case KeyEvent.KEYCODE_F3:
				return true;

		}
		return super.onKeyDown(keyCode, event);
	}
}
