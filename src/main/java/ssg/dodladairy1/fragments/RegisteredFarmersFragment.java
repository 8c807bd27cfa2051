/*
 * Shows milk receipt records read from a text file as a searchable list. onCreateView binds the
 * views, fills the shared data array through setMilkReceiptRecords, then adds a text watcher. On
 * every keystroke the watcher filters that same array by farmer registration code and swaps in a
 * new adapter. setMilkReceiptRecords needs milkRecRecyclerView and no_record already found, and
 * data must be filled before any search text is typed.
 */
package ssg.dodladairy1.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.adapter.AdapterAcceptedMilkReceiptList;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;

public class RegisteredFarmersFragment extends Fragment {
    TextView no_record;
    RecyclerView milkRecRecyclerView;
    private AdapterAcceptedMilkReceiptList mAdapter;
    EditText inputSearch;
    private SQLiteDatabase mDb;
    /**
     * Every record parsed from the file, in file order; filtering reads it but never changes it,
     * so clearing the search can show the full list again.
     */
    JSONArray data;
    View view;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.milk_receipt, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.milk_receipt, container, false);
        inputSearch = view.findViewById(R.id.inputSearch);
        no_record = view.findViewById(R.id.no_recd);
        try {
            Home.mToolbar.setTitle("Farmer Milk Receipt");
        } catch (Exception e) {

        }
        // Permits all operations on the main thread, so the file read in setMilkReceiptRecords
        // below runs there without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        milkRecRecyclerView = view.findViewById(R.id.milk_list_view);
        milkRecRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must follow the findViewById calls above, since it sets the adapter and the empty
        // message on those views.
        setMilkReceiptRecords();
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    JSONArray tArray = new JSONArray();

                    try {
                        // Case-insensitive substring match on the ddlFarmerregcode field: typing
                        // "ab" keeps a record whose code is "XAB12" and drops one whose code is
                        // "X12".
                        for (int i = 0; i < data.length(); i++) {
                            if (data.optJSONObject(i).optString("ddlFarmerregcode").toString().toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                tArray.put(data.optJSONObject(i));
                            }
                        }
                        // With an empty query every record matches anyway, but the full data array
                        // is shown instead of the filtered copy.
                        if (inputSearch.getText().length() > 0) {
                            mAdapter = new AdapterAcceptedMilkReceiptList(getActivity(), tArray);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new AdapterAcceptedMilkReceiptList(getActivity(), data);
                            milkRecRecyclerView.setAdapter(mAdapter);

                        }
                        // If the file gave no records or nothing matched, the list is hidden and
                        // the no-result message is shown.
                        if (data.length() > 0 && tArray.length() > 0) {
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
                        // On any error while filtering, shows the unfiltered records.
                        mAdapter = new AdapterAcceptedMilkReceiptList(getActivity(), data);
                        milkRecRecyclerView.setAdapter(mAdapter);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s,
                                              int arg1, int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });
        } catch (Exception e) {

        }
        return view;
    }

    private Cursor getMilkReceipts() {
        // Returns all milkReceipt rows ordered by timestamp; mDb must be open before this is
        // called.
        return mDb.query("milkReceipt", null, null, null, null, null, "timestamp");
    }

    public void setMilkReceiptRecords() {
        // Starts from an empty array on each call, so reloading replaces the records rather than
        // appending to them.
        data = new JSONArray();
        try {
            String uploadData[];

            try {
                // The name joins the MilkdataFragment class name and the VLCC value; split drops
                // each closing brace it splits at, so each piece lacks its "}".
                uploadData = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\}");
            } catch (Exception e) {
                e.printStackTrace();
                // Reached only if the first read or split throws; it reads the file again and
                // splits on "}," instead.
                uploadData = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\},");
            }

            for (int i = 0; i < uploadData.length; i++) {
                // Puts back the brace that split removed before parsing; a piece that is not a
                // complete JSON object throws and ends the loop, keeping the records parsed so
                // far.
                data.put(new JSONObject(uploadData[i].trim() + "}"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        mAdapter = new AdapterAcceptedMilkReceiptList(getActivity(), data);
        milkRecRecyclerView.setAdapter(mAdapter);
        // An empty result hides the list and shows the message; a non-empty one leaves visibility
        // unchanged.
        if (data.length() <= 0) {
            milkRecRecyclerView.setVisibility(View.GONE);
            no_record.setVisibility(View.VISIBLE);
            no_record.setText("No records found");
        }
    }

}
