package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.AgentIssuevoucherFragment;

/**
 * Lists agent issue vouchers (Invoice rows). Tapping a row opens AgentIssuevoucherFragment for that
 * voucher.
 */
public class AdapterAgentissuevoucherList extends VoucherListAdapter {

    public AdapterAgentissuevoucherList(Activity context, JSONArray jsonArray) {
        super(context, jsonArray);
    }

    @Override
    String detail(JSONObject jsonObject) {
        return jsonObject.optString("expectdate");
    }

    @Override
    String status(JSONObject jsonObject) {
        return jsonObject.optString("ddlDocstatus");
    }

    @Override
    Fragment open(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        // The form sends this id as c_invoice_id.
        bundle.putString("agentissueid", jsonObject.optString("id"));
        AgentIssuevoucherFragment fragment = new AgentIssuevoucherFragment();
        fragment.setArguments(bundle);
        Home.agentIssuevoucherFragment = fragment;
        return fragment;
    }
}
