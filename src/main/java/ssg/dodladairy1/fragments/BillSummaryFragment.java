/*
 * Builds a printable per-farmer milk bill summary for a chosen date range. The two date fields are
 * filled through a date picker whose minimum date is 30 days back. The print button runs shiftavg,
 * which reads the stored milk records from external storage, keeps the unrejected ones in the
 * range and totals them per farmer code into four parallel lists. write then builds the receipt in
 * getBillSummaryForPrint, which sends lines to the inherited receiptLines list or through
 * writeLine, and prints receiptLines when a handheld printer is in use. fromdate, todate,
 * finalJsonArry and the lists are shared state, so shiftavg must fill them before the receipt is
 * built.
 */
package ssg.dodladairy1.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

public class BillSummaryFragment extends PrintFragment {
    /**
     * Centered on a 42-character line in the non-handheld header, and passed as the print title to
     * printWithHandheld.
     */
    private static final String title = "Provisional Milk Bill Summary";
    /**
     * Printed only in the 42-column header, which is used when the Everest handheld and printer
     * pair is not selected.
     */
    private static final String brand = "Example Milk Company";
    EditText FromDate;
    EditText ToDate;
    /**
     * Unrejected records inside the chosen range, rebuilt by every shiftavg call; when it is
     * empty, getBillSummaryForPrint records that no data exists.
     */
    JSONArray finalJsonArry;
    JSONObject billSummaryObject;
    /**
     * Parallel lists: index i in farcode, avgrate, totamount and totqty belongs to the same
     * farmer, in ascending code order. shiftavg fills them with Locale.US two-decimal strings, so
     * the Float and Double parsing in getBillSummaryForPrint reads a dot as the decimal mark.
     */
    ArrayList<String> farcode;
    ArrayList<String> avgrate;
    ArrayList<String> totamount;
    ArrayList<String> totqty;
    Button Print;
    /**
     * Text of the date fields as read on the last print click, in dd-MM-yyyy; used both for
     * filtering records and in the receipt header.
     */
    String fromdate;
    String todate;
    SharedPref sp;
    View view;
    CallWebService service;
    /**
     * Shared by parseDate. SimpleDateFormat is lenient by default and parse reads only the leading
     * date, so a record Date with a trailing time still parses to midnight of that day.
     */
    SimpleDateFormat inputParserdate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Today's date, reset by each getDate call and used as the picker's starting day and to derive
     * its minimum date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    public BillSummaryFragment() {
    }

    /**
     * Inflates a fresh copy of the layout into the view field without a parent; none of the
     * listeners or field lookups from onCreateView are applied to that copy.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.billsummary, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.billsummary, container, false);
        try {
            // Home.mToolbar is a static reference; any exception here, such as when it is not set,
            // is ignored so the screen still loads.
            Home.mToolbar.setTitle("Bill Summary");
        } catch (Exception e) {
        }
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());

        Print = (Button) view.findViewById(R.id.cowprint);
        FromDate = (EditText) view.findViewById(R.id.fromdate);
        ToDate = (EditText) view.findViewById(R.id.todate);
        TextInputLayout FromDateInput = (TextInputLayout) view.findViewById(R.id.fromdateinput);
        TextInputLayout ToDateInput = (TextInputLayout) view.findViewById(R.id.todateinput);
        // Both fields open the same picker; the string tells the picker callback which field to
        // fill.
        FromDate.setOnClickListener(v -> getDate("from"));
        ToDate.setOnClickListener(v -> getDate("to"));

        // Validation stops at the first empty field, so the to-date error shows only once a
        // from-date is present.
        Print.setOnClickListener(v -> {
            fromdate = FromDate.getText().toString();
            todate = ToDate.getText().toString();

            if (DataValidation.isNullString(FromDate.getText().toString())) {
                FromDateInput.setError("Please Select FromDate");
            } else if (DataValidation.isNullString(ToDate.getText().toString())) {
                ToDateInput.setError("Please Select ToDate");
            } else {
                try {
                    // Runs the whole read, filter, total and print chain on the UI thread; any
                    // failure is only logged.
                    shiftavg();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Builds the receipt and prints receiptLines only for a handheld printer. The string returned
     * by getBillSummaryForPrint is not kept, because the content travels through receiptLines and
     * writeLine.
     */
    private void write() {
        getBillSummaryForPrint();
        if (isHandheldPrinter()) {
            super.printWithHandheld(title, receiptLines);
        }
    }

