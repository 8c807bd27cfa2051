package ssg.dodladairy1.adapter;

import android.app.Activity;

import org.json.JSONArray;

/**
 * Lists the farmers the supervisor passed on that are still waiting (the executive sent them back
 * or has yet to decide), with the rows and taps of the new farmers' list: a tap opens
 * SupervisorConfirmationFinalFragment for that farmer, to review it again.
 */
public class AdapterRejectedFarmerList extends AdapterNewRegisterFarmerList {

    public AdapterRejectedFarmerList(Activity context, JSONArray jsonArray) {
        super(context, jsonArray);
    }
}
