/*
 * Lists farmer registrations that are waiting for the current user's approval, filters them as the
 * user types, and opens SupervisorConfirmationFinalFragment inside this activity for the tapped
 * row. onResume calls getFarmarList, which records the request URL in farmers_url. parseJsonResult
 * acts only on the result carrying that name, and it fills bp, products and searchArray, which the
 * search watcher and the click listener share. A static reference to the live instance is kept for
 * getInstance, and the last-opened confirmation fragment is kept in a static field.
 */
package ssg.dodladairy1;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.fragments.SupervisorConfirmationFinalFragment;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;

public class farmerregdata extends AppCompatActivity implements IJsonParserInterface {

    /**
     * Set in onCreate, so getInstance returns the most recently created instance, or null before
     * any has been created or after that instance has been destroyed.
     */
    private static farmerregdata instance;
    ArrayAdapter<String> adapter;
    /**
     * farmers_url is the name parseJsonResult matches against. bpids_url belongs to a request
     * whose result that method does not handle.
     */
    String farmers_url, bpids_url;
    CallWebService service;
    private ListView lv;
    EditText inputSearch;
    TextView no_record;
    String[] farmerid;
    String[] farmername;
    JSONObject c;
    String response;
    JSONObject jsonObj;
    JSONArray jArr;
    HashMap<JSONObject, JSONObject> h1 = new HashMap<JSONObject, JSONObject>();
    String[] fname, code, vlcc, farid;
    int i, k, l, j;
    String bpid;
    /**
     * Maps each displayed row text "name--code--vlcc" to the farmer's id. When two texts are
     * identical, only the last id is kept.
     */
    Map<String, String> bp = new HashMap<String, String>();
    private String FarmerName, FarmerCode, phone, Totanimals, MilchCows, DryCows, MilchBuffs, DryBuffs, AadharNo, abpname, abpid;
    String ids;
    /**
     * Remains null until a load succeeds. Until then, typing throws inside the watcher and falls
     * back to the full list.
     */
    JSONArray searchArray = null;
    ArrayList<String> products = new ArrayList<>();
    FrameLayout frame;
    /**
     * Holds the fragment opened by the most recent tap.
     */
    public static SupervisorConfirmationFinalFragment supervisorConfirmationFinalFragment;
    Fragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_executivefarmers);
        // Published before any request is made, so getInstance returns this activity once it has
        // been created.
        instance = this;
        service = new CallWebService(this);


        no_record = (TextView) findViewById(R.id.no_recd);
        lv = (ListView) findViewById(R.id.list_view);
        inputSearch = (EditText) findViewById(R.id.inputSearch);

        try {
            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ArrayList<String> filterListproduct = new ArrayList<String>();

                    try {
                        // The match is a case-insensitive substring test. For example, "f01"
                        // matches "Suresh--F01--V7".
                        for (int i = 0; i < searchArray.length(); i++) {
                            if (searchArray.optJSONObject(i).optString("searchKey").toString().toLowerCase()
                                    .contains(inputSearch.getText().toString().toLowerCase())) {
                                filterListproduct.add(searchArray.optJSONObject(i).optString("searchKey").toString());

                            }

                        }
                        // An empty query switches back to the complete products list.
                        if (inputSearch.getText().length() > 0) {

                            adapter = new ArrayAdapter<String>(farmerregdata.this,
                                    R.layout.list_item, R.id.product_name, filterListproduct);

                            lv.setAdapter(adapter);

                        } else {
                            adapter = new ArrayAdapter<String>(farmerregdata.this, R.layout.list_item,
                                    R.id.product_name, products);
                            lv.setAdapter(adapter);

                        }
                        // The "No search result found" message shows when the query matches
                        // nothing. The text set in the other branch is what parseJsonResult shows
                        // later.
                        if (filterListproduct.size() > 0) {
                            no_record.setVisibility(View.GONE);
                            lv.setVisibility(View.VISIBLE);

                            no_record.setText("No record found");

                        } else {
                            // Also reached with an empty query when no rows were loaded.
                            lv.setVisibility(View.GONE);

                            no_record.setVisibility(View.VISIBLE);

                            no_record.setText("No search result found");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any exception, including a null searchArray, the full list is
                        // restored.
                        adapter = new ArrayAdapter<String>(farmerregdata.this, R.layout.list_item, R.id.product_name, products);
                        lv.setAdapter(adapter);

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
        }
    }

    private void getbpid() throws Exception {
        // Requests approval-history rows for the current user whose status is Waiting.
        // parseJsonResult ignores this result, because its name is not the farmers URL.
        bpids_url = "DDL_Frapprovalhistory?" + new Constants().USER_N_PASSWORD + "&_where=user=%27" + new Constants().USER_ID + "%27%20and%20status=%27Waiting%27";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + bpids_url, true);
    }

    private void getFarmarList() throws Exception {
        // Same BusinessPartner filter as the executive list, but without the farmer-type condition
        // and without a property selection, so whole records are returned. They are sorted newest
        // first.
        farmers_url = "BusinessPartner?" + new Constants().USER_N_PASSWORD + "&_where=ddlWindowname=%27Farmer%20Registration%27%20and%20ddlNxtaprvr=%27" + new Constants().USER_ID+"%27%20and%20ddlApprlstatus=%27Waiting%27&_sortBy=creationDate%20desc";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + farmers_url, true);

    }

    @Override
    public void parseJsonResult(JSONObject response, String WebServiceName) {
        // A result is handled only if its name equals the base URL plus farmers_url, so
        // getFarmarList must have run first.
        if (WebServiceName.equalsIgnoreCase(Constants.BASE_RIL_URL + farmers_url)) {
            System.out.println("farmers RESPONSE : " + response.toString());


            // Only a status of "0" updates the screen. A missing "response" object throws here,
            // outside the try.
            if ((response.optJSONObject("response").optString("status").equalsIgnoreCase("0"))) {


                try {
                    JSONArray arr = response.optJSONObject("response").optJSONArray("data");
                    l = arr.length();

                    fname = new String[arr.length()];
                    code = new String[arr.length()];

                    vlcc = new String[arr.length()];
                    farid = new String[arr.length()];


                    for (i = 0; i < arr.length(); i++) {
                        fname[i] = arr.optJSONObject(i).optString("name");
                        vlcc[i] = arr.optJSONObject(i).optString("ddlVlcc$_identifier");
                        code[i] = arr.optJSONObject(i).optString("ddlFarmerregcode");
                        farid[i] = arr.optJSONObject(i).optString("id");
                        // Entries from earlier loads stay in bp. Lookups use only the texts
                        // currently displayed.
                        bp.put(fname[i] + "--" + code[i] + "--" + vlcc[i], farid[i]);

                    }
                    // A new list replaces the old one, so a new adapter is attached below. The
                    // watcher reads this field each time it runs.
                    products = new ArrayList<>();
                    searchArray = new JSONArray();
                    for (i = 0; i < l; i++) {


                        searchArray.put(new JSONObject().put("searchKey", fname[i] + "--" + code[i] + "--" + vlcc[i])); // for search

                        products.add((fname[i] + "--" + code[i] + "--" + vlcc[i]));   // show in list
                    }

                    // With zero rows, the label shows the text it last held, which is "No record
                    // found" after any search that matched something.
                    if (products.size() > 0) {
                        no_record.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                    } else {
                        lv.setVisibility(View.GONE);

                        no_record.setVisibility(View.VISIBLE);

                    }
                    adapter = new ArrayAdapter<String>(farmerregdata.this,
                            R.layout.list_item, R.id.product_name, products);
                    lv.setAdapter(adapter);
                    lv.setClickable(true);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {

                            // The visible text of the tapped row from the current adapter,
                            // filtered or full. The bp lookup turns it back into an id.
                            String selectedFromList = (String) lv.getItemAtPosition(myItemInt);
                            // This listener has no try, so any failure here propagates out of the
                            // click callback.
                            String farmerids = bp.get(selectedFromList);
                            Bundle bundle = new Bundle();

                            bundle.putString("farmerid", farmerids);
                            fragment = new SupervisorConfirmationFinalFragment();
                            fragment.setArguments(bundle);
                            supervisorConfirmationFinalFragment = ((SupervisorConfirmationFinalFragment) fragment);
                            // Uses this activity's own fragment manager.
                            FragmentManager fm = farmerregdata.this.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            // R.id.frame is looked up in this activity's own layout. The
                            // back-stack entry lets Back return to the list.
                            fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("home");
                            fragmentTransaction.commitAllowingStateLoss();
                            farmerregdata.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                            // Shows the row text immediately followed by the looked-up id.
                            Toast.makeText(getApplicationContext(), selectedFromList + farmerids, Toast.LENGTH_SHORT).show();
                        }
                    });


                } catch (Exception e) {
                    // Any failure while parsing, such as a missing data array, keeps the previous
                    // list and shows a short error toast.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to load records", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The list is reloaded on every resume so that it reflects the current waiting
            // registrations.
            getFarmarList();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points to this instance, so a newer instance
        // registered in onCreate is not erased.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null before any instance has been created and after the registered one has been
     * destroyed, so callers must check for null.
     */
    public static farmerregdata getInstance() {
        return instance;
    }

}
