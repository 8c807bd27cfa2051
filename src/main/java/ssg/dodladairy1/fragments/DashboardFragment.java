/*
 * Shows the signed-in user's name, role and VLCC, read from the stored preferences when the view
 * is created. Nothing is fetched and nothing refreshes it, so the screen keeps the values the
 * preferences held at that moment.
 */
package ssg.dodladairy1.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ssg.dodladairy1.R;
import ssg.dodladairy1.SplashActivity;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SharedPref;

/**
 * Home's landing screen: the signed-in user's name, role and VLCC, as saved at login.
 */
public class DashboardFragment extends Fragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dashboard, container, false);
        // The instance is discarded; what matters is that the constructor runs with this activity
        // before any static readString call below.
        new SharedPref(getActivity());

        TextView name = (TextView) view.findViewById(R.id.dashboard_name);
        TextView role = (TextView) view.findViewById(R.id.dashboard_role);
        TextView vlcc = (TextView) view.findViewById(R.id.dashboard_vlcc);
        name.setTypeface(SplashActivity.tf_fontUbuntu_Bold);

        name.setText(SharedPref.readString("BPartnerName"));
        // Employees also have a sub-category (Supervisor, Executive).
        String userRole = SharedPref.readString("USER_ROLE");
        // Example: USER_ROLE "Employee" with subcategiry "Supervisor" shows "Role : Employee -
        // Supervisor", and with no sub-category it shows "Role : Employee".
        if (!DataValidation.isNullString(SharedPref.readString("subcategiry"))) {
            userRole = userRole + " - " + SharedPref.readString("subcategiry");
        }
        role.setText("Role : " + userRole);
        // Without a VLCC name, the VLCC line keeps the text the layout gives it, even if a VLCC
        // code is stored.
        if (!DataValidation.isNullString(SharedPref.readString("VlccName"))) {
            vlcc.setText("VLCC : " + SharedPref.readString("vlcccode") + "-" + SharedPref.readString("VlccName"));
        }
        return view;
    }
}
