package ssg.dodladairy1.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ssg.dodladairy1.R;
import ssg.dodladairy1.adapter.Fieldstafflist;

/**
 * "My Activities" tab of ExecutiveFieldStaffList: a list showing the adapter the parent hands in.
 * The adapter may come before or after the view exists; a fragment restored by the pager without
 * one shows an empty list.
 */
public class FieldStaffActivityListFragment extends Fragment {

    private RecyclerView.Adapter<?> mAdapter;
    private RecyclerView mRecyclerView;

    public void setAdapter(Fieldstafflist adapter) {
        show(adapter);
    }

    void show(RecyclerView.Adapter<?> adapter) {
        this.mAdapter = adapter;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_field_staff_activity_tab, container, false);
        mRecyclerView = view.findViewById(R.id.fsa_tab_list);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives this view, so it is detached from the old list.
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;
        super.onDestroyView();
    }
}
