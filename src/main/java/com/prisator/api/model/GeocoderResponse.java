/*
 * Keeps a geocoder reply as text, keyed by a location string. It serves both as a Gson model and
 * as one row of the GeocoderResponse table. DatabaseOpenHelper runs SQL_CREATE_ENTRIES to create
 * the table. query, read and getContentValues move rows in and out through the DatabaseEntry
 * contract.
 */
package com.prisator.api.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

public class GeocoderResponse implements ModelAbstract, DatabaseEntry {

    /**
     * location is the primary key, so the table holds at most one response per location. A second
     * plain insert for the same location conflicts.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME + " (" +
            Entry.COLUMN_NAME_LOCATION + " TEXT PRIMARY KEY," +
            Entry.COLUMN_NAME_RESPONSE + " TEXT)";

    @SerializedName("location")
    private String location;
    @SerializedName("response")
    private String response;

    public GeocoderResponse() {
    }

    public GeocoderResponse(String location, String response) {
        this.location = location;
        this.response = response;
    }

    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "GeocoderResponse";
        public static final String COLUMN_NAME_LOCATION = "location";
        public static final String COLUMN_NAME_RESPONSE = "response";
    }

    @Override
    public Cursor query(SQLiteDatabase database, String selection, String[] selectionArgs) {
        // This column order fixes the indexes that read uses: 0 for location and 1 for response.
        String[] columns = new String[]{
                Entry.COLUMN_NAME_LOCATION,
                Entry.COLUMN_NAME_RESPONSE
        };
        // Passes no grouping, having or ordering, and a null selection returns every row.
        return database.query(
                Entry.TABLE_NAME,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null
        );
    }

    @Override
    public void read(Cursor cursor) {
        // Reads by position, so it only fits cursors with the column order that query builds.
        location = cursor.getString(0);
        response = cursor.getString(1);
    }

    @Override
    public ContentValues getContentValues() {
        // The keys match the column names, so these values insert straight into the table.
        ContentValues values = new ContentValues();
        values.put(Entry.COLUMN_NAME_LOCATION, location);
        values.put(Entry.COLUMN_NAME_RESPONSE, response);
        return values;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
