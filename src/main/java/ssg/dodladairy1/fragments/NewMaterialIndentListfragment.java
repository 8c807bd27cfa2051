/*
 * Shows the current user's material indents that are still waiting for approval, in a searchable
 * RecyclerView. onCreateView inflates the layout, binds the list, the empty-state text and the
 * search box, then sends the GET request built by getMaterialindentList; onResume sends it again.
 * setNewMaterialIndentListData takes a response object and keeps its response.data array in
 * searchArray. The search watcher then filters that array on every keystroke.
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
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.AdapterNewMaterialIndentsList;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;

public class NewMaterialIndentListfragment extends Fragment {

    View view;
    int i, l;
    String[] fname, farid, code, vlcc;
    EditText inputSearch;
    TextView no_record;
    private AdapterNewMaterialIndentsList mAdapter;
    CallWebService service;
    ArrayAdapter<String> adapter;
    HashMap<JSONObject, JSONObject> jsonPairMap = new HashMap<JSONObject, JSONObject>();
    Map<String, String> stringPairMap = new HashMap<String, String>();
    /**
     * Full result set from the latest response, null until setNewMaterialIndentListData runs; both
     * the unfiltered list and the search results are built from it.
     */
    JSONArray searchArray = null;
    RecyclerView milkRecRecyclerView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        view = inflater.inflate(R.layout.activity_farmerregdata,null);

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
        // The toolbar is reached through a static field on Home and the host is cast to
        // AppCompatActivity; if either fails, the exception is swallowed and the list still loads.
        try {
            Home.mToolbar.setTitle("Material Indent Approval List");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }
        milkRecRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);

        milkRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must run after the layout is inflated, because searchFarmer looks up no_record and
        // inputSearch in view.
        searchFarmer();
        try {
            // onResume runs after onCreateView, so on first display this request is sent twice.
            getMaterialindentList(); // api call
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;


    }

    public void getMaterialindentList() throws Exception {

        // The query goes into the shared static Home.materialindentlist_url. %27 and %20 are the
        // URL-encoded quote and space, so the filter reads user='<USER_ID>' and
        // apprlstatus='Waiting', sorted by creationDate descending.
        Home.materialindentlist_url = "DDL_MatIndent?" + new Constants().USER_N_PASSWORD +
         "&_where=user=%27" + new Constants().USER_ID + "%27%20and%20apprlstatus=%27Waiting%27&_sortBy=creationDate%20desc";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.materialindentlist_url, true);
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


                    // While searchArray is still null the loop throws, and the catch rebuilds the
                    // adapter from searchArray.
                    try {

                        // Each row is matched on documentNo and expectdate joined by "--", with
                        // both sides lowercased. For example, documentNo IND-120 gives
                        // IND-120--<expectdate>, which contains the query "ind-12". An empty query
                        // matches every row.
                        for (int i = 0; i < searchArray.length(); i++) {


                            String sear = searchArray.optJSONObject(i).optString("documentNo") + "--"
                                    + searchArray.optJSONObject(i).optString("expectdate");
                            if (sear.toString().toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                finalSearchArray.put(searchArray.optJSONObject(i));
                            }

                        }

                        // Clearing the box restores the full searchArray rather than the last
                        // filtered set.
                        if (inputSearch.getText().length() > 0) {

                            mAdapter = new AdapterNewMaterialIndentsList(getActivity(), finalSearchArray);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new AdapterNewMaterialIndentsList(getActivity(), searchArray);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        }

                        // The list shows only when both arrays have rows. With an empty query,
                        // finalSearchArray holds every row, so the test reduces to searchArray
                        // being non-empty.
                        if (searchArray.length() > 0 && finalSearchArray.length() > 0) {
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

                        // On any failure the adapter falls back to searchArray and the visibility
                        // stays as it was.
                        mAdapter = new AdapterNewMaterialIndentsList(getActivity(), searchArray);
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

    public void setNewMaterialIndentListData(JSONObject result) {
        try {

            // If response is missing, optJSONObject returns null and the next line throws before
            // reassigning, so this empty array remains. If only data is missing, searchArray
            // becomes null and the length check throws into the catch, leaving the visibility
            // untouched.
            searchArray = new JSONArray();
            searchArray = result.optJSONObject("response").optJSONArray("data");

            mAdapter = new AdapterNewMaterialIndentsList(getActivity(), searchArray);
            milkRecRecyclerView.setAdapter(mAdapter);
            // Both cases set the visibility of the list and the no-record text.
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
            // The request is re-sent on every resume, so the waiting list is fetched again each
            // time this screen returns.
            getMaterialindentList(); // api call
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
