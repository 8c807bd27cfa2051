package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.MaterialidentApprovalFragment;

/**
 * Lists material indents waiting for approval (DDL_MatIndent rows). Tapping a row opens
 * MaterialidentApprovalFragment for that indent.
 */
public class AdapterNewMaterialIndentsList extends VoucherListAdapter {

    public AdapterNewMaterialIndentsList(Activity context, JSONArray jsonArray) {
        super(context, jsonArray);
    }

    @Override
    String detail(JSONObject jsonObject) {
        return jsonObject.optString("expectdate");
    }

    @Override
    String status(JSONObject jsonObject) {
        return jsonObject.optString("apprlstatus");
    }

    @Override
    Fragment open(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        // The form sends this id as ddl_matIndent_id and shows the reason, if any.
        bundle.putString("materialindentid", jsonObject.optString("id"));
        bundle.putString("rejectreason", jsonObject.optString("rejectreason"));
        MaterialidentApprovalFragment fragment = new MaterialidentApprovalFragment();
        fragment.setArguments(bundle);
        Home.materialidentApprovalFragment = fragment;
        return fragment;
    }
}
