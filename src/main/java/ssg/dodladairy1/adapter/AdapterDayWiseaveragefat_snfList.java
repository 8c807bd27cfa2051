/*
 * Shows a total milk quantity with average FAT and SNF, computed from the 'res' array inside one
 * JSONObject. onBindViewHolder ignores the position and recomputes the same figures on every bind,
 * so each row shows identical values. The row count is the number of keys in the object, not the
 * length of 'res'.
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

public class AdapterDayWiseaveragefat_snfList extends RecyclerView.Adapter<AdapterDayWiseaveragefat_snfList.ViewHolder> {

    Context context;
    JSONObject jsonObject;
    JSONArray jsonArray;
    String fcode, fmType, fmWeight, fmFAT, fmSNF, famount, frate, fmRec, fmclr;

    public AdapterDayWiseaveragefat_snfList(Activity context, JSONObject jsonObject) {
        this.context = context;
        this.jsonObject = jsonObject;
    }

    @Override
    public AdapterDayWiseaveragefat_snfList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.daywiseavdsaveddata, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterDayWiseaveragefat_snfList.ViewHolder holder, int position) {

        // Running sums. fatSum and snfSum are later overwritten by their averages, while qtySum
        // stays a plain total.
        double fatSum=0;
        double snfSum=0;
        double qtySum=0;
        int count = 0;
        // Total quantity and average FAT/SNF over all records in "res"
        try {

            // Example: weights 10 and 20 with fat 4.0 and 5.0 give quantity 30.00 and FAT 4.50.
            // optDouble yields NaN for a missing or non-numeric field, which turns that sum and
            // its average into NaN.
            for (int i = 0; i < jsonObject.optJSONArray("res").length(); i++) {

                double fat = jsonObject.optJSONArray("res").optJSONObject(i).optDouble("fat");
                double snf = jsonObject.optJSONArray("res").optJSONObject(i).optDouble("snf");
                double qty = jsonObject.optJSONArray("res").optJSONObject(i).optDouble("weight");

                fatSum= fatSum+fat;
                snfSum= snfSum+snf;
                qtySum = qtySum+qty;
                count++;
            }
            // With an empty 'res', count is 0 and 0.0/0 gives NaN for both averages. A missing
            // 'res' throws at the loop condition, leaving all three values at 0.
            fatSum = fatSum/count;
            snfSum = snfSum/count;
        }catch (Exception e){
            e.printStackTrace();
        }
        try {

            // The date is taken from the first record only. With an empty or missing 'res' this
            // throws, and the views keep whatever text they had.
            holder.tvDate.setText(jsonObject.optJSONArray("res").optJSONObject(0).optString("Date"));
            holder.tvQty.setText(String.format("%.2f",qtySum));
            holder.tvFAT.setText(String.format("%.2f",fatSum));
            holder.tvSNF.setText(String.format("%.2f",snfSum));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // JSONObject.length counts keys, so an object holding only 'res' gives one row.
        return jsonObject.length();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvMtype, tvQty, tvFAT, tvSNF, tvDate;

        public ViewHolder(View convertView) {
            super(convertView);

            tvDate = (TextView) convertView.findViewById(R.id.mdateTv_id);
            tvQty = (TextView) convertView.findViewById(R.id.mQtyTv_id);
            tvFAT = (TextView) convertView.findViewById(R.id.mFATtv_id);
            tvSNF = (TextView) convertView.findViewById(R.id.mSNFtv_id);
        }
    }
}
