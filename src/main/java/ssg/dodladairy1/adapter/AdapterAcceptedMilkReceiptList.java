/*
 * Shows accepted milk receipts from a JSONArray as RecyclerView rows, one row per array element.
 * onCreateViewHolder inflates the row layout, and ViewHolder looks up its six text views once.
 * onBindViewHolder reads the element at the position and fills the short row. It paints the row
 * red when the record is flagged offline and attaches a click handler that opens a detail dialog
 * for that same record. The array is set only in the constructor, so showing new data needs a new
 * adapter.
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

public class AdapterAcceptedMilkReceiptList extends RecyclerView.Adapter<AdapterAcceptedMilkReceiptList.ViewHolder> {

    /**
     * Stored from the Activity the constructor takes; the detail dialog is built on this context,
     * so it is tied to that Activity.
     */
    Context context;
    JSONArray jsonArray;
    String fcode, fmType, fmWeight, fmFAT, fmSNF, famount, frate, fmRec,fmclr;

    public AdapterAcceptedMilkReceiptList(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public AdapterAcceptedMilkReceiptList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.milk_data_saved, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The holder is also stored as the view's tag, so code holding only the row view can get
        // back to its text views.
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterAcceptedMilkReceiptList.ViewHolder holder, int position) {

        // optJSONObject gives null for a position that is not an object. The optString calls below
        // then throw inside the try, the exception is printed and the row stays blank.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Rows are kept out of reuse. Nothing below resets the red background, so a reused holder
        // would carry an offline record's colour into another record's row.
        holder.setIsRecyclable(false);
        try {

            String mType = jsonObject.optString("milkType");
            String mTypeSub;

            // The full milk type name becomes a two-letter code to fit the row, compared ignoring
            // case. 'cow milk' gives CM and 'Buffalo Milk' gives BM. Any other value falls to MM,
            // including a missing key, which optString returns as an empty string.
            if (("Cow Milk").equalsIgnoreCase(mType))
                mTypeSub = "CM";
            else if (("Buffalo Milk").equalsIgnoreCase(mType))
                mTypeSub = "BM";
            else
                mTypeSub = "MM";

            // optString returns an empty string for a missing key, so absent fields show as blank
            // cells rather than failing.
            holder.tvFcode.setText(jsonObject.optString("ddlFarmerregcode"));
            holder.tvMtype.setText(mTypeSub);
            holder.tvQty.setText(jsonObject.optString("weight"));
            holder.tvFAT.setText(jsonObject.optString("fat"));
            holder.tvSNF.setText(jsonObject.optString("snf"));
            holder.tvShift.setText(jsonObject.optString("shift"));

            // Highlight records that were saved offline
            if (jsonObject.optBoolean("isOffline")) {
                // 0xFFF00000 is an opaque red in ARGB; each of the six cells gets it so the whole
                // row stands out.
                holder.tvFcode.setBackgroundColor(0xFFF00000);
                holder.tvMtype.setBackgroundColor(0xFFF00000);

                holder.tvQty.setBackgroundColor(0xFFF00000);
                holder.tvFAT.setBackgroundColor(0xFFF00000);
                holder.tvSNF.setBackgroundColor(0xFFF00000);
                holder.tvShift.setBackgroundColor(0xFFF00000);
            }

            // The handler captures the final jsonObject of this bind, so the dialog shows the
            // record drawn at this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.milkreceiptdetailsdailog);
                    // Not cancelable: back presses and outside taps do not close it, so the close
                    // button wired below is the only way to dismiss it.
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
                    TextView sync_message = (TextView) dialog.findViewById(R.id.sync_message);
                    TextView sync_description = (TextView) dialog.findViewById(R.id.sync_description);
                    Button close = (Button) dialog.findViewById(R.id.close);

                    // The dialog shows the full milk type name and the fields the row leaves out:
                    // date, CLR, rate, amounts and the sync message and description.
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
                    sync_message.setText(jsonObject.optString("sync_message"));
                    sync_description.setText(jsonObject.optString("sync_description"));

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
        // One row per array element. The array is read directly on each call, with no copy kept.
        return jsonArray.length();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvFcode, tvMtype, tvQty, tvFAT, tvSNF, tvShift;

        public ViewHolder(View convertView) {
            super(convertView);

            tvFcode = (TextView) convertView.findViewById(R.id.mfCodeTv_id);
            tvMtype = (TextView) convertView.findViewById(R.id.mTypetv_id);
            tvQty = (TextView) convertView.findViewById(R.id.mQtyTv_id);
            tvFAT = (TextView) convertView.findViewById(R.id.mFATtv_id);
            tvSNF = (TextView) convertView.findViewById(R.id.mSNFtv_id);
            tvShift = (TextView) convertView.findViewById(R.id.mrShift);
        }
    }
}
