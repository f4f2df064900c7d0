/*
 * Process-wide holder for the database helper and a key string, both set only by init. The getters
 * return null until init has run.
 */
package com.prisator.api.database;

import android.content.Context;

public class RemotoDatabase {

    private static final RemotoDatabase ourInstance = new RemotoDatabase();

    private DatabaseOpenHelper databaseOpenHelper;
    private String databaseKey;
	
	public static RemotoDatabase getInstance() {
        return ourInstance;
    }

    private RemotoDatabase() {
    }

    /**
     * Calling this again replaces the helper, so any earlier reference keeps the old one.
     */
    public void init(Context context, String key) {
        this.databaseKey = key;
        databaseOpenHelper = new DatabaseOpenHelper(context);
    }

    public DatabaseOpenHelper getDatabaseOpenHelper() {
		return databaseOpenHelper;
	}

    public String getDatabaseKey() {
        return databaseKey;
    }
}
