/*
 * Lists farmer registrations that await approval by the user whose id is in Constants.USER_ID, and
 * lets that user filter them and open one for confirmation. onCreateView inflates the layout,
 * sends the request through CallWebService, then has searchFarmer look up the list, search box and
 * empty-state label and attach the filter. The result is passed to setExecutiveConfirmationdata,
 * which builds the name--code--vlcc labels, the label-to-id map farm and the searchArray that the
 * filter reads. Tapping a label looks up its id in farm and swaps in
 * ExecutiveConformationFragment. onResume sends the request again, so it runs on first display and
 * each time the fragment returns to the foreground.
 */
package ssg.dodladairy1.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;

public class executiveConfirmationFragmentList extends Fragment {

    // Farmer labels shown in the list
    ArrayList<String> products;
    CallWebService service;
    String response;
    /**
     * fname, code, vlcc and farid are parallel arrays: entry i of each holds one field of row i of
     * the last response.
     */
    String[] fname, code, vlcc, farid, farmerid, farmername;
    /**
     * rowIndex is a field reused as the counter of both loops in setExecutiveConfirmationdata.
     */
    int rowIndex, secondIndex;
    JSONObject jsonObj;
    JSONArray jArr;
    int itemCount;
    View view;
    ArrayAdapter<String> adapter;
    String ids, bpid;
    JSONObject jsonObject;
    HashMap<JSONObject, JSONObject> lookupValue = new HashMap<>();
    private ListView lv;
    // Mapping from composite label -> farmer id
    Map<String, String> farm = new HashMap<>();
    int totalCount;
    EditText inputSearch;
    /**
     * Stays null until the first response is parsed, and the text filter depends on it.
     */
    JSONArray searchArray = null;
    TextView no_record;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        // The new layout goes into view but is not attached and searchFarmer is not run again, so
        // lv, inputSearch and no_record keep their earlier views.
        view = ((LayoutInflater) getActivity().getSystemService("layout_inflater"))
                .inflate(R.layout.activity_executivefarmers, null);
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

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.activity_executivefarmers, container, false);


        // onResume sends its later requests through this same service.
        service = new CallWebService(getActivity());
        try {
            // A failed request is only printed; the empty layout is still returned and shown.
            getExecutiveFarmarList();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


        try {
            // Home.mToolbar is static and may not be set yet, so any failure to set the title is
            // ignored.
            Home.mToolbar.setTitle("Executive Confirmation");
        } catch (Exception e) {
        }

        // Must run after inflation because it finds its widgets inside view, and it assigns the lv
        // and no_record that setExecutiveConfirmationdata needs.
        searchFarmer();

        return view;
    }

    private void searchFarmer() {
        no_record = (TextView) view.findViewById(R.id.no_recd);
        lv = (ListView) view.findViewById(R.id.list_view);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);

        try {
            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    // Rebuilt on every keystroke from the full searchArray, so deleting characters
                    // widens the match again.
                    ArrayList<String> productName = new ArrayList<String>();
                    try {
                        for (int index = 0; index < searchArray.length(); index++) {
                            // Case-insensitive substring match on the whole label: typing "f01"
                            // matches "A--F012--V3" because the lowercased label contains "f01".
                            if (searchArray.optJSONObject(index).optString("searchKey").toString().toLowerCase()
                                    .contains(inputSearch.getText().toString().toLowerCase())) {
                                productName.add(searchArray.optJSONObject(index).optString("searchKey").toString());
                            }
                        }
                        // An empty box shows the full products list rather than the empty filtered
                        // list.
                        if (inputSearch.getText().length() > 0) {
                            adapter = new ArrayAdapter<>
                                    (getActivity(), R.layout.list_item,
                                            R.id.product_name, productName);
                            lv.setAdapter(adapter);
                        } else {
                            adapter = new ArrayAdapter<>
                                    (getActivity(), R.layout.list_item,
                                            R.id.product_name, products);
                            lv.setAdapter(adapter);
                        }
                        // Checks the filtered list while text is present and the full list
                        // otherwise, showing the empty-state label with search wording when that
                        // list is empty.
                        if (inputSearch.getText().length() > 0 ? productName.size() > 0 : products.size() > 0) {
                            no_record.setVisibility(View.GONE);
                            lv.setVisibility(View.VISIBLE);
                            no_record.setText("No record found");
                        } else {

                            lv.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                            no_record.setText("No search result found");

                        }
                    } catch (Exception e) {
                        // Reached, for example, when text is typed before any data has arrived:
                        // searchArray is still null, so the loop throws.
                        e.printStackTrace();
                        try {
                            // Fallback: show all products when search fails
                            adapter = new ArrayAdapter<>
                                    (getActivity(), R.layout.list_item,
                                            R.id.product_name, products);
                            lv.setAdapter(adapter);
                        } catch (Exception e1) {
                            // Intentionally empty
                        }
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
        } catch (Exception e) {

        }
    }

    private void getExecutiveFarmarList() throws Exception {
        // The OData-style where clause is URL-encoded (%27 is a quote, %20 a space). It selects
        // Farmer Registration records of Mobile type whose next approver is the current user and
        // whose status is Waiting, newest first. It returns only the registration code, id, VLCC
        // and name fields. The string is kept in the static Home.executiveFarmers_url.
        Home.executiveFarmers_url = "BusinessPartner?" + new Constants().USER_N_PASSWORD
                + "&_where=ddlWindowname=%27Farmer%20Registration%27%20and%20ddlNxtaprvr=%27" + new Constants().USER_ID
                + "%27%20and%20ddlFarmertype=%27Mobile%27%20and%20ddlApprlstatus=%27Waiting%27&_sortBy=creationDate%20desc&_selectedProperties=ddlFarmerregcode,id,ddlVlcc,name";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.executiveFarmers_url, true);
    }


    public void setExecutiveConfirmationdata(JSONObject jObj) {
        // Expects an object shaped {"response":{"data":[...]}}. Any exception here, such as a
        // missing key or a null lv or no_record, is caught below and ignored, so the list keeps
        // its earlier contents.
        try {
            JSONObject response = jObj.optJSONObject("response");
            JSONArray dataArray = response.optJSONArray("data");

            // Track total number of farmers
            totalCount = dataArray.length();

            // Prepare arrays for name, code, vlcc, and id
            fname = new String[dataArray.length()];
            code = new String[dataArray.length()];
            vlcc = new String[dataArray.length()];
            farid = new String[dataArray.length()];

            // Populate arrays from JSON
            for (rowIndex = 0; rowIndex < dataArray.length(); rowIndex++) {
                fname[rowIndex] = dataArray.optJSONObject(rowIndex).optString("name");
                vlcc[rowIndex] = dataArray.optJSONObject(rowIndex).optString("ddlVlcc$_identifier");
                code[rowIndex] = dataArray.optJSONObject(rowIndex).optString("ddlFarmerregcode");
                // The label built from these three fields is the key into farm. Two rows with the
                // same name, code and VLCC share one key, so the later id replaces the earlier
                // one. Entries from earlier loads are never removed from farm.
                farid[rowIndex] = dataArray.optJSONObject(rowIndex).optString("id");

                // Key: name--code--vlcc, Value: farid
                farm.put(fname[rowIndex] + "--" + code[rowIndex] + "--" + vlcc[rowIndex], farid[rowIndex]);
            }

            // Build label list and search array
            products = new ArrayList<>();
            // Rebuilt on each response, so the filter always searches the latest labels.
            searchArray = new JSONArray();
            for (rowIndex = 0; rowIndex < totalCount; rowIndex++) {
                searchArray.put(new JSONObject().put("searchKey", fname[rowIndex] + "--" + code[rowIndex] + "--" + vlcc[rowIndex]));
                products.add(fname[rowIndex] + "--" + code[rowIndex] + "--" + vlcc[rowIndex]);
            }

            // Show or hide no-record text
            if (products.size() > 0) {
                // Shown when the response has at least one row; the label's text is not changed
                // here.
                no_record.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            } else {
                lv.setVisibility(View.GONE);
                no_record.setVisibility(View.VISIBLE);
            }

            // Configure ListView with the simple adapter
            adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, R.id.product_name, products);
            // Replaces any filtered adapter, so a new response clears the effect of text already
            // in the search box until the next keystroke.
            lv.setAdapter(adapter);
            lv.setClickable(true);

            // Handle item clicks to route to the confirmation screen
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        // Read selected label
                        String selectedItem = (String) lv.getItemAtPosition(position);
                        // Resolve farmer id via map
                        String matchValue = farm.get(selectedItem);
                        // Pass farmer id to the confirmation fragment
                        Bundle bundle = new Bundle();
                        // Lookup is by the exact label text, so it also works on filtered rows,
                        // which are copies of the same labels. It is null if no label matches.
                        bundle.putString("farmerid", matchValue);
                        Fragment fragment = new ExecutiveConformationFragment();
                        fragment.setArguments(bundle);
                        // Stored statically so that code elsewhere can reach the open confirmation
                        // screen.
                        Home.executiveConformationFragment = (ExecutiveConformationFragment) fragment;
                        FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right,
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                        ft.replace(R.id.frame, fragment, "Home").addToBackStack("home");
                        // commitAllowingStateLoss does not throw if the activity has already saved
                        // its state; the transaction may then be lost on restore.
                        ft.commitAllowingStateLoss();
                        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {

        super.onResume();
        try {
            // Sends a fresh request on each resume; the list is only rebuilt once
            // setExecutiveConfirmationdata receives the result.
            getExecutiveFarmarList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
