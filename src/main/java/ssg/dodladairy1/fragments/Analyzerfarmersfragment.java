/*
 * Lists farmer registrations of type Analyser that are waiting for the current user's approval,
 * with a text filter over them. onCreateView and onResume call getNewRegisterFarmerList, which
 * writes the query into the shared Home.analyzerregisteredFarmers_url and sends a GET through
 * CallWebService. setNewanalyzerRegisterFarmerListData then stores the response's data array in
 * searchArray and binds it to an AdapteranalyzerfarmersList. The search box watcher re-filters
 * searchArray on every keystroke, so it has nothing to filter until that data has been set.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.AdapteranalyzerfarmersList;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;

public class Analyzerfarmersfragment extends Fragment {
    View view;
    private AdapteranalyzerfarmersList mAdapter;

    CallWebService service;
    RecyclerView milkRecRecyclerView;
    HashMap<JSONObject,JSONObject> jsonPairs = new HashMap<JSONObject, JSONObject>();
    Map<String, String> stringPairs = new HashMap<String, String>();
    ArrayAdapter<String> adapter;
    String fname[],code[],vlcc[],farid[];
    /**
     * Holds the last fetched rows and is the only data the search filter reads; it stays null
     * until a response is set.
     */
    JSONArray searchArray=null;
    int l,i;

    TextView no_record;
    EditText inputSearch;

    /**
     * Re-inflates the layout into the view field without a parent and never attaches it; the
     * RecyclerView, search box and label fields still refer to the views from onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.activity_farmerregdata, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets the host call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.activity_farmerregdata, container,
                false);
        service = new CallWebService(getActivity());


        // Home.mToolbar is static; any failure setting the title is swallowed so the view still
        // gets built.
        try {
            Home.mToolbar.setTitle("Analyzer Farmers Approval");
        } catch (Exception e) {
        }
        milkRecRecyclerView=(RecyclerView) view.findViewById(R.id.list_view);
        milkRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs before the fetch so no_record is found before setNewanalyzerRegisterFarmerListData
        // needs it.
        searchFarmer();
        try {
            getNewRegisterFarmerList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    public void getNewRegisterFarmerList() throws Exception {
        // Asks for Farmer Registration records whose next approver is the current user ID from
        // Constants, with type Analyser and status Waiting, newest first. It selects only the
        // registration code, id, VLCC, name and type fields that the filter and list read.
        Home.analyzerregisteredFarmers_url= "BusinessPartner?" +  new Constants().USER_N_PASSWORD+ "&_where=ddlWindowname=%27Farmer%20Registration%27%20and%20ddlNxtaprvr=%27"+new Constants().USER_ID+"%27%20and%20ddlFarmertype=%27Analyser%27%20and%20ddlApprlstatus=%27Waiting%27&_sortBy=creationDate%20desc&_selectedProperties=ddlFarmerregcode,id,ddlVlcc,name,ddlFarmertype";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.analyzerregisteredFarmers_url, true);
    }

    private void searchFarmer() {
        no_record = (TextView) view.findViewById(R.id.no_recd);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
                    // When user changed the Text
                    JSONArray tempArray = new JSONArray();
                    try {
                        // Matches the lower-cased query as a substring of "name--VLCC
                        // identifier--registration code", so any of the three fields can be
                        // searched.
                        for (int i = 0; i < searchArray.length(); i++) {

                            if(((searchArray.optJSONObject(i).optString("name"))+ "--"
                                    + searchArray.optJSONObject(i).optString("ddlVlcc$_identifier")+ "--"
                                    + searchArray.optJSONObject(i).optString("ddlFarmerregcode")).toString().toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                tempArray.put(searchArray.optJSONObject(i));
                            }
                        }
                        // An empty query shows the full searchArray; a non-empty one shows only
                        // the matches.
                        if((inputSearch.getText().length()>0)){
                            mAdapter = new AdapteranalyzerfarmersList(getActivity(), tempArray);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        }else{
                            mAdapter = new AdapteranalyzerfarmersList(getActivity(), searchArray);
                            milkRecRecyclerView.setAdapter(mAdapter);

                        }
                        // Visibility follows the array actually shown; e.g. query "ab" over 3 rows
                        // with none matching hides the list and shows "No search result found",
                        // while clearing the box shows all 3 again.
                        if((inputSearch.getText().length()>0 ? tempArray : searchArray).length()>0){
                            no_record.setVisibility(View.GONE);
                            milkRecRecyclerView.setVisibility(View.VISIBLE);
                            no_record.setText("No record found");

                        }else{
                            milkRecRecyclerView.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                            no_record.setText("No search result found");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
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

    /**
     * Replaces searchArray with response.data and rebinds the list; an empty array hides the list
     * and shows "No records found".
     */
    public void setNewanalyzerRegisterFarmerListData(JSONObject jsonObject) {
        try {
            searchArray = new JSONArray();
            // If "response" is missing, optJSONObject returns null and the exception is caught,
            // leaving searchArray as the empty array created above.
            searchArray = jsonObject.optJSONObject("response").optJSONArray(
                    "data");
            mAdapter = new AdapteranalyzerfarmersList(
                    getActivity(), searchArray);
            milkRecRecyclerView.setAdapter(mAdapter);
            if (searchArray.length() <= 0) {
                milkRecRecyclerView.setVisibility(View.GONE);
                no_record.setVisibility(View.VISIBLE);
                no_record.setText("No records found");
            } else {
                no_record.setVisibility(View.GONE);
                milkRecRecyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also runs right after onCreateView on first display, so the request is sent twice then; on
     * later returns it reloads the pending list.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            getNewRegisterFarmerList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
 }
