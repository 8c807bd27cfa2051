package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.farmerregthroughanalyzerFragment;

/**
 * Lists the farmers registered through an analyzer that wait for this user's approval, one row per
 * element of the JSON array, shown as "name--code--vlcc--type". Tapping a row opens
 * farmerregthroughanalyzerFragment for that farmer. A null array counts as empty.
 */
public class AdapteranalyzerfarmersList extends RecyclerView.Adapter<AdapteranalyzerfarmersList.ViewHolder> {

    Context context;
    JSONArray jsonArray;

    public AdapteranalyzerfarmersList(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public AdapteranalyzerfarmersList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapteranalyzerfarmersList.ViewHolder holder, int position) {

        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        holder.setIsRecyclable(false);
        try {
            // The VLCC label is taken from the "$_identifier" key, not from ddlVlcc itself.
            holder.tvFarmer.setText(jsonObject.optString("name") + "--" + jsonObject.optString("ddlFarmerregcode")
                    + "--" + jsonObject.optString("ddlVlcc$_identifier") + "--" + jsonObject.optString("ddlFarmertype"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Home routes the approval screen's replies, and CustomQrCodeScaner its scan,
                        // through this static field, so it is stored there before the screen sends
                        // anything.
                        Bundle bundle = new Bundle();
                        bundle.putString("farmerid", jsonObject.optString("id"));
                        Fragment fragment = new farmerregthroughanalyzerFragment();
                        fragment.setArguments(bundle);
                        Home.farmerregthroughanalyzerFragment = (farmerregthroughanalyzerFragment) fragment;
                        FragmentManager fragmentManager = Home.getInstance().getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right,
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                        ft.replace(R.id.frame, fragment, "Home").addToBackStack("home");
                        ft.commitAllowingStateLoss();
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

        TextView tvFarmer;

        public ViewHolder(View convertView) {
            super(convertView);

            tvFarmer = (TextView) convertView.findViewById(R.id.product_name);
        }
    }
}
