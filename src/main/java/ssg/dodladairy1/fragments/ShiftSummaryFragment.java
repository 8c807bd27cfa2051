/*
 * Builds and prints a provisional milk-collection summary for one selected date and shift. A print
 * request runs two steps in order. setFarmerAndSubCenterList reads the pre-registered farmers into
 * (code, name) pairs. processAndPrintShiftSummary then reads the stored milk receipts, keeps the
 * accepted ones for the chosen date, and narrows them to the shift. It groups them by milk type
 * and by sub-centre, which is the farmer-name prefix before the first underscore, and computes
 * weighted summaries. The fields finalJsonArry, shiftJsonarray, totalSummary, normalFarmers and
 * receiptLines are shared between these steps and rebuilt on every run. The layout depends on
 * mInfraUsed and mPrinterUsed: the handheld setup with the integrated printer collects
 * receiptLines for one print job, and other setups hand each block to writeLine as it is built.
 */
package ssg.dodladairy1.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssg.dodladairy1.R;
import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.model.ReceiptSummary;
import ssg.dodladairy1.utils.CallWebService;
import ssg.dodladairy1.utils.Constants;
import ssg.dodladairy1.utils.DataValidation;
import ssg.dodladairy1.utils.Permissions;
import ssg.dodladairy1.utils.SaveDataInExternalStorage;
import ssg.dodladairy1.utils.SharedPref;

public class ShiftSummaryFragment extends PrintFragment {
    private static final String TAG = "ShiftSummaryFragment";
    View view;
    CallWebService service;
    SharedPref sp;
    Spinner shift;
    /**
     * In expressions the name Date refers to this EditText, while in type and constructor
     * positions such as new Date() it still refers to java.util.Date.
     */
    EditText Date;
    Calendar now = Calendar.getInstance();
    int month = now.get(Calendar.MONTH) + 1;
    /**
     * Computed once, when the fragment object is constructed. The month is zero-padded but the day
     * is not, so day 5 of month 3 gives "5-03-" followed by the year.
     */
    String date, todaydate = now.get(Calendar.DAY_OF_MONTH) + "-" + (String.valueOf(month).length() == 1 ? "0" : "") + month + "-" + now.get(Calendar.YEAR);

    private int mYear, mMonth, mDay;
    // TextInputLayout
    TextInputLayout dateeerror;


    /**
     * finalJsonArry holds the accepted receipts for the selected date, and shiftJsonarray holds
     * the subset for the selected shift; each run replaces both.
     */
    JSONArray buffaloJsonArry, cowJsonArry, shiftJsonarray, finalJsonArry;

    JSONObject c;

    /**
     * totalSummary is computed over the whole shift in processShiftSummaryData before
     * printShiftSummary reads it for the grand total.
     */
    ReceiptSummary vlccCowSummary, vlccBuffaloSummary, totalSummary;

    // Buttons
    Button cowPrint, buffaloPrint, GrandPrint;

    List<Pair<ReceiptSummary, JSONArray>> subCenterArray;
    AppCompatTextView shiftRecordsLen;

    /**
     * A list of sub-centres of the VLCC
     */
    private List<String> subCenters;

    /**
     * Pre-registered farmers as (farmer code, farmer name) pairs
     */
    private List<Pair<String, String>> normalFarmers;

    /**
     * Chosen shift name
     */
    private String shiftselection;

    /**
     * Parses HH:mm time strings
     */
    private SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Only the handheld setup with the integrated printer sends anything here: receiptLines goes
     * out as one job with the summary title. In every other setup the lines have already gone
     * through writeLine, so this only shows a toast when mDataExists is false.
     */
    private void write() {
        super.showToast("Printing....");
        if (mInfraUsed.equals("Everest Handheld") && mPrinterUsed.equals("Everest Integrated Printer")) {
            super.printWithHandheld("Provisional Shift Summary", receiptLines);
        } else {
            if (!mDataExists) {
                super.showToast("No data to print");
            }
        }
    }

