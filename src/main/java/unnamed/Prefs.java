/*
 * Gives static, typed access to one private SharedPreferences file, zodiac_prefs, which is looked
 * up again from the app object on every call. The short get and put overloads pass straight
 * through to the typed methods, so both spellings read and write the same keys. Each write opens
 * its own editor and ends in apply().
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivelor.zodiac.ZodiacApp;

/**
 * The app's one preferences file, read and written by key. Writes are applied at once in memory
 * and saved in the background.
 */
public final class Prefs {

    /**
     * No instances; every member is static.
     */
    private Prefs() {
    }

    /**
     * The file is not cached, so every read and write works only while ZodiacApp.getInstance()
     * returns the running app.
     */
    private static SharedPreferences prefs() {
        return ZodiacApp.getInstance().getSharedPreferences("zodiac_prefs", Context.MODE_PRIVATE);
    }

    public static int get(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    /**
     * The overload is chosen at compile time by the default's type. get(key, 0) on a key saved
     * with put(key, 5L) asks for an int where a long is stored, and SharedPreferences then throws
     * ClassCastException.
     */
    public static long get(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    public static boolean get(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so a later getString returns its default.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
