/*
 * Opens login.db, creating the LOGIN table from LoginDataBaseAdapter's statement on first use.
 */
package ssg.dodladairy1.signup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens or creates login.db, which holds the accounts SignUPActivity saves.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "login.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LoginDataBaseAdapter.DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops LOGIN with every saved account and creates it again, empty.
        db.execSQL("DROP TABLE IF EXISTS " + LoginDataBaseAdapter.TABLE_NAME);
        onCreate(db);
    }
}
