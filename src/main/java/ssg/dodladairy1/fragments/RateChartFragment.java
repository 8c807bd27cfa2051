/*
 * Shows the stored history of rate chart versions in a fragment's text views. onCreateView binds
 * the views and calls updateRateChart, which reads a saved file of JSON records, parses each
 * record and writes the last four records into the text views, the final one in the most detail.
 * getLatestRateChartVersion builds a query for the newest approved versions and hands it to
 * CallWebService.
 */
package ssg.dodladairy1.fragments;

import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

public class RateChartFragment extends Fragment implements GestureOverlayView.OnGestureListener {
    View view;
    TextView prc, prc1, prc2, prc3, prc4;
    JSONObject json;
    String[] ratechartname;
    String[] creationdate;
    String[] ratechartversion;
    int currentIndex;
    CallWebService service;
    SharedPref sharedPref;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Only the view field is replaced; the TextView fields still point into the view that
        // onCreateView returned.
        view = inflater.inflate(R.layout.activity_ratechart, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_ratechart, container, false);
        try {
            // Any failure to set the toolbar title is swallowed so the view still loads.
            Home.mToolbar.setTitle("Ratechart");
        } catch (Exception e) {
        }
        prc = (TextView) view.findViewById(R.id.prc);
        prc1 = (TextView) view.findViewById(R.id.prerc1);
        prc2 = (TextView) view.findViewById(R.id.prerc2);
        prc3 = (TextView) view.findViewById(R.id.prerc3);
        prc4 = (TextView) view.findViewById(R.id.prerc4);
        service = new CallWebService(getActivity());
        sharedPref = new SharedPref(getActivity());
        try {
            updateRateChart();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return view;
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
    }

    private void getLatestRateChartVersion(boolean progessStatus)
            throws Exception {
        // Asks for versions of the RATECHART_ID price list that are approved and already valid,
        // newest update first, rows 0 to 2. The URL is kept in Home.latestRatechart_url before the
        // GET is issued.
        Home.latestRatechart_url = Constants.BASE_RIL_URL
                + "PricingPriceListVersion?"
                + new Constants().USER_N_PASSWORD
                + "&_where=priceList=%27"
                + new Constants().RATECHART_ID
                + "%27"
                + "%20and%20ddlApprlstatus=%27Approved%27%20and%20validFromDate<=now()"
                + "&_sortBy=updated%20desc&_startRow=0&_endRow=2";
        service.makeJsonObjectRequestGet(Home.latestRatechart_url,
                progessStatus);
    }


    public void updateRateChart() throws Exception {
        JSONArray ja = new JSONArray();
        String[] json = null;
        try {
            // Splitting on "}" drops each closing brace, and the loop adds it back; for example
            // {"a":1}{"b":2} yields {"a":1 and {"b":2, which parse as two objects.
            json = new SaveDataInExternalStorage().readFromFile(
                    "RateChart_Version_" + new Constants().VLCC + ".txt")
                    .trim().split("\\}");
        } catch (Exception e) {
            // Runs only when the first read throws. If this read also fails, json stays null, the
            // loop throws, and count stays 0.
            try {
                e.printStackTrace();
                json = new SaveDataInExternalStorage().readFromFile(
                        "RateChart_Version_" + new Constants().VLCC + ".txt")
                        .trim().split("\\},");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // stays 0 unless every entry was parsed
        int count = 0;
        try {
            for (int i = 0; i < json.length; i++) {
                ja.put(new JSONObject(json[i].trim() + "}"));
            }
            count = ja.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ratechartname = new String[count];
        ratechartversion = new String[count];
        creationdate = new String[count];
        currentIndex = count - 1;
        // Fills the three arrays from the last record down to the first. A record missing one of
        // the keys makes getString throw out of this method to onCreateView's catch.
        while (currentIndex >= 0) {
            JSONObject jss = ja.optJSONObject(currentIndex);
            ratechartname[currentIndex] = jss.getString("priceList$_identifier");
            ratechartversion[currentIndex] = jss.getString("ddlVersionno");
            creationdate[currentIndex] = jss.getString("creationDate");
            currentIndex--;
        }
        try {
            // Indexes count-1 to count-4 show the last four records. With count 2, prc and prc1
            // are filled, index -1 then throws for prc2, and the catch leaves prc2 and prc3
            // unchanged; with count 0 nothing is shown.
            prc.setText("Ratechart name :"
                    + ratechartname[count - 1]
                    + "\nRatechart Version :"
                    + ratechartversion[count - 1]
                    + "\nCreation Date :"
                    + creationdate[count - 1]);
            prc1.setText(ratechartname[count - 2] + "("
                    + ratechartversion[count - 2] + ")" + "-----"
                    + creationdate[count - 2]);
            prc2.setText(ratechartname[count - 3] + "("
                    + ratechartversion[count - 3] + ")" + "-----"
                    + creationdate[count - 3]);
            prc3.setText(ratechartname[count - 4] + "("
                    + ratechartversion[count - 4] + ")" + "-----"
                    + creationdate[count - 4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
