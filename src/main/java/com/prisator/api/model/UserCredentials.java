/*
 * Holds a phone number and PIN that travel as JSON and are also kept in one local SQLite table.
 * query selects the id, phone and pin columns in that order, and read expects a cursor with
 * exactly that order. read decrypts both blobs with a key built from the database key when one is
 * available. getContentValues does the reverse: it encodes both values as UTF-8, encrypts them
 * when a database key exists, and always writes them under the fixed id 1. SQL_CREATE_ENTRIES
 * defines the matching table with blob columns.
 */
package com.prisator.api.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.crypto.Crypto;
import com.prisator.api.database.RemotoDatabase;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class UserCredentials implements ModelAbstract, DatabaseEntry {
    /**
     * Fixed row key used by every write, so saved credentials always target key 1 of the table.
     */
    private static final int USER_CREDENTIALS_ID = 1;
    @SuppressWarnings("unused")
    @SerializedName("id")
    private int id;
    @SerializedName("phone")
    private String phone;
    @SerializedName("pin")
    private String pin;

    public UserCredentials() {
    }

    /**
     * Marks new credentials with the fixed id, so they match the row getContentValues writes.
     */
    public UserCredentials(String phone, String pin) {
        this.id = USER_CREDENTIALS_ID;
        this.phone = phone;
        this.pin = pin;
    }

    public UserCredentials(int id, String phone, String pin) {
        this.id = id;
        this.phone = phone;
        this.pin = pin;
    }

    @Override
    public Cursor query(SQLiteDatabase db, String selection, String[] selectionArgs) {
        // Order matters: read fetches by position, with id at 0, phone at 1 and pin at 2.
        String[] columns = {
                Entry._ID,
                Entry.COLUMN_NAME_PHONE,
                Entry.COLUMN_NAME_PIN
        };
        return db.query(Entry.TABLE_NAME, columns, selection, selectionArgs, null, null, null);
    }

    @Override
    public void read(Cursor cursor) {
        // A null database key skips decryption and turns the raw blobs into strings. Any of the
        // listed crypto errors falls back the same way, so blobs written while no key existed
        // still load.
        id = cursor.getInt(0);
        String password = RemotoDatabase.getInstance().getDatabaseKey();
        if (password != null) {
            try {
                // A key object is built on each call from the current database key string.
                SecretKey secretKey = Crypto.generateKey(password);
                phone = Crypto.decrypt(cursor.getBlob(1), secretKey);
                pin = Crypto.decrypt(cursor.getBlob(2), secretKey);
            } catch (NoSuchAlgorithmException
                    | InvalidKeySpecException
                    | InvalidKeyException
                    | InvalidAlgorithmParameterException
                    | NoSuchPaddingException
                    | BadPaddingException
                    | UnsupportedEncodingException
                    | InvalidParameterSpecException
                    | IllegalBlockSizeException e) {
                phone = Crypto.toString(cursor.getBlob(1));
                pin = Crypto.toString(cursor.getBlob(2));
            }
        } else {
            phone = Crypto.toString(cursor.getBlob(1));
            pin = Crypto.toString(cursor.getBlob(2));
        }
    }

    @Override
    public ContentValues getContentValues() {
        String password = RemotoDatabase.getInstance().getDatabaseKey();
        // Empty arrays are the starting value, so a failed UTF-8 conversion still stores empty
        // blobs rather than null.
        byte[] sPhone = new byte[0];
        byte[] sPin = new byte[0];

        try {
            // Null fields become empty arrays. This plain UTF-8 form is what gets stored when
            // there is no database key or when encryption throws.
            sPhone = (phone == null) ? new byte[0] : phone.getBytes("UTF-8");
            sPin = (pin == null) ? new byte[0] : pin.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (password != null) {
            try {
                SecretKey secretKey = Crypto.generateKey(password);
                // Nulls are encrypted as empty strings, so both columns hold ciphertext whenever
                // encryption succeeds.
                sPhone = Crypto.encrypt((phone == null) ? "" : phone, secretKey);
                sPin = Crypto.encrypt((pin == null) ? "" : pin, secretKey);
            } catch (NoSuchAlgorithmException
                    | InvalidKeySpecException
                    | InvalidKeyException
                    | NoSuchPaddingException
                    | BadPaddingException
                    | UnsupportedEncodingException
                    | InvalidParameterSpecException
                    | IllegalBlockSizeException
                    | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }

        ContentValues values = new ContentValues();
        // The constant is written, not the id field, so a record read with another id is saved
        // back under 1.
        values.put(Entry._ID, USER_CREDENTIALS_ID);
        values.put(Entry.COLUMN_NAME_PHONE, sPhone);
        values.put(Entry.COLUMN_NAME_PIN, sPin);

        return values;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * True when either value is null or empty; for example, phone "123" with a null pin counts as
     * empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(phone) || TextUtils.isEmpty(pin);
    }

    /**
     * Column names for the table; _ID comes from BaseColumns and is the integer primary key.
     */
    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "UserCredentials";
        public static final String COLUMN_NAME_PHONE = "phone";
        public static final String COLUMN_NAME_PIN = "pin";
    }

    /**
     * Both value columns are BLOB because getContentValues stores byte arrays, plain or encrypted.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + Entry.TABLE_NAME + " (" +
                    Entry._ID + " INTEGER PRIMARY KEY," +
                    Entry.COLUMN_NAME_PHONE + " BLOB," +
                    Entry.COLUMN_NAME_PIN + " BLOB)";
}