    /**
     * Generate Shift Summary data
     *
     * @param cowSumArry   cow milk data grouped by sub-centre
     * @param bufSumArry   buffalo milk data grouped by sub-centre
     * @param mixedSumArry mixed milk data grouped by sub-centre
     * @param hasCowMilk   whether the shift has cow milk data
     * @param hasBufMilk   whether the shift has buffalo milk data
     * @param hasMixedMilk whether the shift has mixed milk data
     * @return "1" when data was written, "0" when there was none
     */
    private String printShiftSummary(ArrayList<Pair<String, Pair<ReceiptSummary, JSONArray>>> cowSumArry,
                                     ArrayList<Pair<String, Pair<ReceiptSummary, JSONArray>>> bufSumArry, ArrayList<Pair<String, Pair<ReceiptSummary, JSONArray>>> mixedSumArry,
                                     boolean hasCowMilk, boolean hasBufMilk, boolean hasMixedMilk) {

        // Scratch buffer shared with the header helpers; each helper appends, passes the text to
        // writeLine and resets the length to 0, so the buffer is empty between sections.
        StringBuilder sb = new StringBuilder();
        Date date = new Date();
        // The printed date and time come from the device clock at print time; the selected shift
        // date is printed separately by _printHeader.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String date1 = sdf1.format(date);

        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        String date2 = sdf2.format(date);
        String vlcc_Name = new Constants().VLCC_NAME;
        String vlcc = new Constants().VLCC_CODE;
        String brandNametext = "Greenfield Milk Co.";
        String headertext = "Provisional Shift Summary";

        /*create new lines for handeheld*/
        receiptLines = new ArrayList<>();

        _printHeader(sb, date1, date2, brandNametext, headertext, vlcc_Name, vlcc);

        // The flags are set by any sample of a recognised milk type, including samples whose
        // farmer matched no registered farmer. A shift can therefore pass this check yet print no
        // per-centre block.
        if (hasCowMilk || hasBufMilk || hasMixedMilk) {
            /* This will print COW milk details */
            if (hasCowMilk) {
                // Print milk type as separate line
                writeLine("\nMilk Type: Cow Milk\n\n");
                // Each entry is (sub-centre, (summary, samples)). Centres with no samples of this
                // milk type are skipped, so their NaN-valued summaries never reach the receipt.
                for (Pair<String, Pair<ReceiptSummary, JSONArray>> pair : cowSumArry) {
                    if (pair.getRight().getRight().length() > 0) {
                        // Print sub-centre name
                        writeLine(pair.getLeft());
                        // Write an header for the milk samples
                        addMilkDataHeader(sb);
                        // Write milk data with a header
                        printMilkTypeData(sb, pair.getRight().getRight());
                        // Add summary
                        printDataSummary(sb, pair.getRight().getLeft(), pair.getRight().getRight().length());
                    }
                }
            }

            /* This will print BUFFALO milk details */
            if (hasBufMilk) {
                // Print milk type as separate line
                writeLine("\nMilk Type: Buffalo Milk\n\n");

                for (Pair<String, Pair<ReceiptSummary, JSONArray>> pair : bufSumArry) {
                    if (pair.getRight().getRight().length() > 0) {
                        // Print sub-centre name
                        writeLine(pair.getLeft());
                        // Write an header for the milk samples
                        addMilkDataHeader(sb);
                        // Write milk data with a header
                        printMilkTypeData(sb, pair.getRight().getRight());
                        // Add summary
                        printDataSummary(sb, pair.getRight().getLeft(), pair.getRight().getRight().length());
                    }
                }
            }

            if (hasMixedMilk) {
                // Print milk type as separate line
                writeLine("\nMilk Type: Mixed Milk\n\n");

                for (Pair<String, Pair<ReceiptSummary, JSONArray>> pair : mixedSumArry) {
                    if (pair.getRight().getRight().length() > 0) {
                        // Print sub-centre name
                        writeLine(pair.getLeft());
                        // Write an header for the milk samples
                        addMilkDataHeader(sb);
                        // Write milk data with a header
                        printMilkTypeData(sb, pair.getRight().getRight());
                        // Add summary
                        printDataSummary(sb, pair.getRight().getLeft(), pair.getRight().getRight().length());
                    }
                }
            }


            // Set before write() so that write() does not report "No data to print".
            mDataExists = true;
            // Grand total for the shift
            if (mInfraUsed.equals("Everest Handheld") && mPrinterUsed.equals("Everest Integrated Printer")) {
                receiptLines.add("\n");
                receiptLines.add("Grand Total");
                receiptLines.add("************************");
            } else {
                writeLine("\nGrand Total\n************************");
            }
            // The grand total covers every sample in shiftJsonarray, including samples of other
            // milk types and samples from unmatched farmer codes, so it can exceed the sum of the
            // printed centre totals.
            printDataSummary(sb, totalSummary, shiftJsonarray.length());
            writeLine("\n\n");
            write();
            return "1";
        } else {
            mDataExists = false;
            // 36 is the character width used for all centred lines on this receipt.
            writeLine(StringUtils.center("No data found", 36));
            return "0";
        }

    }

