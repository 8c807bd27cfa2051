/*
 * Holds the ERP server URLs, service endpoints, a storage folder and role names as static fields,
 * plus instance fields copied from SharedPref when a Constants object is built. The static URLs
 * are worked out once, when the class loads. The instance fields are read again for each new
 * Constants object, so code needs a fresh instance to see login or organisation values stored
 * later.
 */
package ssg.dodladairy1.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

import ssg.dodladairy1.AppController;

public class Constants {

    public static String BASE_PATH = "Test/attachment/";
    /**
     * A "dodla.erp" system property overrides the default base. The URLs below are joined only
     * once, so changing BASE_RIL afterwards does not update them; with the default, logService
     * becomes ".../erp/ws/in.easycloud.commons.LogService".
     */
    public static String BASE_RIL = System.getProperty("dodla.erp", "https://dmps.example/erp/");
    public static String BASE_RIL_URL = BASE_RIL + "org.openbravo.service.json.jsonrest/";
    public static File root = Environment.getExternalStorageDirectory();
    public static File PATH = new File(Constants.root.getAbsolutePath() + "/DairyStore");
    public static String SUPERVISOR = "Supervisor";
    public static String EXECUTIVE = "Executive";

    public static String userCategoryKey = "subcategiry";
    public static String logService = BASE_RIL + "ws/in.easycloud.commons.LogService";
    public static String syncService = BASE_RIL + "ws/com.saksham.dodla.SyncMilkReceipts";
    public SharedPref sp = new SharedPref(AppController.getInstance());
    /**
     * Uri.encode keeps special characters in the credentials from breaking the query string; for
     * example, a password "a&b" is sent as "a%26b".
     */
    public String USER_N_PASSWORD = "l=" + Uri.encode(SharedPref.readString("Username")) +"&p=" + Uri.encode(SharedPref.readString("password"));
    public String USER_ID = SharedPref.readString("ID");

    public String BUSINESS_PARTNER_ID = SharedPref.readString("BPartnerId");

    public String BUSINESS_PARTNER_NAME = SharedPref.readString("BPartnerName");
    public String VLCC_NAME = SharedPref.readString("VlccName");
    public String VLCC = SharedPref.readString("VlccId");
    public String RATECHART_ID = SharedPref.readString("ratechartID");
    public String RATECHART_NAME = SharedPref.readString("ratechartName");
    public String CLIENT_ID = SharedPref.readString("clientId");
    public String ORGNAZATION_ID = SharedPref.readString("orgID");
    public String MILK_PRODUCTS = SharedPref.readString("Milkproducts");
    public String VLCC_CODE = SharedPref.readString("vlcccode");
    public String VLCP_CODE = SharedPref.readString("vlcpcode");
    public String CC_ID = SharedPref.readString("ChillingCenterID");
    public String CC_ORG_ID = SharedPref.readString("CC-Org");

}
