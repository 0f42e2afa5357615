/*
 * Persists a registration id, and the app version it was registered under, in a private
 * SharedPreferences file. Each value is read back with a default when its key has never been
 * stored.
 */
package com.ixvivio.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class GCMPreferences {
    private static final String PROPERTY_REG_ID = "app_reg_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    private static final String SHARED_PREF_NAME = "GCM_PREF";

    private SharedPreferences getGCMPreferences(Context context) {
        return context == null ? null :
                context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getRegisteredVersion(Context context) {
        // -1 marks a version that was never stored.
        int registeredVersion = -1;
        SharedPreferences sp = getGCMPreferences(context);
        if (sp.contains(PROPERTY_APP_VERSION)) {
            registeredVersion = sp.getInt(PROPERTY_APP_VERSION, -1);
        }
        return registeredVersion;
    }

    public String getDeviceRegistrationId(Context context) {
        // Stays null when no id was stored.
        String regID = null;
        SharedPreferences sp = getGCMPreferences(context);
        if (sp.contains(PROPERTY_REG_ID)) {
            regID = sp.getString(PROPERTY_REG_ID, null);
        }
        return regID;
    }

    public void storeGCMRegistrationDetails(Context context, String regid,
                                     int reg_version) {
        SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        editor.putInt(PROPERTY_APP_VERSION, reg_version);
        // commit writes to disk before returning, and both keys go in one edit so they are saved
        // together.
        editor.commit();
    }
}