    /**
     * Prints info about the VLCC and date
     *
     * @param sb
     * @param date
     * @param time
     * @param brandNametext
     * @param headertext
     * @param vlcc_Name
     * @param vlcc
     */
    private void _printHeader(StringBuilder sb, String date, String time, String brandNametext, String headertext,
                              String vlcc_Name, String vlcc) {
        // There are three header layouts. Table top builds a tabbed block in sb. The handheld
        // infrastructure, whatever its printer, adds only the name-and-code line, because the
        // header text becomes the job title in write(). Any other setup centres each line to 36
        // columns.
        if (mInfraUsed.equals("Everest Table Top")) {
            sb.append(headertext);
            sb.append("\n");
            sb.append("  ");
            sb.append(brandNametext);
            sb.append("\n");
            sb.append("\t");
            sb.append(vlcc_Name);
            sb.append("\n");
            sb.append("\t  [");
            sb.append(vlcc);
            sb.append("]");
            sb.append("\n\n");
            sb.append(date);
            sb.append("\t    ");
            sb.append(time);
            sb.append("\n");
            writeLine(sb.toString());
            sb.setLength(0);
        } else if (mInfraUsed.equals("Everest Handheld")) {
            receiptLines.add(vlcc_Name + "[" + vlcc + "]");
        } else {
            String pattern = "\n" + StringUtils.center(headertext, 36) + "\n" + StringUtils.center(brandNametext, 36) + "\n"
                    + StringUtils.center(vlcc_Name + "[" + vlcc + "]", 36) + "\n\nReceipt Taken on: " + date + "\n";
            writeLine(pattern);
        }

        // Print shift details
        String date_ = Date.getText().toString(); // dd-MM-yyyy form
        // The selected spinner label gets " Shift" appended, so "Morning" prints as "Morning
        // Shift".
        String shift_shift = shift.getSelectedItem().toString() + " Shift";
        // isHandheldPrinter() comes from PrintFragment and decides whether the shift lines go into
        // receiptLines or straight to writeLine.
        if (isHandheldPrinter()) {
            receiptLines.add("Date: " + date_);
            receiptLines.add("Shift: " + shift_shift);
            receiptLines.add("\n");
        } else {
            writeLine("Shift Date: " + date_ + "\n"
                    + "Shift Name: " + shift_shift
                    + "\n\n");
        }
    }

    /**
     * Writes header for each line of milk details as shown below
     * <p>
     * C   Q   F   S   R   A   T
     *
     * @param sb
     */
    private void addMilkDataHeader(StringBuilder sb) {
        // The compact letter header is used for integrated printers and the labelled 37-character
        // header for any other printer; each must match the column order written by
        // printMilkTypeData.
        if (mInfraUsed.equals("Everest Table Top") && mPrinterUsed.equals("Everest Integrated Printer")) {
            sb.append("\n");
            sb.append("------------------------\n\n");
            sb.append("C   Q   F   S   R   A   T");
            sb.append("\n\n");
            writeLine(sb.toString());
            sb.setLength(0);
        } else if (mInfraUsed.equals("Everest Handheld") && mPrinterUsed.equals("Everest Integrated Printer")){
            receiptLines.add("");
            receiptLines.add("------------------------");
            receiptLines.add("C   Q   F   S   R   A   T");
        } else {
            String pattern = "\n-------------------------------------\n" +
                    "Time  Code  Qty   FAT  SNF  Rate  Amt\n";
            writeLine(pattern);
        }
    }

    /**
     * Prints milk details
     *
     * @param sb
     * @param milkArr
     */
    private void printMilkTypeData(StringBuilder sb, JSONArray milkArr) {
        // The samples are copied into a List because JSONArray cannot be sorted in place.
        List<JSONObject> milks = new ArrayList<>();
        for (int i = 0; i < milkArr.length(); i++) {
            milks.add(milkArr.optJSONObject(i));
        }

        // Sort milk data based on the time of samples
        Collections.sort(milks, (o1, o2) -> {
            String tt1 = o1.optString("transactiondate");
            String tt2 = o2.optString("transactiondate");
            String time1 = tt1.split(" ")[1];
            String time2 = tt2.split(" ")[1];
            return time1.compareTo(time2);
        });

        // Loop through milk samples and print them
        for (int j = 0; j < milks.size(); j++) {
            JSONObject object = milks.get(j);

            String code = object.optString("ddlFarmerregcode");
            double qlty = object.optDouble("weight");
            double fat = object.optDouble("fat");
            double snf = object.optDouble("snf");
            double rate = object.optDouble("rate");
            double amt = object.optDouble("amount");
            String time = object.optString("transactiondate").split(" ")[1];

            StringBuilder builder = new StringBuilder();

            // Log time
            builder.append(time, 0, 5);
            builder.append(" ");

            // Farmer code
            String farcode = String.format(Locale.getDefault(), "%03.0f", Float.valueOf(code.trim()));
            builder.append(farcode.trim());
            builder.append("  ");

            // Quantity
            builder.append(StringUtils.leftPad(String.format(Locale.getDefault(), "%5.2f", qlty), 5));
            builder.append("  ");

            // Fat
            builder.append(String.format(Locale.getDefault(), "%3.1f", fat));
            builder.append("  ");

            // SNF
            builder.append(String.format(Locale.getDefault(), "%3.1f", snf));
            builder.append("  ");

            // Rate
            builder.append(String.format(Locale.getDefault(), "%5.2f", rate));
            builder.append(" ");

            // Amount
            builder.append(StringUtils.leftPad(String.format(Locale.getDefault(), "%.2f", amt), 7));
            builder.append(" ");

            // Handheld lines are kept without a trailing newline because each list element is
            // already one printed line.
            if (mInfraUsed.equals("Everest Handheld") && mPrinterUsed.equals("Everest Integrated Printer")) {
                receiptLines.add(builder.toString());
            } else {
                // Finally write everything to the printer
                writeLine(builder.append("\n").toString());
            }

        }
    }

