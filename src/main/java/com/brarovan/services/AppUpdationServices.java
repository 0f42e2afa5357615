/*
 * Runs on the IntentService's worker thread, one intent at a time, so ParseConfig.get and the
 * package lookup may block here. The update text is kept only while an update is available, so an
 * old message does not outlive the update it describes.
 */
package com.brarovan.services;

import android.app.IntentService;
import android.content.Intent;

import com.brarovan.AppConfigs;
import com.parse.ParseConfig;

/**
 * Compares the latest version code published in the Parse config with the installed one and records
 * in AppConfigs what it finds: an update and its text when it is newer, no update otherwise. Any
 * failure leaves things as they are.
 */
public class AppUpdationServices extends IntentService {
    private static final String TAG = "AppUpdationServices";

    public AppUpdationServices() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // Loaded first, so that storeConfigs keeps the stored tutorialBoxShown.
            if (!AppConfigs.areConfigsLoaded) {
                // Without this, the first storeConfigs in a fresh process would write the default
                // tutorialBoxShown over the stored one.
                AppConfigs.loadConfigs(this);
            }

            ParseConfig parseConfig = ParseConfig.get();
            // A missing key gives 0, which is never greater than a positive installed version
            // code.
            int latestVersionCode = parseConfig.getInt("latest_version_code", 0);
            int installedVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            AppConfigs.updateAvailable = latestVersionCode > installedVersionCode;
            AppConfigs.updateText = AppConfigs.updateAvailable ? parseConfig.getString("update_text", null) : null;
            // Writes all three settings, not only the two set here.
            AppConfigs.storeConfigs(this);

        } catch (Exception e) {

        }
    }
}
