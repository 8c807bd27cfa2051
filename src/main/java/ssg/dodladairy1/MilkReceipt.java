/*
 * Lists every milkReceipt row, ordered by timestamp, through MilkRctAdapter. onCreate opens one
 * writable database, getMilkReceipts queries it, and onDestroy closes it along with the current
 * cursor. Back press opens MilkData with a slide transition and finishes this screen.
 */
package ssg.dodladairy1;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ssg.dodladairy1.data.FmrRegDBHelper;

public class MilkReceipt extends AppCompatActivity
{
  private SQLiteDatabase mDb;
    private MilkRctAdapter mAdapter;
    private Cursor mCursor;

@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    setContentView(R.layout.milk_receipt);

    // Permits disk and network work on the main thread, where the adapter's bind runs its queries
    // and HTTP uploads.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);


    RecyclerView mrctRecyclerView;

    mrctRecyclerView = (RecyclerView) findViewById(R.id.milk_list_view);

    mrctRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    // Create a DB helper (this will create the DB if run for the first time)
    FmrRegDBHelper dbHelper = new FmrRegDBHelper(this);

    mDb = dbHelper.getWritableDatabase();


    Cursor cursor = getMilkReceipts();

    mAdapter = new MilkRctAdapter(this, cursor);

    mrctRecyclerView.setAdapter(mAdapter);
    // A fresh cursor replaces the first, and swapCursor closes the old one.
    mCursor = getMilkReceipts();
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

/*
  Query the mDb and get all milk receipts ordered by timestamp
 */
private Cursor getMilkReceipts() {
    // Requires mDb to be open; it is only called after onCreate has assigned it.
    return mDb.query(
            "milkReceipt",
            null,
            null,
            null,
            null,
            null,
            "timestamp"
    );
}

    @Override
    public void onBackPressed()
    {
        Intent mainMenuIntent = new Intent(this, MilkData.class );
        startActivity(mainMenuIntent);
        // finish follows startActivity, so this screen leaves the back stack and MilkData is
        // opened as a new activity.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }
}