    /**
     * Generates a text which contains summary of a shift
     *
     * @param sb
     * @param summary
     * @param size
     */
    private void printDataSummary(StringBuilder sb, ReceiptSummary summary, int size) {
        // A fixed en-IN locale keeps the decimal point regardless of device locale, unlike the
        // per-sample lines. Quantity and amount are totals despite the getter names, as set in
        // calculateReceiptSummary.
        Locale indian = new Locale("en", "IN");

        // AVG utility
        String avgFatLine = String.format(indian, "%.2f", summary.getAvgFat());
        String avgSnfLine = String.format(indian, "%.2f", summary.getAvgSnf());
        String avgWeightLine = String.format(indian, "%.2f", summary.getAvgWeight());
        String avgRateLine = String.format(indian, "%.2f", summary.getAvgRate());
        String avgAmtLine = String.format(indian, "%.2f", summary.getAvgAmount());

        // Adding summary to the receipt
        if (mInfraUsed.equals("Everest Handheld") && mPrinterUsed.equals("Everest Integrated Printer")) {
            receiptLines.add("\n");
            receiptLines.add("Avg FAT: " + avgFatLine);
            receiptLines.add("Avg SNF : " + avgSnfLine);
            receiptLines.add("Wt. Avg Rate : Rs. " + avgRateLine);
            receiptLines.add("Total Quantity : " + avgWeightLine + " Liters");
            receiptLines.add("Total Amount : Rs. " + avgAmtLine);
            receiptLines.add("No of Samples : " + size);
        } else {
            writeLine("\nAvg FAT            : " + avgFatLine
                    + "\nAvg SNF            : " + avgSnfLine
                    + "\nWt. Avg Rate (Rs.) : " + avgRateLine
                    + "\nTotal Quantity     : " + avgWeightLine
                    + "\nTotal Amount (Rs.) : " + avgAmtLine
                    + "\nNo of Samples      : " + size + "\n\n");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates a fresh layout into the view field with no parent; the listeners and widget
        // fields bound in onCreateView still point at the views inflated there.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.siftsummary, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every widget field below is bound from this inflated view; the print listener depends on
        // shift, Date and dateeerror being set.
        view = inflater.inflate(R.layout.siftsummary, container, false);
        try {
            // Home.mToolbar is a static toolbar on the hosting activity; if it cannot be set, the
            // error is only logged.
            Home.mToolbar.setTitle("Shift Summary");
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: ", e);
        }
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        cowPrint = (Button) view.findViewById(R.id.cowprint);
        buffaloPrint = (Button) view.findViewById(R.id.bufprint);
        GrandPrint = (Button) view.findViewById(R.id.grandprint);
        shift = (Spinner) view.findViewById(R.id.Shift);
        Date = (EditText) view.findViewById(R.id.date);
        shiftRecordsLen = (AppCompatTextView) view.findViewById(R.id.text_print_receords_len);

        // The initial text uses the same dd-MM-yyyy form that collectAcceptedMilkReceiptsOfTheDay
        // compares against the date part of each stored record.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        Date.setText(currentDate);

        dateeerror = (TextInputLayout) view.findViewById(R.id.dateinput);
        // Not focusable, so no keyboard opens and the date can only be changed through the picker
        // in getDate().
        Date.setFocusable(false);
        Date.setOnClickListener(v -> getDate());

        Date.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Clears the "Please Select Date" error as soon as any date text is present.
                if (Date.getText().length() > 0) {
                    dateeerror.setError(null);
                }
            }
        });

        // Validation happens in this order: an empty date sets an error on the input layout, and
        // the "Select Shift" placeholder shows a toast. Otherwise the farmer list is rebuilt
        // before processing, because processShiftSummaryData reads normalFarmers.
        cowPrint.setOnClickListener(v -> {
            if (DataValidation.isNullString(Date.getText().toString())) {
                dateeerror.setError("Please Select Date");
            } else if (shift == null || shift.getSelectedItem().toString().equalsIgnoreCase("Select Shift")) {
                Toast.makeText(getActivity(), "Please Select Shift", Toast.LENGTH_SHORT).show();
            } else {
                setFarmerAndSubCenterList();
                processAndPrintShiftSummary();
            }
        });

        return view;
    }

    /**
     * Determines the sub-centre names and the name of farmers that are normal
     */
    private void setFarmerAndSubCenterList() {
        // Every failure in this method, including the retry read in the inner catch, ends in the
        // outer catch, which logs to Crashlytics and shows the exception message or a default
        // text.
        try {

            subCenters = new ArrayList<>();
            normalFarmers = new ArrayList<>();

            // Getting pre registered farmers' data
            String[] arrayData1;
            try {


                // The storage permission check runs before the read, and an exception from the
                // check also lands in the inner catch.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Permissions.verifyStoragePermissions(requireActivity());
                }
                // The file holds concatenated JSON objects. Splitting on "}" and adding "}" back
                // to each piece rebuilds them, which works only while objects contain no nested
                // braces. Because split drops trailing empty pieces, a file ending in "}" yields
                // no empty last piece.
                arrayData1 = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\}");
            } catch (final Exception e) {
                // If the first read or permission check throws, the user sees this dialog and the
                // file is read again, split on "}," this time.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setCancelable(false);
                builder.setMessage("Data does not exist with this vlcc");
                builder.setPositiveButton("OK",
                        (dialog, which) -> dialog.cancel());
                builder.show();

                arrayData1 = new SaveDataInExternalStorage().readFromFile(FarmerPreRegistrationFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim().split("\\},");
            }

            // All sub-centre names are stored here before getting unique ones
            List<String> subCenterNames = new ArrayList<>();
            for (String data1 : arrayData1) {

                // An empty file gives one empty piece; parsing "}" then throws and ends in the
                // outer catch.
                JSONObject serJsonObject = new JSONObject(data1.trim() + "}");

                // Farmer name
                String farmerName = serJsonObject.optString("name");
                String code = serJsonObject.optString("ddlFarmerregcode");

                // The sub-centre is the part of the farmer name before the first underscore
                int suffix = farmerName.indexOf("_");
                if (suffix < 0) suffix = farmerName.length();
                String centerName = farmerName.substring(0, suffix);
                if (!subCenterNames.contains(centerName)) subCenterNames.add(centerName);

                // Duplicate codes are kept in file order; both lookups in processShiftSummaryData
                // use the first match.
                normalFarmers.add(Pair.of(code, farmerName));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Error when finding out farmers and sub centers");
            FirebaseCrashlytics.getInstance().recordException(e);
            showDialog(e.getMessage() != null && !e.getMessage().isEmpty() ?
                    e.getMessage() : "Shift summary print failed. Please try again.");
        }

    }

    /**
     * Order matters. The first step fills finalJsonArry from the selected date, writeConfiguration
     * is the PrintFragment step run before any line is written, and filterShiftData reads
     * finalJsonArry. An exception anywhere in this chain, including the printing helpers, is
     * logged and shown in a dialog.
     */
    private void processAndPrintShiftSummary() {
        try {
            collectAcceptedMilkReceiptsOfTheDay();
            writeConfiguration();
            filterShiftData();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Error when printing shift summary");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("DEBUG: ", e.getMessage(), e);
            showDialog(e.getMessage() != null && !e.getMessage().isEmpty() ?
                    e.getMessage() : "Shift summary print failed. Please try again.");
        }

    }

    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Filters shift data from received data on the current day
     * Calls processShiftSummaryData to process the filtered data
     */
    private void filterShiftData() {
        // Spinner labels map to the stored shift codes "E" and "M". "Day" keeps every record, and
        // any other label is compared unchanged against the "shift" field, ignoring case.
        String shiftToPrint = shift.getSelectedItem().toString();
        if ("Evening".equalsIgnoreCase(shiftToPrint)) {
            shiftToPrint = "E";
        } else if ("Morning".equalsIgnoreCase(shiftToPrint)) {
            shiftToPrint = "M";
        }

        shiftJsonarray = new JSONArray();
        for (int i = 0; i < finalJsonArry.length(); i++) {
            if (shiftToPrint.equals("Day")) {
                shiftJsonarray.put(finalJsonArry.optJSONObject(i));
            } else {
                if (finalJsonArry.optJSONObject(i).optString("shift").equalsIgnoreCase(shiftToPrint)) {
                    shiftJsonarray.put(finalJsonArry.optJSONObject(i));
                }
            }
        }

        processShiftSummaryData(shiftJsonarray, "nokey");
    }

    /**
     * Processes shift data and sends it to printer
     *
     * @param shiftJsonarray
     * @param key
     */
    private void processShiftSummaryData(JSONArray shiftJsonarray, String key) {

        // All grouping state is reset here, so repeated prints do not accumulate samples from
        // earlier runs.
        cowJsonArry = new JSONArray();
        buffaloJsonArry = new JSONArray();
        subCenterArray = new ArrayList<Pair<ReceiptSummary, JSONArray>>();
        vlccCowSummary = new ReceiptSummary();
        vlccBuffaloSummary = new ReceiptSummary();
        totalSummary = new ReceiptSummary();
        List<String> subCenterNames = new ArrayList<String>();
        // The first pass collects distinct sub-centre names in order of first appearance among
        // shift samples whose "farcode" matches a registered code, ignoring case. Samples with
        // unmatched codes add no centre.
        for (int i = 0; i < shiftJsonarray.length(); i++) {
            String farCode = shiftJsonarray.optJSONObject(i).optString("farcode");
            String name = null;
            for (Pair<String, String> pair : normalFarmers) {
                // When a code appears twice the first matching farmer decides the centre, as in
                // the loop below.
                if (pair.getLeft().equalsIgnoreCase(farCode)) {
                    name = pair.getRight();
                    break;
                }
            }


            if (name != null) {
                int suffix = name.indexOf("_");
                if (suffix < 0) suffix = name.length();
                String centerName = name.substring(0, suffix);
                if (!subCenterNames.contains(centerName)) subCenterNames.add(centerName);
            }
        }

        ArrayList<Pair<String, Pair<ReceiptSummary, JSONArray>>> cowPairs = new ArrayList<>();
        ArrayList<Pair<String, Pair<ReceiptSummary, JSONArray>>> percentagePair = new ArrayList<>();
        ArrayList<Pair<String, Pair<ReceiptSummary, JSONArray>>> mixedPair = new ArrayList<>();

        // Three parallel lists, one per milk type, each with one entry per centre in the same
        // order; summaries stay null until _calculateSummary runs.
        for (String center : subCenterNames) {
            cowPairs.add(Pair.of(center, Pair.of(null, new JSONArray())));
            percentagePair.add(Pair.of(center, Pair.of(null, new JSONArray())));
            mixedPair.add(Pair.of(center, Pair.of(null, new JSONArray())));
        }

        // Set when the shift has data of the respective milk type
        boolean hasCowMilkData = false, hasBuffaloMilkData = false, hasMixedMilkData = false;

        // Add each sample of the shift to its sub-centre
        for (int i = 0; i < shiftJsonarray.length(); i++) {
            JSONObject object = shiftJsonarray.optJSONObject(i);
            String fcode = object.optString("farcode");

            // centerName stays null for an unmatched code. _insertData then finds no entry,
            // because equalsIgnoreCase(null) is false, and the sample is dropped from the
            // per-centre blocks while still setting the milk-type flag and counting in
            // totalSummary.
            String centerName = null;
            for (Pair<String, String> pair : normalFarmers) {
                if (!pair.getLeft().equalsIgnoreCase(fcode)) continue;
                String name = pair.getRight();
                // Finding out the sub-center from the name
                int suffix = name.indexOf("_");
                if (suffix < 0) suffix = name.length();
                centerName = name.substring(0, suffix);
                break;
            }

            // Milk type is matched, ignoring case, against three labels; a record with any other
            // type lands in no per-type block.
            if (object.optString("milkType").equalsIgnoreCase("Cow Milk")) {
                hasCowMilkData = true;
                _insertData(cowPairs, object, centerName);
            } else if (object.optString("milkType").equalsIgnoreCase("Buffalo Milk")) {
                hasBuffaloMilkData = true;
                _insertData(percentagePair, object, centerName);
            } else if (object.optString("milkType").equalsIgnoreCase("Mixed Milk")) {
                hasMixedMilkData = true;
                _insertData(mixedPair, object, centerName);
            }
        }

        // Summaries are computed only after all inserts, because each _insertData call rebuilds
        // its entry with a null summary.
        _calculateSummary(cowPairs);
        _calculateSummary(percentagePair);
        _calculateSummary(mixedPair);
        totalSummary = calculateReceiptSummary(shiftJsonarray);

        String name = new Constants().VLCC_NAME;

        // Each list gets the VLCC's own centre moved to the front.
        _sortMilkTypeData(cowPairs, name);
        _sortMilkTypeData(percentagePair, name);
        _sortMilkTypeData(mixedPair, name);

        // printShiftSummary returns "0" only when no recognised milk type was seen; it has already
        // written "No data found", and this toast adds an on-screen notice.
        String status = printShiftSummary(cowPairs, percentagePair, mixedPair, hasCowMilkData, hasBuffaloMilkData, hasMixedMilkData);
        if (status.equalsIgnoreCase("0")) {
            showToast("No data to print");
        }
    }

    /**
     * The search starts at index 1 because index 0 is the default; if no later entry is found, the
     * first entry is removed and reinserted in place, leaving the order unchanged. The match is a
     * substring test, so a VLCC named "Alpha Centre" moves entry "Alpha" to the front, and an
     * empty centre name, from a farmer name starting with "_", matches any VLCC name.
     */
    private void _sortMilkTypeData(ArrayList<Pair<String, Pair<ReceiptSummary, JSONArray>>> cowPairs, String name) {
        if (cowPairs.isEmpty()) {
            return;
        }

        // Find the entry whose name is part of the VLCC name
        int index = 0;

        // Before this point _insertData has moved each entry to the end whenever it received a
        // sample, so the incoming order follows each centre's last sample in the shift array.
        for (int i = 1; i < cowPairs.size(); i++) {
            Pair<String, Pair<ReceiptSummary, JSONArray>> pair = cowPairs.get(i);
            if (name.contains(pair.getLeft())) {
                index = i;
                break;
            }
        }

        Pair<String, Pair<ReceiptSummary, JSONArray>> pair = cowPairs.get(index);
        cowPairs.remove(index);
        cowPairs.add(0, pair); // VLCC in the first line
    }

    /**
     * Calculates summary data for the given milk data
     *
     * @param cowPairs
     */
    private void _calculateSummary(ArrayList<Pair<String, Pair<ReceiptSummary, JSONArray>>> cowPairs) {
        // Calculate summary data
        ListIterator<Pair<String, Pair<ReceiptSummary, JSONArray>>> iterator = cowPairs.listIterator();
        // remove() deletes the entry just returned and add() inserts the replacement at that same
        // position before the cursor, so the order is kept and next() never revisits the new
        // entry.
        while (iterator.hasNext()) {
            Pair<String, Pair<ReceiptSummary, JSONArray>> pair = iterator.next();
            JSONArray categoriesMilks = pair.getRight().getRight();
            ReceiptSummary summary = calculateReceiptSummary(categoriesMilks);

            // Remove the existing summary and add new one
            iterator.remove();
            // <subcentre,summary,all_sub_centre_data>
            iterator.add(Pair.of(pair.getLeft(), Pair.of(summary, categoriesMilks)));
        }
    }

    /**
     * This will add milk data to the appropriate sub-centre
     *
     * @param pairs
     * @param milkObject
     * @param centerName
     */
    private void _insertData(ArrayList<Pair<String, Pair<ReceiptSummary, JSONArray>>> pairs, JSONObject milkObject, String centerName) {
        // Find the entry of the sub-centre
        int index = -1;
        // The first entry whose name equals the centre, ignoring case, wins.
        for (int i = 0; i < pairs.size(); i++) {
            if (pairs.get(i).getLeft().equalsIgnoreCase(centerName)) {
                index = i;
                break;
            }
        }

        // Samples without a known sub-centre are skipped
        if (index == -1) return;

        // Append the sample to the sub-centre's array and move the entry to the end
        JSONArray contents = pairs.get(index).getRight().getRight();
        // contents is the same JSONArray held by the entry, so put() changes it in place. The
        // entry is rebuilt with a null summary and moved to the end of the list.
        contents.put(milkObject);
        Pair<String, Pair<ReceiptSummary, JSONArray>> pair = Pair.of(centerName, Pair.of(null, contents));
        pairs.remove(index);
        pairs.add(pair);
    }

    /**
     * Copies data of the desired type into a new array
     *
     * @param original
     * @param model
     * @param milkType
     * @param hasSubCenter
     */
    private void setMilkTypeData(JSONArray original, JSONArray model, String milkType, boolean hasSubCenter) {
        // Copies objects whose "milkType" equals milkType, ignoring case, into model. When
        // hasSubCenter is true, it skips objects whose "farcode" appears in subCenters; the
        // objects are added by reference.
        for (int i = 0; i < original.length(); i++) {
            JSONObject object = original.optJSONObject(i);
            // Check the milk type
            if (object.optString("milkType").equalsIgnoreCase(milkType)) {
                String farcode = object.optString("farcode");
                if (!hasSubCenter || !subCenters.contains(farcode)) {
                    model.put(object);
                }
            }
        }
    }

    /**
     * Calculates summary data of the given JSArray containing milk samples
     *
     * @param recprds
     * @return
     */
    private ReceiptSummary calculateReceiptSummary(JSONArray recprds) {
        double avgfat, avgsnf, avgqurty, avgrate, avgamount,
                totFatweigh = 0.0,
                totSNfweigh = 0.0,
                qurty = 0.0,
                totqty = 0.0,
                Ratepltr = 0.0,
                totRate = 0.0,
                amount = 0.0,
                totamoount = 0.0,
                totKgWeight = 0.0,
                fat,
                snf;
        for (int i = 0; i < recprds.length(); i++) {
            JSONObject jsonObject = recprds.optJSONObject(i);

            // optDouble returns NaN for a missing or non-numeric key, and a single NaN carries
            // into every total that uses it.
            double wt = jsonObject.optDouble("weight");
            // Weight in kg
            double wtKg = 1.03 * wt;
            // The factor 1.03 cancels in the fat and SNF averages, so each is a quantity-weighted
            // mean. For example, 10 at fat 4.0 and 20 at fat 6.0 give (10*4 + 20*6) / 30 = 5.33.
            fat = jsonObject.optDouble("fat") * wtKg / 100;
            snf = jsonObject.optDouble("snf") * wtKg / 100;
            Ratepltr = jsonObject.optDouble("rate");
            amount = jsonObject.optDouble("totamount");
            totFatweigh = totFatweigh + fat;
            totSNfweigh = totSNfweigh + snf;
            qurty = wt;
            totqty = totqty + qurty;
            // With rates 30 and 40 on the same quantities 10 and 20, the weighted rate below is
            // (300 + 800) / 30 = 36.67.
            totRate = totRate + Ratepltr * wt;
            totamoount = totamoount + amount;

            totKgWeight += wtKg;
        }
        // With no records, totKgWeight and totqty are both zero, and every average becomes NaN.
        // Callers only print per-centre summaries for non-empty arrays.
        avgfat = totFatweigh * 100 / totKgWeight;
        avgsnf = totSNfweigh * 100 / totKgWeight;
        // Quantity and amount are stored as plain totals, 30 and the sum of "totamount" in the
        // example above, even though the setters are named as averages.
        avgqurty = totqty;
        // Rate is a mean over samples weighted by quantity in litres.
        avgrate = totRate / totqty;
        avgamount = totamoount;

        ReceiptSummary summary = new ReceiptSummary();
        summary.setAvgFat(avgfat);
        summary.setAvgSnf(avgsnf);
        summary.setAvgRate(avgrate);
        summary.setAvgWeight(avgqurty);
        // The total weight in kilograms, 30.9 in the example above.
        summary.setAvgWeightKg(totKgWeight);
        summary.setAvgAmount(avgamount);
        return summary;
    }

    private void getDate() {
        try {


            // The picker opens on today's date and limits choices to about the last 30 days.
            final Calendar c = Calendar.getInstance();


            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {

                        String inputpattern_2 = "dd-MM-yyyy";
                        // The chosen date is rebuilt without zero padding and then parsed and
                        // reformatted. Day 5 of month index 2 gives "5-3-" plus the year and then
                        // "05-03-" plus the year, matching the dd-MM-yyyy form that
                        // collectAcceptedMilkReceiptsOfTheDay compares against.
                        String dep_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        SimpleDateFormat simpleDateFormat_2 = new SimpleDateFormat(inputpattern_2);
                        Date inputdate_2 = null;
                        try {
                            if (!dep_date.equalsIgnoreCase(null) && !dep_date.equalsIgnoreCase("")) {
                                inputdate_2 = simpleDateFormat_2.parse(dep_date);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String outputpattern_2 = "dd-MM-yyyy";
                        SimpleDateFormat simpleDateFormat_3 = new SimpleDateFormat(outputpattern_2);
                        String formatedDate1 = null;

                        if (inputdate_2 != null) {
                            formatedDate1 = simpleDateFormat_3.format(inputdate_2);
                        }
                        Log.i(TAG, "onDateSet: " + formatedDate1);
                        Date.setText(formatedDate1);
                    }, mYear, mMonth, mDay);
            // Allow dates from 30 days back
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // The lower bound subtracts 30 from the day number inside the string, so day 12 gives
            // "-18/..."; the parsing format's handling of that day value decides the bound. If
            // parse throws, the catch only prints the stack trace, and the dialog is never shown
            // because show() comes later.
            String Mindate = (mDay - 30) + "/" + (mMonth + 1) + "/" + mYear;
            Date mdate = simpleDateFormat.parse(Mindate);
            long milliseconds = mdate.getTime();


            datePickerDialog.getDatePicker().setMinDate(milliseconds);

            datePickerDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void collectAcceptedMilkReceiptsOfTheDay() throws JSONException {
        JSONArray distinctjsobArry = new JSONArray();
        finalJsonArry = new JSONArray();
        cowJsonArry = new JSONArray();
        buffaloJsonArry = new JSONArray();
        subCenterArray = new ArrayList<Pair<ReceiptSummary, JSONArray>>();

        String farmerlist;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Permissions.verifyStoragePermissions(getActivity());
        }
        // The receipts file uses the same concatenated-object layout as the farmer file; here
        // blank pieces are skipped rather than parsed.
        farmerlist = new SaveDataInExternalStorage().readFromFile(MilkdataFragment.class.getName() + "_" + new Constants().VLCC + ".txt").trim();


        String[] arrayData1 = farmerlist.split("\\}");
        for (String data1 : arrayData1) {
            if (!data1.trim().isEmpty()) {
                JSONObject serJsonObject = new JSONObject(data1.trim() + "}");
                distinctjsobArry.put(serJsonObject);
            }
        }

        for (int i = 0; i < distinctjsobArry.length(); i++) {
            JSONObject jobj = distinctjsobArry.optJSONObject(i);
            // A record is kept when the text before the first space in "Date" equals the date
            // field exactly, ignoring case, and "isreject" is "N". Because the comparison is on
            // text, both sides must use the same zero-padded dd-MM-yyyy form.
            if (jobj.optString("Date").split(" ")[0].equalsIgnoreCase(Date.getText().toString())) {
                if (jobj.optString("isreject").equalsIgnoreCase("N")) {
                    finalJsonArry.put(jobj);
                }
            }
        }
    }

    /**
     * Runs the same two steps as the print button but without its date and shift checks; the shift
     * spinner must already have an item selected.
     */
    public void onPrintShortcutPressed() {
        setFarmerAndSubCenterList();
        processAndPrintShiftSummary();
    }

    /**
     * Parses an HH:mm string with inputParser; any unparseable text returns new Date(0), the
     * epoch, instead of throwing.
     */
    private Date parseDate(String date) {
        try {
            return inputParser.parse(date);
        } catch (ParseException exception) {
            return new Date(0);
        }
    }
}
