/*
 * Exercises the app's background work under Robolectric against the stub ERP server. Helpers seed
 * approved rate chart versions on the server and read back the app's ratechart SQLite table and
 * its milk receipt file. The main test logs in, seeds local receipts and two charts, and fires a
 * connectivity broadcast. It then checks that the chart in force is loaded, the next chart is kept
 * as an advance file, pending receipts are uploaded and old ones pruned, and that a later splash
 * run swaps the advance chart into the table. A second test hands a OneSignal payload straight to
 * the notification extender and inspects the one notification it posts.
 */
package ssg.dodladairy1.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ssg.dodladairy1.AppRun;
import ssg.dodladairy1.ErpServer;
import ssg.dodladairy1.MyNotificationExtenderService;
import ssg.dodladairy1.R;
import ssg.dodladairy1.WithErpServer;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.fragments.FarmerPreRegistrationFragment;
import ssg.dodladairy1.fragments.MilkdataFragment;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

/**
 * The background jobs: the offline sync receiver Home registers while in front (rate chart,
 * advance rate chart applied by the splash on its day, pending milk receipts, pruning), and the
 * push notification extender.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest extends WithErpServer {

    private static String receipts() {
        // The receipts file is named after MilkdataFragment and the VLCC value from Constants, and
        // the sync reads and rewrites the same file.
        return new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt");
    }

    /** An approved version of the VLCC's rate chart with its rows (product, fat, snf, rate). */
    private static String chart(String number, String validFrom, Object[]... rows) throws Exception {
        // A chart is a PricingPriceListVersion under PL-RC1 marked Approved, and its rows are
        // DDL_Rcrate records pointing back to the new version id, with finalRate equal to rate.
        // The id is returned so the test can match it against what the app stores.
        String id = ErpServer.insert("PricingPriceListVersion", new JSONObject().put("name", "Rate Chart Kondapur v" + number)
                .put("priceList", "PL-RC1").put("ddlVersionno", number).put("validFromDate", validFrom)
                .put("ddlApprlstatus", "Approved")).getString("id");
        for (Object[] row : rows) {
            ErpServer.insert("DDL_Rcrate", new JSONObject().put("pricelistVersion", id).put("product", row[0])
                    .put("fat", row[1]).put("snf", row[2]).put("rate", row[3]).put("finalRate", row[3]));
        }
        return id;
    }

    /** The app's rate chart table, one "product fat snf rate" line per row. */
    private static List<String> rateChartTable() {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = new FmrRegDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor c = db.rawQuery("SELECT productid, fat, snf, finalrate FROM ratechart ORDER BY productid, fat, snf", null)) {
            while (c.moveToNext()) {
                // Fat and snf are read with getDouble, so 8 prints as 8.0, while the rate keeps
                // its stored text, such as 33.5 or 52.
                rows.add(c.getString(0) + " " + c.getDouble(1) + " " + c.getDouble(2) + " " + c.getString(3));
            }
        }
        return rows;
    }

    @Test
    public void connectivitySyncsChartsAndReceiptsAndPrunesAndSplashAppliesTheNextChartOnItsDay() throws Exception {
        // Dated 19 days back, this receipt falls inside the 20-day window that the pruning keeps.
        ErpServer.insert("DDL_Milkreceipt", new JSONObject().put("id", "MR-1").put("transactiondate", LocalDate.now().minusDays(19) + "T06:30:00"));
        Home home = AppRun.login("vlcp1", "vlcp123");
        AppRun.waitFor("the farmer and receipt files", () -> receipts().contains("\"farcode\"") && new SaveDataInExternalStorage()
                .readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").contains("Ravi Kumar"));
        // Leaving the milk receipt screen lets the receiver send its receipts.
        AppRun.open(home, R.id.nav_mr);
        AppRun.open(home, R.id.nav_mrd);
        assertEquals("true", SharedPref.readString("should_sync"));

        // A receipt taken offline today, and one synced 21 days ago that is older than 20 days;
        // the login's receipt of 19 days ago is young enough to keep.
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -21);
        String now = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
        SaveDataInExternalStorage store = new SaveDataInExternalStorage();
        store.saveDataOffline(new JSONObject().put("farcode", 4).put("ddlFarmerregcode", "4").put("vlccbp", new Constants().VLCC)
                .put("transtype", "Manual").put("shift", "M").put("isreject", "N").put("weight", 7).put("fat", 4.1).put("snf", 8.2)
                .put("transactiondate", now).put("Date", now).put("milkType", "Cow Milk"), null, MilkdataFragment.class.getName(), true);
        store.saveDataOffline(new JSONObject().put("farcode", 5).put("ddlFarmerregcode", "5").put("shift", "E").put("isreject", "N")
                .put("Date", day.format(past.getTime())).put("isOffline", false), null, MilkdataFragment.class.getName(), false);

        // The dairy approves a new chart in force and, for the next day of the stand-in, the one after.
        String current = chart("2", "2024-02-01", new Object[]{"PRD-CM", 3.5, 8.0, 33.5}, new Object[]{"PRD-CM", 3.6, 8.0, 34.1});
        ErpServer.shiftDays(-1);
        // Chart 3 is created after ErpServer.shiftDays(-1) and dated LocalDate.now(). The
        // assertions below find it in the advance file rather than in the table until the splash
        // runs.
        String next = chart("3", LocalDate.now().toString(), new Object[]{"PRD-BM", 6.0, 9.0, 52}, new Object[]{"PRD-CM", 3.5, 8.0, 35},
                new Object[]{"PRD-CM", 4.0, 8.5, 38.2});

        // Sending the connectivity action to the receiver that Home registered starts the whole
        // sync.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String advance = "RateChart_" + new Constants().VLCC + ".txt";
        // The sync counts as done only when three things hold: the version key names the current
        // chart, the advance file is written, and the receipts file holds the server's Record
        // Saved reply.
        AppRun.waitFor("the sync", () -> SharedPref.readString("ratechartversion").contains(current)
                && !store.readFromFile(advance).isEmpty() && receipts().contains("Record Saved"));

        assertEquals(List.of("PRD-CM 3.5 8.0 33.5", "PRD-CM 3.6 8.0 34.1"), rateChartTable());
        // totalrowsofrc holds, as text, the row count of the chart in force: 2 here and 3 after
        // the splash.
        assertEquals("2", SharedPref.readString("totalrowsofrc"));
        assertTrue(store.readFromFile("RateChart_Version_" + new Constants().VLCC + ".txt").endsWith(SharedPref.readString("ratechartversion")));
        // The advance file keeps the server's JSON reply, with the version under
        // ratechartversiondata and its three rows under data.
        JSONObject nextChart = new JSONObject(store.readFromFile(advance)).getJSONObject("response");
        assertEquals(next, nextChart.getJSONArray("ratechartversiondata").getJSONObject(0).getString("id"));
        assertEquals(3, nextChart.getJSONArray("data").length());
        // Today's receipt is on the server and marked synced; the 19-day-old one stays, older ones go.
        assertEquals(3, ErpServer.records("DDL_Milkreceipt").length());
        String file = receipts();
        // The farcode 5 receipt was dated 21 days back and must be pruned; the message argument
        // prints the file if the check fails.
        assertFalse(file, file.contains("\"isOffline\":true") || file.contains("\"farcode\":5"));
        // Farcode 4 is matched as a number and farcode 1 as a string, exactly as each is written
        // in the file.
        assertTrue(file, file.contains("\"farcode\":4") && file.contains("\"farcode\":\"1\""));

        // On the next chart's first day the splash puts it in force.
        AppRun.splash();
        // The table is read only after the splash has handed over to Home.
        AppRun.next(Home.class);
        assertEquals(List.of("PRD-BM 6.0 9.0 52", "PRD-CM 3.5 8.0 35", "PRD-CM 4.0 8.5 38.2"), rateChartTable());
        assertTrue(SharedPref.readString("ratechartversion").contains(next));
        assertEquals("3", SharedPref.readString("totalrowsofrc"));
    }

    @Test
    public void pushNotificationIsShownWithTheAppIcon() throws Exception {
        MyNotificationExtenderService service = Robolectric.setupService(MyNotificationExtenderService.class);
        Intent work = new Intent().putExtra("json_payload", new JSONObject()
                .put("headings", new JSONObject().put("en", "Farmer approval"))
                .put("contents", new JSONObject().put("en", "Vlcp approved this farmer"))
                .put("data", new JSONObject().put("activityToBeOpened", "supervisor-BP-FRM-1")).toString());
        // As the job scheduler hands the enqueued work to the service.
        Method handle = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, work);

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow NotificationManager lists what the service posted, and one payload must yield
        // exactly one notification.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // The title and text come from the en entries of the payload's headings and contents.
        assertEquals("Farmer approval", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Vlcp approved this farmer", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        // The color is compared as the exact int the service sets.
        assertEquals(0xFF0000FF, notification.color);
    }
}
