package ssg.dodladairy1.signup;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local LOGIN table: one row per account created on the sign-up screen.
 */
public class LoginDataBaseAdapter {
    static final String TABLE_NAME = "LOGIN";
    static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "USERNAME TEXT, " +
            "PASSWORD TEXT, " +
            "AGENTCODE TEXT, " +
            "VLCCCODE TEXT " +
            " );";

    private SQLiteDatabase db;
    private final DataBaseHelper dbHelper;

    public LoginDataBaseAdapter(Context context) {
        dbHelper = new DataBaseHelper(context);
    }

    public LoginDataBaseAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        db.close();
    }

    public void insertEntry(String userName, String password, String agentCode, String vlccCode) {
        ContentValues newValues = new ContentValues();
        newValues.put("USERNAME", userName);
        newValues.put("PASSWORD", password);
        newValues.put("AGENTCODE", agentCode);
        newValues.put("VLCCCODE", vlccCode);
        db.insert(TABLE_NAME, null, newValues);
    }
}
