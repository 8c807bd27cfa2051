/*
 * Opens dodla.db at version 12 through SQLiteOpenHelper, creating all six tables from the contract
 * names when the database is first created. On an upgrade it drops all six tables and recreates
 * them empty, so every stored row is lost, including unsynced records. Callers reach the database
 * through getWritableDatabase, as syncRateChart does, which runs these callbacks when needed.
 */
package ssg.dodladairy1.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ssg.dodladairy1.data.FmrRegConctract.COMPLETE_FARMREG;
import ssg.dodladairy1.data.FmrRegConctract.FARMERREG;
import ssg.dodladairy1.data.FmrRegConctract.FIELDSTAFF;
import ssg.dodladairy1.data.FmrRegConctract.MATERIAL_INDENT;
import ssg.dodladairy1.data.FmrRegConctract.MILKRECEIPT;
import ssg.dodladairy1.data.FmrRegConctract.RATE_CHART;

public class FmrRegDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dodla.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which empties every table.
     */
    private static final int DATABASE_VERSION = 12;

    public FmrRegDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A farmer code can appear only once; inserting a second row with the same code fails the
        // UNIQUE constraint. In the INTEGER columns, text that looks like a whole number is stored
        // as an integer, so "0987" would read back as 987; other text stays text.
        final String SQL_CREATE_FMR_REG = "CREATE TABLE " +
                FARMERREG.TABLE_NAME + " ( " +
                FARMERREG._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FARMERREG.AADHAR_NO + " INTEGER NOT NULL, " +
                FARMERREG.FARMER_CODE + " INTEGER UNIQUE NOT NULL, " +
                FARMERREG.FARMER_NAME + " INTEGER NOT NULL, " +
                FARMERREG.MILCH_COWS + " INTEGER  NOT NULL, " +
                FARMERREG.DRY_COWS + " INTEGER  NOT NULL, " +
                FARMERREG.MILCH_BUFFALOS + " INTEGER  NOT NULL, " +
                FARMERREG.DRY_BUFFALOS + " INTEGER  NOT NULL, " +
                FARMERREG.TOTAL_ANIMALS + " INTEGER  NOT NULL, " +
                FARMERREG.PHONE + " INTEGER  NOT NULL, " +
                FARMERREG.EXCLSV_DODLA + " TEXT  NOT NULL, " +
                FARMERREG.AGENT_CODE + " TEXT  NOT NULL, " +
                FARMERREG.VLCC_CODE + " TEXT  NOT NULL, " +
                FARMERREG.VLCC_name + " TEXT  NOT NULL, " +
                FARMERREG.COLUMN_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP " +
                " );";


        // Only the farmer code and RECID are required; a row inserted without SYNCED gets 503.
        final String SQL_CREATE_MILKRCT = "CREATE TABLE " +
                MILKRECEIPT.TABLE_NAME + " ( " +
                MILKRECEIPT._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MILKRECEIPT.MFCODE + " INTEGER NOT NULL, " +
                MILKRECEIPT.MFNAME + " TEXT , " +
                MILKRECEIPT.MTYPE + " TEXT , " +
                MILKRECEIPT.MQTY + " INTEGER , " +
                MILKRECEIPT.MFAT + " INTEGER , " +
                MILKRECEIPT.MSNF + " INTEGER , " +
                MILKRECEIPT.MCLR + " INTEGER , " +
                MILKRECEIPT.MRATE + " INTEGER , " +
                MILKRECEIPT.MAMT + " INTEGER , " +
                MILKRECEIPT.SYNCED + " INTEGER DEFAULT 503, " +
                MILKRECEIPT.RECID + " TEXT NOT NULL , " +
                MILKRECEIPT.COLUMN_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP " +
                " );";

        // Every column is nullable, and IMAGE holds raw bytes as a BLOB.
        final String SQL_CREATE_FIELDSTAFF = "CREATE TABLE " +
                FIELDSTAFF.TABLE_NAME + " ( " +
                FIELDSTAFF._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FIELDSTAFF.CHILLCENTRE + " TEXT , " +
                FIELDSTAFF.VLCC + " TEXT , " +
                FIELDSTAFF.IMAGE + " BLOB , " +
                FIELDSTAFF.DATETIME + " TEXT , " +
                FIELDSTAFF.ACTIVITY + " TEXT , " +
                FIELDSTAFF.SUBACTIVITY + " TEXT , " +
                FIELDSTAFF.LOCATION + " TEXT , " +
                FIELDSTAFF.REMARKS + " TEXT , " +
                FIELDSTAFF.TRANSACTION_TYPE + " TEXT , " +
                FIELDSTAFF.COLUMN_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP " +
                " );";

        // All columns are nullable TEXT except the two photo BLOBs, and no column is unique.
        final String SQL_CREATE_COMPLETE_REG = "CREATE TABLE " +
                COMPLETE_FARMREG.TABLE_NAME + " ( " +
                COMPLETE_FARMREG._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COMPLETE_FARMREG.AADHAR_NO + " TEXT , " +
                COMPLETE_FARMREG.CFARMER_CODE + " TEXT , " +
                COMPLETE_FARMREG.FARMER_NAME + " TEXT , " +
                COMPLETE_FARMREG.FARMER_ADDRESS + " TEXT , " +
                COMPLETE_FARMREG.VLCC_CODE + " TEXT , " +
                COMPLETE_FARMREG.GENDER + " TEXT , " +
                COMPLETE_FARMREG.DOB + " TEXT , " +
                COMPLETE_FARMREG.DL + " TEXT , " +
                COMPLETE_FARMREG.PAN + " TEXT , " +
                COMPLETE_FARMREG.NOMINEENAME + " TEXT , " +
                COMPLETE_FARMREG.BANKNAME + " TEXT , " +
                COMPLETE_FARMREG.ACCNUM + " TEXT , " +
                COMPLETE_FARMREG.IFSC + " TEXT , " +
                COMPLETE_FARMREG.UPI + " TEXT , " +
                COMPLETE_FARMREG.UPDATE_ANIMALS + " TEXT , " +
                COMPLETE_FARMREG.SYNC + " TEXT , " +
                COMPLETE_FARMREG.AADHAR_PHOTO + " BLOB , " +
                COMPLETE_FARMREG.BANK_PHOTO + " BLOB , " +
                COMPLETE_FARMREG.COLUMN_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP " +
                " );";

        // All columns are nullable; QUANTITY is the only numeric one.
        final String SQL_CREATE_MATERIAL_INDENT = "CREATE TABLE " +
                MATERIAL_INDENT.TABLE_NAME + " ( " +
                MATERIAL_INDENT._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MATERIAL_INDENT.AGENTCODE + " TEXT , " +
                MATERIAL_INDENT.EXPECTEDDATE + " TEXT , " +
                MATERIAL_INDENT.MATERIALCODE + " TEXT , " +
                MATERIAL_INDENT.STATUS + " TEXT , " +
                MATERIAL_INDENT.UOMCODE + " TEXT , " +
                MATERIAL_INDENT.REJECTREASON + " TEXT , " +
                MATERIAL_INDENT.QUANTITY + " INTEGER , " +
                MATERIAL_INDENT.COLUMN_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP " +
                " );";

        // No _id column and no constraints, so identical rows can coexist, and SQLite's hidden
        // rowid is the only key.
        final String SQL_CREATE_RATE_CHART = "CREATE TABLE " +
                RATE_CHART.TABLE_NAME + " ( " +
                RATE_CHART.PRODUCTID + " TEXT , " +
                RATE_CHART.FAT + " NUMERIC , " +
                RATE_CHART.SNF + " NUMERIC , " +
                RATE_CHART.FINALRATE + " TEXT " +
                " );";

        // No table references another, so the creation order does not matter.
        db.execSQL(SQL_CREATE_FMR_REG);
        db.execSQL(SQL_CREATE_MILKRCT);
        db.execSQL(SQL_CREATE_FIELDSTAFF);
        db.execSQL(SQL_CREATE_COMPLETE_REG);
        db.execSQL(SQL_CREATE_MATERIAL_INDENT);
        db.execSQL(SQL_CREATE_RATE_CHART);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop run even when an older schema lacked a table.
        db.execSQL("DROP TABLE IF EXISTS " + FmrRegConctract.FARMERREG.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FmrRegConctract.MILKRECEIPT.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FmrRegConctract.FIELDSTAFF.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FmrRegConctract.COMPLETE_FARMREG.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MATERIAL_INDENT.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RATE_CHART.TABLE_NAME);
        // Recreates the current schema, so after an upgrade every table exists and is empty.
        onCreate(db);
    }
}
