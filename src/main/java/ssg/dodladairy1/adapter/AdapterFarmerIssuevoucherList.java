package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.FormerIssueList;

/**
 * Lists farmer issue vouchers (Invoice rows), one row per element of the JSON array. Tapping a row
 * opens FormerIssueList, which shows that voucher read-only. A null array lists nothing.
 */
public class AdapterFarmerIssuevoucherList extends RecyclerView.Adapter<AdapterFarmerIssuevoucherList.ViewHolder> {

    Context context;
    JSONArray jsonArray;

    public AdapterFarmerIssuevoucherList(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public AdapterFarmerIssuevoucherList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.voucher_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterFarmerIssuevoucherList.ViewHolder holder, int position) {

        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        holder.setIsRecyclable(false);
        try {
            holder.tvDocumentNo.setText(jsonObject.optString("documentNo"));
            holder.tvDetail.setText(jsonObject.optString("ddlFarmer$_identifier"));
            holder.tvStatus.setText(jsonObject.optString("ddlDocstatus"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The form sends this id as c_invoice_id.
                        Bundle bundle = new Bundle();
                        bundle.putString("farmerissueid", jsonObject.optString("id"));
                        FormerIssueList fragment = new FormerIssueList();
                        fragment.setArguments(bundle);
                        // Home routes the form's replies to this field.
                        Home.formerIssueList = fragment;
                        FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                        fragmentTransaction.commitAllowingStateLoss();
                        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

        TextView tvDocumentNo, tvDetail, tvStatus;

        public ViewHolder(View convertView) {
            super(convertView);

            tvDocumentNo = (TextView) convertView.findViewById(R.id.row_title);
            tvDetail = (TextView) convertView.findViewById(R.id.row_detail);
            tvStatus = (TextView) convertView.findViewById(R.id.row_status);
        }
    }
}
