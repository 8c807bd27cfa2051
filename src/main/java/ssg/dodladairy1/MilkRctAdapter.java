/*
 * Binds rows of the milkReceipt table from a cursor into a list, showing each receipt's farmer
 * code, milk type abbreviation, quantity, FAT and SNF. Unsynced rows (synced = "N") are tinted,
 * and a tap opens a dialog with the row's details. Each bind also queries every unsynced receipt
 * and, row by row, copies its columns into shared fields and calls postRecords.doInBackground.
 * That call runs farmer, which looks up the farmer's ERP id over HTTP GET, and then refreshButton,
 * which posts the receipt as JSON and marks it synced when the response status is 0. The fields
 * are the only channel between the loop and those two methods, so each row overwrites the previous
 * one's values.
 */
package ssg.dodladairy1;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import ssg.dodladairy1.data.FmrRegDBHelper;
import ssg.dodladairy1.utils.Constants;

public class MilkRctAdapter extends RecyclerView.Adapter<MilkRctAdapter.MrctViewHolder> {

    private Context mContext;
    private Cursor mCursor;
    SQLiteDatabase mDb;
    String mFarmName;
    String mType;
    /**
     * Holds the last mapped abbreviation; a milkType other than BUFFALO, COW or MIXED leaves the
     * previous row's value in place.
     */
    String Mtype = "";
    String mWeight;
    String mFAT;
    String mSNF;
    String mRec;
    String mTime;
    String mSync;
    String farmCode;
    /**
     * fcode through fmclr describe the unsynced row currently being uploaded: the loop in
     * onBindViewHolder writes them and farmer and refreshButton read them.
     */
    String fcode;
    String fmType;
    String fmWeight;
    String fmFAT;
    String frate;
    String famount;
    String fmSNF;
    String fmRec;
    String fmclr;
    JSONObject jsonObj;
    String data;
    JSONArray jArr;
    JSONObject farmerObject;
    /**
     * ERP id found by farmer for fcode; refreshButton sends it as farmercode in the posted JSON.
     */
    String farmerid;
    String code;
    String ackn;
    String snf;
    String fat;

