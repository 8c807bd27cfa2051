package ssg.dodladairy1;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ssg.dodladairy1.data.FmrRegAdapter;
import ssg.dodladairy1.data.FmrRegDBHelper;

/**
 * Lists every row of the farmerReg table, ordered by timestamp.
 */
public class FmrData extends AppCompatActivity
{
    private SQLiteDatabase mDb;
    private FmrRegAdapter mAdapter;
    private Cursor mCursor;

@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fmr_data);

    // permitAll lifts StrictMode thread checks, so disk or network work on the main thread is not
    // flagged.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);


    RecyclerView farmersRecyclerView;

    farmersRecyclerView = (RecyclerView) findViewById(R.id.farmers_list_view);

    farmersRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    // Create a DB helper (this will create the DB if run for the first time)
    FmrRegDBHelper dbHelper = new FmrRegDBHelper(this);

    mDb = dbHelper.getWritableDatabase();


    Cursor cursor = getFarmers();

    mAdapter = new FmrRegAdapter(this, cursor);

    farmersRecyclerView.setAdapter(mAdapter);
    // The adapter is built with one cursor and then handed a fresh one. swapCursor closes the
    // first.
    mCursor = getFarmers();
    mAdapter.swapCursor(mCursor);
}

    @Override
    protected void onDestroy()
    {
        if (mCursor != null) {
            mCursor.close();
        }
        if (mDb != null) {
            mDb.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back always opens MilkData, whatever screen came before, and finishes this one.
        Intent mainMenuIntent = new Intent(this, MilkData.class );
        startActivity(mainMenuIntent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

/*
  Query the mDb and get all farmer registrations ordered by timestamp
 */
private Cursor getFarmers() {
    if (mDb == null || !mDb.isOpen()) {
        // Create a DB helper (this will create the DB if run for the first time)
        FmrRegDBHelper dbHelper = new FmrRegDBHelper(this);

        // A new helper opens the database only when mDb is not already open.
        mDb = dbHelper.getWritableDatabase();
    }
    return mDb.query(
            "farmerReg",
            null,
            null,
            null,
            null,
            null,
            "timestamp"
    );
}


}
