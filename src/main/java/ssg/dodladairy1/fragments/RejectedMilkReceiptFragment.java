/*
 * Lists the rejected milk receipt records stored in a local text file for the current VLCC, and
 * lets the user filter them by registration code, date or shift. onCreateView looks up the views,
 * relaxes StrictMode, sets up the RecyclerView and calls setMilkReceiptRecords. That method reads
 * the file, parses its JSON objects into data and keeps the ones flagged isreject = Y in
 * finalJsonArry. The search watcher then filters finalJsonArry on each keystroke and rebinds the
 * adapter, switching between the list and the no_record message.
 */
package ssg.dodladairy1.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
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

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.adapter.AdapterRejectedMilkReceiptList;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

public class RejectedMilkReceiptFragment extends Fragment {

    View view;
    EditText inputSearch;
    RecyclerView milkRecRecyclerView;
    private SQLiteDatabase mDb;
    private AdapterRejectedMilkReceiptList mAdapter;
    TextView no_record;
    /**
     * Records whose isreject is Y. setMilkReceiptRecords builds it, and it is the only source the
     * search filters.
     */
    JSONArray finalJsonArry;
    /**
     * Every record parsed from the file, whether rejected or not.
     */
    JSONArray data;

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
        view = inflater.inflate(R.layout.milk_receipt, null);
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
        view = inflater.inflate(R.layout.milk_receipt, container, false);
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        no_record = (TextView) view.findViewById(R.id.no_recd);
        // permitAll lifts StrictMode's thread checks, so the file read done by
        // setMilkReceiptRecords just below can run on the main thread without StrictMode
        // penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        milkRecRecyclerView = (RecyclerView) view.findViewById(R.id.milk_list_view);

        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
        milkRecRecyclerView.setLayoutManager(gridLayoutManager);
        // Called only after inputSearch, no_record and the layout manager are set, because
        // setMilkReceiptRecords binds the adapter and may show no_record.
        setMilkReceiptRecords();

        try {
            inputSearch.setHint("Search by shift/date");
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
                        // Filtered afresh from finalJsonArry on each keystroke. The registration
                        // code is matched case-sensitively, while Date and shift are lowercased
                        // first. So "mor" finds a shift of "Morning", but a lowercase fragment
                        // will not find an uppercase code.
                        for (int i = 0; i < finalJsonArry.length(); ++i) {
                            if (finalJsonArry.optJSONObject(i).optString("ddlFarmerregcode")
                                    .contains(inputSearch.getText().toString())
                                    || finalJsonArry.optJSONObject(i).optString("Date").toLowerCase()
                                    .contains(inputSearch.getText().toString().toLowerCase())
                                    || finalJsonArry.optJSONObject(i).optString("shift").toLowerCase()
                                    .contains(inputSearch.getText().toString().toLowerCase())) {
                                mjsonarry.put(finalJsonArry.optJSONObject(i));
                            }
                        }

                        if (inputSearch.getText().length() > 0) {
                            mAdapter = new AdapterRejectedMilkReceiptList(getActivity(), mjsonarry);
                            milkRecRecyclerView.setAdapter(mAdapter);

                        } else {
                            mAdapter = new AdapterRejectedMilkReceiptList(getActivity(), finalJsonArry);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        }

                        // With an empty box every record matches, since every string contains the
                        // empty string. mjsonarry is then as long as finalJsonArry, and the test
                        // reduces to whether any rejected record exists.
                        if (finalJsonArry.length() > 0 && mjsonarry.length() > 0) {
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
                        // Falls back to the rejected records, or an empty list if none were built.
                        mAdapter = new AdapterRejectedMilkReceiptList(getActivity(),
                                finalJsonArry != null ? finalJsonArry : new JSONArray());
                        milkRecRecyclerView.setAdapter(mAdapter);
                    }

                }
            });
        } catch (Exception e) {
        }

        return view;
    }

    /**
     * Returns all columns of every milkReceipt row, ordered by timestamp ascending. mDb must hold
     * an open database before this is called.
     */
    private Cursor getMilkReceipts() {
        return mDb.query("milkReceipt", null, null, null, null, null,
                "timestamp");
    }

    public void setMilkReceiptRecords() {
        // Starts from a new array so that a repeated call does not add the same records twice.
        data = new JSONArray();
        try {
            // Stays empty if reading the file fails, so the parse loop below then adds nothing.
            String[] InputarrayData = new String[0];
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity() != null) {
                        Permissions.verifyStoragePermissions(getActivity()); // It will check for runtime permissions
                    }
                }
                // The file name is the fully qualified class name of MilkdataFragment, an
                // underscore, the VLCC from Constants and ".txt".
                String filepath = MilkdataFragment.class.getName();
                SaveDataInExternalStorage se = new SaveDataInExternalStorage();
                // This local String named data shadows the JSONArray field only inside this try
                // block. The parse loop below writes to the field.
                String data = se.readFromFile(filepath + "_" + new Constants().VLCC + ".txt").trim();
                // The file holds JSON objects written one after another, so splitting on the
                // closing brace and putting it back recovers each one. For example, {"a":1}{"b":2}
                // splits into {"a":1 and {"b":2, and each is parsed after adding "}".
                InputarrayData = data.split("\\}");
            } catch (Exception e) {
                e.printStackTrace();
                // The failure is also reported to Crashlytics, and the method carries on with no
                // records.
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // A chunk that fails to parse is skipped.
            for (String str : InputarrayData) {
                try {
                    if (!str.trim().isEmpty()) { // if the string isn't empty
                        data.put(new JSONObject(str.trim() + "}")); // append curly brace to the end of the string
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            finalJsonArry = new JSONArray();
            for (int j = 0; j < data.length(); j++) {
                // equalsIgnoreCase accepts Y or y. A record without isreject gives an empty string
                // from optString and is left out.
                if (data.optJSONObject(j).optString("isreject").equalsIgnoreCase("Y")) {
                    finalJsonArry.put(data.optJSONObject(j));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // finalJsonArry is null only if an exception was thrown before it was assigned at the
            // start of the filter step.
            if (finalJsonArry != null) {
                mAdapter = new AdapterRejectedMilkReceiptList(this.getActivity(), finalJsonArry);
                milkRecRecyclerView.setAdapter(mAdapter);
            }
        } catch (Exception e) {
        }
        // Tests the rejected subset, so a file with no rejected records shows the message.
        if (finalJsonArry == null || finalJsonArry.length() <= 0) {
            milkRecRecyclerView.setVisibility(View.GONE);
            no_record.setVisibility(View.VISIBLE);
            no_record.setText("No records found");
        }
    }

}
