/*
 * Shows rejected milk receipts from a JSONArray as RecyclerView rows, using the same row and
 * dialog layouts as the accepted list. Each bind fills five cells from the element at its position
 * and paints them red for offline records. It also sets a click handler that opens a dialog with
 * the full record. Unlike the accepted list, the row shows the milk type text as stored and has no
 * shift cell, and the dialog does not fill its sync message and description.
 */
package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;

public class AdapterRejectedMilkReceiptList extends RecyclerView.Adapter<AdapterRejectedMilkReceiptList.ViewHolder> {

    /**
     * Stored from the Activity passed to the constructor; the detail dialog is built on it.
     */
    Context context;
    JSONArray jsonArray;
    String fcode, fmType, fmWeight, fmFAT, fmSNF, famount, frate, fmRec,fmclr;

    public AdapterRejectedMilkReceiptList(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.milk_data_saved, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The holder is kept as the view's tag as well, so the row view alone leads back to its
        // text views.
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A position that holds no object gives null here. The first optString call then throws,
        // the catch prints it and the row stays empty.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Holders are not reused, because the red offline background is never cleared and would
        // otherwise appear on another record's row.
        holder.setIsRecyclable(false);
        try {

            // Missing keys read as empty strings through optString, so those cells are simply
            // blank.
            holder.tvFcode.setText(jsonObject.optString("ddlFarmerregcode"));
            // The milkType string goes into the type cell unchanged, with no two-letter code.
            holder.tvMtype.setText(jsonObject.optString("milkType"));
            holder.tvQty.setText(jsonObject.optString("weight"));
            holder.tvFAT.setText(jsonObject.optString("fat"));
            holder.tvSNF.setText(jsonObject.optString("snf"));

            // Highlight records that were saved offline
            if (jsonObject.optBoolean("isOffline")) {
                // Opaque red in ARGB, applied to all five cells of the row.
                holder.tvFcode.setBackgroundColor(0xFFF00000);
                holder.tvMtype.setBackgroundColor(0xFFF00000);
                holder.tvQty.setBackgroundColor(0xFFF00000);
                holder.tvFAT.setBackgroundColor(0xFFF00000);
                holder.tvSNF.setBackgroundColor(0xFFF00000);
            }

            // The handler closes over this bind's jsonObject, so a click always opens the record
            // shown in this row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.milkreceiptdetailsdailog);
                    // Back and outside taps are ignored; only the close button dismisses the
                    // dialog.
                    dialog.setCancelable(false);
                    TextView fc = (TextView) dialog.findViewById(R.id.fc);
                    TextView s = (TextView) dialog.findViewById(R.id.s);
                    TextView dt = (TextView) dialog.findViewById(R.id.td);
                    TextView mt = (TextView) dialog.findViewById(R.id.mt);
                    TextView q = (TextView) dialog.findViewById(R.id.q);
                    TextView f = (TextView) dialog.findViewById(R.id.f);
                    TextView sn = (TextView) dialog.findViewById(R.id.sn);
                    TextView cl = (TextView) dialog.findViewById(R.id.cl);
                    TextView ra = (TextView) dialog.findViewById(R.id.ra);
                    TextView am = (TextView) dialog.findViewById(R.id.am);
                    TextView incl = (TextView) dialog.findViewById(R.id.ipl);
                    TextView ta = (TextView) dialog.findViewById(R.id.ta);
                    Button close = (Button) dialog.findViewById(R.id.close);

                    // The dialog adds the fields the row omits: shift, date, CLR, rate, amount,
                    // incltr and total amount.
                    fc.setText(jsonObject.optString("ddlFarmerregcode"));
                    s.setText(jsonObject.optString("shift"));
                    dt.setText(jsonObject.optString("Date"));
                    mt.setText(jsonObject.optString("milkType"));
                    q.setText(jsonObject.optString("weight"));
                    f.setText(jsonObject.optString("fat"));
                    sn.setText(jsonObject.optString("snf"));
                    cl.setText(jsonObject.optString("clr"));
                    ra.setText(jsonObject.optString("rate"));
                    am.setText(jsonObject.optString("amount"));
                    incl.setText(jsonObject.optString("incltr"));
                    ta.setText(jsonObject.optString("totamount"));

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One row per element of the array given to the constructor.
        return jsonArray.length();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvFcode, tvMtype, tvQty, tvFAT, tvSNF;

        public ViewHolder(View convertView) {
            super(convertView);

            tvFcode = (TextView) convertView.findViewById(R.id.mfCodeTv_id);
            tvMtype = (TextView) convertView.findViewById(R.id.mTypetv_id);
            tvQty = (TextView) convertView.findViewById(R.id.mQtyTv_id);
            tvFAT = (TextView) convertView.findViewById(R.id.mFATtv_id);
            tvSNF = (TextView) convertView.findViewById(R.id.mSNFtv_id);
        }
    }
}
