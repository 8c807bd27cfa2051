/*
 * Shows rejected Agent Issue invoices for the VLCCs saved in SharedPref under Vlccforemployes, and
 * lets the user search them by document number or farmer. onCreateView sets the toolbar, prepares
 * the RecyclerView, attaches the search watcher and calls getRejectRecords. That method turns the
 * stored VLCC IDs into an IN clause and sends a GET request. rejectrecordslist takes the response,
 * keeps its data array in searchArray and binds it, and the search watcher filters that array on
 * each keystroke.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.AdapterRejectAgentissuevoucherList;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SharedPref;

public class Rejectesagentissuelist extends Fragment {
    View view;
    String ids;
    EditText inputSearch;
    RecyclerView milkRecRecyclerView;
    TextView no_record;
    ArrayAdapter<String> adapter;
    CallWebService service;
    SharedPref sp;
    /**
     * Loop index kept as a field because getRejectRecords reads it after its loop ends, to append
     * the last ID.
     */
    int i;
    HashMap<JSONObject, JSONObject> h1 = new HashMap<JSONObject, JSONObject>();
    Map<String, String> bp = new HashMap<String, String>();
    private AdapterRejectAgentissuevoucherList mAdapter;
    /**
     * searchArray holds the last server data array and is null until rejectrecordslist runs.
     * Executivevlccs holds the VLCC list read from SharedPref.
     */
    JSONArray searchArray = null,Executivevlccs=null;

    /**
     * Replaces the view field with a newly inflated layout that has no parent. The views looked up
     * in onCreateView keep pointing at the earlier layout.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        sp = new SharedPref(getActivity());
        try{


            // Any failure in the toolbar setup, such as a host activity that is not an
            // AppCompatActivity, is ignored and the view is still built.
            Home.mToolbar.setTitle("Reject Records");
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){

        }

        milkRecRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
        milkRecRecyclerView.setLayoutManager(gridLayoutManager);
        // searchFarmer must come first: it looks up no_record, which getRejectRecords writes to
        // when the VLCC list is empty.
        searchFarmer();
        try {
            getRejectRecords();
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    public void getRejectRecords() throws Exception{
        try {
            // The stored value must be a JSON array of objects with an "ID". If it does not parse,
            // it is treated as an empty list and no request is sent.
            Executivevlccs=new JSONArray(SharedPref.readString("Vlccforemployes"));
        } catch (Exception e) {
            e.printStackTrace();
            Executivevlccs = new JSONArray();
        }
        System.out.println("no of vlccs ---" + Executivevlccs.length());
        // A stored array that parses but is empty also ends here, since no IN clause can be built
        // from zero IDs.
        if (Executivevlccs.length() == 0) {
            milkRecRecyclerView.setVisibility(View.GONE);
            no_record.setVisibility(View.VISIBLE);
            no_record.setText("No records found");
            return;
        }
        try {
            ids = "(";
            // Every ID except the last gets a trailing comma, and the loop leaves i at length - 1
            // so the next line can append the last ID and the closing bracket. For IDs A and B
            // this gives (%27A%27,%27B%27), which decodes to ('A','B'). For a single ID the loop
            // is skipped and the result is (%27A%27).
            for (i = 0; i < Executivevlccs.length() - 1; i++) {

                ids = ids + "%27" + Executivevlccs.optJSONObject(i).optString("ID") + "%27,";
            }
            ids = ids + "%27" + Executivevlccs.optJSONObject(i).optString("ID") + "%27)";

        } catch (Exception e) {
            e.printStackTrace();
        }
        Constants c = new Constants();
        // Query on Invoice for screen name 'Agent Issue', document status 'Rejected' and a VLCC
        // code in the built list, ordered by creation date. The path is stored in
        // Home.rejectrecords_url.
        Home.rejectrecords_url="Invoice?"+c.USER_N_PASSWORD+"&_where=ddlScreenname=%27Agent%20Issue%27%20and%20ddlDocstatus=%27Rejected%27%20and%20ddlVlcccode%20in"+ids+"&_sortBy=creationDate";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.rejectrecords_url, true);

    }
    private void searchFarmer() {
        no_record = (TextView) view.findViewById(R.id.no_recd);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        inputSearch.setHint("Search agentissue documentno");
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    JSONArray mjsonarry = new JSONArray();
                    try {
                        // Filtered afresh from searchArray on each keystroke. Each record is
                        // matched as documentNo--farmer identifier, lowercased on both sides, so
                        // typing part of either value finds it.
                        for (int i = 0; i < searchArray.length(); ++i) {
                            String data = (searchArray.optJSONObject(i).optString("documentNo") + "--" + searchArray.optJSONObject(i).optString("ddlFarmer$_identifier")).toString();
                            if (data.toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                mjsonarry.put(searchArray.optJSONObject(i));
                            }
                        }

                        if (inputSearch.getText().length() > 0) {
                            mAdapter = new AdapterRejectAgentissuevoucherList(getActivity(), mjsonarry);
                            milkRecRecyclerView.setAdapter(mAdapter);

                        } else {
                            mAdapter = new AdapterRejectAgentissuevoucherList(getActivity(), searchArray);
                            milkRecRecyclerView.setAdapter(mAdapter);

                        }
                        // With an empty box every record matches, so this test reduces to whether
                        // searchArray is non-empty.
                        if (searchArray.length() > 0 && mjsonarry.length()>0) {
                            no_record.setVisibility(View.GONE);
                            milkRecRecyclerView.setVisibility(View.VISIBLE);
                            no_record.setText("No record found");
                        } else {
                            milkRecRecyclerView.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                            no_record.setText("No search result found");
                        }


                    } catch (Exception e) {
                        // Reached, for example, when searchArray is still null because no response
                        // has been stored yet. The adapter is then rebound to searchArray as it
                        // is.
                        e.printStackTrace();
                        mAdapter = new AdapterRejectAgentissuevoucherList(getActivity(), searchArray);
                        milkRecRecyclerView.setAdapter(mAdapter);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Takes a response whose "response" object holds a "data" array, stores it in searchArray for
     * later searches and binds it to the list. Exceptions from a missing key are only printed.
     */
    public void rejectrecordslist(JSONObject response) {
        try {
            searchArray = new JSONArray();
            searchArray = response.optJSONObject("response").optJSONArray("data");
            mAdapter = new AdapterRejectAgentissuevoucherList(getActivity(), searchArray);
            milkRecRecyclerView.setAdapter(mAdapter);
            // An empty result hides the list and shows the message. A non-empty one leaves the
            // visibility unchanged.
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
