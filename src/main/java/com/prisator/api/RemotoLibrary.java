/*
 * Stores a context and key in the shared database singleton. Call this before anything that needs
 * the database helper.
 */
package com.prisator.api;

import android.content.Context;

import com.prisator.api.database.RemotoDatabase;

public class RemotoLibrary {

    public static void init(Context context, String key) {
        RemotoDatabase.getInstance().init(context, key);
    }
}
