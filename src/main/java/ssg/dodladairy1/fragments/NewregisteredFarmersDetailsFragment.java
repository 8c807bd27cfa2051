/*
 * Shows farmer registrations saved locally for the current VLCC and lets the user search them by
 * registration code. onCreateView binds the widgets, relaxes StrictMode and sets up the list
 * before calling setRegisteredFarmersRecords. That method reads the text file named after
 * FarmerPreRegistrationFragment and VLCC and splits it into JSON objects. Parsed rows go into
 * data, and the rows whose ddlVlcc matches VLCC go into finalJsonArry. The text watcher filters
 * finalJsonArry, falling back to data on error.
 */
package ssg.dodladairy1.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.AdapterRegisteredfarmerDetailsList;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

public class NewregisteredFarmersDetailsFragment extends Fragment {

private SQLiteDatabase mDb;
    View view;
    EditText inputSearch;
    /**
     * data holds every parsed record from the file, and finalJsonArry only those for the current
     * VLCC; finalJsonArry stays null if the file could not be read.
     */
    JSONArray data,finalJsonArry;
    RecyclerView milkRecRecyclerView;
    private AdapterRegisteredfarmerDetailsList mAdapter;
    TextView no_record;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        view = inflater.inflate(R.layout.activity_fmr_data,null);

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
        view = inflater.inflate(R.layout.activity_fmr_data, container, false);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        no_record = (TextView) view.findViewById(R.id.no_recd);
        try {
            Home.mToolbar.setTitle("Farmer Registration Details");
        } catch (Exception e) {

        }
        // permitAll disables StrictMode checks for this thread, so the synchronous file read in
        // setRegisteredFarmersRecords runs on the main thread without a policy violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        milkRecRecyclerView = (RecyclerView) view.findViewById(R.id.farmers_list_view);

        milkRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This runs after the RecyclerView has its layout manager, because
        // setRegisteredFarmersRecords sets the adapter and the visibility directly.
        try {
            setRegisteredFarmersRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When user changed the Text
                    JSONArray finalSearchArray = new JSONArray();


                    // If finalJsonArry is null, the loop throws and the catch shows the unfiltered
                    // data rows instead.
                    try {

                        for (int i = 0; i < finalJsonArry.length(); i++) {


                            // Only ddlFarmerregcode is searched, case-insensitively; an empty
                            // query matches every record.
                            String search = finalJsonArry.optJSONObject(i).optString("ddlFarmerregcode");
                            if (search.toString().toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                finalSearchArray.put(finalJsonArry.optJSONObject(i));
                            }

                        }



                        // Clearing the query shows all of finalJsonArry again.
                        if (inputSearch.getText().length() > 0) {

                            mAdapter = new AdapterRegisteredfarmerDetailsList(getActivity(), finalSearchArray);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new AdapterRegisteredfarmerDetailsList(getActivity(), finalJsonArry);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        }

                        // The list shows only if some record passes the VLCC filter and matches
                        // the query.
                        if (finalJsonArry.length() > 0 && finalSearchArray.length() > 0) {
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

                        mAdapter = new AdapterRegisteredfarmerDetailsList(getActivity(), data);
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


        return view;

    }



    public void setRegisteredFarmersRecords() throws Exception
    {
        // data is rebuilt on every call, so a reload never keeps records from an earlier read.
        data = new JSONArray();
        String[] arrOfstr = null;

        try {


            // The two branches read the same file; on API 23 and above,
            // Permissions.verifyStoragePermissions is called first.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Permissions.verifyStoragePermissions(getActivity());
                SaveDataInExternalStorage save = new SaveDataInExternalStorage();
                // The file is keyed by the FarmerPreRegistrationFragment class name plus "_" plus
                // VLCC; trim throws if the read yields null, which lands in the catch below.
                String data1 = save.readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                 // Splitting on "}" drops each closing brace, and Java's split discards the
                 // trailing empty piece. For example, {"a":1}{"b":2} gives {"a":1 and {"b":2.
                 arrOfstr = data1.split("\\}");
            } else {
                SaveDataInExternalStorage save = new SaveDataInExternalStorage();
                String data1 = save.readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                 arrOfstr = data1.split("\\}");


            }
        } catch (Exception e) {

            e.printStackTrace();
            // Only when the first read throws is the same file read again, this time split on "},"
            // instead.
            try {
                SaveDataInExternalStorage save = new SaveDataInExternalStorage();
                String data01 = save.readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                 arrOfstr = data01.split("\\},");
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        // skip parsing when the file could not be read at all
        if (arrOfstr != null) {
        try {
            // An unparsable piece is skipped, and the remaining pieces are still read.
            for (int i = 0; i < arrOfstr.length; i++) {

                try {
                    // The brace removed by the split is appended back before parsing. Because
                    // every "}" splits, a record containing a nested object is broken across
                    // pieces and does not parse as a whole.
                    JSONObject obj = new JSONObject(arrOfstr[i].trim() + "}");
                    data.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            finalJsonArry = new JSONArray();

            for (int i = 0; i < data.length(); i++) {

                // The match ignores case, so a record with ddlVlcc "v01" is kept when VLCC is
                // "V01".
                if (data.optJSONObject(i).optString("ddlVlcc").equalsIgnoreCase(new Constants().VLCC)) {
                    finalJsonArry.put(data.optJSONObject(i));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
try {
    // finalJsonArry is null only if the file was never read, in which case no adapter is set.
    if (finalJsonArry != null) {

        mAdapter = new AdapterRegisteredfarmerDetailsList(getActivity(), finalJsonArry);
        milkRecRecyclerView.setAdapter(mAdapter);

    }
}catch (Exception e){}
        // With records, the visibility is left at the layout's default; only the empty or unread
        // case hides the list and shows "No records found".
        if(finalJsonArry != null && finalJsonArry.length()> 0)
        {

        }else{
            milkRecRecyclerView.setVisibility(View.GONE);
            no_record.setVisibility(View.VISIBLE);
            no_record.setText("No records found");
        }
    }
}
