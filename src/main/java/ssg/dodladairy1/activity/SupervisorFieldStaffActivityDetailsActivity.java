/*
 * Shows a field-staff list fragment for one user and passes parsed JSON responses to it by
 * callback name. onCreate reads userId and name from the launching intent, puts name in the action
 * bar, and gives userId to a new FieldstafflistFragment through its arguments before placing it in
 * layout_container. parseJsonResult matches callBackName against three endpoint strings, ignoring
 * case. When response.status is "0", it hands the whole object to the fragment method for that
 * endpoint. The fragment field is assigned in onCreate, so responses are expected only after that
 * has run.
 */
package ssg.dodladairy1.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.fragments.FieldstafflistFragment;
import ssg.dodladairy1.interfaces.IJsonParserInterface;
import ssg.dodladairy1.utils.Constants;

public class SupervisorFieldStaffActivityDetailsActivity extends AppCompatActivity implements IJsonParserInterface {
    FieldstafflistFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor_field_staff_activity_details_layout);

        String id = getIntent().getStringExtra("userId");
        String name = getIntent().getStringExtra("name");
        // getSupportActionBar can return null; the exception is swallowed so a missing action bar
        // never stops the fragment from being attached.
        try {
            getSupportActionBar().setTitle(name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch(Exception e){}
        fragment = new FieldstafflistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", id);
        // The fragment reads the user id from these arguments under the key "userId".
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the action bar closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void parseJsonResult(JSONObject jsonObject, String callBackName) {
        if (callBackName.equalsIgnoreCase(Constants.BASE_RIL_URL + Home.fieldstafflist_url)) {
            System.out.println("RESPONSE IN fieldstafflist: " + jsonObject.toString());
            JSONObject response = jsonObject.optJSONObject("response");
            // A reply without a "response" object yields an empty status, which fails the "0"
            // check and shows the toast.
            String status = response != null ? response.optString("status") : "";
            if (status.equalsIgnoreCase("0"))
                fragment.setFieldStaffrecords(jsonObject);
            else
                Toast.makeText(this, "Could not fetch records", Toast.LENGTH_SHORT).show();
        } else if (callBackName.equalsIgnoreCase(Constants.BASE_RIL + "ws/com.saksham.dodla.FieldstaffActivityAttendance")) {
            JSONObject response = jsonObject.optJSONObject("response");
            String status = response != null ? response.optString("status") : "";
            if (status.equalsIgnoreCase("0"))
                fragment.setFieldStaffDashboard(jsonObject);
            else
                Toast.makeText(this, "Could not fetch records", Toast.LENGTH_SHORT).show();
        } else if (callBackName.equalsIgnoreCase(Constants.BASE_RIL_URL + Home.fieldStaffActivityDetails)) {
            JSONObject response = jsonObject.optJSONObject("response");
            String status = response != null ? response.optString("status") : "";
            // For activity details, any status other than "0" is dropped with no message to the
            // user.
            if(status.equalsIgnoreCase("0")){
                fragment.showActivityDetails(jsonObject);
            }
        }
    }
}
