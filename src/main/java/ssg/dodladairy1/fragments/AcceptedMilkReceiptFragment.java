/*
 * Lists accepted milk receipts with a search box. On view creation it reads a text file of
 * concatenated JSON objects from external storage. It splits and parses that file, then keeps the
 * records whose isreject is N or false in finalJsonArry and binds them to the list. Each keystroke
 * filters finalJsonArry again and swaps in a new adapter, and no_record is shown when nothing
 * matches.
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
import ssg.dodladairy1.adapter.AdapterAcceptedMilkReceiptList;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

public class AcceptedMilkReceiptFragment extends Fragment {

    View view;
    private SQLiteDatabase mDb;
    RecyclerView milkRecRecyclerView;
    JSONArray data, finalJsonArry;
    TextView no_record;
    private AdapterAcceptedMilkReceiptList mAdapter;
    EditText inputSearch;

    /**
     * Re-inflates the layout when the configuration changes.
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        /**
         * Setting the layout file;
         */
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
        inputSearch = view.findViewById(R.id.inputSearch);
        no_record = view.findViewById(R.id.no_recd);
        // Permits all operations on this thread, so the file read in setMilkReceiptRecords can run
        // on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        milkRecRecyclerView = view.findViewById(R.id.milk_list_view);
        milkRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must follow the findViewById calls, because it sets the adapter on the list and the
        // visibility of no_record.
        setMilkReceiptRecords();
        try {
            inputSearch.setHint("Search by shift/date");
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Rebuilt from the full accepted list on every change, so deleting characters
                    // widens the results again.
                    JSONArray dcsjarr = new JSONArray();

                    try {
                        for (int i = 0; i < finalJsonArry.length(); i++) {
                            // Farmer code matching is case-sensitive, while date and shift are
                            // lowercased first; e.g. typing "mor" matches shift "Morning".
                            if (finalJsonArry.optJSONObject(i).optString("ddlFarmerregcode").contains(inputSearch.getText().toString()) ||
                                    finalJsonArry.optJSONObject(i).optString("Date").toLowerCase().contains(inputSearch.getText().toString().toLowerCase())||
                                    finalJsonArry.optJSONObject(i).optString("shift").toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                dcsjarr.put(finalJsonArry.optJSONObject(i));
                            }
                        }

                        if (inputSearch.getText().length() > 0) {
                            mAdapter = new AdapterAcceptedMilkReceiptList(getActivity(), dcsjarr);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new AdapterAcceptedMilkReceiptList(getActivity(), finalJsonArry);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        }
                        // With an empty query every record matches, since each string contains "",
                        // so this only tests whether any accepted records exist.
                        if (finalJsonArry.length() > 0 && dcsjarr.length() > 0) {
                            no_record.setVisibility(View.GONE);
                            milkRecRecyclerView.setVisibility(View.VISIBLE);
                            no_record.setText("No record found");
                        } else {
                            milkRecRecyclerView.setVisibility(View.GONE);
                            no_record.setVisibility(View.VISIBLE);
                            no_record.setText("No search result found");
                        }
                    } catch (Exception e) {
                        // Reached, for example, when finalJsonArry is null because loading failed
                        // before it was built.
                        e.printStackTrace();
                        // This fallback shows the accepted records, or none if they were never built.
                        mAdapter = new AdapterAcceptedMilkReceiptList(getActivity(), finalJsonArry != null ? finalJsonArry : new JSONArray());
                        milkRecRecyclerView.setAdapter(mAdapter);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (Exception ignored) {

        }
        return view;
    }
    private Cursor getMilkReceipts() {
        Cursor cursor = mDb.query("milkReceipt",
                null,
                null,
                null,
                null,
                null,
                "timestamp");
        return cursor;
    }

    public void setMilkReceiptRecords() {
        data = new JSONArray();
        try {
            // Stays empty if reading fails, which leads to the no-records message below.
            String[] allRecords = new String[0];
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity() != null) Permissions.verifyStoragePermissions(getActivity());
                }
                SaveDataInExternalStorage saveDataInExternalStorage = new SaveDataInExternalStorage();
                // The file name joins MilkdataFragment's class name, an underscore, the VLCC value
                // from Constants and ".txt".
                String fileContent = saveDataInExternalStorage.readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt");
                // Splitting on "}" strips each closing brace, which is appended back before
                // parsing; e.g. {"a":1}{"b":2} gives {"a":1 and {"b":2.
                allRecords = fileContent.trim().split("\\}");
            }catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            for(String record:allRecords){
                // Blank pieces, such as trailing whitespace, are skipped; a piece that fails to
                // parse is skipped too.
                try {
                    if(!record.trim().isEmpty())data.put(new JSONObject(record.trim() + "}"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            finalJsonArry = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                // optString returns "" when isreject is missing, so such records count as not
                // accepted.
                String isReject = data.optJSONObject(i).optString("isreject");
                if (isReject.equalsIgnoreCase("N") || isReject.equalsIgnoreCase("false")) {
                    finalJsonArry.put(data.optJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (finalJsonArry != null) {
                mAdapter = new AdapterAcceptedMilkReceiptList(getActivity(), finalJsonArry);
                milkRecRecyclerView.setAdapter(mAdapter);
            }
        } catch (Exception ignored) {

        }
        // Tests the accepted records, so the message appears when the file yields none that are
        // accepted.
        if (finalJsonArry == null || finalJsonArry.length() <= 0) {
            milkRecRecyclerView.setVisibility(View.GONE);
            no_record.setVisibility(View.VISIBLE);
            no_record.setText("No records found");
        }
    }

}
