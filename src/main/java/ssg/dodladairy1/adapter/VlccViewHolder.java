/*
 * Holds the name and code TextViews of one Vlcc row, looked up once when the holder is built, and
 * writes a Vlcc's name and code into them each time the adapter binds a row.
 */
package ssg.dodladairy1.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ssg.dodladairy1.R;
import ssg.dodladairy1.model.Vlcc;

class VlccViewHolder extends RecyclerView.ViewHolder {
    final TextView vlccName;
    final TextView vlccCode;

    public VlccViewHolder(@NonNull View itemView) {
        super(itemView);
        vlccName = itemView.findViewById(R.id.vlcc_name);
        vlccCode = itemView.findViewById(R.id.vlcc_code);
    }

    public void bindData(Vlcc vlcc) {
        vlccName.setText(vlcc.getName());
        vlccCode.setText(vlcc.getCode());
    }
}
