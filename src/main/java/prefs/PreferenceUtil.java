/*
 * Reads and writes boolean flags in the app's default shared preferences; a key that was never
 * written reads as false, and writes go through apply(), so they are not committed synchronously.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's default shared preferences.
 */
public final class PreferenceUtil {

    private PreferenceUtil() {
    }

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
