/*
 * Contract for objects stored as SQLite rows. query returns a cursor, read loads the cursor's
 * current row, and getContentValues supplies the values to write.
 */
package com.prisator.api.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface DatabaseEntry {

    Cursor query(SQLiteDatabase database, String selection, String[] selectionArgs);
    void read(Cursor cursor);
    ContentValues getContentValues();

}
