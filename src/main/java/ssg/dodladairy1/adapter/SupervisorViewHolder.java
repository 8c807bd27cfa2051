/*
 * Holds the three text views of a supervisor row, looked up once when the row is created, and
 * fills them from one SupervisorFieldStaffActivitiesCount in bindData.
 */
package ssg.dodladairy1.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ssg.dodladairy1.R;
import ssg.dodladairy1.model.SupervisorFieldStaffActivitiesCount;

class SupervisorViewHolder extends RecyclerView.ViewHolder {

    private final TextView supervisorName;
    private final TextView presentCountTextVew;
    private final TextView leavesCountTextVew;

    SupervisorViewHolder(View itemView) {
        super(itemView);
        supervisorName = itemView.findViewById(R.id.supervisor_name);
        presentCountTextVew = itemView.findViewById(R.id.supervisor_present_count);
        leavesCountTextVew = itemView.findViewById(R.id.supervisor_leaves_count);
    }

    void bindData(SupervisorFieldStaffActivitiesCount item) {
        supervisorName.setText(item.getName());
        // Appending an empty string turns the count into text, so setText shows the number instead
        // of treating an int as a string resource id.
        leavesCountTextVew.setText(item.getLeaves() + "");
        presentCountTextVew.setText(item.getPresent() + "");
    }
}
