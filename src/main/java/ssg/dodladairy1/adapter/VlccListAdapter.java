/*
 * Shows a list of Vlcc records in a RecyclerView. The list is diffed through the static callback,
 * and each row is inflated from vlcc_item_view and filled by VlccViewHolder. A tap on a row hands
 * its Vlcc to the listener given at construction.
 */
package ssg.dodladairy1.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import ssg.dodladairy1.R;
import ssg.dodladairy1.listener.ListItemClickListener;
import ssg.dodladairy1.model.Vlcc;

public class VlccListAdapter extends ListAdapter<Vlcc, VlccViewHolder> {

    /**
     * Rows count as the same item when their getId() values are equal, and they need no rebind
     * when equals() holds; getId() must not return null here.
     */
    private static DiffUtil.ItemCallback<Vlcc> diffCallback = new DiffUtil.ItemCallback<Vlcc>() {
        @Override
        public boolean areItemsTheSame(Vlcc oldItem, Vlcc newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(Vlcc oldItem, Vlcc newItem) {
            return oldItem.equals(newItem);
        }
    };

    private final ListItemClickListener<Vlcc> clickListener;

    public VlccListAdapter(ListItemClickListener<Vlcc> listener) {
        super(diffCallback);
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public VlccViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vlcc_item_view, parent, false);
        return new VlccViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull VlccViewHolder holder, int position) {
        Vlcc vlcc = getItem(position);

        // A null item or a null listener leaves the row unbound, with no text set and no click
        // handler attached.
        if (vlcc != null && clickListener != null) {
            holder.bindData(vlcc);
            holder.itemView.setOnClickListener(view -> clickListener.onItemClick(vlcc));
        }
    }
}
