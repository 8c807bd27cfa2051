package ssg.dodladairy1.signup;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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
        newValues.put("PASSWORD", passwordHash(password, newSalt()));
        newValues.put("AGENTCODE", agentCode);
        newValues.put("VLCCCODE", vlccCode);
        db.insert(TABLE_NAME, null, newValues);
    }

    /** A new random salt for passwordHash, as Base64 text. */
    public static String newSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP);
    }

    /**
     * A password as it is kept: the salt, ":" and the PBKDF2 hash of the password under that salt.
     * A typed password is checked by hashing it under the salt before the ":" of the kept value.
     */
    public static String passwordHash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the typed password hashes, under the kept value's salt, to that kept value. */
    public static boolean passwordMatches(String password, String kept) {
        return kept.contains(":") && kept.equals(passwordHash(password, kept.split(":")[0]));
    }
}
