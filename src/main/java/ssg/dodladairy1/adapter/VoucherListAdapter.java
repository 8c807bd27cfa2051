/*
 * Base adapter for the JSON-backed document lists: subclasses supply each element's detail text,
 * its status text and the fragment to open, and this class binds the shared row layout. On a tap,
 * the subclass's open builds the fragment and records it in Home. The fragment then replaces the
 * content of Home's frame and is pushed on the back stack under "Home", so Back returns to the
 * list.
 */
package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;

/**
 * The voucher and indent lists: one row per element of the JSON array, with its document number, a
 * detail line and a status. Tapping a row opens that element's screen in Home's frame. A null
 * array lists nothing.
 */
public abstract class VoucherListAdapter extends RecyclerView.Adapter<VoucherListAdapter.ViewHolder> {

    Context context;
    JSONArray jsonArray;

    VoucherListAdapter(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    abstract String detail(JSONObject jsonObject);

    abstract String status(JSONObject jsonObject);

    /**
     * The screen for the tapped element, with its arguments, stored in the Home field that routes
     * its replies.
     */
    abstract Fragment open(JSONObject jsonObject);

    @Override
    public VoucherListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.voucher_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final VoucherListAdapter.ViewHolder holder, int position) {

        // optJSONObject yields null for a position that holds no object; the first setText then
        // throws, the catch below logs it, and that row stays blank and gets no click listener.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // The holder is never recycled for another position, so every row keeps the texts and
        // click listener bound for its own element.
        holder.setIsRecyclable(false);
        try {
            holder.tvDocumentNo.setText(jsonObject.optString("documentNo"));
            holder.tvDetail.setText(detail(jsonObject));
            holder.tvStatus.setText(status(jsonObject));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Fragment fragment = open(jsonObject);
                        // The transaction goes to the fragment manager of Home's current instance,
                        // not to this adapter's context, although the context is still cast to
                        // Activity for the transition below.
                        FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                        // commitAllowingStateLoss lets the switch run even after the activity has
                        // saved its state; the cost is that the change can be lost if that state
                        // is restored.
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
        // A null array gives zero rows, so onBindViewHolder is never called with it.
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
