/*
 * Thin package-private wrapper over one private SharedPreferences file, opened through the
 * application context so a passed Activity is not retained.
 */
package com.rennenor.securepdf.utility;

import android.content.Context;
import android.content.SharedPreferences;

/** Provides access to {@link SharedPreferences} */
final class SharedPrefs {

    private final SharedPreferences preferences;

    SharedPrefs(Context context) {
        this.preferences =
                context
                        .getApplicationContext()
                        .getSharedPreferences("com.rennenor.gallery.SHARED_PREFS", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }
    boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    void putBoolean(String key, boolean value) {
        // commit() writes to disk synchronously on the calling thread; its boolean success result
        // is not used.
        getEditor().putBoolean(key, value).commit();
    }

}
