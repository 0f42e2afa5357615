/*
 * Checks the rating prompt rules through a store-and-reload cycle of BraroVanSession. Each test
 * changes mRatingHelper, stores the session, loads it again and asks shouldShowRatingDialog.
 * Because of the reload, the checks are about persisted values rather than in-memory ones.
 */
package com.brarovan;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored values themselves (Twitter identity, flags, rating answers, update and tutorial
 * configs) are checked through the home screen in HomeScreenTest and the editor in
 * CollageEditorTest; here, the rating rules that no screen test gets to.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {
    /**
     * Robolectric gives each test a fresh application, so values stored in one test do not reach
     * the other.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPromptShownIsNotRepeatedWithinADay() {
        BraroVanSession.loadSession(context);
        BraroVanSession.mRatingHelper.showingDialog();
        // Stored right after the prompt is marked as shown, so the reload reads that moment back
        // from storage.
        BraroVanSession.storeSession(context);

        BraroVanSession.loadSession(context);
        // Shown a moment ago: not again within a day.
        assertFalse(BraroVanSession.mRatingHelper.shouldShowRatingDialog(context));
    }

    @Test
    public void ratedOrNeverStopsThePrompt() {
        BraroVanSession.loadSession(context);
        BraroVanSession.mRatingHelper.mAppRated = true;
        BraroVanSession.storeSession(context);
        BraroVanSession.loadSession(context);
        assertFalse(BraroVanSession.mRatingHelper.shouldShowRatingDialog(context));

        // With mAppRated cleared, only mShouldShowLater being false can account for the second
        // false.
        BraroVanSession.mRatingHelper.mAppRated = false;
        BraroVanSession.mRatingHelper.mShouldShowLater = false;
        BraroVanSession.storeSession(context);
        BraroVanSession.loadSession(context);
        assertFalse(BraroVanSession.mRatingHelper.shouldShowRatingDialog(context));
    }
}
