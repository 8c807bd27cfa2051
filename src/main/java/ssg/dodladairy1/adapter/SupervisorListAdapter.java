/*
 * Shows supervisors with their present and leave counts using ListAdapter. ListAdapter diffs each
 * submitted list against the previous one and updates only the rows that changed. The static
 * diffCallback decides row identity and content. SupervisorViewHolder does the binding, and clicks
 * go to the ListItemClickListener passed to the constructor.
 */
package ssg.dodladairy1.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import ssg.dodladairy1.R;
import ssg.dodladairy1.listener.ListItemClickListener;
import ssg.dodladairy1.model.SupervisorFieldStaffActivitiesCount;

public class SupervisorListAdapter extends ListAdapter<SupervisorFieldStaffActivitiesCount, SupervisorViewHolder> {

    private static DiffUtil.ItemCallback<SupervisorFieldStaffActivitiesCount> diffCallback = new DiffUtil.ItemCallback<SupervisorFieldStaffActivitiesCount>() {

        @Override
        public boolean areItemsTheSame(SupervisorFieldStaffActivitiesCount oldItem, SupervisorFieldStaffActivitiesCount newItem) {
            // Names serve as row identity: an entry whose name is unchanged is updated in place
            // rather than removed and reinserted.
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areContentsTheSame(SupervisorFieldStaffActivitiesCount oldItem, SupervisorFieldStaffActivitiesCount newItem) {
            // A row with the same name is rebound only when the model's equals reports a
            // difference.
            return oldItem.equals(newItem);
        }
    };

    private final ListItemClickListener<SupervisorFieldStaffActivitiesCount> clickListener;

    public SupervisorListAdapter(ListItemClickListener<SupervisorFieldStaffActivitiesCount> listener) {
        super(diffCallback);
        this.clickListener = listener;
    }

    @Override
    public SupervisorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.executive_supervisor_fsa_count_view, viewGroup, false);
        return new SupervisorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SupervisorViewHolder holder, int position) {
        SupervisorFieldStaffActivitiesCount item = getItem(position);
        // A null item leaves the row as last bound. The click listener below is still set, so a
        // click would pass null to it.
        if (item != null) {
            holder.bindData(item);
        }
        if (clickListener != null) {
            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(item));
        }
    }
}
