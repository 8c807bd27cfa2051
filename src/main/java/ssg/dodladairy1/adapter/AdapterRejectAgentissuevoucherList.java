/*
 * Fills the shared voucher list's rows for rejected agent issue vouchers. Each row's detail line
 * is the element's expectdate and its status is its ddlRejectreason, while the document number and
 * tap handling come from VoucherListAdapter.
 */
package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.RejectAgentissueRecordsFragment;

/**
 * Lists rejected agent issue vouchers (Invoice rows). Tapping a row opens
 * RejectAgentissueRecordsFragment for that voucher.
 */
public class AdapterRejectAgentissuevoucherList extends VoucherListAdapter {

    public AdapterRejectAgentissuevoucherList(Activity context, JSONArray jsonArray) {
        super(context, jsonArray);
    }

    @Override
    String detail(JSONObject jsonObject) {
        return jsonObject.optString("expectdate");
    }

    @Override
    String status(JSONObject jsonObject) {
        return jsonObject.optString("ddlRejectreason");
    }

    @Override
    Fragment open(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        // The form sends this id as c_invoice_id.
        bundle.putString("agentissueid", jsonObject.optString("id"));
        RejectAgentissueRecordsFragment fragment = new RejectAgentissueRecordsFragment();
        fragment.setArguments(bundle);
        // The fragment is stored in Home before it is returned, so Home already holds it when
        // VoucherListAdapter commits the transaction that shows it.
        Home.rejectRecordsForm = fragment;
        return fragment;
    }
}
