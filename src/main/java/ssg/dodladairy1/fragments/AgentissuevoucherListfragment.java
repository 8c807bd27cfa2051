/*
 * Shows a searchable RecyclerView list of agent issue invoices fetched over HTTP, using a query
 * that depends on the stored user role. onCreateView and onResume both call getAgentissueList,
 * which writes a filtered Invoice URL into the shared Home.agentissuelist_url and sends a GET
 * through CallWebService. setNewAgentissueListData takes the response's data array, keeps it in
 * searchArray and binds it to the adapter. The search box watcher rebuilds the adapter from
 * searchArray on every keystroke, so it has nothing to filter until that data has been set. The
 * options menu opens the rejected list fragment in Home's frame, except for the VLCP role, where
 * that item is hidden.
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
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.AdapterAgentissuevoucherList;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SharedPref;
import ssg.dodladairy1.utils.ToolbarConfigurer;

public class AgentissuevoucherListfragment extends Fragment {
    View view;
    private AdapterAgentissuevoucherList mAdapter;
    String ids;
    CallWebService service;
    SharedPref sharedPref;
    RecyclerView milkRecRecyclerView;
    HashMap<JSONObject,JSONObject> jsonPairs = new HashMap<JSONObject, JSONObject>();
    Map<String, String> stringPairs = new HashMap<String, String>();
    ArrayAdapter<String> adapter;
    String fname[],code[],vlcc[],farid[];
    /**
     * searchArray holds the last fetched data array and is the only source the search filter
     * reads; Executivevlccs holds the array parsed from the Vlccforemployes preference.
     */
    JSONArray searchArray=null,Executivevlccs=null;
    /**
     * i is a field rather than a loop local because getAgentissueList reads it after its loop to
     * index the last entry.
     */
    int l,i;
    FragmentTransaction fragmentTransaction;
    TextView no_record;
    EditText inputSearch;

    /**
     * Re-inflates the layout into the view field without a parent and never attaches it, while
     * milkRecRecyclerView, inputSearch and no_record keep pointing at the views built in
     * onCreateView.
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
        // Needed so the host calls onCreateOptionsMenu for this fragment.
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
        sharedPref=new SharedPref(getActivity());

        // Home.mToolbar is static and the action bar may be absent, so failures here are swallowed
        // and view creation goes on.
        try {
            Home.mToolbar.setTitle("Agent Issue List");
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        milkRecRecyclerView=(RecyclerView) view.findViewById(R.id.list_view);
        milkRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must run before the fetch, because it looks up no_record, which setNewAgentissueListData
        // uses when the response arrives.
        searchFarmer();
        try {
            getAgentissueList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * Chooses a where clause by USER_ROLE (case-insensitive); for any role other than Employee or
     * VLCP the URL is left as it was and the previous value is requested again.
     */
    public void getAgentissueList() throws Exception {
        if(SharedPref.readString("USER_ROLE").equalsIgnoreCase("Employee")){
            try {
                Executivevlccs=new JSONArray(SharedPref.readString("Vlccforemployes"));
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable preference falls back to an empty array, which makes the list
                // "(%27%27)".
                Executivevlccs=new JSONArray();
            }
            System.out.println("no of vlccs ---"+Executivevlccs.length());
            try {
                // builds a quoted, comma separated id list for the "in" clause
                ids="(";
                for(i=0;i<Executivevlccs.length()-1;i++){
                    ids=ids+"%27"+Executivevlccs.optJSONObject(i).optString("ID") +"%27,";
                }
                // After the loop i equals length-1, so this adds the final ID and the closing
                // bracket, e.g. "(%27A%27,%27B%27)".
                ids=ids+(Executivevlccs.length()>0 ? "%27"+Executivevlccs.optJSONObject(i).optString("ID") +"%27)" : "%27%27)");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Employees see Agent Issue invoices still in Draft for any code in the built list,
            // oldest creationDate first.
            Home.agentissuelist_url = "Invoice?" + new Constants().USER_N_PASSWORD + "&_where=ddlScreenname=%27Agent%20Issue%27%20and%20ddlDocstatus=%27Draft%27%20and%20ddlVlcccode%20in"+ids+"&_sortBy=creationDate";
        }

        else if(SharedPref.readString("USER_ROLE").equalsIgnoreCase("VLCP")){
            // VLCP users see Agent Issue invoices Awaiting Acceptance for the single code from
            // Constants.
            Home.agentissuelist_url = "Invoice?" + new Constants().USER_N_PASSWORD + "&_where=ddlScreenname=%27Agent%20Issue%27%20and%20ddlDocstatus=%27Awaiting%20Acceptance%27%20and%20ddlVlcccode=%27"+new Constants().VLCC+"%27&_sortBy=creationDate";
        }

        service.makeJsonObjectRequestGet(
                Constants.BASE_RIL_URL + Home.agentissuelist_url, true);
    }

    private void searchFarmer() {
        no_record = (TextView) view.findViewById(R.id.no_recd);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        inputSearch.setHint("Search AgentIsssue DocumentNo");
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
                // When user changed the Text
               JSONArray tempArray = new JSONArray();
                try {
                    // Matches the lower-cased query as a substring of "documentNo--expectdate", so
                    // a date fragment also matches.
                    for (int i = 0; i < searchArray.length(); i++) {

                        if((searchArray.optJSONObject(i).optString("documentNo")+ "--"
                                + searchArray.optJSONObject(i).optString("expectdate")).toString().toLowerCase().contains(inputSearch.getText().toString().toLowerCase()))
                        {
                            tempArray.put(searchArray.optJSONObject(i));
                        }
                    }
                    // An empty query always shows the full searchArray; since every string
                    // contains "", tempArray then also holds every row.
                    if((inputSearch.getText().length()>0)){
                        mAdapter = new AdapterAgentissuevoucherList(getActivity(), tempArray);
                        milkRecRecyclerView.setAdapter(mAdapter);
                    }else{
                        mAdapter = new AdapterAgentissuevoucherList(getActivity(), searchArray);
                        milkRecRecyclerView.setAdapter(mAdapter);

                    }

                    // The list shows only when both arrays are non-empty; e.g. query "x" against 5
                    // rows with 0 matches hides it and shows "No search result found".
                    if(searchArray.length()>0 && tempArray.length()>0){
                        no_record.setVisibility(View.GONE);
                        milkRecRecyclerView.setVisibility(View.VISIBLE);
                        no_record.setText("No record found");

                    }else{
                        milkRecRecyclerView.setVisibility(View.GONE);
                        no_record.setVisibility(View.VISIBLE);
                        no_record.setText("No search result found");
                    }

                    } catch (Exception e) {
                    // Reached when, for example, searchArray is still null before any data
                    // arrived; the adapter is then reset to the unfiltered array.
                    e.printStackTrace();
                    mAdapter = new AdapterAgentissuevoucherList(getActivity(),searchArray);
                    milkRecRecyclerView.setAdapter(mAdapter);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
      } catch (Exception e) {
          }
    }

    /**
     * Reads response.data from the reply; a missing "response" object makes optJSONObject return
     * null, and the resulting exception is caught, leaving searchArray as the empty array created
     * just before.
     */
    public void setNewAgentissueListData(JSONObject jsonObject) {
        try {
            searchArray = new JSONArray();
            searchArray = jsonObject.optJSONObject("response").optJSONArray(
                    "data");
            mAdapter = new AdapterAgentissuevoucherList(
                    getActivity(), searchArray);
            milkRecRecyclerView.setAdapter(mAdapter);
            // An empty result hides the list and shows "No records found" instead.
            if (searchArray.length() <= 0) {
                milkRecRecyclerView.setVisibility(View.GONE);
                no_record.setVisibility(View.VISIBLE);
                no_record.setText("No records found");
            } else {
                milkRecRecyclerView.setVisibility(View.VISIBLE);
                no_record.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreateView on first display, so the request is sent twice then;
        // later returns to this fragment refresh the list.
        try {
            getAgentissueList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reject, menu);
        try {
            // VLCP users cannot open the rejected records list.
            if(SharedPref.readString("USER_ROLE").equalsIgnoreCase("VLCP")){
                menu.findItem(R.id.rejectrecords).setVisible(false);
            }
        } catch (Exception e) {

        }
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.rejectrecords) {
  			try {
 				// Swaps the current screen in R.id.frame for a new Rejectesagentissuelist kept in
 				// Home.rejectRecords, with slide animations and a back stack entry so Back returns
 				// here.
 				new ToolbarConfigurer(Home.mToolbar, true);
  				Home.rejectRecords = new Rejectesagentissuelist();
  				fragmentTransaction = Home.getInstance()
  				.getSupportFragmentManager().beginTransaction();
  				fragmentTransaction.setCustomAnimations(
  				android.R.anim.slide_in_left,
  				android.R.anim.slide_out_right,
  				android.R.anim.slide_in_left,
  				android.R.anim.slide_out_right);
  				fragmentTransaction.replace(R.id.frame,
  				Home.rejectRecords, "Home").addToBackStack("Home");
  				// commitAllowingStateLoss lets the transaction go through even after the activity
  				// state was saved, where commit would throw.
  				fragmentTransaction.commitAllowingStateLoss();
  				getActivity().overridePendingTransition(
  				android.R.anim.slide_in_left,
  				android.R.anim.slide_out_right);
  				} catch (Exception e) {
  				e.printStackTrace();
  			}
  		}
		// Every item, including the handled one, falls through to the default handling and its
		// result.
		return super.onOptionsItemSelected(item);
	}
}
