/*
 * Lazily created single holder of one SharedPreferences file, named after the package plus
 * "__values", used to read and write boolean flags.
 */
package com.sh.walking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private static PrefsManager instance;

    private SharedPreferences prefs;

    @SuppressLint("WrongConstant")
    private PrefsManager() {
        prefs = MyApplication.getInstance().getSharedPreferences(MyApplication.getInstance().getPackageName() + "__values", Context.MODE_APPEND);
    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }

        return instance;
    }

    public boolean getFlag(String key) {
        // A missing key reads as false.
        return instance.prefs.getBoolean(key, false);
    }

    public void setFlag(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background, but the value is visible to getFlag at once.
        editor.apply();
    }
}
