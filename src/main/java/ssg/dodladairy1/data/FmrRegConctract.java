/*
 * Name constants for the app's SQLite tables, one nested class per table. Each nested class
 * implements BaseColumns, which adds the _ID ("_id") name. FmrRegDBHelper builds its CREATE TABLE
 * statements from these names, and the adapter and sync service read and write rows through them,
 * so renaming a value here changes the schema and every query that uses it.
 */
package ssg.dodladairy1.data;

import android.provider.BaseColumns;

public class FmrRegConctract {

    /**
     * The class only holds constants; the constructor does nothing.
     */
    public FmrRegConctract() {
    }

    /**
     * Farmer registration rows; FmrRegAdapter reads its code, name, aadhaar, phone, animal total
     * and centre columns.
     */
    public static final class FARMERREG implements BaseColumns {

        public static final String TABLE_NAME = "farmerReg";
        public static final String AADHAR_NO = "aadhaarNo";
        public static final String FARMER_CODE = "farmerCode";
        public static final String FARMER_NAME = "farmerName";
        public static final String MILCH_COWS = "milchCows";
        public static final String DRY_COWS = "dryCows";
        public static final String MILCH_BUFFALOS = "milchBuffs";
        public static final String DRY_BUFFALOS = "dryBuffs";
        public static final String TOTAL_ANIMALS = "totalAnimals";
        /**
         * Stored as "farmerphone"; the table declares it INTEGER NOT NULL.
         */
        public static final String PHONE = "farmerphone";
        public static final String EXCLSV_DODLA = "exlsvDdl";
        public static final String AGENT_CODE = "agantCode";
        public static final String VLCC_CODE = "vlccCode";
        public static final String VLCC_name = "vlccName";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        /**
         * Declared here but not among the columns FmrRegDBHelper creates for farmerReg.
         */
        public static final String SYNCED = "synced";

    }

    /**
     * Milk receipt rows; MFCODE and MFNAME reuse the names farmerCode and farmerName in a separate
     * table.
     */
    public static final class MILKRECEIPT implements BaseColumns {
        public static final String TABLE_NAME = "milkReceipt";
        public static final String MFCODE = "farmerCode";
        public static final String MFNAME = "farmerName";
        public static final String MTYPE = "milkType";
        public static final String MQTY = "milkQuantity";
        public static final String MFAT = "milkFAT";
        public static final String MSNF = "milkSNF";
        public static final String MCLR = "milkCLR";
        public static final String MRATE = "milkRate";
        public static final String MAMT = "milkAmout";
        public static final String RECID = "recID";
        /**
         * FmrRegDBHelper gives this column a default of 503.
         */
        public static final String SYNCED = "synced";
        public static final String COLUMN_TIMESTAMP = "timestamp";
    }

    /**
     * Field staff records; IMAGE is created as a BLOB column.
     */
    public static final class FIELDSTAFF implements BaseColumns {
        public static final String TABLE_NAME = "fieldstaff";
        public static final String CHILLCENTRE = "chillcentre";
        public static final String VLCC = "vlcc";
        public static final String ACTIVITY = "activity";
        public static final String SUBACTIVITY = "subactivity";
        public static final String LOCATION = "location";
        public static final String IMAGE = "image";
        public static final String DATETIME = "dateTime";
        public static final String REMARKS = "remarks";
        public static final String TRANSACTION_TYPE = "transaction_type";
        public static final String COLUMN_TIMESTAMP = "timestamp";
    }

    /**
     * A non-static inner class; its fields are compile-time constants, so they are still read
     * through the class name without an instance.
     */
    public final class COMPLETE_FARMREG implements BaseColumns {
        public static final String TABLE_NAME = "completeReg";
        public static final String CFARMER_CODE = "farmerCode";
        public static final String AADHAR_NO = "aadhaarNo";
        public static final String DOB = "dob";
        public static final String PAN = "pan";
        public static final String GENDER="gender";
        public static final String NOMINEENAME = "nomineename";
        public static final String ACCNUM = "accnum";
        public static final String IFSC = "ifsc";
        public static final String UPI = "upi";
        public static final String BANKNAME = "bankname";
        public static final String FARMER_NAME = "farmerName";
        public static final String FARMER_ADDRESS = "farmerAdd";
        public static final String UPDATE_ANIMALS = "update_animals";
        /**
         * Maps to "vlcc" here, while FARMERREG uses "vlccCode" for its centre code.
         */
        public static final String VLCC_CODE = "vlcc";
        public static final String AADHAR_PHOTO = "aadhar_photo";
        public static final String BANK_PHOTO = "bank_photo";
        public static final String DL = "dl";
        public static final String SYNC="sync";
        public static final String COLUMN_TIMESTAMP = "timestamp";



    }
    /**
     * Material indent rows; QUANTITY is the only INTEGER column created, and the rest are TEXT.
     */
    public final class MATERIAL_INDENT implements BaseColumns {
        public static final String TABLE_NAME = "materialindent";
        public static final String AGENTCODE = "agentcode";
        public static final String EXPECTEDDATE = "expecteddate";
        public static final String MATERIALCODE = "materialcode";
        public static final String UOMCODE = "uomcode";
        public static final String STATUS = "status";
        public static final String REJECTREASON = "rejectreason";
        public static final String QUANTITY = "quantity";
        public static final String COLUMN_TIMESTAMP = "timestamp";
    }
    /**
     * Rate chart rows that syncRateChart replaces in full on each new version. The table created
     * for it has only the four value columns, not _ID or COLUMN_TIMESTAMP.
     */
    public final class RATE_CHART implements BaseColumns {
        public static final String TABLE_NAME = "ratechart";
        public static final String PRODUCTID = "productid";
        public static final String FAT = "fat";
        public static final String SNF = "snf";
        public static final String FINALRATE = "finalrate";
        public static final String COLUMN_TIMESTAMP = "timestamp";
    }
}
