package ssg.dodladairy1.adapter;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.farmerregthroughanalyzerFragment;

/**
 * Lists the farmers registered through an analyzer that wait for this user's approval, shown as
 * "name--code--vlcc--type". Tapping a row opens farmerregthroughanalyzerFragment for that farmer.
 */
public class AdapteranalyzerfarmersList extends AdapterNewRegisterFarmerList {

    public AdapteranalyzerfarmersList(Activity context, JSONArray jsonArray) {
        super(context, jsonArray);
    }

    @Override
    String rowText(JSONObject jsonObject) {
        return super.rowText(jsonObject) + "--" + jsonObject.optString("ddlFarmertype");
    }

    /**
     * Home routes the approval screen's replies, and CustomQrCodeScaner its scan, through this
     * static field, so it is stored there before the screen sends anything.
     */
    @Override
    Fragment open(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        bundle.putString("farmerid", jsonObject.optString("id"));
        farmerregthroughanalyzerFragment fragment = new farmerregthroughanalyzerFragment();
        fragment.setArguments(bundle);
        Home.farmerregthroughanalyzerFragment = fragment;
        return fragment;
    }
}
