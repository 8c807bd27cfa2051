package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.FormerIssueList;

/**
 * Lists farmer issue vouchers (Invoice rows). Tapping a row opens FormerIssueList, which shows that
 * voucher read-only.
 */
public class AdapterFarmerIssuevoucherList extends VoucherListAdapter {

    public AdapterFarmerIssuevoucherList(Activity context, JSONArray jsonArray) {
        super(context, jsonArray);
    }

    @Override
    String detail(JSONObject jsonObject) {
        return jsonObject.optString("ddlFarmer$_identifier");
    }

    @Override
    String status(JSONObject jsonObject) {
        return jsonObject.optString("ddlDocstatus");
    }

    @Override
    Fragment open(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        // The form sends this id as c_invoice_id.
        bundle.putString("farmerissueid", jsonObject.optString("id"));
        FormerIssueList fragment = new FormerIssueList();
        fragment.setArguments(bundle);
        Home.formerIssueList = fragment;
        return fragment;
    }
}
