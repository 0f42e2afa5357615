/*
 * Three app settings live in public static fields that other code reads and writes directly.
 * loadConfigs copies them in from the private "APP_CONFIGS" preferences file, and storeConfigs
 * writes all three back together. areConfigsLoaded records that a load has happened in this
 * process. Storing before any load writes the field defaults over the saved values.
 */
package com.brarovan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings, kept in static fields and persisted in a private preferences file.
 */
public class AppConfigs {
    private static final String SHARED_PREF_NAME = "APP_CONFIGS";
    private static final String PROPERTY_UPDATE_AVAILABLE = "update_available";
    private static final String PROPERTY_UPDATE_TEXT = "update_text";
    private static final String PROPERTY_TUTORIAL_BOX_SHOWN = "tutorial_box_shown";

    public static boolean updateAvailable = false;
    public static String updateText = null;
    public static boolean tutorialBoxShown = false;
    public static boolean areConfigsLoaded = false;

    private static SharedPreferences getConfigPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void loadConfigs(Context context) {
        SharedPreferences sp = getConfigPreferences(context);
        // Missing keys fall back to the same defaults as the field initialisers, so a fresh
        // install reads as no update, no text and tutorial not shown.
        updateAvailable = sp.getBoolean(PROPERTY_UPDATE_AVAILABLE, false);
        updateText = sp.getString(PROPERTY_UPDATE_TEXT, null);
        tutorialBoxShown = sp.getBoolean(PROPERTY_TUTORIAL_BOX_SHOWN, false);
        areConfigsLoaded = true;
    }

    public static void storeConfigs(Context context) {
        SharedPreferences.Editor editor = getConfigPreferences(context).edit();
        editor.putBoolean(PROPERTY_UPDATE_AVAILABLE, updateAvailable);
        editor.putString(PROPERTY_UPDATE_TEXT, updateText);
        editor.putBoolean(PROPERTY_TUTORIAL_BOX_SHOWN, tutorialBoxShown);
        // commit writes synchronously on the calling thread, so the values are on disk when
        // storeConfigs returns.
        editor.commit();
    }
}
