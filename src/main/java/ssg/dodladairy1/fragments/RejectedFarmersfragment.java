/*
 * Shows a searchable list of farmer registration records that the server returns for this user's
 * approval. onCreateView sets up the list, attaches a search watcher and sends a GET request built
 * from Constants. setRejectedFarmerListData then takes the server response, stores its data array
 * in searchArray and binds it to the RecyclerView. The search watcher reads searchArray on each
 * keystroke and rebinds a filtered copy, so it has nothing to filter until a response has been
 * stored. no_record is switched with the list to show the empty and no-match messages.
 */
package ssg.dodladairy1.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.AdapterRejectedFarmerList;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;

public class RejectedFarmersfragment extends Fragment {
    View view;
    EditText inputSearch;
    String farmerStatusarray[];
    private ListView lv;
    TextView no_record;
    ArrayAdapter<String> adapter;
    RecyclerView milkRecRecyclerView;
    CallWebService service;

    String fname[], code[], farid[], vlcc[];
    int i, l;
    HashMap<JSONObject, JSONObject> h1 = new HashMap<JSONObject, JSONObject>();
    Map<String, String> bp = new HashMap<String, String>();
    private AdapterRejectedFarmerList mAdapter;
    /**
     * Last data array taken from the server response. It is null until setRejectedFarmerListData
     * runs, and every search filters it.
     */
    JSONArray searchArray = null;
    ArrayList<String> farmerstatus = new ArrayList<String>();

    /**
     * On a configuration change the view field is replaced by a newly inflated layout that has no
     * parent. milkRecRecyclerView, no_record and inputSearch still refer to the views found in
     * onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.rejectedfarmers, null);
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

        view = inflater.inflate(R.layout.rejectedfarmers, container, false);

        service = new CallWebService(getActivity());
        milkRecRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
        milkRecRecyclerView.setLayoutManager(gridLayoutManager);
        // searchFarmer looks up no_record, which setRejectedFarmerListData writes to, so it has to
        // run before the request is sent.
        searchFarmer();
        getNewRegectedFarmerList();


        return view;
    }

    public void getNewRegectedFarmerList() {
        Constants c = new Constants();
        // Query on BusinessPartner for window name 'Farmer Registration', approver equal to
        // c.USER_ID and approval status 'Waiting', newest first. Only the registration code, id,
        // VLCC and name are returned. Quotes and spaces are percent-encoded as %27 and %20.
        Home.regectedFarmers_url = "BusinessPartner?" + c.USER_N_PASSWORD + "&_where=ddlWindowname=%27Farmer%20Registration%27" +
                "%20and%20ddlApprovedby=%27" + c.USER_ID + "%27%20and%20ddlApprlstatus=%27Waiting%27&_sortBy=creationDate%20desc&_selectedProperties=ddlFarmerregcode,id,ddlVlcc,name";



        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.regectedFarmers_url, true);
    }


    private void searchFarmer() {
        no_record = (TextView) view.findViewById(R.id.no_recd);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Rebuilt from searchArray on every keystroke, so filtering always starts from
                    // the full server list and never from the previous result.
                    JSONArray mjsonarry = new JSONArray();
                    try {
                        for (int i = 0; i < searchArray.length(); ++i) {
                            // Each record becomes one search string made of name, VLCC identifier,
                            // registration code and approval status, and optString gives an empty
                            // string for any missing key. Matching is a case-insensitive substring
                            // test, so typing "01" selects a record whose registration code
                            // contains "01".
                            String data = (searchArray.optJSONObject(i).optString("name") + "--" + searchArray.optJSONObject(i).optString("ddlVlcc$_identifier") + "--"  + searchArray.optJSONObject(i).optString("ddlFarmerregcode")+"Satatus :"+searchArray.optJSONObject(i).optString("ddlApprlstatus")).toString();
                            if (data.toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                mjsonarry.put(searchArray.optJSONObject(i));
                            }
                        }

                        // An empty box binds the whole searchArray instead of the filtered copy.
                        if (inputSearch.getText().length() > 0) {
                            mAdapter = new AdapterRejectedFarmerList(getActivity(), mjsonarry);
                            milkRecRecyclerView.setAdapter(mAdapter);

                        } else {
                            mAdapter = new AdapterRejectedFarmerList(getActivity(), searchArray);
                            milkRecRecyclerView.setAdapter(mAdapter);

                        }
                        // The message shows when the list shown is empty.
                        if (inputSearch.getText().length() > 0 ? mjsonarry.length() > 0 : searchArray.length() > 0) {
                            no_record.setVisibility(View.GONE);
                            milkRecRecyclerView.setVisibility(View.VISIBLE);
                            no_record.setText("No record found");
                        } else {
                            milkRecRecyclerView.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                            no_record.setText("No search result found");
                        }


                    } catch (Exception e) {
                        // Any failure while filtering ends up here, for instance when searchArray
                        // is still null before a response. The adapter is then rebound to
                        // searchArray unfiltered.
                        e.printStackTrace();

                        mAdapter = new AdapterRejectedFarmerList(getActivity(),
                                searchArray);
                        milkRecRecyclerView.setAdapter(mAdapter);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Takes a response whose "response" object holds a "data" array, stores that array as
     * searchArray for later searches and binds it to the list. A missing key leads to an exception
     * that is only printed.
     */
    public void setRejectedFarmerListData(JSONObject response) {
        try {
            searchArray = new JSONArray();
            searchArray = response.optJSONObject("response").optJSONArray("data");
            mAdapter = new AdapterRejectedFarmerList(getActivity(), searchArray);
            milkRecRecyclerView.setAdapter(mAdapter);
            // An empty result hides the list and shows the message. A non-empty one leaves the
            // visibility as it was.
            if (searchArray.length() <= 0) {
                milkRecRecyclerView.setVisibility(View.GONE);
                no_record.setVisibility(View.VISIBLE);
                no_record.setText("No records found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
