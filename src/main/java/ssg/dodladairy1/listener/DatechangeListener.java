/*
 * Trims the stored milk-receipt file whenever a broadcast arrives. onReceive shows a toast for a
 * date change and then calls deletemilkreceiptdata. That method reads the file, splits it into
 * JSON records, drops those dated before a cutoff fifteen days back, and rewrites the file only if
 * something was dropped. parseDate1 turns both each record's Date and the cutoff into Date
 * objects, using one shared dd-MM-yyyy parser.
 */
package ssg.dodladairy1.listener;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.fragments.MilkdataFragment;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

public class DatechangeListener extends BroadcastReceiver {

    private ProgressDialog pDialog;
    /**
     * Lenient by default, so it also reads the cutoff's unpadded single-digit day and month, and
     * it ignores any time text after the year.
     */
    SimpleDateFormat inputParserdate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    SharedPref sp;
    String farmerid;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        sp = new SharedPref(context);
        // The toast is shown only for ACTION_DATE_CHANGED, but the cleanup below runs for any
        // action this receiver is given.
        if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
            Toast.makeText(context, "Date changed", Toast.LENGTH_LONG).show();
        }
        try {
            // Errors are printed and swallowed, so a failed cleanup does not escape onReceive.
            deletemilkreceiptdata();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public void deletemilkreceiptdata() throws Exception{

        Calendar calendar = Calendar.getInstance();
        JSONArray jsonArray = new JSONArray();
        calendar.add(Calendar.DATE, -15);
        // The cutoff is today minus 15 days, built as d-M-yyyy without zero padding; Calendar.add
        // rolls the month and year back as needed.
        String delete_date = calendar.get(Calendar.DATE) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
        

        String[] splitdata;
        try{
            // Records are written back to back with no separator, so splitting on '}' gives one
            // piece per record with its closing brace removed; the brace is added back below.
            // split drops trailing empty strings, so the final '}' leaves no empty piece.
            splitdata = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\}");

        }catch (Exception e){
            try{
                e.printStackTrace();
                // Reached only if the first read throws; the read is retried with a '},'
                // separator, and a second failure returns with the file untouched.
                splitdata = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\},");
            }catch (Exception e1){
                e1.printStackTrace();
                return;
            }
            
        }

        try {
            for (int i = 0; i < splitdata.length; i++) {
                // A piece that fails to parse throws to the outer catch before any record is
                // removed, so the file is left as it was.
                jsonArray.put(new JSONObject(splitdata[i].trim() + "}"));
            }

            System.out.println("---before checking");
            boolean isdeleted = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // A missing or unreadable Date becomes the epoch from parseDate1, which is before
                // the cutoff, so such records are removed too.
                Date date = parseDate1(object.optString("Date"));
                Date ldate = parseDate1(delete_date);
                if (date.before(ldate)) {
                    jsonArray.remove(i);
                    // the next record has shifted into index i
                    i--;
                    isdeleted = true;
                }
            }
            // The file is rewritten only when at least one record was dropped.
            if (isdeleted) {
                System.out.println("---after checking");
                String Filename = MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt";
                // The old file is deleted first, and then the remaining records are written to a
                // fresh one.
                new SaveDataInExternalStorage().deleteFile(Filename);
                String setdata = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (DataValidation.isNullString(setdata)) {
                        setdata = jsonArray.optJSONObject(i).toString();
                    } else {
                        // Records are joined with no separator, matching the form the split above
                        // expects.
                        setdata = setdata + jsonArray.optJSONObject(i).toString();
                    }
                }

                new SaveDataInExternalStorage().writeToFile(setdata.toString().trim(), Filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the epoch instead of throwing, so callers can compare dates without handling
     * ParseException.
     */
    private Date parseDate1(String dateString) {
        try {
            return inputParserdate.parse(dateString);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

}
