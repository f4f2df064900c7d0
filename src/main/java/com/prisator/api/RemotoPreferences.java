/*
 * Caches the stored phone and PIN in one process-wide instance, loaded lazily from the
 * UserCredentials table through the shared database helper. Reads fill the cache on first use, and
 * set and remove change the cache and the table together. RemotoLibrary.init must have run first,
 * because the helper stays null until then.
 */
package com.prisator.api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisator.api.database.RemotoDatabase;
import com.prisator.api.model.UserCredentials;

public class RemotoPreferences {

    private static final RemotoPreferences ourInstance = new RemotoPreferences();

    private UserCredentials userCredentials;

    public static RemotoPreferences getInstance() {
        return ourInstance;
    }

    private RemotoPreferences() {
    }

    /**
     * The table is queried only once. If it has no rows, the default-constructed object is still
     * cached, so later calls skip the query until credentials are removed.
     */
    public synchronized UserCredentials getUserCredentials() {
        if (userCredentials == null) {
            UserCredentials userCredentials = new UserCredentials();
            SQLiteDatabase db = RemotoDatabase.getInstance().getDatabaseOpenHelper().getReadableDatabase();
            Cursor cursor = userCredentials.query(db, null, null);
            //prepare data
            if (cursor.moveToFirst()) {
                userCredentials.read(cursor);
            }
            cursor.close();
            this.userCredentials = userCredentials;
        }
        return userCredentials;
    }

    /**
     * The cache is replaced before the write. CONFLICT_REPLACE means a row that collides on a key
     * is overwritten instead of making the insert fail.
     */
    public synchronized void setUserCredentials(String phone, String pin) {
        userCredentials = new UserCredentials(phone, pin);
        SQLiteDatabase database = RemotoDatabase.getInstance().getDatabaseOpenHelper().getWritableDatabase();
        database.insertWithOnConflict("UserCredentials", null, userCredentials.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Clearing the cache makes the next getUserCredentials call read the table again, which is now
     * empty.
     */
    public synchronized void removeUserCredentials() {
        userCredentials = null;
        SQLiteDatabase database = RemotoDatabase.getInstance().getDatabaseOpenHelper().getWritableDatabase();
        database.delete("UserCredentials", null, null);
    }

    public String getPin() {
        UserCredentials credentials = getUserCredentials();
        return credentials != null ? credentials.getPin() : null;
    }

    public String getPhone() {
        UserCredentials credentials = getUserCredentials();
        return credentials != null ? credentials.getPhone() : null;
    }
}
