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
import ssg.dodladairy1.fragments.SupervisorConfirmationFinalFragment;

/**
 * Lists the farmers waiting for the supervisor, one row per element of the JSON array, shown as
 * "name--code--vlcc". Tapping a row opens SupervisorConfirmationFinalFragment for that farmer. A
 * null array counts as empty.
 */
public class AdapterNewRegisterFarmerList extends RecyclerView.Adapter<AdapterNewRegisterFarmerList.ViewHolder> {

    Context context;
    JSONArray jsonArray;

    public AdapterNewRegisterFarmerList(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    String rowText(JSONObject jsonObject) {
        // The VLCC label is taken from the "$_identifier" key, not from ddlVlcc itself.
        return jsonObject.optString("name") + "--" + jsonObject.optString("ddlFarmerregcode")
                + "--" + jsonObject.optString("ddlVlcc$_identifier");
    }

    /**
     * The farmer's screen. Home routes its replies through its static field, so it is stored there
     * before the screen sends anything.
     */
    Fragment open(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        bundle.putString("farmerid", jsonObject.optString("id"));
        SupervisorConfirmationFinalFragment fragment = new SupervisorConfirmationFinalFragment();
        fragment.setArguments(bundle);
        Home.supervisorConfirmationFinalFragment = fragment;
        return fragment;
    }

    @Override
    public AdapterNewRegisterFarmerList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterNewRegisterFarmerList.ViewHolder holder, int position) {

        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        holder.setIsRecyclable(false);
        try {
            holder.tvFarmer.setText(rowText(jsonObject));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Fragment fragment = open(jsonObject);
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
