/*
 * Lists field staff activities from a JSONArray, one row per element, showing the date, activity
 * name and sub-activity name. Unlike the receipt lists, the data can be swapped through setData. A
 * row click is not handled here; the row's JSONObject is passed to the SimpleClickListener given
 * to the constructor.
 */
package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.interfaces.SimpleClickListener;

public class Fieldstafflist extends RecyclerView.Adapter<Fieldstafflist.ViewHolder> {

    Context context;
    JSONArray jsonArray;
    String fcode, fmType, fmWeight, fmFAT, fmSNF, famount, frate, fmRec, fmclr;
    SimpleClickListener<JSONObject> clickListener;

    /**
     * Replaces the whole array and redraws every row through notifyDataSetChanged, with no
     * per-item diffing.
     */
    public void setData(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        notifyDataSetChanged();
    }

    public Fieldstafflist(Activity context, JSONArray jsonArray, SimpleClickListener<JSONObject> onClick) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.clickListener = onClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.fieldstafflist_saved, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A position that is not an object gives null; the next call throws inside the try, and
        // the row is left unfilled.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Holders are not reused, so each bound position gets its own row view.
        holder.setIsRecyclable(false);
        try {
            // Show only the date part of the timestamp
            String[] split = jsonObject.optString("date").split("T");
            holder.tvDate.setText(split[0]);
            holder.tvact.setText(jsonObject.optString("activityname$_identifier"));
            holder.tvsubact.setText(jsonObject.optString("subactivity$_identifier"));


            holder.itemView.setOnClickListener(v -> {
                // The listener may be null, in which case row clicks do nothing.
                if (this.clickListener != null) {
                    this.clickListener.onClicked(jsonObject);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the current array, which setData can replace.
        return jsonArray.length();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate, tvact, tvsubact;

        public ViewHolder(View convertView) {
            super(convertView);

            tvDate = (TextView) convertView.findViewById(R.id.fielddate);
            tvact = (TextView) convertView.findViewById(R.id.activity);
            tvsubact = (TextView) convertView.findViewById(R.id.subactivity);
        }
    }
}
