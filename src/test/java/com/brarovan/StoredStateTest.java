package com.brarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarovan.objects.ICTwitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionSurvivesStoreAndLoad() {
        BraroVanSession.loadSession(context);
        assertNull(BraroVanSession.icTwitter);
        assertTrue(BraroVanSession.mRatingHelper.shouldShowRatingDialog(context));

        ICTwitter twitter = new ICTwitter();
        twitter.username = "someone";
        twitter.userId = 42;
        twitter.accessToken = "token";
        twitter.accessTokenSecret = "secret";
        BraroVanSession.icTwitter = twitter;
        BraroVanSession.mAbleToReadPhotos = true;
        BraroVanSession.mShowRatingDialog = true;
        BraroVanSession.mRatingHelper.showingDialog();
        BraroVanSession.storeSession(context);

        BraroVanSession.icTwitter = null;
        BraroVanSession.mAbleToReadPhotos = false;
        BraroVanSession.loadSession(context);
        assertTrue(BraroVanSession.mAbleToReadPhotos);
        assertTrue(BraroVanSession.mShowRatingDialog);
        assertEquals("someone", BraroVanSession.icTwitter.username);
        assertEquals(42, BraroVanSession.icTwitter.userId);
        // Shown a moment ago: not again within a day.
        assertFalse(BraroVanSession.mRatingHelper.shouldShowRatingDialog(context));

        BraroVanSession.removeTwitter(context);
        BraroVanSession.loadSession(context);
        assertNull(BraroVanSession.icTwitter);
    }

    @Test
    public void ratedOrNeverStopsThePrompt() {
        BraroVanSession.loadSession(context);
        BraroVanSession.mRatingHelper.mAppRated = true;
        BraroVanSession.storeSession(context);
        BraroVanSession.loadSession(context);
        assertFalse(BraroVanSession.mRatingHelper.shouldShowRatingDialog(context));

        BraroVanSession.mRatingHelper.mAppRated = false;
        BraroVanSession.mRatingHelper.mShouldShowLater = false;
        BraroVanSession.storeSession(context);
        BraroVanSession.loadSession(context);
        assertFalse(BraroVanSession.mRatingHelper.shouldShowRatingDialog(context));
    }

    @Test
    public void configsSurviveStoreAndLoad() {
        AppConfigs.updateAvailable = true;
        AppConfigs.updateText = "Version 3.1 is out";
        AppConfigs.tutorialBoxShown = true;
        AppConfigs.storeConfigs(context);

        AppConfigs.updateAvailable = false;
        AppConfigs.updateText = null;
        AppConfigs.tutorialBoxShown = false;
        AppConfigs.loadConfigs(context);
        assertTrue(AppConfigs.areConfigsLoaded);
        assertTrue(AppConfigs.updateAvailable);
        assertEquals("Version 3.1 is out", AppConfigs.updateText);
        assertTrue(AppConfigs.tutorialBoxShown);
    }
}