    String type;
    String wei;
    /**
     * Count of rows with synced = 'N'; it is taken in bind and taken again at the end of each
     * refreshButton that gets a response.
     */
    int unSynced;
    /**
     * Static, so it holds the _id of the row bound most recently by any adapter instance, not of
     * any particular visible row.
     */
    public static String mID;
    public MilkRctAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        mCursor = cursor;
    }
    @Override
    public MrctViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View view = inflater.inflate(R.layout.milk_data_saved, parent, false);

        return new MrctViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MrctViewHolder holder, final int position) {

        // Rows are taken by position. If the cursor cannot move to that position, bind returns
        // early and the holder keeps its old contents.
        if (!mCursor.moveToPosition(position))

            return;



         // These are fields rather than locals, which is why the click listener below works on
         // copies instead of reading them later.
         farmCode = mCursor.getString(mCursor.getColumnIndex("farmerCode"));
         mFarmName = mCursor.getString(mCursor.getColumnIndex("farmerName"));
         mType = mCursor.getString(mCursor.getColumnIndex("milkType"));
        // Maps the stored type to its short code, e.g. "COW" becomes "CM"; a null milkType would
        // throw here.
        if (mType.equals("BUFFALO"))
        {
            Mtype = "BM";
        }
        else if (mType.equals("COW"))
        {
            Mtype = "CM";
        }
        else if (mType.equals("MIXED"))
        {
            Mtype ="MX";
        }
         mWeight = mCursor.getString(mCursor.getColumnIndex("milkQuantity"));
         mFAT = mCursor.getString(mCursor.getColumnIndex("milkFAT"));
         mSNF = mCursor.getString(mCursor.getColumnIndex("milkSNF"));
         mTime = mCursor.getString(mCursor.getColumnIndex("timestamp"));
         mSync = mCursor.getString(mCursor.getColumnIndex("synced"));
         mRec = mCursor.getString(mCursor.getColumnIndex("recID"));
         mID = mCursor.getString(mCursor.getColumnIndex("_id"));
        // Any value other than "N", such as "Y", is shown with a transparent background.
        if (mSync.equals("N"))
        {
            holder.tvFcode.setText(farmCode);
            // Both branches set text and background on all five views, so a recycled holder never
            // keeps a previous row's tint.
            holder.tvFcode.setBackgroundColor(0xFFF00000);
            holder.tvMtype.setText(Mtype);
            holder.tvMtype.setBackgroundColor(0xFFF00000);
            holder.tvQty.setText(mWeight);
            holder.tvQty.setBackgroundColor(0xFFF00000);
            holder.tvFAT.setText(mFAT);
            holder.tvFAT.setBackgroundColor(0xFFF00000);
            holder.tvSNF.setText(mSNF);
            holder.tvSNF.setBackgroundColor(0xFFF00000);
        }
        else
        {
            holder.tvFcode.setText(farmCode);
            holder.tvFcode.setBackgroundColor(Color.TRANSPARENT);
            holder.tvMtype.setText(Mtype);
            holder.tvMtype.setBackgroundColor(Color.TRANSPARENT);
            holder.tvQty.setText(mWeight);
            holder.tvQty.setBackgroundColor(Color.TRANSPARENT);
            holder.tvFAT.setText(mFAT);
            holder.tvFAT.setBackgroundColor(Color.TRANSPARENT);
            holder.tvSNF.setText(mSNF);
            holder.tvSNF.setBackgroundColor(Color.TRANSPARENT);
        }


        // A separate helper and database handle are opened on every bind, apart from mDb;
        // dbHelper.close below releases them.
        FmrRegDBHelper dbHelper = new FmrRegDBHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] columns = {"farmerCode",};

        /* Note that selection/selectionArgs values are marked as "?"
         * and are used in the places where values indicate a filter to apply to a WHERE clause.
         */
        String selection = "synced =?";

        // Filter results WHERE "column" == desired value, in this example, "N"
        String[] selectionArgs = {"N"};

        // Query the milkReceipt table
        Cursor cursor = db.query("milkReceipt", null, selection, selectionArgs, null, null, null);

        // Set the count to the number of rows as obtained from the cursor
        unSynced = cursor.getCount();
        // For every unsynced row, including rows not on screen, the loop loads the shared upload
        // fields and runs the upload. i counts from 1 for the progress toast, e.g. "2 out of 5 : "
        // followed by the farmer code.
        if (cursor.moveToFirst()) {
            int i = 1;
            do
            {

                fcode = cursor.getString(cursor.getColumnIndex("farmerCode"));
                fmType = cursor.getString(cursor.getColumnIndex("milkType"));
                fmWeight = cursor.getString(cursor.getColumnIndex("milkQuantity"));
                fmFAT = cursor.getString(cursor.getColumnIndex("milkFAT"));
                frate = cursor.getString(cursor.getColumnIndex("milkRate"));
                famount = cursor.getString(cursor.getColumnIndex("milkAmout"));
                fmSNF = cursor.getString(cursor.getColumnIndex("milkSNF"));
                fmRec = cursor.getString(cursor.getColumnIndex("recID"));
                fmclr = cursor.getString(cursor.getColumnIndex("milkCLR"));

                Toast.makeText(mContext, i + " out of " + unSynced + " : " + fcode, Toast.LENGTH_SHORT).show();

                // Runs the upload synchronously on the current thread
                new postRecords().doInBackground();

                // Go to the next row
                i++;
            } while (cursor.moveToNext());

        }

        // The loop runs before the close, so each upload completes while this cursor is still
        // open.
        cursor.close();
        dbHelper.close();


        // unSynced may have been recounted by the last refreshButton: for example, 3 unsynced rows
        // that all post with status 0 leave it at 0 and show the success toast.
        if(unSynced == 0)
        {
            Toast.makeText(mContext, "All the Records are Successfully Synced", Toast.LENGTH_SHORT).show();
        }
        else
        {

            Toast.makeText(mContext, "No of unsynched Records"+unSynced, Toast.LENGTH_SHORT).show();
        }



       // The listener uses copies of this row's values taken at bind time.
       final String bRec = mRec;
       // Bind rewrites the fields for each row, so reading them inside onClick would show
       // whichever row was bound last.
       final String bFarmCode = farmCode;
       final String bFarmName = mFarmName;
       final String bMtype = Mtype;
       final String bWeight = mWeight;
       final String bFAT = mFAT;
       final String bSNF = mSNF;
       final String bTime = mTime;
       final String bSync = mSync;
       // Rebinding replaces the listener, so the dialog shows the values from this holder's latest
       // bind.
       holder.itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               final Dialog dialog = new Dialog(mContext);
               dialog.setContentView(R.layout.savedrecdlg);
               // The dialog title carries the row's recID as the slip number.
               dialog.setTitle("Provisional Slip No.: " + bRec);



               TextView dmFcode;
               TextView BPNAME;
               TextView dtWeight;
               TextView dtFat;
               TextView dtSnf;
               TextView dtMtype;
               TextView vTime;
               TextView dSync;


               dmFcode = (TextView)dialog.findViewById(R.id.dFCode);
               BPNAME = (TextView) dialog.findViewById(R.id.dFName);
               dtWeight = (TextView)dialog.findViewById(R.id.dWeight);
               dtFat = (TextView)dialog.findViewById(R.id.dFat);
               dtSnf = (TextView)dialog.findViewById(R.id.dSnf);
               dtMtype = (TextView)dialog.findViewById(R.id.dMilk);
               vTime = (TextView) dialog.findViewById(R.id.dTime);
               dSync = (TextView) dialog.findViewById(R.id.dSync);


               dmFcode.setText(bFarmCode);
               BPNAME.setText(bFarmName);
               dtMtype.setText(bMtype);
               dtWeight.setText(bWeight);
               dtFat.setText(bFAT);
               dtSnf.setText(bSNF);
               vTime.setText(bTime);
               dSync.setText(bSync);

               dialog.show();

           }
       });

    }

    @Override
    public int getItemCount() {
        // Requires a non-null mCursor; the count is the number of rows in the current cursor.
        return mCursor.getCount();
    }

    /**
     * Swaps the Cursor currently held in the Adapter with a new one
     * and triggers a UI refresh
     *
     * @param newCursor the new cursor that will replace the existing one
     */
    public void swapCursor(Cursor newCursor) {
        // Always close the previous mCursor first
        if (mCursor != null) mCursor.close();
        // The adapter owns the cursor from here: the previous one has just been closed, so callers
        // must not keep using it.
        mCursor = newCursor;
        if (newCursor != null) {
            // Force the RecyclerView to refresh
            this.notifyDataSetChanged();
        }
    }


    /**
     * Looks up the five row text views once per holder, so binding does not search the layout
     * again.
     */
    public class MrctViewHolder extends RecyclerView.ViewHolder {

        TextView tvFcode;
        TextView tvMtype;
        TextView tvQty;
        TextView tvFAT;
        TextView tvSNF;
        public TextView tvSync;

        public MrctViewHolder(View itemView)
        {
            super(itemView);

            tvFcode = (TextView) itemView.findViewById(R.id.mfCodeTv_id);
            tvMtype = (TextView) itemView.findViewById(R.id.mTypetv_id);
            tvQty = (TextView) itemView.findViewById(R.id.mQtyTv_id);
            tvFAT = (TextView) itemView.findViewById(R.id.mFATtv_id);
            tvSNF = (TextView) itemView.findViewById(R.id.mSNFtv_id);



        }
    }

    /**
     * farmer runs before refreshButton, each in its own try. If the lookup fails, the post is
     * skipped.
     */
    private class postRecords extends AsyncTask<Void, Void, Void> {

        /**
         * It is called directly rather than through execute, so both network calls block the
         * calling thread until they finish or time out.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                farmer();
            } catch (Exception e) {
                e.printStackTrace();
                // Returning early leaves the row's synced flag at 'N', so the next bind picks it
                // up again.
                return null;
            }

            try {
                refreshButton();
            } catch(Exception e){
                // A failed post is only logged; the row stays unsynced.
                e.printStackTrace();
            }

            return null;
        }
    }



    // Posts the current milk receipt to the ERP and updates its sync flag
    private void refreshButton() throws Exception {

        Toast.makeText(mContext, "Sending record to ERP ....", Toast.LENGTH_SHORT).show();

        // Reset for each attempt; it becomes "Y" only when the response status is 0.
        ackn = "N";
        String nameFile = "DDL_Milkreceipt";
        // Constants supplies the base URL and the credentials query string; nameFile selects the
        // entity endpoint.
        String BASE_URL = Constants.BASE_RIL_URL+nameFile+"?"+new Constants().USER_N_PASSWORD;

        URL url = new URL(BASE_URL);
        // The body is built by concatenation: numeric columns go through Float.valueOf, so a
        // weight of "12" is sent as 12.0, and a null or non-numeric value throws before any
        // connection is opened. fmRec is inserted unquoted, as stored.
        String data = "{\"data\":{\"_entityName\":\"DDL_Milkreceipt\",\"farmercode\":\""+farmerid+"\",\"milktype\":\""+fmType+"\",\"weight\":"+Float.valueOf(fmWeight)+",\"fat\":"+Float.valueOf(fmFAT)+",\"rEC\":"+fmRec+",\"clr\":"+Float.valueOf(fmclr)+",\"snf\":"+Float.valueOf(fmSNF)+"}}";
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setReadTimeout(10000 /* milliseconds */);
        urlConnection.setConnectTimeout(15000 /* milliseconds */);
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestMethod("POST");
        urlConnection.getRequestMethod();