    /**
     * Requires shiftavg to have set finalJsonArry and the four lists. Header and total lines go to
     * receiptLines for a handheld printer and to writeLine otherwise, while every farmer row goes
     * through writeLine. Any exception, such as a number that cannot be parsed, stops the build
     * and shows a toast.
     */
    private String getBillSummaryForPrint() {
        // Reset on every build so a second print does not repeat earlier lines.
        receiptLines = new ArrayList<>();
        StringBuilder bills = new StringBuilder();
        Constants ct = new Constants();

        String printHeader;
        try {
            // Only this exact infrastructure and printer pair gets the short one-entry-per-line
            // header; any other setting gets the centered 42-column block.
            if (mInfraUsed.equals("Everest Handheld")
                    && mPrinterUsed.equals("Everest Integrated Printer")) {
                printHeader = ct.VLCC_NAME + " [" + ct.VLCC_CODE + "]";
                receiptLines.add(printHeader);
                printHeader = "From: " + fromdate;
                receiptLines.add(printHeader);
                printHeader = "To: " + todate;
                receiptLines.add(printHeader);
                printHeader = "\n";
                receiptLines.add(printHeader);
            } else {
                printHeader = "\n"
                        + StringUtils.center(title, 42) + "\n" + StringUtils.center(brand, 42) + "\n"
                        + StringUtils.center(ct.VLCC_NAME + " [" + ct.VLCC_CODE + "]", 42)
                        + "\n";
                StringBuilder sb = new StringBuilder();
                sb.append(printHeader);
                sb.append("\n");
                sb.append("From  :").append(" ").append(fromdate).append("\n");
                sb.append("To    :").append(" ").append(todate).append("\n");
                sb.append("\n");
                writeLine(sb.toString());
            }

            // With no records in range, mDataExists is cleared and the method returns before any
            // column header or totals are produced.
            if(finalJsonArry.length() <= 0){
                mDataExists = false;
                return "";
            }

            mDataExists = true;

            if(isHandheldPrinter()) {
                printHeader = "Code  T.Qty  A.Rate  T.Amount  Signature";
                receiptLines.add(printHeader);
            } else {
                printHeader = "Code  T.Qty  A.Rate  T.Amount  Signature" + "\n" + "\n";
                writeLine(printHeader);
            }

            double milkTotalAmt;
            double milkTotalQty;
            double TotalQty = 0;
            double TotalAmount = 0;

            String code;
            String qty;
            String avgFat;
            String amt;

            for (int i = 0; i < farcode.size(); i++) {
                code = farcode.get(i);
                qty = totqty.get(i);
                avgFat = avgrate.get(i);
                amt = totamount.get(i);

                // The code is parsed as a number and zero-padded to three digits, so "7" prints as
                // "007". qty is padded to 6 characters and the amount to 7, so 12.5 litres and 345
                // print as " 12.50" and " 345.00".
                String codeText = String.format(Locale.getDefault(), "%03.0f", Float.valueOf(code.trim())).trim();
                String avgFatText = String.format(Locale.getDefault(), "%5.2f", Float.valueOf(avgFat.trim()));
                String qtyText = String.format(Locale.getDefault(), "%6.2f", Float.valueOf(qty.trim()));
                String amtText = StringUtils.leftPad(String.format(Locale.getDefault(), "%.2f", Float.valueOf(amt.trim())), 7);

                // The dashes leave room for the farmer's signature on paper.
                printHeader = codeText + "  " + qtyText + "  " + avgFatText + "  " + amtText + "   " + "------------" + "\n";
                writeLine(printHeader);

                // Totals are summed from the list strings, so they add up the two-decimal rounded
                // values that appear in the rows.
                milkTotalAmt = Double.valueOf(amt);
                milkTotalQty = Double.valueOf(qty);

                TotalAmount = TotalAmount + milkTotalAmt;
                TotalQty = TotalQty + milkTotalQty;
            }

            // These totals use String.format without a locale, so they follow the default locale.
            // For the rate below, amounts 300 and 200 over 10 and 5 litres give 500 / 15 = 33.33.
            String TotalQty1 = String.format("%.2f", TotalQty);

            // Rate weighted by quantity: total amount over total litres. If no record's code fell
            // in 1..999, both are 0 and this prints NaN.
            String TotalFat1 = String.format("%.2f", TotalAmount / TotalQty);

            String TotalAmounts1 = String.format("%.2f", TotalAmount);

            if(isHandheldPrinter()) {
                receiptLines.add("\n");
                receiptLines.add("Grand Total");
                receiptLines.add("***********************************");
                receiptLines.add("Total Qty: " + TotalQty1);
                receiptLines.add("Avg.Rate: " + TotalFat1);
                receiptLines.add("Total Amount: Rs. " + TotalAmounts1);
            } else {
                printHeader = "\n" + "Grand Total" + "\n" + "***********************************"
                        + "\n" + "Total Qty         : " + TotalQty1
                        + "\n" + "Wt. Avg.Rate      : " + TotalFat1
                        + "\n" + "Total Amount(Rs.) : " + TotalAmounts1
                        + "\n\n\n\n";
                writeLine(printHeader);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Please check any data not null", Toast.LENGTH_LONG).show();
        }

        // bills only ever holds these line breaks; the receipt itself is in receiptLines or has
        // already been written.
        bills.append("\n\r\n\n");
        return bills.toString();
    }

    /**
     * Opens a date picker starting at today and writes the picked day into the from or to field,
     * chosen by datetype; any other datetype value fills neither field.
     */
    private void getDate(final String datetype) {
        try {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR); // current year
            mMonth = c.get(Calendar.MONTH); // current month
            mDay = c.get(Calendar.DAY_OF_MONTH); // current day

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // Builds an unpadded d-M-yyyy string from the zero-based month. The parse
                        // and format below pad it, so day 5 with monthOfYear 2 gives "5-3-" plus
                        // the year, and then "05-03-" plus the year.
                        String datess = Integer.toString(dayOfMonth) + "-" + Integer.toString(monthOfYear + 1) + "-"
                                + Integer.toString(year);

                        DateFormat date = new SimpleDateFormat("dd-MM-yyyy");
                        Date milkCollDate = null;
                        try {

                            if (!datess.equalsIgnoreCase(null)
                                    && !datess.equalsIgnoreCase("")) {

                                milkCollDate = date.parse(datess);
                            }
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }
                        DateFormat indianDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        String indianDate = null;
                        // If parsing failed, indianDate stays null and setText(null) leaves the
                        // field empty.
                        if (milkCollDate != null) {
                            indianDate = indianDateFormat.format(milkCollDate);
                        }

                        if (datetype.equalsIgnoreCase("from")) {

                            FromDate.setText(indianDate);
                        }
                        if (datetype.equalsIgnoreCase("to")) {

                            ToDate.setText(indianDate);
                        }
                    }, mYear, mMonth, mDay);

