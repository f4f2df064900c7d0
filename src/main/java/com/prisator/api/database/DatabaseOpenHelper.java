/*
 * Creates and versions the library's SQLite file. The file holds the UserCredentials table and the
 * cached geocoder response table. Any change of version, up or down, drops both tables and builds
 * them again. Stored credentials and cached responses are lost rather than migrated.
 */
package com.prisator.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisator.api.model.GeocoderResponse;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS ";
    private static final String DATABASE_NAME = "remotolib.db";

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE UserCredentials (_id INTEGER PRIMARY KEY,phone BLOB,pin BLOB)");
        sqLiteDatabase.execSQL(GeocoderResponse.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL(SQL_DELETE_TABLE + "UserCredentials");
        sqLiteDatabase.execSQL(SQL_DELETE_TABLE + GeocoderResponse.Entry.TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Reuses the upgrade path. The default SQLiteOpenHelper.onDowngrade throws, so without
        // this override an older database version would fail to open.
        onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }
}
