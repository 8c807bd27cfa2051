/*
 * Shows the current agent's farmer issue invoices in a list that can be filtered by text.
 * getFarmerissueList sends a GET request through CallWebService when the view is created and again
 * on every resume. When setNewFarmerissueListData is called with the reply, it stores
 * response.data in searchArray and shows either the list or a no-records message. Each keystroke
 * in the search box rebuilds the adapter from the matching entries of searchArray. The dailymdata
 * menu entry replaces this screen with FarmerIssueVoucher and keeps this one on the back stack.
 */
package ssg.dodladairy1.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.AdapterFarmerIssuevoucherList;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SharedPref;
import ssg.dodladairy1.utils.ToolbarConfigurer;

public class FarmerIssuevoucherListfragment extends Fragment {
    View view;

    CallWebService service;
    SharedPref sp;
    private AdapterFarmerIssuevoucherList mAdapter;
    FragmentTransaction fragmentTransaction;
    RecyclerView milkRecRecyclerView;
    TextView no_record;
    int l, i;

    HashMap<JSONObject, JSONObject> jsonPairMap = new HashMap<>();
    Map<String, String> stringMap = new HashMap<>();
    String[] farid, vlcc, fname, code;
    ArrayAdapter<String> adapter;
    EditText inputSearch;
    /**
     * Holds the latest response.data array; it is null until the first reply is handled and is the
     * base for every search.
     */
    JSONArray searchArray = null;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new copy of the layout into view without a parent.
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
        // Failures while setting up the toolbar and the up button are ignored so the list still
        // loads.
        try {
            Home.mToolbar.setTitle("Farmer Issue List");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true); //Enable up button
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        milkRecRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        milkRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must follow the inflation above, since searchFarmer looks up its widgets in view.
        searchFarmer();
        try {

            // The first request goes out here; onResume sends another right after, because it runs
            // on every resume, including the first.
            getFarmerissueList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    public void getFarmerissueList() throws Exception {

        // The query is URL-encoded by hand, with %27 for a quote and %20 for a space. It selects
        // rows where ddlScreenname is 'Farmer Issue' and ddlAgent is the quoted partner id, newest
        // creationDate first, and the path is also stored in the static Home.farmerIssuelist_url.
        Home.farmerIssuelist_url = "Invoice?" + new Constants().USER_N_PASSWORD + "&_where=ddlScreenname=%27Farmer%20Issue%27%20and%20ddlAgent=%27" +
                new Constants().BUSINESS_PARTNER_ID + "%27&_sortBy=creationDate%20desc";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.farmerIssuelist_url, true);
    }


    private void searchFarmer() {
        no_record = (TextView) view.findViewById(R.id.no_recd);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        try {

            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    JSONArray searchfarmerList = new JSONArray();

                    try {

                        // Before any reply, searchArray is null, so this loop throws and the catch
                        // below sets an adapter on that null array.
                        for (int i = 0; i < searchArray.length(); i++) {
                            // Each entry is matched on documentNo--ddlFarmer$_identifier in lower
                            // case; for example FI001--A12 matches the search text a12 or 001.
                            String s = searchArray.optJSONObject(i).optString("documentNo") + "--" + searchArray.optJSONObject(i).optString("ddlFarmer$_identifier");
                            if (s.toString().toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                searchfarmerList.put(searchArray.optJSONObject(i));
                            }
                        }

                        // Empty search text shows the full array again, since every entry contains
                        // the empty string anyway.
                        if (inputSearch.getText().length() > 0) {
                            mAdapter = new AdapterFarmerIssuevoucherList(getActivity(), searchfarmerList);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new AdapterFarmerIssuevoucherList(getActivity(), searchArray);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        }
                        // The list is shown only when both arrays are non-empty; otherwise the
                        // no-search-result message replaces it.
                        if (searchArray.length() > 0 && searchfarmerList.length() > 0) {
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
                        mAdapter = new AdapterFarmerIssuevoucherList(getActivity(), searchArray);
                        milkRecRecyclerView.setAdapter(mAdapter);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                              int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });
        } catch (Exception e) {

        }
    }

    public void setNewFarmerissueListData(JSONObject json) {

        try {
            searchArray = new JSONArray();

            // Expects the reply in the shape response.data; if either part is missing, the method
            // ends in the outer catch before visibility is updated.
            searchArray = json.optJSONObject("response").optJSONArray("data");
            try {
                mAdapter = new AdapterFarmerIssuevoucherList(getActivity(), searchArray);
                milkRecRecyclerView.setAdapter(mAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shows the no-records message when empty, otherwise shows the list.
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

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refreshes the list whenever the screen comes back, such as after returning from
            // FarmerIssueVoucher.
            getFarmerissueList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mr_menu, menu);
        // The shared menu's devicesettings item is hidden on this screen.
        menu.findItem(R.id.devicesettings).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dailymdata) {
            try {
                ToolbarConfigurer tbc;
                tbc = new ToolbarConfigurer(Home.mToolbar, true);
                FarmerIssueVoucher mobile = new FarmerIssueVoucher();
                // The new fragment is also kept in the static Home.farmerIssueVoucher.
                Home.farmerIssueVoucher = mobile;
                fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.frame, mobile, "Home").addToBackStack("Home");
                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state, at the cost that this change can be lost if that state is
                // restored.
                fragmentTransaction.commitAllowingStateLoss();
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every item, including dailymdata, also falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
