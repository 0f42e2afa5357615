/*
 * Session state lives in static fields backed by the private "BRAROVAN_SESSION" file: two flags,
 * the linked Twitter credentials and a nested Rating helper. loadSession reads everything,
 * storeSession writes it all back in one commit, and removeTwitter unlinks Twitter at once without
 * touching the other keys. ICTwitter and Rating read and write their own keys through the same
 * SharedPreferences or Editor, so all session data shares one file. loadSession must run before
 * mRatingHelper is used.
 */
package com.brarovan;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.brarovan.objects.ICTwitter;

/**
 * The app's session state, kept in static fields and persisted in a private preferences file.
 */
public class BraroVanSession {
    private static final String SHARED_PREF_NAME = "BRAROVAN_SESSION";
    private static final String PROPERTY_ABLE_TO_READ_PHOTOS = "able_to_read_photos";
    private static final String PROPERTY_SHOW_RATING_DIALOG = "show_rating_dialog";

    public static boolean mAbleToReadPhotos = false;
    public static boolean mShowRatingDialog = false;
    /**
     * Null when no Twitter account is linked.
     */
    public static ICTwitter icTwitter = null;
    /**
     * Null until loadSession has run.
     */
    public static Rating mRatingHelper = null;

    private static SharedPreferences getSessionPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void loadSession(Context context) {
        SharedPreferences sp = getSessionPreferences(context);
        mAbleToReadPhotos = sp.getBoolean(PROPERTY_ABLE_TO_READ_PHOTOS, false);
        mShowRatingDialog = sp.getBoolean(PROPERTY_SHOW_RATING_DIALOG, false);
        // ICTwitter is rebuilt only when it finds its credentials in the file, so a null field
        // stands for an unlinked account after every load.
        icTwitter = ICTwitter.hasTwitterCredentials(sp) ? new ICTwitter(sp) : null;
        mRatingHelper = new Rating(sp);
    }

    public static void storeSession(Context context) {
        SharedPreferences.Editor editor = getSessionPreferences(context).edit();
        editor.putBoolean(PROPERTY_ABLE_TO_READ_PHOTOS, mAbleToReadPhotos);
        editor.putBoolean(PROPERTY_SHOW_RATING_DIALOG, mShowRatingDialog);
        // A null icTwitter is written as a deletion, so an unlink made only in memory is not
        // undone by the next loadSession.
        if (icTwitter != null) {
            icTwitter.storeInEditor(editor);
        } else {
            ICTwitter.deleteFromEditor(editor);
        }
        // Before loadSession there is no helper, so the rating keys keep their stored values.
        if (mRatingHelper != null) {
            mRatingHelper.storeInEditor(editor);
        }
        editor.commit();
    }

    /**
     * Clears the field and the stored credentials in one step, so the unlink persists without a
     * later storeSession.
     */
    public static void removeTwitter(Context context) {
        icTwitter = null;
        SharedPreferences.Editor editor = getSessionPreferences(context).edit();
        ICTwitter.deleteFromEditor(editor);
        editor.commit();
    }

    /**
     * Decides when to ask for an app rating: never after the app was rated or the user chose
     * never, and at most once a day otherwise.
     */
    public static class Rating {
        private static final String PROPERTY_SHOULD_SHOW_LATER = "rating_should_show_later";
        private static final String PROPERTY_APP_RATED = "rating_app_rated";
        private static final String PROPERTY_LAST_SHOWN = "rating_last_shown";

        public boolean mShouldShowLater;
        public boolean mAppRated;
        /**
         * 0 when the dialog has never been shown.
         */
        private long mLastShownTime;

        Rating(SharedPreferences sp) {
            // Defaults to true so a new install can be asked; once false, shouldShowRatingDialog
            // stays false whatever the time.
            mShouldShowLater = sp.getBoolean(PROPERTY_SHOULD_SHOW_LATER, true);
            mAppRated = sp.getBoolean(PROPERTY_APP_RATED, false);
            mLastShownTime = sp.getLong(PROPERTY_LAST_SHOWN, 0);
        }

        void storeInEditor(SharedPreferences.Editor editor) {
            editor.putBoolean(PROPERTY_SHOULD_SHOW_LATER, mShouldShowLater);
            editor.putBoolean(PROPERTY_APP_RATED, mAppRated);
            editor.putLong(PROPERTY_LAST_SHOWN, mLastShownTime);
        }

        public boolean shouldShowRatingDialog(Context context) {
            // Example: shown at 10:00 on one day, a check at 09:00 the next day is 23 hours later
            // and returns false; from 10:00 onward it returns true.
            return !mAppRated && mShouldShowLater && (mLastShownTime == 0
                    || System.currentTimeMillis() - mLastShownTime >= DateUtils.DAY_IN_MILLIS);
        }

        /**
         * The time stays in memory until storeSession writes it, so it is lost if the process ends
         * first.
         */
        public void showingDialog() {
            mLastShownTime = System.currentTimeMillis();
        }
    }
}
