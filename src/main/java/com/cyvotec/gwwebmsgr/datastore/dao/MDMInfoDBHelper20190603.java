/*
 * Creates a single SQLite table in its own database file. Each row stores a company URL, an
 * employee ID and an encrypted data string, and upgrades are handled by dropping and recreating
 * the table.
 */
package com.cyvotec.gwwebmsgr.datastore.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//deptId를 제거하고 empId만 남겨둔다.
public class MDMInfoDBHelper20190603 extends SQLiteOpenHelper {
    /**
     * A distinct file name means this database is created on its own and starts at schema version
     * 1.
     */
    private static final String DB_FILE_NAME = "naon_mobile20190603.db";

    public static int DB_VERSION = 1;

    public static final String TABLE_NAME = "mdmInfo_201906";

    public static String KEY_ID = "_id";

    public static String KEY_COMPANY_URL = "companyUrl";
    public static String KEY_EMPID = "empId";
    public static String KEY_ENCRIPT_DATA = "encryptData";

    public static String DATABASE_CREATE = "create table IF NOT EXISTS " + TABLE_NAME + " ("
            + KEY_ID + " integer primary key autoincrement, "
            + KEY_COMPANY_URL + " text, "
            + KEY_EMPID + " text, "
            + KEY_ENCRIPT_DATA + " text);";

    public MDMInfoDBHelper20190603(Context _context) {
        super(_context, DB_FILE_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file is first created; later schema changes reach the table
     * through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drops all existing data and recreates the table
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);
    }
}
