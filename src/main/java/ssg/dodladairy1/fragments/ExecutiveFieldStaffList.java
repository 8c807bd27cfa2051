/*
 * A fragment that shows field staff activity for a date range, which defaults to the first day of
 * the current month through today. It sends a GET request for the activity list and a POST request
 * for attendance counts. Before each request it stores the endpoint path in a static field of
 * Home. The parsed JSON of each response comes back through setFieldStaffrecords,
 * setFieldStaffDashboard and showActivityDetails, which fill the activities tab, the present/leave
 * counters with the supervisors tab, or a bottom sheet. Tapping an activity row requests its
 * details, and tapping a supervisor opens a separate activity.
 */
package ssg.dodladairy1.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.TemporalAdjusters;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.activity.SupervisorFieldStaffActivityDetailsActivity;
import ssg.dodladairy1.adapter.FieldStaffActivityViewPagerAdapter;
import ssg.dodladairy1.adapter.Fieldstafflist;
import ssg.dodladairy1.adapter.SupervisorListAdapter;
import ssg.dodladairy1.interfaces.SimpleClickListener;
import ssg.dodladairy1.model.SupervisorFieldStaffActivitiesCount;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SharedPref;

public class ExecutiveFieldStaffList extends Fragment {
    RecyclerView milkRecRecyclerView;
    TextView no_record;
    CallWebService service;
    /**
     * Shared by setFieldStaffrecords and showActivityDetails: each one overwrites it, so it holds
     * the data array of whichever of those responses arrived last.
     */
    JSONArray data;
    /**
     * Both bounds are set in onCreateView and are changed later only by the pickers, which keep
     * fromDate on or before toDate; both bounds are inclusive in the requests.
     */
    private LocalDate fromDate;
    private LocalDate toDate;
    private SharedPref sharedPref;
    Button submit;
    private TextView presentCount;
    private TextView leavesCount;

    private Fieldstafflist mExecutiveActivitiesAdapter;
    private SupervisorListAdapter mExecutiveSupervisorsAdapter;
    private BottomSheetDialog detailsBtmSheetDialog;
    private LinearLayout mBottomSheetView;
    private Typeface mLatoFontFamily;

