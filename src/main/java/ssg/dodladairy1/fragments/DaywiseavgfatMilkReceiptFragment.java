/*
 * Shows today's milk receipt records in a list and lets the user search all stored records by
 * date. setMilkReceiptRecords reads the same external-storage file as the bill summary and parses
 * it into data. It keeps the records dated today in finalJsonArry and wraps them under the key
 * "res" in finaldata, which the list adapter receives. The search box's text watcher then filters
 * the full data array, not only today's records, and sets a new adapter on every change.
 * onCreateView must look up inputSearch and no_record before setMilkReceiptRecords runs, since
 * that method sets their text and visibility.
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.adapter.AdapterDayWiseaveragefat_snfList;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

public class DaywiseavgfatMilkReceiptFragment extends Fragment {
    View view;
    private AdapterDayWiseaveragefat_snfList mAdapter;
    private SQLiteDatabase mDb;
    RecyclerView milkRecRecyclerView;
    TextView no_record;
    /**
     * All records parsed from the file; the search filters these, not only today's.
     */
    JSONArray data;
    JSONArray finalJsonArry;
    /**
     * Today's records under "res". It has no "res" key when nothing is dated today.
     */
    JSONObject finaldata;
    EditText inputSearch;

    public DaywiseavgfatMilkReceiptFragment() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.daywiseavgfat_snf, null);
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
        view = inflater.inflate(R.layout.daywiseavgfat_snf, container, false);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        no_record = (TextView) view.findViewById(R.id.no_recd);

        // permitAll lifts StrictMode's thread checks, so the file read in setMilkReceiptRecords
        // runs on the main thread without a policy violation.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        milkRecRecyclerView = (RecyclerView) view.findViewById(R.id.milk_list_view);
        milkRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs after inputSearch and no_record are found, because it writes to both.
        setMilkReceiptRecords();


        // Adding Text Change listener
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Rebuilt on every text change: scans every record in data and keeps those
                    // whose Date contains the typed text, ignoring case, anywhere in the string.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject searchData = new JSONObject();
                    try {

                        for (int i = 0; i < data.length(); i++) {
                            //searching filter matches
                            if (data.optJSONObject(i).optString("Date").toString().toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {

                                //adding matching records to search list
                                jsonArray.put(data.optJSONObject(i));
                                // searchData gets "res" only when at least one record matches, so
                                // with no match the adapter receives an empty object.
                                searchData.put("res", jsonArray);
                            }
                        }

                        // An empty box restores today's list. Empty text is contained in every
                        // Date, so jsonArray then holds all records and the check below keeps the
                        // list visible even when today has none.
                        if (inputSearch.getText().length() > 0) {
                            mAdapter = new AdapterDayWiseaveragefat_snfList(getActivity(), searchData);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new AdapterDayWiseaveragefat_snfList(getActivity(), finaldata);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        }

                        if (data.length() <= 0 || jsonArray.length() <= 0) {
                            milkRecRecyclerView.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                            no_record.setText("No search result found");
                        } else {
                            no_record.setVisibility(View.GONE);
                            milkRecRecyclerView.setVisibility(View.VISIBLE);
                            no_record.setText("No record found");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // On any error the list falls back to today's records.
                        mAdapter = new AdapterDayWiseaveragefat_snfList(getActivity(), finaldata);
                        milkRecRecyclerView.setAdapter(mAdapter);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
        } catch (Exception e) {
        }

        return view;
    }


    /**
     * Reads and parses the stored file into data, selects today's records and shows them, or shows
     * the empty message when none match. It also puts today's date in the search hint as a sample
     * of the expected format.
     */
    public void setMilkReceiptRecords() {
        data = new JSONArray();
        Date c = new Date();

        // Today's date in the dd-MM-yyyy form that each record's Date is compared against.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c);

        try {
            String[] arrrecord = new String[0];

            try {
                // required for Android SDK version 23 and above
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.verifyStoragePermissions(getActivity());
                }
                String sTemp = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt");
                sTemp = sTemp.trim();
                arrrecord = sTemp.split("\\}");
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            for (String arrrecord1 : arrrecord) {
                // Same "}" split as in BillSummaryFragment; records must be flat JSON objects, and
                // a piece that fails to parse is skipped.
                try {
                    if (!arrrecord1.trim().isEmpty()) {
                        data.put(new JSONObject(arrrecord1.trim() + "}"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            finalJsonArry = new JSONArray();
            finaldata = new JSONObject();
            for (int i = 0; i < data.length(); i++) {
                // The day part of Date (before any time) must equal today's date in dd-MM-yyyy. A
                // Date stored without zero padding never matches.
                if (data.optJSONObject(i).optString("Date").split(" ")[0].equalsIgnoreCase(formattedDate)) {
                    finalJsonArry.put(data.optJSONObject(i));
                    finaldata.put("res", finalJsonArry);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // finalJsonArry is null only when the code above threw before creating it on a first
            // call.
            if (finalJsonArry != null) {
                mAdapter = new AdapterDayWiseaveragefat_snfList(getActivity(), finaldata);
                milkRecRecyclerView.setAdapter(mAdapter);
            }
        } catch (Exception ex) {
        }

        // The empty message is shown when the file has no records from today.
        if (finalJsonArry == null || finalJsonArry.length() <= 0) {
            milkRecRecyclerView.setVisibility(View.GONE);
            no_record.setVisibility(View.VISIBLE);
            no_record.setText("No records found");
        }

        inputSearch.setHint("Enter date-DD-MM-YYYY(" + formattedDate + ")");
    }


}