            // lenient parsing rolls the day back into the previous month
            String minDateText = (mDay - 30) + "/" + (mMonth + 1) + "/" + mYear;
            SimpleDateFormat dateString = new SimpleDateFormat("dd/MM/yyyy");
            // Example: on day 10 of a month that follows a 31-day month, day -20 resolves to day
            // 11 of the previous month, exactly 30 days back. The result is at midnight, so all of
            // that day stays selectable.
            Date datecal = dateString.parse(minDateText);

            // Only a lower bound is set; future dates remain selectable.
            datePickerDialog.getDatePicker().setMinDate(datecal.getTime());
            datePickerDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds finalJsonArry and the four per-farmer lists from the stored file, then calls write.
     * A file that cannot be read leaves no records, so the receipt reports that no data exists
     * instead of failing. Errors inside are caught and sent to Crashlytics instead of being
     * thrown.
     */
    public void shiftavg() throws Exception {
        JSONArray data = new JSONArray();
        finalJsonArry = new JSONArray();
        farcode = new ArrayList<String>();
        avgrate = new ArrayList<String>();
        totamount = new ArrayList<String>();
        totqty = new ArrayList<String>();

        try {
            String[] arrrecord = new String[0];

            try {
                // required for Android SDK version 23 and above
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.verifyStoragePermissions(getActivity());
                }
                // The file name is the MilkdataFragment class name, an underscore, the VLCC value
                // from Constants and ".txt". DaywiseavgfatMilkReceiptFragment reads the same file.
                String sTemp = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt");
                sTemp = sTemp.trim();
                // Records are stored back to back with no separator. Splitting on "}" and adding
                // it back below works only for flat objects: a nested object would be cut apart
                // and that piece dropped.
                arrrecord = sTemp.split("\\}");
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            for (String arrrecord1 : arrrecord) {
                try {
                    if (!arrrecord1.trim().isEmpty()) {
                        data.put(new JSONObject(arrrecord1.trim() + "}"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            for (int i = 0; i < data.length(); i++) {
                // Keeps a record when fromdate <= Date <= todate, with both ends included. With a
                // range from day 1 to day 5 of a month, a Date on day 5 with any time parses to
                // midnight of day 5 and is kept. A Date that cannot be parsed becomes the epoch
                // and fails the from check.
                if (!(parseDate(fromdate).after(parseDate(data.optJSONObject(i).optString("Date")))
                        || parseDate(todate).before(parseDate(data.optJSONObject(i).optString("Date"))))) {
                    // Only records whose isreject is "N", in any case, are counted; a missing
                    // field reads as empty and the record is left out.
                    if(data.optJSONObject(i).optString("isreject").equalsIgnoreCase("N")) {
                        finalJsonArry.put(data.optJSONObject(i));
                    }
                }
            }

            // Codes are matched as the plain decimal text of 1 to 999, so a code outside that
            // range or written with leading zeros, such as "007", is never totalled. The inner
            // loop rescans finalJsonArry once for each code.
            for (int j = 1; j < 1000; j++) {
                boolean available = false;
                int count = 0;
                double afat = 0;
                double aqty = 0;
                double amamt = 0;
                String efarcode = "";

                for (int k = 0; k < finalJsonArry.length(); k++) {
                    if (finalJsonArry.optJSONObject(k).optString("ddlFarmerregcode").equalsIgnoreCase(String.valueOf(j))) {
                        // optDouble gives NaN for a missing or non-numeric field, and a single NaN
                        // turns that farmer's sums into NaN.
                        double fat = finalJsonArry.optJSONObject(k).optDouble("rate");
                        double amount = finalJsonArry.optJSONObject(k).optDouble("totamount");
                        double quantity = finalJsonArry.optJSONObject(k).optDouble("weight");
                        efarcode = finalJsonArry.optJSONObject(k).optString("ddlFarmerregcode");

                        afat = afat + fat;
                        amamt = amamt + amount;
                        aqty = aqty + quantity;
                        available = true;
                        count = count + 1;
                    }
                }

                if (available) {
                    farcode.add(efarcode);
                    // The rate is a plain mean over the farmer's records, not weighted by
                    // quantity: rates 30 and 32 give 31.00 whatever the litres.
                    avgrate.add(String.format(Locale.US, "%.2f", afat / count));
                    totamount.add(String.format(Locale.US, "%.2f", amamt));
                    totqty.add(String.format(Locale.US, "%.2f", aqty));
                }
            }
            // Called only once the lists are complete, because getBillSummaryForPrint reads them.
            write();

        } catch (Exception e) {

            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the epoch for text that cannot be parsed. That is earlier than any picked date, so a
     * record with such a Date fails the from-date check in shiftavg.
     */
    private Date parseDate(String date) {
        try {
            return inputParserdate.parse(date);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }
}