    /**
     * Reads the "id" of the tapped row and requests that activity's details; if the row has no
     * "id", the JSONException is only printed and no request is sent.
     */
    private SimpleClickListener<JSONObject> activityItemClickListener = obj -> {
        try {
            fetchActivityDetails(obj.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_executive_field_staff_list, container, false);

        submit = view.findViewById(R.id.fetch);
        EditText fromDateField = view.findViewById(R.id.from_date_field);
        EditText toDateField = view.findViewById(R.id.to_date_field);

        presentCount = view.findViewById(R.id.present_count);
        leavesCount = view.findViewById(R.id.leaves_count);

        // On the 17th of a month, fromDate becomes the 1st of that month and toDate the 17th.
        fromDate = LocalDate.now().with(TemporalAdjusters.firstDayOfMonth());
        toDate = LocalDate.now();

        sharedPref = new SharedPref(requireActivity());

        service = new CallWebService(getActivity());

        // Shown as day-month-year without zero padding (the 1st of month 3 shows as "1-3-…"),
        // while the requests use yyyy-MM-dd.
        fromDateField.setText(fromDate.getDayOfMonth() + "-" + fromDate.getMonthValue() + "-" + fromDate.getYear());
        toDateField.setText(toDate.getDayOfMonth() + "-" + toDate.getMonthValue() + "-" + toDate.getYear());

        ViewPager fsaExecutiveViewpager = view.findViewById(R.id.fsa_executive_viewpager);
        TabLayout fsaTabs = view.findViewById(R.id.fsa_tabs);
        // Tab titles come from the pager adapter, which is attached a few lines below.
        fsaTabs.setupWithViewPager(fsaExecutiveViewpager);

        // Starts with an empty array; rows appear only after setFieldStaffrecords hands it the
        // fetched data.
        mExecutiveActivitiesAdapter = new Fieldstafflist(
                getActivity(),
                new JSONArray(),
                activityItemClickListener
        );
        // A supervisor row opens the detail activity with that supervisor's userId and name as
        // extras.
        mExecutiveSupervisorsAdapter = new SupervisorListAdapter(
                supervisor -> {
                    Intent intent = new Intent(requireContext(), SupervisorFieldStaffActivityDetailsActivity.class);
                    intent.putExtra("userId", supervisor.getUserId());
                    intent.putExtra("name", supervisor.getName());
                    startActivity(intent);
                }
        );

        FieldStaffActivityViewPagerAdapter viewPagerAdapter = new FieldStaffActivityViewPagerAdapter(
                mExecutiveActivitiesAdapter,
                mExecutiveSupervisorsAdapter,
                getChildFragmentManager()
        );
        fsaExecutiveViewpager.setAdapter(viewPagerAdapter);

        // The picker opens on today's date, not on the current fromDate. DatePickerDialog reports
        // months from zero, hence the +1. A date after toDate is rejected with a toast, and a date
        // equal to toDate is accepted.
        fromDateField.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), (view1, year1, monthOfYear, dayOfMonth1) -> {
                LocalDate selectedDate = LocalDate.of(year1, monthOfYear + 1, dayOfMonth1);
                if (this.toDate != null && selectedDate.isAfter(this.toDate)) {
                    Toast.makeText(requireContext(), "From date can't be greater than to date", Toast.LENGTH_SHORT).show();
                } else {
                    fromDateField.setText(dayOfMonth1 + "-" + (monthOfYear + 1) + "-" + year1);
                    this.fromDate = selectedDate;
                }
            }, year, month, dayOfMonth);
            datePickerDialog.show();
        });
        // Mirrors the from-date picker: a date before fromDate is rejected, and an equal date is
        // accepted.
        toDateField.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), (view1, year1, monthOfYear, dayOfMonth1) -> {
                LocalDate selectedDate = LocalDate.of(year1, monthOfYear + 1, dayOfMonth1);
                if (this.fromDate != null && selectedDate.isBefore(this.fromDate)) {
                    Toast.makeText(requireContext(), "To date can't be less than from date", Toast.LENGTH_SHORT).show();
                } else {
                    this.toDate = selectedDate;
                    toDateField.setText(dayOfMonth1 + "-" + (monthOfYear + 1) + "-" + year1);
                }
            }, year, month, dayOfMonth);
            datePickerDialog.show();
        });

        // The sheet is built once here, so showActivityDetails only has to refill its container
        // and show it.
        setUpActivityDetailsBottomSheet();

        // Loaded before any detail row can be built, because buildDetailView applies this font to
        // both of its text views.
        mLatoFontFamily = ResourcesCompat.getFont(
                requireContext(),
                R.font.lato
        );

        // Replaces the calling thread's StrictMode policy with one that permits every operation,
        // so StrictMode reports nothing on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The title is set through a static toolbar field on Home; any exception, such as a
        // NullPointerException when that field is unset, is ignored.
        try {
            Home.mToolbar.setTitle("Field Staff List");
        }catch (Exception e){

        }

        // Pressing submit repeats both requests with the range currently chosen in the pickers.
        submit.setOnClickListener(v -> {
            if (fromDate == null) {
                Toast.makeText(requireContext(), "Please select from date", Toast.LENGTH_SHORT).show();
            } else if (toDate == null) {
                Toast.makeText(requireContext(), "Please select to date", Toast.LENGTH_SHORT).show();
            } else {
                initFetchingFieldStaffRecords();
            }
        });
        // First load, using the default month-to-date range.
        initFetchingFieldStaffRecords();
        return view;
    }

    /**
     * Exceptions are only printed, so a failed request leaves the list and counters as they were.
     */
    private void initFetchingFieldStaffRecords() {
        try {
            fetchFieldStaffRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a POST whose body wraps the range (yyyy-MM-dd) and the stored chilling center, user id
     * and subcategory values under a "data" key. The path is stored in Home.fieldStaffDashboard
     * before the request is made.
     */
    public void fetchFieldStaffDashboardData() throws Exception{
        Home.fieldStaffDashboard = "ws/com.saksham.dodla.FieldstaffActivityAttendance";
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("FromDate", this.fromDate.format(formatter));
        data.put("ToDate", this.toDate.format(formatter));
        data.put("ChillingCenterID", SharedPref.readString("ChillingCenterID"));
        data.put("UserID", SharedPref.readString("ID"));
        data.put("SubCategory", SharedPref.readString("subcategiry"));
        jsonObject.put("data", data);
        service.makeJsonObjectRequestPost(Constants.BASE_RIL + Home.fieldStaffDashboard, jsonObject, true);
    }

    /**
     * The activity list GET goes first and the dashboard POST second; if the first call throws,
     * the dashboard request is never sent.
     */
    public void fetchFieldStaffRecords() throws Exception {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        String fromDate = this.fromDate.format(formatter);
        String toDate = this.toDate.format(formatter);
        Constants constants = new Constants();
        // %27 is a URL-encoded single quote around each date. Both bounds compare with >= and <=,
        // so the range is inclusive. Results are sorted by creationDate, newest first. The
        // credentials and user id come from a new Constants instance.
        Home.fieldstafflist_url = "DDL_Fieldstaffactivity?" + constants.USER_N_PASSWORD + "&_where=Date(date)>=Date(%27" + fromDate + "%27) and Date(date)<=Date(%27" + toDate + "%27) and createdBy='" + constants.USER_ID + "'&_sortBy=creationDate desc";
        service.makeJsonObjectRequestGet(Constants.BASE_RIL_URL + Home.fieldstafflist_url, true);
        fetchFieldStaffDashboardData();
    }

    /**
     * Requests the detail rows whose dDLFieldstaffactivity field equals the tapped activity's id;
     * the response is shown through showActivityDetails.
     */
    private void fetchActivityDetails(String activityId) {
        Constants constants = new Constants();
        Home.fieldStaffActivityDetails = "ddl_fieldstafdetails?"
                + constants.USER_N_PASSWORD
                + "&_where=dDLFieldstaffactivity='"
                + activityId
                + "'";
        service.makeJsonObjectRequestGet(
                Constants.BASE_RIL_URL + Home.fieldStaffActivityDetails,
                true
        );
    }

    /**
     * Hands the response's "data" array to the activities adapter. If "response" is missing,
     * optJSONObject returns null and the chained call throws to the caller.
     */
    public void setFieldStaffrecords(JSONObject object) {
        data = object.optJSONObject("response").optJSONArray("data");
        mExecutiveActivitiesAdapter.setData(data);
    }

    /**
     * Branches on the stored subcategory. A supervisor reads present/leaves from the first array
     * element. An executive reads them from that element's "executive" object, then builds one
     * count entry per item in "supervisors". Any other subcategory changes nothing. Any parsing
     * failure shows a toast, but counters already set stay updated.
     */
    public void setFieldStaffDashboard(JSONObject object) {
        try {
            JSONArray dataArray = object.optJSONObject("response").optJSONArray("data");
            String subcategory = SharedPref.readString("subcategiry");
            if (Constants.SUPERVISOR.equals(subcategory)) {
                JSONObject supervisorObj = dataArray.getJSONObject(0);
                int present = supervisorObj.getInt("present");
                int leaves = supervisorObj.getInt("leaves");
                // Concatenating with "" turns the int into text; setText(int) would treat the
                // number as a string resource id.
                presentCount.setText("" + present);
                leavesCount.setText("" + leaves);
            } else if (Constants.EXECUTIVE.equals(subcategory)) {
                JSONObject executiveObj = dataArray.getJSONObject(0);
                JSONObject executiveDataObj = executiveObj.getJSONObject("executive");
                int present = executiveDataObj.getInt("present");
                int leaves = executiveDataObj.getInt("leaves");
                presentCount.setText("" + present);
                leavesCount.setText("" + leaves);
                // With supervisors holding 3 entries, the loop builds 3 count objects in array
                // order and hands them to the supervisors tab in one list.
                JSONArray supervisorsDataArray = executiveObj.getJSONArray("supervisors");
                List<SupervisorFieldStaffActivitiesCount> supervisors = new ArrayList<>();
                for (int i = 0; i < supervisorsDataArray.length(); ++i) {
                    JSONObject supervisorObj = supervisorsDataArray.getJSONObject(i);
                    int pres = supervisorObj.getInt("present");
                    int levs = supervisorObj.getInt("leaves");
                    String name = supervisorObj.getString("name");
                    String userId = supervisorObj.getString("userid");
                    SupervisorFieldStaffActivitiesCount supervisor =
                            new SupervisorFieldStaffActivitiesCount(name, userId, pres, levs);
                    supervisors.add(supervisor);
                }
                setSupervisorsData(supervisors);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                Toast.makeText(getContext(), "Unable to load dashboard data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the supervisors tab's contents with the given list.
     */
    public void setSupervisorsData(List<SupervisorFieldStaffActivitiesCount> list) {
        mExecutiveSupervisorsAdapter.submitList(list);
    }

    /**
     * Inflated with no parent because the dialog supplies the container once setContentView is
     * called. The close button dismisses this same dialog, which is created a few lines below
     * before anyone can tap it.
     */
    private void setUpActivityDetailsBottomSheet() {
        LinearLayout sheetView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_field_staff_activity_details, null);
        Button closeBtn = sheetView.findViewById(R.id.btn_close_btm_sheet);
        closeBtn.setOnClickListener(v -> detailsBtmSheetDialog.dismiss());

        mBottomSheetView = sheetView.findViewById(R.id.details_container);

        detailsBtmSheetDialog = new BottomSheetDialog(requireContext());
        detailsBtmSheetDialog.setContentView(sheetView);
    }

    /**
     * Removes the previous rows before adding new ones, so the sheet never mixes two activities.
     * An empty array shows a single placeholder. Each entry must have string "name" and "value"
     * fields. The dialog opens only after every row is built, so a failure shows a toast instead
     * of a partial sheet.
     */
    public void showActivityDetails(JSONObject object) {
        try {
            this.data = object.optJSONObject("response").optJSONArray("data");

            mBottomSheetView.removeAllViews();
            if (data.length() == 0) {
                View emptyView = buildEmptyView();
                mBottomSheetView.addView(emptyView);
            } else {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject activity = data.getJSONObject(i);
                    View view = buildDetailView(
                            activity.getString("name"),
                            activity.getString("value")
                    );
                    mBottomSheetView.addView(view);
                }
            }
            detailsBtmSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                Toast.makeText(getContext(), "Unable to load activity details", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private View buildEmptyView() {
        TextView tv = new TextView(requireContext());
        tv.setText("No Details found");
        return tv;
    }

    /**
     * Each row is a vertical block with an 18dp bottom margin: a caption-styled name with a 12dp
     * gap below it, then a Headline6-styled value. The typeface is set after setTextAppearance so
     * Lato replaces the style's font.
     */
    private View buildDetailView(String name, String value) {
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        containerParams.setMargins(0, 0, 0, dpToPixels(18));

        LinearLayout container = new LinearLayout(requireContext());
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);


        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        nameParams.setMargins(0, 0, 0, dpToPixels(12));

        TextView nameTv = new TextView(requireContext());
        nameTv.setText(name);
        nameTv.setTextAppearance(
                requireContext(),
                R.style.TextAppearance_MaterialComponents_Caption
        );
        nameTv.setTypeface(mLatoFontFamily);
        nameTv.setLayoutParams(nameParams);

        TextView valueTv = new TextView(requireContext());
        valueTv.setText(value);
        valueTv.setTextAppearance(
                requireContext(),
                R.style.TextAppearance_MaterialComponents_Headline6
        );
        valueTv.setTypeface(mLatoFontFamily);

        container.addView(nameTv);
        container.addView(valueTv);

        return container;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.75, 18dp gives 49.5
     * + 0.5 = 50 px, and 12dp gives 33 + 0.5 = 33.5, which truncates to 33 px.
     */
    private int dpToPixels(int dpValue) {
        return (int) ((dpValue * getResources().getDisplayMetrics().density) + 0.5f);
    }
}
