/*
 * Lists farmer registrations waiting for approval by the current user, in a searchable
 * RecyclerView. onCreateView inflates the layout, binds the list and search widgets, then sends
 * the GET request built by getNewRegisterFarmerList; onResume sends it again.
 * setNewRegisterFarmerListData takes a response object and keeps its response.data array in
 * searchArray. The text watcher filters that array by name, VLCC identifier and registration code.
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
import ssg.dodladairy1.adapter.AdapterNewRegisterFarmerList;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;

public class NewRegisterFarmersfragment extends Fragment {

    View view;
    int i, l;
    String[] fname, farid, code, vlcc;
    EditText inputSearch;
    TextView no_record;
    private AdapterNewRegisterFarmerList mAdapter;
    CallWebService service;
    ArrayAdapter<String> adapter;
    HashMap<JSONObject, JSONObject> jsonPairMap = new HashMap<JSONObject, JSONObject>();
    Map<String, String> stringPairMap = new HashMap<String, String>();
    /**
     * Full result set from the latest response, null until setNewRegisterFarmerListData runs; the
     * search filter and the unfiltered list both read it.
     */
    JSONArray searchArray = null;
    RecyclerView milkRecRecyclerView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.activity_farmerregdata, null);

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
        view = inflater.inflate(R.layout.activity_farmerregdata, container, false);
        service = new CallWebService(getActivity());
        milkRecRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);

        milkRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must follow inflation, since searchFarmer finds no_record and inputSearch inside view.
        searchFarmer();
        try {
            // onResume runs after this, so the first display sends the request twice.
            getNewRegisterFarmerList(); // api call
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;

    }

    public void getNewRegisterFarmerList() throws Exception {

        // The query is stored in the shared static Home.registeredFarmers_url. %27 and %20 are the
        // encoded quote and space. The filter asks for BusinessPartner rows with window 'Farmer
        // Registration', next approver USER_ID, farmer type 'Mobile' and status 'Waiting', newest
        // first, and _selectedProperties limits each row to four fields.
        Home.registeredFarmers_url = "BusinessPartner?" + new Constants().USER_N_PASSWORD +
                "&_where=ddlWindowname=%27Farmer%20Registration%27%20and%20ddlNxtaprvr=%27" + new Constants().USER_ID + "%27%20and%20ddlFarmertype=%27Mobile%27%20and%20ddlApprlstatus=%27Waiting%27&_sortBy=creationDate%20desc&_selectedProperties=ddlFarmerregcode,id,ddlVlcc,name";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.registeredFarmers_url, true);
    }


    private void searchFarmer() {

        no_record = (TextView) view.findViewById(R.id.no_recd);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When user changed the Text
                    JSONArray finalSearchArray = new JSONArray();


                    // A null searchArray, before any response, makes the loop throw into the catch
                    // below.
                    try {

                        for (int i = 0; i < searchArray.length(); i++) {


                            // Rows are matched on name, ddlVlcc$_identifier and ddlFarmerregcode
                            // joined by "--", lowercased. For example, a row with name Ravi gives
                            // Ravi--<vlcc>--<code>, so the query "rav" keeps it; an empty query
                            // keeps every row.
                            String sear = searchArray.optJSONObject(i).optString("name") + "--"
                                    + searchArray.optJSONObject(i).optString("ddlVlcc$_identifier") + "--"
                                    + searchArray.optJSONObject(i).optString("ddlFarmerregcode");
                            if (sear.toString().toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                finalSearchArray.put(searchArray.optJSONObject(i));
                            }

                        }

                        // A non-empty query shows the filtered rows; an empty one restores the
                        // whole searchArray.
                        if (inputSearch.getText().length() > 0) {

                            mAdapter = new AdapterNewRegisterFarmerList(getActivity(), finalSearchArray);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new AdapterNewRegisterFarmerList(getActivity(), searchArray);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        }

                        // With a query the list needs filtered matches, and without one it needs
                        // any rows. For example, typing "zz" with no matches hides the list and
                        // shows "No search result found".
                        if (inputSearch.getText().length() > 0 ? finalSearchArray.length() > 0 : searchArray.length() > 0) {
                            no_record.setVisibility(View.GONE);
                            milkRecRecyclerView.setVisibility(View.VISIBLE);
                            no_record.setText("No record found");
                        } else {
                            milkRecRecyclerView.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                            no_record.setText("No search result found");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // On failure the adapter falls back to searchArray, with the visibility
                        // left unchanged.
                        mAdapter = new AdapterNewRegisterFarmerList(getActivity(), searchArray);
                        milkRecRecyclerView.setAdapter(mAdapter);

                    }


                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {

        }
    }

    public void setNewRegisterFarmerListData(JSONObject result) {
        try {

            // If response is missing, the next line throws before assigning, so this empty array
            // stays. A missing data array sets searchArray to null, and the length check then
            // throws into the catch.
            searchArray = new JSONArray();
            searchArray = result.optJSONObject("response").optJSONArray("data");

            mAdapter = new AdapterNewRegisterFarmerList(getActivity(), searchArray);
            milkRecRecyclerView.setAdapter(mAdapter);
            // Visibility follows whether the response has rows.
            if (searchArray.length() > 0) {
                no_record.setVisibility(View.GONE);
                milkRecRecyclerView.setVisibility(View.VISIBLE);
            } else {
                milkRecRecyclerView.setVisibility(View.GONE);
                no_record.setVisibility(View.VISIBLE);
                no_record.setText("No records found");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The request is re-sent on each resume so the waiting registrations are fetched
            // again.
            getNewRegisterFarmerList(); // api call
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