int version = Build.VERSION.SDK_INT;
        System.out.println(version);
// Relaxes the thread policy to permit all operations, so StrictMode does not block network access
// on this thread.
if (version >= 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
         StrictMode.setThreadPolicy(policy);
        }
        // Opening the output stream already connects, so the later connect call adds nothing.
        OutputStreamWriter wr= new OutputStreamWriter(urlConnection.getOutputStream());
        wr.write(data);
        wr.flush();
        wr.close();
        urlConnection.connect();
        Toast.makeText(mContext, "entered in write mode", Toast.LENGTH_SHORT).show();

        String responseString="";
        try {
        // For HTTP error statuses getInputStream throws IOException, which skips parsing and
        // leaves the row unsynced; disconnect runs either way.
        final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = br.read()) >= 0 ) {
            sb.append((char) cp);
        }
        responseString = sb.toString();
        br.close();
        } finally {
            urlConnection.disconnect();
        }
        // Expects an object with response.status; a missing key throws JSONException out of
        // refreshButton.
        JSONObject responseJson = new JSONObject(responseString);
        int errCode = responseJson.getJSONObject("response").getInt("status");
        Toast.makeText(mContext, "entered in read mode"+errCode+responseString, Toast.LENGTH_LONG).show();
        // Status 0 means the receipt was accepted; any other status leaves the row at 'N' and only
        // recounts.
        if (errCode == 0)
        {
            ackn = "Y";

            // The constructor never opens mDb, so the first successful post opens it and later
            // posts reuse it.
            if (mDb == null)
            {
                mDb = new FmrRegDBHelper(mContext).getWritableDatabase();
            }
            // This marks only the receipt just posted, matched by farmerCode and recID, as synced.
            mDb.execSQL("UPDATE milkReceipt SET synced = 'Y' WHERE farmerCode = ? AND recID = ?", new Object[]{fcode, fmRec});

            Toast.makeText(mContext, "Record Successfully Pushed Into ERP", Toast.LENGTH_SHORT).show();

            String[] columns = {"farmerCode",};

        /* Note that selection/selectionArgs values are marked as "?"
         * and are used in the places where values indicate a filter to apply to a WHERE clause.
         */
            String selection = "synced =?";

            // Filter results WHERE "column" == desired value, in this example, "N"
            String[] selectionArgs = {"N"};

            // Query the milkReceipt table
            Cursor cursor = mDb.query("milkReceipt", columns, selection, selectionArgs, null, null, null);

            // Set the count to the number of rows as obtained from the cursor
            unSynced = cursor.getCount();
            // The recount after marking gives the number still waiting, e.g. 4 before this post
            // and 3 after.
            cursor.close();

            Toast.makeText(mContext, "No. of Unsynced Records : " + unSynced, Toast.LENGTH_SHORT).show();
        }
        else
        {
            ackn = "N";
            responseJson.getJSONObject("response").getJSONObject("error").getString("message");

            Toast.makeText(mContext, "Record Not Pushed Into ERP", Toast.LENGTH_SHORT).show();

            String[] columns = {"farmerCode",};

        /* Note that selection/selectionArgs values are marked as "?"
         * and are used in the places where values indicate a filter to apply to a WHERE clause.
         */
            String selection = "synced =?";

            // Filter results WHERE "column" == desired value, in this example, "N"
            String[] selectionArgs = {"N"};

            if (mDb == null)
            {
                mDb = new FmrRegDBHelper(mContext).getWritableDatabase();
            }

            // Query the milkReceipt table
            Cursor cursor = mDb.query("milkReceipt", null, selection, selectionArgs, null, null, null);

            // Set the count to the number of rows as obtained from the cursor
            unSynced = cursor.getCount();
            cursor.close();

            Toast.makeText(mContext, "No. of Unsynced Records : " + unSynced, Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Finds the farmer whose registration code is fcode, filtered also by the business partner and
     * VLCC values from Constants, and stores the first match's id in farmerid.
     */
    private void farmer() throws Exception
    {

        Toast.makeText(mContext, "Getting records from  ERP ....", Toast.LENGTH_SHORT).show();

        String nameFile = "BusinessPartner";
        // %27 and %20 are the URL-encoded quote and space, so the filter reads ddlVlagt='…' and
        // ddlFarmerregcode='…' and ddlVlcc='…'; fcode is inserted without encoding.
        String BASE_URL = Constants.BASE_RIL_URL+nameFile+"?"+new Constants().USER_N_PASSWORD+"&_where=ddlVlagt=%27"+new Constants().BUSINESS_PARTNER_ID+"%27%20and%20ddlFarmerregcode=%27"+fcode+"%27%20and%20ddlVlcc=%27"+new Constants().VLCC+"%27";
        URL url = new URL(BASE_URL);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");

        int version = Build.VERSION.SDK_INT;
        System.out.println(version);

        String responseMessage;
        if (version >= 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }
        urlConnection.connect();
        // The response code and message are only shown in a toast; a non-2xx status makes
        // getInputStream throw, which skips the post for this row.
        int response = urlConnection.getResponseCode();
        responseMessage = urlConnection.getResponseMessage();
        Toast.makeText(mContext, "entered"+response+responseMessage, Toast.LENGTH_LONG).show();

        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
        try {


        // Decoded as ISO-8859-1 with an 8-character buffer; the "\n" appended to each line does
        // not affect JSON parsing.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                in, "iso-8859-1"), 8);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        String resp = sb.toString();

        jsonObj = new JSONObject(resp);

        int errCode = jsonObj.getJSONObject("response").getInt("status");
        jsonObj.getJSONObject("response").getInt("totalRows");
        Toast.makeText(mContext, "entered in read mode"+errCode+resp, Toast.LENGTH_LONG).show();
        jArr = jsonObj.getJSONObject("response").getJSONArray("data");
        // Only the first match is used; an empty data array throws JSONException, so postRecords
        // skips the post.
        farmerObject = jArr.getJSONObject(0);
         farmerid = farmerObject.getString("id");
        } finally {
            // Closes the stream and drops the connection even when parsing fails.
            in.close();
            urlConnection.disconnect();
        }

        Toast.makeText(mContext, ""+ farmerid, Toast.LENGTH_LONG).show();


    }
    /**
     * Wraps text in an HTML font tag, e.g. ("5", "red") gives <font color=red>5</font>.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    public void sar()
    {
    }

}
