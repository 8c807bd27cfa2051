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

/**
 * Lists the farmers kept in the local pre-registration file, one row per element of the JSON
 * array: farmer code, total animals and VLCC. Tapping a row shows the record in the view-only
 * farm_reg_confirm dialog. A null array counts as empty.
 */
public class AdapterRegisteredfarmerDetailsList extends RecyclerView.Adapter<AdapterRegisteredfarmerDetailsList.ViewHolder> {

    Context context;
    JSONArray jsonArray;

    public AdapterRegisteredfarmerDetailsList(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public AdapterRegisteredfarmerDetailsList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.farmers_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterRegisteredfarmerDetailsList.ViewHolder holder, int position) {

        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Holders are never reused, so the red background of an offline record cannot carry over
        // to another one.
        holder.setIsRecyclable(false);
        try {
            holder.tvFcode.setText(jsonObject.optString("ddlFarmerregcode"));
            holder.tvTotAns.setText(jsonObject.optString("ddlTotanimal"));
            holder.tvVlcc.setText(jsonObject.optString("vlcc"));

            // Highlight records that were saved offline and not yet uploaded
            if (jsonObject.optBoolean("isOffline")) {
                holder.tvFcode.setBackgroundColor(0xFFF00000);
                holder.tvTotAns.setBackgroundColor(0xFFF00000);
                holder.tvVlcc.setBackgroundColor(0xFFF00000);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.farm_reg_confirm);
                    dialog.setTitle("Farmer Reg Submission");
                    Button saveRcd = (Button) dialog.findViewById(R.id.saveRcd);
                    Button editrcd = (Button) dialog.findViewById(R.id.editrcd);
                    TextView aadharc = (TextView) dialog.findViewById(R.id.aadharc_id);
                    TextView fcodec = (TextView) dialog.findViewById(R.id.fcodec_id);
                    TextView fnamec = (TextView) dialog.findViewById(R.id.fnamec_id);
                    TextView mcowsc = (TextView) dialog.findViewById(R.id.mcowsc_id);
                    TextView dcowsc = (TextView) dialog.findViewById(R.id.dcowsc_id);
                    TextView mbuffsc = (TextView) dialog.findViewById(R.id.mbuffsc_id);
                    TextView dbuffsc = (TextView) dialog.findViewById(R.id.dbuffsc_id);
                    TextView totanimsc = (TextView) dialog.findViewById(R.id.totanimsc_id);
                    TextView fphon = (TextView) dialog.findViewById(R.id.phon);
                    // The dialog here is view-only, so the save and edit buttons are hidden.
                    saveRcd.setVisibility(View.INVISIBLE);
                    editrcd.setVisibility(View.INVISIBLE);

                    aadharc.setText(jsonObject.optString("ddlAadharno"));
                    fcodec.setText(jsonObject.optString("ddlFarmerregcode"));
                    fnamec.setText(jsonObject.optString("name"));
                    mcowsc.setText(jsonObject.optString("ddlMilcow"));
                    dcowsc.setText(jsonObject.optString("ddlDrycow"));
                    mbuffsc.setText(jsonObject.optString("ddlMilbuff"));
                    dbuffsc.setText(jsonObject.optString("ddlDrybuff"));
                    totanimsc.setText(jsonObject.optString("ddlTotanimal"));
                    fphon.setText(jsonObject.optString("ddlMobileno"));

                    dialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray == null ? 0 : jsonArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvFcode, tvTotAns, tvVlcc;

        public ViewHolder(View convertView) {
            super(convertView);

            tvFcode = (TextView) convertView.findViewById(R.id.fcodeTv_id);
            tvTotAns = (TextView) convertView.findViewById(R.id.toTAnmls_id);
            tvVlcc = (TextView) convertView.findViewById(R.id.vlcctv_id);
        }
    }
}
