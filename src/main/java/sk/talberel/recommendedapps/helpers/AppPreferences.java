/*
 * Wraps one private SharedPreferences file in a lazily created singleton with typed getters and
 * setters. Every setter writes through the single editor made in the constructor and commits at
 * once, so the value is stored when the call returns. Getters without a default return "", false,
 * 0, 0L or 0f for missing keys.
 */
package sk.talberel.recommendedapps.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    // Application shared preferences
    private static final String APP_SHARED_PREFS = "sk.talberel.fitness";
    private SharedPreferences appSharedPrefs;
    /**
     * One editor is reused by every setter. Each put is followed by its own commit, so no edit
     * waits for a later call.
     */
    private SharedPreferences.Editor prefsEditor;
    private static AppPreferences preferences;

    /**
     * edit() is called here without a commit, which lint flags; the commits happen in each setter.
     */
    @SuppressLint("CommitPrefEdits")
    private AppPreferences(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * The first call needs AndroidApp.getAppContext() to return a context. Every later call
     * returns the same instance.
     */
    public static AppPreferences getInstance() {
        if (preferences == null) {
            preferences = new AppPreferences(AndroidApp.getAppContext());
        }
        return preferences;
    }

    public String getString(String key) {
        return appSharedPrefs.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return appSharedPrefs.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        prefsEditor.putString(key, value);
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here and in the other setters.
        prefsEditor.commit();
    }


    public Boolean getBoolean(String key) {
        return appSharedPrefs.getBoolean(key, false);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return appSharedPrefs.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, Boolean value) {
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    public void setInt(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public void setLong(String key, long value) {
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    public SharedPreferences getAppSharedPreferences() {
        return appSharedPrefs;
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        appSharedPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void setFloat(String key, float value) {
        prefsEditor.putFloat(key, value);
        prefsEditor.commit();
    }

    public float getFloat(String key) {
        return appSharedPrefs.getFloat(key, 0f);
    }

    public long getLong(String key) {
        return appSharedPrefs.getLong(key, 0l);
    }

    public int getInt(String key) {
        return appSharedPrefs.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return appSharedPrefs.getInt(key, defaultValue);
    }
}
