package ssg.dodladairy1.fragments;

import ssg.dodladairy1.adapter.SupervisorListAdapter;

/**
 * "Supervisors" tab of ExecutiveFieldStaffList: the same list as the "My Activities" tab, showing
 * the supervisors' adapter the parent hands in.
 */
public class FieldStaffActivitySupervisorListFragment extends FieldStaffActivityListFragment {

    public void setAdapter(SupervisorListAdapter adapter) {
        show(adapter);
    }
}
