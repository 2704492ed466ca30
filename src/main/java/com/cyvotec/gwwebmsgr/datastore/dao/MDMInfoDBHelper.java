/*
 * Creates and versions a single SQLite table, which SQLiteOpenHelper opens on demand. Each row
 * holds a company URL, a user ID, a department ID and an encrypted data string.
 */
package com.cyvotec.gwwebmsgr.datastore.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MDMInfoDBHelper extends SQLiteOpenHelper {
    private static final String DB_FILE_NAME = "naon_mobile.db";

    public static int DB_VERSION = 2;

    public static final String TABLE_NAME = "mobile_mdmInfo";

    public static String KEY_ID = "_id";

    public static String KEY_COMPANY_URL = "companyUrl";
    public static String KEY_USERID = "userId";
    public static String KEY_DEPTID = "deptId";
    public static String KEY_ENCRIPT_DATA = "encryptData";

    /**
     * IF NOT EXISTS keeps this statement harmless when the table is already present.
     */
    public static String DATABASE_CREATE = "create table IF NOT EXISTS " + TABLE_NAME + " ("
            + KEY_ID + " integer primary key autoincrement, "
            + KEY_COMPANY_URL + " text, "
            + KEY_USERID + " text, "
            + KEY_DEPTID + " text, "
            + KEY_ENCRIPT_DATA + " text);";

    public MDMInfoDBHelper(Context _context) {
        super(_context, DB_FILE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * SQLiteOpenHelper calls this when the stored schema version is below DB_VERSION, so raising
     * DB_VERSION discards every saved row.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drops all existing data and recreates the table
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }
}
