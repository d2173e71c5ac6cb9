package com.rennenor.securepdf.utility;

import android.content.Context;

/**
 * Provides access to {@link android.content.SharedPreferences}
 */
public class Prefs {

    /**
     * Set once by init. Every accessor goes through requirePrefs, so any use before init throws.
     */
    private static SharedPrefs prefs;

    /** Initialize the Prefs utility */
    public static void init(Context context) {
        if (prefs != null) {
            throw new RuntimeException("Prefs has already been instantiated");
        }
        prefs = new SharedPrefs(context);
    }

    /**
     * Stores the "is_ads_remove" flag
     *
     * @param isRemoved the value to store
     */
    public static void setAdsRemoved(boolean isRemoved) {
        requirePrefs().putBoolean("is_ads_remove", isRemoved);
    }

    /**
     * Reads the "is_ads_remove" flag
     *
     * @return the stored value, true if none was stored
     */
    public static boolean isAdsRemoved() {
        // The default is true, so with nothing stored this reports ads as removed until false is
        // written.
        return requirePrefs().getBoolean("is_ads_remove", true);
    }

    private static SharedPrefs requirePrefs() {
        if (prefs == null) {
            throw new RuntimeException("Prefs has not been instantiated. Call init() with context");
        }
        return prefs;
    }
}
