/*
 * Lists a field staff member's activity records for a chosen date range, shows their present and
 * leave counts, and opens a bottom sheet with the details of a tapped record. onCreateView sets
 * the range from the first of the current month to today and wires date pickers that keep the from
 * date no later than the to date. It then calls fetchFieldStaffRecords, which sends the list GET
 * and the dashboard POST through CallWebService. The public methods setFieldStaffrecords,
 * setFieldStaffDashboard and showActivityDetails take parsed responses and fill the RecyclerView,
 * the count labels and the sheet. Tapping a row stores its attachment flag and id in fields that
 * showActivityDetails reads later, so a detail response is handled using whichever row was tapped
 * last.
 */
package ssg.dodladairy1.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.TemporalAdjusters;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.activity.UploadAttachmentActivity;
import ssg.dodladairy1.adapter.Fieldstafflist;
import ssg.dodladairy1.interfaces.SimpleClickListener;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SharedPref;

public class FieldstafflistFragment extends Fragment {

    EditText inputSearch, datefilter;
    Button submit;
    View view;
    CallWebService service;
    private Fieldstafflist mAdapter;
    TextView no_record;
    RecyclerView milkRecRecyclerView;
    /**
     * Holds the rows from the last list response. It is null until setFieldStaffrecords runs, and
     * the search filter reads it on every keystroke.
     */
    JSONArray data;
    JSONArray finalJsonArry;
    private SQLiteDatabase mDb;
    private TextView presentCount;
    private TextView leavesCount;
    private String userId;
    private SharedPref sharedPref;
    /**
     * The from and to dates are the inclusive bounds of the record query and the dashboard
     * request; the picker callbacks keep fromDate from falling after toDate.
     */
    private LocalDate fromDate;
    private LocalDate toDate;
    private BottomSheetDialog detailsBtmSheetDialog;
    private LinearLayout mBottomSheetView;
    private Typeface mLatoFontFamily;
    /**
     * Copied from the last tapped row. showActivityDetails uses it to decide whether the upload
     * control is shown.
     */
    private boolean hasAttachments;
    private View mUploadImageView;
    /**
     * Id of the last tapped row, used as the upload target when the detail response has no rows.
     */
    private String activityId;
    /**
     * optBoolean gives false when the key is missing or not boolean, so such rows count as having
     * no attachments. The flag is set before getString, so a row without "id" still updates
     * hasAttachments even though the JSONException stops the detail request.
     */
    private SimpleClickListener<JSONObject> activityItemClickListener = (clickedModel) -> {
        try {
            Log.d("DEBUG: ", clickedModel.toString());
            hasAttachments = clickedModel.optBoolean("isattachements");
            activityId = clickedModel.getString("id");
            fetchActivityDetails(activityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setHasOptionsMenu(true);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fieldstafflist, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.fieldstafflist, container, false);
        no_record = (TextView) view.findViewById(R.id.no_recd);
        service = new CallWebService(getActivity());
        submit = (Button) view.findViewById(R.id.fetch);
        EditText fromDateView = (EditText) view.findViewById(R.id.from_date_field);
        EditText toDateView = (EditText) view.findViewById(R.id.to_date_field);
        presentCount = (TextView) view.findViewById(R.id.present_count);
        leavesCount = (TextView) view.findViewById(R.id.leaves_count);
        // The fragment needs an arguments bundle carrying "userId". That id filters the list query
        // and is sent in the dashboard payload.
        userId = getArguments().getString("userId");
        fromDate = LocalDate.now().with(TemporalAdjusters.firstDayOfMonth());
        toDate = LocalDate.now();
        sharedPref = new SharedPref(requireActivity());
        // Day-month-year without zero padding, the same format the picker callbacks write back.
        fromDateView.setText(fromDate.getDayOfMonth() + "-" + fromDate.getMonthValue() + "-" + fromDate.getYear());
        toDateView.setText(toDate.getDayOfMonth() + "-" + toDate.getMonthValue() + "-" + toDate.getYear());
        fromDateView.setOnClickListener(v -> {
            // Each picker opens on today's date, not on the currently selected from date.
            Calendar calendar = Calendar.getInstance();
            int existingYear = calendar.get(Calendar.YEAR);
            int existingMonth = calendar.get(Calendar.MONTH);
            int existingDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
                // DatePickerDialog reports a zero-based month (0 for the first month), while
                // LocalDate.of expects 1 to 12. The adjusted value is also used for the text.
                month += 1;
                LocalDate picked = LocalDate.of(year, month, dayOfMonth);
                // A rejected pick leaves both the text field and fromDate unchanged. Equal from
                // and to dates pass, because isAfter is strict.
                if (toDate != null && picked.isAfter(toDate)) {
                    Toast.makeText(requireContext(), "From date can't be greater than to date", Toast.LENGTH_SHORT).show();
                } else {
                    fromDateView.setText(dayOfMonth + "-" + month + "-" + year);
                    fromDate = picked;
                }
            }, existingYear, existingMonth, existingDayOfMonth);
            datePickerDialog.show();
        });
        toDateView.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            int existingYear = calendar.get(Calendar.YEAR);
            int existingMonth = calendar.get(Calendar.MONTH);
            int existingDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
                month += 1;
                LocalDate picked = LocalDate.of(year, month, dayOfMonth);
                // Mirrors the from-date check. isBefore is strict, so choosing the same day as the
                // from date is allowed.
                if (fromDate != null && picked.isBefore(fromDate)) {
                    Toast.makeText(requireContext(), "To date can't be less than from date", Toast.LENGTH_SHORT).show();
                } else {
                    toDate = picked;
                    toDateView.setText(dayOfMonth + "-" + month + "-" + year);
                }
            }, existingYear, existingMonth, existingDayOfMonth);
            datePickerDialog.show();
        });
        // The sheet is built once and reused for every detail display; it must exist before
        // showActivityDetails runs, since that method writes into its views.
        setUpActivityDetailsBottomSheet();
        // buildDetailView applies this font to each row it creates.
        mLatoFontFamily = ResourcesCompat.getFont(requireContext(), R.font.lato);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            // Any exception while setting the shared toolbar title is ignored, so the list still
            // loads.
            Home.mToolbar.setTitle("Field Staff List");
        } catch (Exception e) {
        }
        milkRecRecyclerView = (RecyclerView) view.findViewById(R.id.milk_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        milkRecRecyclerView.setLayoutManager(layoutManager);
        try {
            // The first load uses the default range set above.
            fetchFieldStaffRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks stop the request with a message, so fetchFieldStaffRecords is never
                // reached with a null bound from here.
                if (fromDate == null) {
                    Toast.makeText(requireContext(), "Please select from date", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (toDate == null) {
                    Toast.makeText(requireContext(), "Please select to date", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    fetchFieldStaffRecords();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    JSONArray tempArray = new JSONArray();
                    try {
                        // Case-insensitive substring match on "activityname$_identifier"; for
                        // example, the query "milk" keeps a row named "Milk Collection".
                        for (int i = 0; i < data.length(); i++) {
                            if (data.optJSONObject(i).optString("activityname$_identifier").toLowerCase().contains(inputSearch.getText().toString().toLowerCase())) {
                                tempArray.put(data.optJSONObject(i));
                            }
                        }

                        // A non-empty query shows the filtered rows and an empty one restores the
                        // full list. A new adapter is set on every keystroke.
                        if (inputSearch.getText().length() > 0) {

                            mAdapter = new Fieldstafflist(getActivity(), tempArray, activityItemClickListener);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new Fieldstafflist(getActivity(), data, activityItemClickListener);
                            milkRecRecyclerView.setAdapter(mAdapter);
                        }

                        // With an empty query every row matches, because the empty string is
                        // contained in any name, so the list stays visible whenever data has rows.
                        if (data.length() > 0 && tempArray.length() > 0) {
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
                        // Any failure inside the filter, such as data not yet loaded, falls back
                        // to showing the unfiltered array.
                        mAdapter = new Fieldstafflist(getActivity(), data, activityItemClickListener);
                        milkRecRecyclerView.setAdapter(mAdapter);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception ex) {
        }
        return view;
    }

    public void getFieldStaffRecords() throws Exception {
        // Asks for records dated from two days before now up to now, with the comparison done by
        // the server. The path is stored in a static field on Home before the request is sent.
        Home.fieldstafflist_url = "DDL_Fieldstaffactivity?" + new Constants().USER_N_PASSWORD + "&_where=date<=now()%20and%20date%20>=now()-2";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.fieldstafflist_url, true);
    }

    public void getFieldStaffRecordsfilter(String date) throws Exception {
        // Matches a single calendar day. The given date goes between %27 marks, the URL encoding
        // of a single quote.
        Home.fieldstafflist_url = "DDL_Fieldstaffactivity?" + new Constants().USER_N_PASSWORD + "&_where=Date(date)=Date(%27" + date + "%27)";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.fieldstafflist_url, true);

    }

    /**
     * Posts {"data": {...}} with yyyy-MM-dd range bounds, the user id, and the chilling centre and
     * subcategory read from SharedPref.
     */
    public void fetchFieldStaffDashboardData() throws Exception {
        Home.fieldStaffDashboard = "ws/com.saksham.dodla.FieldstaffActivityAttendance";
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("FromDate", fromDate.format(dateFormatter));
        data.put("ToDate", toDate.format(dateFormatter));
        data.put("ChillingCenterID", SharedPref.readString("ChillingCenterID"));
        data.put("UserID", userId);
        data.put("SubCategory", SharedPref.readString("subcategiry"));
        jsonObject.put("data", data);
        service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.fieldStaffDashboard, jsonObject, true);
    }


    public void fetchFieldStaffRecords() throws Exception {
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String selectedFromDate = fromDate.format(dateFormatter);
        String selectedToDate = toDate.format(dateFormatter);
        // Keeps records whose date falls inclusively between both bounds and that were created by
        // userId, newest first. The dates use the encoded %27 quote while createdBy uses literal
        // quotes.
        Home.fieldstafflist_url = "DDL_Fieldstaffactivity?" + new Constants().USER_N_PASSWORD + "&_where=Date(date)>=Date(%27" + selectedFromDate + "%27) and Date(date)<=Date(%27" + selectedToDate + "%27) and createdBy='" + userId + "'&_sortBy=creationDate desc";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.fieldstafflist_url, true);
        // The dashboard request goes out after the list request. Both read fromDate and toDate, so
        // neither may be null here.
        fetchFieldStaffDashboardData();
    }

    private void fetchActivityDetails(String activityId) {
        // Requests the detail rows whose parent activity field equals the tapped row's id.
        Home.fieldStaffActivityDetails = "ddl_fieldstafdetails?" + new Constants().USER_N_PASSWORD + "&_where=dDLFieldstaffactivity='" + activityId + "'";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.fieldStaffActivityDetails, true);
    }

    public void setFieldStaffrecords(JSONObject milkRecordsList) {
        // Replaces the array the search filter reads, so a later keystroke filters these rows.
        data = milkRecordsList.optJSONObject("response").optJSONArray("data");
        Log.d("DEBUG: ", "DATA LENGTH: " + data.length());
        try {
            // The adapter is rebuilt only for a non-empty array. An empty one falls through to the
            // block below, which hides the list instead.
            if (data.length() > 0) {
                mAdapter = new Fieldstafflist(getActivity(), data, activityItemClickListener);
                milkRecRecyclerView.setAdapter(mAdapter);
                milkRecRecyclerView.setVisibility(View.VISIBLE);
                no_record.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        if (data.length() <= 0) {
            milkRecRecyclerView.setVisibility(View.GONE);
            no_record.setVisibility(View.VISIBLE);
            no_record.setText("No records found");
        }
    }

    public void setFieldStaffDashboard(JSONObject json) {
        try {
            JSONArray milkRecordsList = json.optJSONObject("response").optJSONArray("data");
            String subcategory = SharedPref.readString("subcategiry");
            // The response shape depends on the stored subcategory, which is the same value sent
            // in the dashboard request.
            if (Constants.SUPERVISOR.equals(subcategory)) {
                // A supervisor's counts sit directly on the first element of the data array.
                JSONObject dataObject = milkRecordsList.getJSONObject(0);
                int present = dataObject.getInt("present");
                int leaves = dataObject.getInt("leaves");
                presentCount.setText("" + present);
                leavesCount.setText("" + leaves);
            } else if (Constants.EXECUTIVE.equals(subcategory)) {
                JSONObject dataObject = milkRecordsList.getJSONObject(0);
                // For an executive, the own counts are nested under "executive" in the first
                // element.
                JSONObject ownObject = dataObject.getJSONObject("executive");
                int present = ownObject.getInt("present");
                int leaves = ownObject.getInt("leaves");
                presentCount.setText("" + present);
                leavesCount.setText("" + leaves);
                JSONArray suppData = dataObject.getJSONArray("supervisors");
            }
        } catch (Exception e) {
        }
    }

    private void setUpActivityDetailsBottomSheet() {
        LinearLayout detailsBtmSheetLayout = (LinearLayout) LayoutInflater
                .from(getContext())
                .inflate(R.layout.layout_field_staff_activity_details, null);
        Button closeBtn = detailsBtmSheetLayout.findViewById(R.id.btn_close_btm_sheet);
        // Closing only dismisses the sheet; its views are cleared and refilled on the next
        // showActivityDetails call.
        closeBtn.setOnClickListener(v -> detailsBtmSheetDialog.dismiss());
        mUploadImageView = detailsBtmSheetLayout.findViewById(R.id.upload_image);
        mBottomSheetView = detailsBtmSheetLayout.findViewById(R.id.details_container);
        detailsBtmSheetDialog = new BottomSheetDialog(requireContext());
        detailsBtmSheetDialog.setContentView(detailsBtmSheetLayout);
    }

    public void showActivityDetails(JSONObject result) {
        try {
            JSONArray data = result.optJSONObject("response").optJSONArray("data");
            // The sheet is reused, so rows from the previous record are removed before new ones
            // are added.
            mBottomSheetView.removeAllViews();
            // The upload target is the parent activity id from the first detail row, or the stored
            // activityId when the response has no rows.
            String fieldStaffId = data.length() > 0 ? data.getJSONObject(0).getString("dDLFieldstaffactivity") : activityId;
            // The upload control is offered only when the tapped row reported no attachments. Its
            // click listener is replaced on each call, so it always carries the current
            // fieldStaffId.
            if (!hasAttachments){
                mUploadImageView.setVisibility(View.VISIBLE);
                mUploadImageView.setOnClickListener(v -> {
                    try {

                        Intent intent = new Intent(requireActivity(), UploadAttachmentActivity.class);
                        intent.putExtra("fieldstaffid", fieldStaffId);
                        startActivity(intent);
                        // The sheet is cancelled once the upload screen has been launched.
                        detailsBtmSheetDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                mUploadImageView.setVisibility(View.GONE);
            }
            // An empty response shows one placeholder line instead of name and value rows.
            if (data.length() == 0) {
                View emptyView = buildEmptyView();
                mBottomSheetView.addView(emptyView);
            } else {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject activityJson = data.getJSONObject(i);
                    // Each detail row needs both "name" and "value". A missing key throws, which
                    // skips show(), and the rows added before it stay in the container.
                    View detailView = buildDetailView(activityJson.getString("name"), activityJson.getString("value"));
                    mBottomSheetView.addView(detailView);
                }
            }
            detailsBtmSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View buildEmptyView() {
        TextView emptyTextView = new TextView(requireContext());
        emptyTextView.setText("No Details found");
        return emptyTextView;
    }

    /**
     * Stacks a caption-styled name above a headline-styled value, with 12 dp under the caption and
     * 18 dp under each pair.
     */
    private View buildDetailView(String name, String value) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, 0, 0, dpToPixels(18));
        LinearLayout container = new LinearLayout(requireContext());
        container.setLayoutParams(linearParams);
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams captionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        captionParams.setMargins(0, 0, 0, dpToPixels(12));
        TextView key = new TextView(requireContext());
        key.setText(name);
        key.setTextAppearance(requireContext(), ssg.dodladairy1.R.style.TextAppearance_MaterialComponents_Caption);
        key.setTypeface(mLatoFontFamily);
        key.setLayoutParams(captionParams);

        TextView valueView = new TextView(requireContext());
        valueView.setText(value);
        valueView.setTextAppearance(requireContext(), ssg.dodladairy1.R.style.TextAppearance_MaterialComponents_Headline6);
        valueView.setTypeface(mLatoFontFamily);
        container.addView(key);
        container.addView(valueView);
        return container;
    }

    /**
     * Converts dp to whole pixels, rounding to nearest. At density 2.0, 18 dp gives 36.5, which
     * truncates to 36. At 1.5, 12 dp gives 18.5, which becomes 18.
     */
    private int dpToPixels(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
