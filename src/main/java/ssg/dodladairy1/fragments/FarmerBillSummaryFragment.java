/*
 * Builds and prints a farmer's milk bill for a date range from records stored on the device. The
 * Print button checks that from-date, to-date and farmer code are filled, then calls Billsummary.
 * Billsummary reads the saved milk-collection file, keeps that farmer's non-rejected records
 * inside the range in finalJsonArry, and calls write. write has getFarmerBillSummaryForPrint lay
 * out a header, one line per record in date order and grand totals, then passes the result to the
 * handheld or the regular print path of PrintFragment. The date fields are filled only through a
 * date picker, and parseDate, shared by the filter and the sort, turns unreadable dates into the
 * epoch.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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

public class FarmerBillSummaryFragment extends PrintFragment {
    View v;
    EditText FromDate, ToDate, Fcode;
    /**
     * Snapshots of the three inputs taken on each Print press; Billsummary and the print layout
     * read these, not the EditTexts.
     */
    String fromdate, todate, fcode;
    JSONObject billJson;
    /**
     * Records kept by the last Billsummary run; it is replaced by an empty array at the start of
     * each run before anything is read.
     */
    JSONArray finalJsonArry;
    Button Print;
    CallWebService service;
    SharedPref sp;
    /**
     * Today's date, captured each time the picker opens; it is both the picker's starting date and
     * the base for its minimum date.
     */
    private int mYear, mMonth, mDay;
    /**
     * Shared by parseDate for record dates and entered dates; unpadded text such as 5-3-2024 is
     * accepted as well as 05-03-2024.
     */
    SimpleDateFormat inputParserdate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    /**
     * Centred as the heading of the regular printout and passed as the title to the handheld print
     * call.
     */
    private static final String title = "Farmer Milk Bill Summary";
    private static final String brand = "Dodla Dairy Ltd";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates a fresh copy of the layout into v without a parent.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.farmerbillsummary, null);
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
        v = inflater.inflate(R.layout.farmerbillsummary, container, false);

        try {
            // Home.mToolbar is a static reference; any failure while setting the title is
            // swallowed so the screen still builds.
            Home.mToolbar.setTitle("Farmer Bill Summary");
        } catch (Exception y) {
        }
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());

        Print = (Button) v.findViewById(R.id.cowprint1);
        FromDate = (EditText) v.findViewById(R.id.fromdate1);
        ToDate = (EditText) v.findViewById(R.id.todate1);
        Fcode = (EditText) v.findViewById(R.id.fcodeinput);


        final TextInputLayout fromdateinputlayout = (TextInputLayout) v.findViewById(R.id.fromdateinput1);
        final TextInputLayout todateinputlayout = (TextInputLayout) v.findViewById(R.id.todateinput1);
        final TextInputLayout fcodeinputlayout = (TextInputLayout) v.findViewById(R.id.fcode);

        /*******************From Date********************/
        FromDate.setOnClickListener(v -> getDate("from"));

       /*******************To Date********************/
        ToDate.setOnClickListener(v -> getDate("to"));

       /*******************Button Summary********************/

        Print.setOnClickListener(v -> {
            fromdate = FromDate.getText().toString();
            todate = ToDate.getText().toString();
            fcode = Fcode.getText().toString();

            // The checks stop at the first empty field, so at most one error is set per press;
            // only when all three are filled does Billsummary run.
            if (DataValidation.isNullString(FromDate.getText().toString())) {
                fromdateinputlayout.setError("Please Select FromDate");
            } else if (DataValidation.isNullString(ToDate.getText().toString())) {
                todateinputlayout.setError("Please Select ToDate");
            } else if (DataValidation.isNullString(Fcode.getText().toString())) {
                fcodeinputlayout.setError("Please enter Farmer Code");
            } else {
                try {
                    // Billsummary reads, filters and prints in one pass; any exception it throws
                    // is only logged.
                    Billsummary();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void write() {
        // This must run before the printer choice, because it also refills receiptLines, which the
        // handheld path prints.
        String billSummary = getFarmerBillSummaryForPrint();
        if (isHandheldPrinter()) {
            super.printWithHandheld(title, receiptLines);
        } else {
            super.print(billSummary);
        }
    }

    private String getFarmerBillSummaryForPrint() {
        StringBuilder output = new StringBuilder();
        // A new list on each call keeps lines from a previous print out of this receipt.
        receiptLines = new ArrayList<>();

        try {

            //fromDate and toDate and printing header

            String fcodelabel = "Farmer Code :  " + fcode;

            // The handheld receipt gets short label lines, while the regular printout centres its
            // heading to a 42-character width.
            if (isHandheldPrinter()) {
                receiptLines.add(new Constants().VLCC_NAME + " [" + new Constants().VLCC_CODE + "]");
                receiptLines.add(fcodelabel);
                receiptLines.add("From: " + fromdate);
                receiptLines.add("To: " + todate);
                receiptLines.add("\n");
            } else {
                writeLine("\n" +
                        StringUtils.center(title, 42) + "\n" +
                        StringUtils.center(brand, 42) + "\n" +
                        StringUtils.center(new Constants().VLCC_NAME + " [" + new Constants().VLCC_CODE + "]", 42) + "\n" +
                        "\n" +
                        "From        :  " + fromdate + "\n" +
                        "To          :  " + todate + "\n" +
                        fcodelabel + "\n\n");
            }

            // mDataExists tells the print path whether any record matched; with none, an empty
            // string is returned and no totals are computed.
            if (finalJsonArry.length() > 0) {
                mDataExists = true;
                if (isHandheldPrinter()) {
                    receiptLines.add("Date Time  Qty   FAT  SNF  Rate  Amount");
                } else {
                    writeLine("Date Time  Qty   FAT  SNF  Rate  Amount" + "\n\n");
                }
                double rate, amount, weight, fat, snf,
                        totalamount = 0.0, totalweight = 0.0, totalfat = 0.0, totalsnf = 0.0;
                // The records are copied into a list because Collections.sort needs a List and
                // JSONArray is not one.
                ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();

                for (int i = 0; i < finalJsonArry.length(); i++) {
                    arrayList.add(finalJsonArry.optJSONObject(i));
                }

                // Compares the full "dd-MM-yyyy" dates through parseDate, so day, month and year
                // all count. An unparsable date sorts as the epoch.
                Collections.sort(arrayList, (o1, o2) -> {
                    Date date1 = parseDate(o1.optString("Date"));
                    Date date2 = parseDate(o2.optString("Date"));
                    return date1.compareTo(date2);
                });
                int count = 0;


                // Each row goes out through writeLine in both printer modes; only the header and
                // the totals differ by printer type.
                for (int i = 0; i < arrayList.size(); i++) {
                    JSONObject jsonObject1 = arrayList.get(i);
                    // Day and month come from the dd-MM-yyyy Date field, and the time is taken
                    // from the part of transactiondate after the first space, cut to hh:mm. For
                    // example, Date 05-03-2024 with a transactiondate such as 2024-03-05 06:30:12
                    // gives the row prefix 0503 06:30.
                    String cdate = jsonObject1.optString("Date").split("-")[0],
                            cmonth = jsonObject1.optString("Date").split("-")[1],
                            time = jsonObject1.optString("transactiondate").split(" ")[1].substring(0, 5);
                    // optDouble gives NaN for a missing or non-numeric field, and that NaN then
                    // carries into the totals.
                    weight = jsonObject1.optDouble("weight");
                    fat = jsonObject1.optDouble("fat");
                    snf = jsonObject1.optDouble("snf");
                    rate = jsonObject1.optDouble("rate");
                    amount = jsonObject1.optDouble("amount");
                    // Weight is padded to at least 5 characters and amount to 7, so an amount of
                    // 412.5 prints as a right-aligned 412.50 under the Amount heading.
                    writeLine(cdate + cmonth + " " + time + " " + StringUtils.leftPad(String.format(Locale.getDefault(), "%5.2f", weight), 5) +
                            "  " + String.format(Locale.getDefault(), "%3.1f", fat) +
                            " " + String.format(Locale.getDefault(), "%3.1f", snf) +
                            " " + String.format(Locale.getDefault(), "%5.2f", rate) +
                            " " + StringUtils.leftPad(String.format(Locale.getDefault(), "%.2f", amount), 7) + "\n");
                    totalamount = totalamount + amount;
                    totalweight = totalweight + weight;
                    totalfat = totalfat + fat;
                    totalsnf = totalsnf + snf;
                    count++;
                }
                // count equals the number of records, which is at least one in this branch, so
                // there is no division by zero. Fat and SNF are plain means; the rate is weighted
                // by quantity, total amount over total litres.
                double avgfat = totalfat / count;
                double avgsnf = totalsnf / count;
                String grandavgfat = String.format("%.2f", avgfat);
                String grandavgsnf = String.format("%.2f", avgsnf);
                String grandtotalweight = String.format("%.2f", totalweight);
                // For two records of 10 L costing 300.00 and 5 L costing 200.00, avgrate is 500 /
                // 15 = 33.33, while fat values of 4.0 and 5.0 give a plain mean of 4.50.
                double avgrate = totalamount / totalweight;
                String grandavgrate = String.format("%.2f", avgrate);
                String grandtotalamount = String.format("%.2f", totalamount);

                if (isHandheldPrinter()) {
                    receiptLines.add("\n");
                    receiptLines.add("Grand Total");
                    receiptLines.add("***********************************");
                    receiptLines.add("Avg Fat: " + grandavgfat);
                    receiptLines.add("Avg Snf: " + grandavgsnf);
                    receiptLines.add("Total Qty: " + grandtotalweight);
                    receiptLines.add("Avg.Rate: " + grandavgrate);
                    receiptLines.add("Total Amount: " + grandtotalamount);
                } else {
                    writeLine("\nGrand Total\n" +
                            "***********************************\n" +
                            "Avg FAT        : " + grandavgfat + "\n" +
                            "Avg SNF        : " + grandavgsnf + "\n" +
                            "Total Qty      : " + grandtotalweight + "\n" +
                            "Wt. Avg.Rate   : " + grandavgrate + "\n" +
                            "Total Amount   : " + grandtotalamount + "\n" + "\n\n\n\n");
                }
            } else {
                mDataExists = false;
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any layout failure ends here with a toast, for example a Date without two dashes or
            // a transactiondate with no space or too short a time; receiptLines keeps whatever was
            // already added.
            Toast.makeText(getActivity(), "Please check any data not null", Toast.LENGTH_LONG).show();
        }
        // output only ever holds these trailing line breaks; the printable text itself goes
        // through writeLine and receiptLines.
        output.append("\n\r\n\n");
        return output.toString();
    }

    /*************************************Date Picker Function**********************************************/

    private void getDate(final String datetype) {
        try {
            // Get Current Date
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // The picker's month is zero-based, hence the +1; the resulting text is
                        // unpadded, e.g. 5-3-2024.
                        String s = Integer.toString(dayOfMonth) + "-"
                                + Integer.toString(monthOfYear + 1) + "-"
                                + Integer.toString(year);

                        String selectedDate = s;
                        DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        Date date = null;
                        try {
                            if ((selectedDate.equalsIgnoreCase(null)) || (selectedDate.equalsIgnoreCase(""))) {
                                date = null;
                            } else {
                                // Parsing and then formatting turns the unpadded text into
                                // dd-MM-yyyy form, so 5-3-2024 becomes 05-03-2024; if parsing
                                // fails, the field is set to null.
                                date = format.parse(selectedDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateFormat objSDF = new SimpleDateFormat("dd-MM-yyyy");
                        String convertedString;
                        if (date == null) {
                            convertedString = null;
                        } else {
                            convertedString = objSDF.format(date);
                        }
                        // The tag passed in by the click listener picks which field receives the
                        // date.
                        if (datetype.equalsIgnoreCase("from")) {
                            FromDate.setText(convertedString);
                        }
                        if (datetype.equalsIgnoreCase("to")) {
                            ToDate.setText(convertedString);
                        }

                    }, mYear, mMonth, mDay);

            // Dates older than 30 days back cannot be picked
            Date d = new SimpleDateFormat("dd/MM/yyyy").parse(mDay - 30 + "/" + (mMonth + 1) + "/" + mYear);
            // Only the day is reduced by 30, while month and year stay as today's; if that text
            // fails to parse, the jump to the catch also skips show, so no picker opens.
            datePickerDialog.getDatePicker().setMinDate(d.getTime());

            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Billsummary() throws Exception {
        String[] res = null;
        JSONArray sarray = new JSONArray();
        // If both file reads below fail, the method returns without calling write.
        finalJsonArry = new JSONArray();
        try {
            // Both version branches read the same file, named after MilkdataFragment and the VLCC
            // constant; on Android M and later the permission helper is called first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Permissions.verifyStoragePermissions(getActivity());
                String data = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                // Splitting on } and adding it back below means each stored record must be a flat
                // JSON object; a nested object would be cut in the middle.
                res = data.split("\\}");
            } else {
                String data = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                res = data.split("\\}");
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                // If the first read throws, the file is read again and split on the separator },
                // instead.
                String data = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();
                res = data.split("\\},");
            } catch (Exception es) {
                es.printStackTrace();
                return;
            }
        }
        try {
            // A piece that won't parse is skipped.
            for (int i = 0; i < res.length; i++) {
                try {
                    // Each piece gets its closing brace back; a blank piece after the last }
                    // becomes just } and fails to parse, so it is dropped.
                    sarray.put(new JSONObject(res[i].trim() + "}"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            for (int i = 0; i < sarray.length(); i++) {
                // A record is kept when three tests pass: its farmer code matches ignoring case,
                // its Date lies within the range, and isreject equals N ignoring case.
                if (fcode.equalsIgnoreCase(sarray.optJSONObject(i).optString("ddlFarmerregcode"))) {

                    // A record passes unless it is before fromdate or after todate, so dates
                    // exactly on either end are kept. A record whose Date cannot be read becomes
                    // the epoch and falls outside any real range.
                    if (!((parseDate(fromdate).after(parseDate(sarray.optJSONObject(i).optString("Date")))) ||
                            (parseDate(todate).before(parseDate(sarray.optJSONObject(i).optString("Date")))))) {

                        if (sarray.optJSONObject(i).optString("isreject").equalsIgnoreCase("N")) {
                            finalJsonArry.put(sarray.optJSONObject(i));
                        }
                    }
                }
            }

            // write is called even when nothing matched; getFarmerBillSummaryForPrint then marks
            // that no data exists.
            write();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text that cannot be parsed returns the epoch instead of throwing, so the filter and the sort
     * never get a null date.
     */
    private Date parseDate(String date) {
        try {
            return inputParserdate.parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
