/*
 * Shows the farmer registrations that are waiting for the current user's approval, lets the user
 * filter them by typing, and opens a confirmation screen for the one that is tapped. Each time the
 * activity resumes, getFarmarList sends a GET request and stores its URL in farmers_url.
 * parseJsonResult only handles a result whose name equals that URL. It fills the shared fields bp,
 * products and searchArray, which the search watcher and the click listeners then read. A tapped
 * row's text is looked up in bp to get the farmer id, and that id is passed to
 * ExecutiveConformationFragment inside Home.
 */
package ssg.dodladairy1;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.ExecutiveConformationFragment;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;

public class executivefarmers extends AppCompatActivity implements IJsonParserInterface {


    /**
     * Replaced rather than updated whenever the list contents change, because each list it wraps
     * is built anew.
     */
    ArrayAdapter<String> adapter;
    String farmers_url;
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
     * Maps each displayed row text "name--code--vlcc" to the farmer's id. If two farmers produce
     * the same text, the later put wins and both rows open that id.
     */
    Map<String, String> bp = new HashMap<String, String>();
    private String FarmerName, FarmerCode, phone, Totanimals, MilchCows, DryCows, MilchBuffs, DryBuffs, AadharNo, abpname, abpid;
    String ids;
    /**
     * Stays null until the first successful load. Until then the search watcher throws on
     * searchArray.length() and its catch restores the full list.
     */
    JSONArray searchArray = null;
    ArrayList<String> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_executivefarmers);

        // The activity is passed to the service because it implements IJsonParserInterface, which
        // is where parseJsonResult receives results.
        service = new CallWebService(this);



        no_record = (TextView) findViewById(R.id.no_recd);
        lv = (ListView) findViewById(R.id.list_view);
        inputSearch = (EditText) findViewById(R.id.inputSearch);


        // At first this wraps the empty products list, so the list is blank until a response has
        // been parsed.
        adapter = new ArrayAdapter<String>(executivefarmers.this,
                R.layout.list_item, R.id.product_name, products);
        lv.setAdapter(adapter);
        lv.setClickable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                try {
                    // The item is the visible text from whichever adapter is current, filtered or
                    // full, so the bp lookup works for both.
                    String selectedFromList = (String) lv.getItemAtPosition(myItemInt);
                    String farmerids = bp.get(selectedFromList);
                    Bundle bundle = new Bundle();

                    bundle.putString("farmerid", farmerids);

                    Fragment fragment = new ExecutiveConformationFragment();
                    fragment.setArguments(bundle);
                    // The static reference in Home is set before the transaction is committed.
                    Home.executiveConformationFragment = ((ExecutiveConformationFragment) fragment);
                    // The transaction runs in Home's fragment manager, so the fragment replaces
                    // the contents of R.id.frame in Home, not in this activity. If
                    // Home.getInstance() returns null, the NullPointerException is caught and only
                    // printed.
                    FragmentManager fm = Home.getInstance().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("home");
                    // commitAllowingStateLoss lets the commit go through even after the host's
                    // state has been saved, where commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();
                    executivefarmers.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        try {
            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ArrayList<String> filterListproduct = new ArrayList<String>();

                    try {
                        // Matching is a case-insensitive substring test on each stored key. For
                        // example, the query "ram" matches "Ramesh--F01--V12".
                        for (int i = 0; i < searchArray.length(); i++) {
                            if (searchArray.optJSONObject(i).optString("searchKey").toString().toLowerCase()
                                    .contains(inputSearch.getText().toString().toLowerCase())) {
                                filterListproduct.add(searchArray.optJSONObject(i).optString("searchKey").toString());

                            }

                        }
                        // An empty query shows the full products list. The loop above has already
                        // matched every key, because contains("") is always true.
                        if (inputSearch.getText().length() > 0) {

                            adapter = new ArrayAdapter<String>(executivefarmers.this,
                                    R.layout.list_item, R.id.product_name, filterListproduct);

                            lv.setAdapter(adapter);

                        } else {
                            adapter = new ArrayAdapter<String>(executivefarmers.this, R.layout.list_item,
                                    R.id.product_name, products);
                            lv.setAdapter(adapter);

                        }
                        // The "No search result found" message shows when the query matches
                        // nothing.
                        if (filterListproduct.size() > 0) {
                            no_record.setVisibility(View.GONE);
                            lv.setVisibility(View.VISIBLE);

                            // The label is hidden here, but this text is what shows if a later
                            // load returns no rows, since parseJsonResult only changes visibility.
                            no_record.setText("No record found");

                        } else {
                            // This branch is also reached when the query is empty and no rows were
                            // loaded.
                            lv.setVisibility(View.GONE);

                            no_record.setVisibility(View.VISIBLE);

                            no_record.setText("No search result found");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The fallback for any failure, such as searchArray still being null, is
                        // the unfiltered list.
                        adapter = new ArrayAdapter<String>(executivefarmers.this, R.layout.list_item, R.id.product_name, products);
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

    private void getFarmarList() throws Exception {
        // Asks for BusinessPartner records from the Farmer Registration window whose next approver
        // is the current user ID, whose farmer type is Farmer and whose approval status is
        // Waiting. The newest are returned first, and only the registration code, id, VLCC and
        // name are selected. %27 and %20 are the URL encodings of a quote and a space.
        farmers_url = "BusinessPartner?" + new Constants().USER_N_PASSWORD + "&_where=ddlWindowname=%27Farmer%20Registration%27%20and%20ddlNxtaprvr=%27" + new Constants().USER_ID+"%27%20and%20ddlFarmertype=%27Farmer%27%20and%20ddlApprlstatus=%27Waiting%27&_sortBy=creationDate%20desc&_selectedProperties=ddlFarmerregcode,id,ddlVlcc,name";
        // The full URL doubles as the request's name: parseJsonResult compares against it to
        // recognise this response.
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + farmers_url, true);

    }

    @Override
    public void parseJsonResult(JSONObject response, String WebServiceName) {
        // Results whose name is not the current farmers URL are ignored, so farmers_url must be
        // set by getFarmarList before a matching result arrives.
        if (WebServiceName.equalsIgnoreCase(Constants.BASE_RIL_URL + farmers_url)) {
            System.out.println("farmers RESPONSE : " + response.toString());


            // Only a status of "0" is processed. Any other status leaves the list as it was.
            if ((response.optJSONObject("response").optString("status").equalsIgnoreCase("0"))) {


                try {
                    JSONArray arr = response.optJSONObject("response").optJSONArray("data");
                    // The row count is kept so the second loop can rebuild the display lists from
                    // the arrays filled here.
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
                        // Entries are added and never removed, so bp also keeps rows from earlier
                        // loads. Only the texts currently shown are ever looked up.
                        bp.put(fname[i] + "--" + code[i] + "--" + vlcc[i], farid[i]);

                    }
                    // A new list is created instead of clearing the old one. This is why a new
                    // adapter must be set below, and why the search watcher, which reads the
                    // products field each time, sees the new rows.
                    products = new ArrayList<>();
                    searchArray = new JSONArray();
                    for (i = 0; i < l; i++) {


                        searchArray.put(new JSONObject().put("searchKey", fname[i] + "--" + code[i] + "--" + vlcc[i])); // for search

                        products.add((fname[i] + "--" + code[i] + "--" + vlcc[i]));   // show in list
                    }

                    // When there are no rows, the list is hidden and the no-record label shows
                    // whatever text it last held.
                    if (products.size() > 0) {
                        no_record.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                    } else {
                        lv.setVisibility(View.GONE);

                        no_record.setVisibility(View.VISIBLE);

                    }
                    adapter = new ArrayAdapter<String>(executivefarmers.this,
                            R.layout.list_item, R.id.product_name, products);
                    lv.setAdapter(adapter);
                    lv.setClickable(true);
                    // Installs the same click behaviour as onCreate on the list again, after its
                    // adapter has been replaced.
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                            try {
                                String selectedFromList = (String) lv.getItemAtPosition(myItemInt);
                                String farmerids = bp.get(selectedFromList);
                                Bundle bundle = new Bundle();

                                bundle.putString("farmerid", farmerids);

                                Fragment fragment = new ExecutiveConformationFragment();
                                fragment.setArguments(bundle);
                                Home.executiveConformationFragment = ((ExecutiveConformationFragment) fragment);
                                FragmentManager fm = Home.getInstance().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("home");
                                fragmentTransaction.commitAllowingStateLoss();
                                executivefarmers.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {

                }
            }

        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The list is reloaded on every resume, so returning from the confirmation screen
            // shows the current waiting set.
            getFarmarList();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }


}
