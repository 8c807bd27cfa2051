/*
 * Supplies the two tabs of a ViewPager. Position 0 is the field staff's own activity list, and
 * every other position is the supervisor list. The two list adapters are passed in once and handed
 * to each fragment that getItem creates, so the caller keeps them and can update them after the
 * fragments exist.
 */
package ssg.dodladairy1.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ssg.dodladairy1.fragments.FieldStaffActivityListFragment;
import ssg.dodladairy1.fragments.FieldStaffActivitySupervisorListFragment;

public class FieldStaffActivityViewPagerAdapter extends FragmentPagerAdapter {

    private final Fieldstafflist activitiesAdapter;
    private final SupervisorListAdapter supervisorListAdapter;

    public FieldStaffActivityViewPagerAdapter(
            Fieldstafflist activitiesAdapter,
            SupervisorListAdapter supervisorListAdapter,
            FragmentManager fm
    ) {
        super(fm);
        this.activitiesAdapter = activitiesAdapter;
        this.supervisorListAdapter = supervisorListAdapter;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("DEBUG: ", "getItem: "+position);
        // Any position other than 0 yields the supervisor fragment; getCount limits positions to 0
        // and 1.
        if (position == 0) {
            FieldStaffActivityListFragment fragment = new FieldStaffActivityListFragment();
            fragment.setAdapter(activitiesAdapter);
            return fragment;
        }
        FieldStaffActivitySupervisorListFragment fragment = new FieldStaffActivitySupervisorListFragment();
        fragment.setAdapter(supervisorListAdapter);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same split as getItem: 0 for activities, anything else for
        // supervisors.
        return (position == 0) ? "My Activities" : "Supervisors";
    }
}
