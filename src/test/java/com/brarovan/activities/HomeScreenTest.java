/*
 * Drives the app's launcher screen under Robolectric. Each test launches ClassicActivity, clicks
 * or taps its views, runs the paused main looper, and checks the started intents, the snackbar,
 * the settings overlay, the rating dialog and the update notice. Stored state carries over between
 * launches within a test through shared preferences and BraroVanSession, which tests reload with
 * loadSession before reading it. Delayed work only runs when settle() moves the looper clock on.
 */
package com.brarovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.AppConfigs;
import com.brarovan.BraroVanSession;
import com.brarovan.collage.Collage;
import com.brarovan.collage.CollageList;
import com.brarovan.collage.CollageRect;
import com.brarovan.services.AppUpdationServices;
import com.brarovan.tutorial.TutorialActivity;
import com.brarovan.views.shapes.CollageLayoutDisplayView;
import com.facebook.login.LoginManager;
import com.ixvivio.brarovan.R;
import com.ixvivio.dialogs.AppRatingDialog;
import com.ixvivio.views.MultipleCollageDisplayLayout;
import com.parse.Parse;
import com.parse.ParseTwitterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * AppConfigs fields are static and outlive a single test, so they are cleared here to keep one
     * test's loaded configs or update notice from leaking into the next; logging out makes
     * Facebook start unlinked.
     */
    @Before
    public void freshConfigs() {
        AppConfigs.areConfigsLoaded = false;
        AppConfigs.updateAvailable = false;
        AppConfigs.updateText = null;
        LoginManager.getInstance().logOut();
    }

    private ClassicActivity launch() {
        // The package's launch intent gives the activity the action and categories the launcher
        // would give it, while the class built is still ClassicActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ClassicActivity activity = (ClassicActivity) Robolectric.buildActivity(ClassicActivity.class, intent).setup().get();
        // setup() runs create, start and resume, and idle then drains what those calls posted for
        // now; anything delayed still needs settle().
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs what is due in the next second: fades, slides and delayed posts. */
    private static void settle() {
        // Work posted more than a second ahead stays queued, so a test waiting for it must call
        // this again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(ClassicActivity activity) {
        // Each call removes the intent it returns from the shadow's queue, so the next call sees
        // the following start or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void registerActivityFor(Intent intent) {
        // Registers a made-up handler so the intent resolves; without one, no activity answers and
        // the screen takes its no-handler path, as the snackbar test shows.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void mainPageButtonsOpenTheGalleryTheTutorialAndMail() {
        ClassicActivity activity = launch();
        activity.findViewById(R.id.icon_gallery).performClick();
        Intent gallery = nextStarted(activity);
        assertEquals(BeamSelectionActivity.class.getName(), gallery.getComponent().getClassName());
        // Opened from the main page, the gallery gets no layoutID, unlike a start from a layout
        // cell.
        assertFalse(gallery.hasExtra("layoutID"));
        assertTrue(gallery.getBooleanExtra("internal", false));

        activity.findViewById(R.id.learn_how_to_use).performClick();
        assertEquals(TutorialActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        registerActivityFor(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@photoapp.example")));
        activity.findViewById(R.id.contact_us).performClick();
        Intent mail = nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@photoapp.example", mail.getDataString());
    }

    /**
     * The sw600dp-land qualifier loads the tablet resources, where both the tutorial button and
     * the info box are hidden.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletsOfferNoTutorial() {
        ClassicActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.learn_how_to_use).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainscreen_info).getVisibility());
    }

    @Test
    public void withoutAMailAppTheSnackbarCopiesTheAddress() {
        ClassicActivity activity = launch();
        // No mail handler is registered in this test, so the click finds no app to start.
        activity.findViewById(R.id.contact_us).performClick();
        settle();
        assertNull(nextStarted(activity));
        View snackbar = activity.findViewById(R.id.snackbar_view);
        assertEquals(context.getString(R.string.unable_to_open_email), text(snackbar, R.id.snackbar_message_view));
        // A translationY of zero means the snackbar has finished sliding in during settle().
        assertEquals(0f, snackbar.getTranslationY(), 0f);

        // Its action button copies the support address to the clipboard and replaces the message
        // in the same snackbar.
        snackbar.findViewById(R.id.snackbar_button_view).performClick();
        settle();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@photoapp.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.email_copied_to_clipboard), text(snackbar, R.id.snackbar_message_view));
    }

    /** Opens the settings overlay with the main page's settings button (XML onClick onSettingsClicked). */
    private static View openSettings(ClassicActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        // The settings button is found by its visible text rather than by an ID, and the first
        // match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, "Settings", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
        View settings = activity.findViewById(R.id.overlay_settings_view);
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(1f, settings.getAlpha(), 0f);
        return settings;
    }

    @Test
    public void settingsLinkAndUnlinkFacebookAndTwitter() {
        ClassicActivity activity = launch();
        View settings = openSettings(activity);
        View facebook = settings.findViewById(R.id.facebook_label);
        // Linking only flips the label after settle(), while unlinking with the second click
        // changes it without any wait.
        facebook.performClick();
        settle();
        assertEquals(context.getString(R.string.settings_unlink_facebook), text(settings, R.id.facebook_label));
        facebook.performClick();
        assertEquals(context.getString(R.string.settings_link_facebook), text(settings, R.id.facebook_label));

        View twitter = settings.findViewById(R.id.twitter_icon);
        twitter.performClick();
        settle();
        assertEquals(context.getString(R.string.settings_unlink_twitter), text(settings, R.id.twitter_label));
        // Reloading the session from storage shows that the link was persisted with the library's
        // local screen name and user ID, the ID parsed from its string form.
        BraroVanSession.loadSession(context);
        assertEquals(ParseTwitterUtils.LOCAL_SCREEN_NAME, BraroVanSession.icTwitter.username);
        assertEquals(Long.parseLong(ParseTwitterUtils.LOCAL_USER_ID), BraroVanSession.icTwitter.userId);
        twitter.performClick();
        assertEquals(context.getString(R.string.settings_link_twitter), text(settings, R.id.twitter_label));
        BraroVanSession.loadSession(context);
        // After unlinking, the stored session has no Twitter entry at all.
        assertNull(BraroVanSession.icTwitter);

        settings.findViewById(R.id.cross).performClick();
        settle();
        assertEquals(View.GONE, settings.getVisibility());
    }

    @Test
    public void failedTwitterLogInSaysSoAndLeavesTwitterUnlinked() {
        ClassicActivity activity = launch();
        View settings = openSettings(activity);
        settings.findViewById(R.id.twitter_label).performClick();
        // The stand-in signs its local user in at once and answers on the main thread; a new
        // Parse.initialize before that answer signs the user out, so the log-in comes back without
        // a Twitter identity.
        Parse.initialize(context, context.getString(R.string.parse_app_id), context.getString(R.string.parse_client_key));
        // Settling delivers the failed answer, after which the snackbar shows the Twitter error
        // and the label still offers to link.
        settle();
        assertEquals(context.getString(R.string.unable_to_login_to_twitter), text(activity.findViewById(R.id.snackbar_view), R.id.snackbar_message_view));
        assertEquals(context.getString(R.string.settings_link_twitter), text(settings, R.id.twitter_label));
        BraroVanSession.loadSession(context);
        assertNull(BraroVanSession.icTwitter);
    }

    @Test
    public void settingsShareTheAppAndRateItOnTheStore() {
        ClassicActivity activity = launch();
        View settings = openSettings(activity);
        settings.findViewById(R.id.tell_your_friends).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.sharing_string_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(context.getString(R.string.sharing_string_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(context.getString(R.string.sharing_string_body), share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.rate_us).performClick();
        // Starts are not yet checked against registered handlers here, so the store intent counts
        // as started even though nothing resolves it.
        assertEquals("market://details?id=com.ixvivio.brarovan", nextStarted(activity).getDataString());
        // Rating also marks the app as rated, as the string "true" in the local store preferences
        // and in the session's rating helper.
        assertEquals("true", context.getSharedPreferences(Parse.LOCAL_STORE, Context.MODE_PRIVATE).getString("rated", null));
        BraroVanSession.loadSession(context);
        assertTrue(BraroVanSession.mRatingHelper.mAppRated);

        // No store app answers market: here, so the web store page opens instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        registerActivityFor(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ixvivio.brarovan")));
        settings.findViewById(R.id.rate_us).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.ixvivio.brarovan", nextStarted(activity).getDataString());
    }

    @Test
    public void appStartsOnTheMainPageAndListsLayoutSections() {
        ClassicActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // On the default phone configuration all four main-page buttons are shown, unlike on
        // tablets.
        for (int id : new int[]{R.id.icon_layout, R.id.icon_gallery, R.id.learn_how_to_use, R.id.contact_us}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        activity.findViewById(R.id.icon_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        ListView list = activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated afresh; rows without the header text view give null and are
            // skipped, so only section headers are collected.
            TextView header = adapter.getView(i, null, list).findViewById(R.id.textview);
            if (header != null) {
                headers.add(header.getText().toString());
            }
        }
        // Headers have two spaces between words, and besides the new-layouts section there must be
        // one for each photo count from 1 to 9.
        assertTrue(headers.toString(), headers.contains("NEW  PHOTO  LAYOUTS"));
        for (int count = 1; count <= 9; count++) {
            assertTrue(headers.toString(), headers.contains(count + "  PHOTO  LAYOUTS"));
        }
    }

    private void publish(int latestVersionCode) {
        // commit() writes synchronously, so the values are on disk before the next start runs its
        // update check.
        context.getSharedPreferences("parse_local_store", Context.MODE_PRIVATE).edit()
                .putInt("latest_version_code", latestVersionCode)
                .putString("update_text", "Version 3.1 brings new frames")
                .commit();
    }

    /** A start in a new process: the main page, then the update check that the start runs. */
    private ClassicActivity freshStart() {
        // Clearing the configs makes the next launch act as a new process start, which includes
        // queueing the update check.
        freshConfigs();
        ClassicActivity activity = launch();
        Intent check = shadowOf(activity).getNextStartedService();
        assertEquals(AppUpdationServices.class.getName(), check.getComponent().getClassName());
        // Robolectric does not run the queued service by itself; handling its intent after the
        // launch means its result can only reach a later start.
        Robolectric.buildIntentService(AppUpdationServices.class, check).create().handleIntent();
        return activity;
    }

    @Test
    public void theUpdateNoticeShowsWhileThePublishedVersionIsNewerThanTheInstalledOne() {
        // The first start offers the tutorial, so the info box is free for updates after it.
        publish(32);
        freshStart();
        ClassicActivity activity = freshStart();
        View info = activity.findViewById(R.id.mainscreen_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Version 3.1 brings new frames", ((TextView) info.findViewById(R.id.action_textbox)).getText().toString());
        assertEquals("Update Now", ((TextView) info.findViewById(R.id.action_button)).getText().toString());
        info.findViewById(R.id.action_button).performClick();
        assertEquals("market://details?id=com.ixvivio.brarovan", nextStarted(activity).getDataString());

        // once the user has updated, the installed version is the published one
        publish(30);
        // Each start shows what the previous start's check found, so the first start after the
        // lower version still shows the notice and only the one after that hides it.
        assertEquals(View.VISIBLE, freshStart().findViewById(R.id.mainscreen_info).getVisibility());
        assertEquals(View.GONE, freshStart().findViewById(R.id.mainscreen_info).getVisibility());
    }

    private static void tap(View view) {
        // Both events share one down time, with the up event 50 ms later at a point 10 pixels into
        // the view, so the view's own touch handling runs rather than performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Native graphics make draw() produce real pixels, which the colour checks below read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void layoutCellsDrawTheirLayoutAndOpenTheSelectionOnce() {
        ClassicActivity activity = launch();
        activity.findViewById(R.id.icon_layout).performClick();
        // Settling lets the pager reach the layouts page and the list lay out its rows, so
        // getChildAt finds real children.
        settle();
        ListView list = activity.findViewById(R.id.listview);
        CollageLayoutDisplayView cell = null;
        // Scans the list's children until the first multi-cell row, whose first child is taken as
        // the layout cell.
        for (int i = 0; cell == null; i++) {
            if (list.getChildAt(i) instanceof MultipleCollageDisplayLayout) {
                cell = (CollageLayoutDisplayView) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            }
        }
        // The first cell is the first of the new layouts: white lines on its cells' inner edges,
        // clear inside the cells.
        assertEquals(CollageList.getNewLayoutIDs()[0], cell.COLLAGE_LAYOUT_ID);
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        float stroke = context.getResources().getDimension(R.dimen.collage_layout_display_view_stroke_width);
        // The drawing area is the cell's width minus one stroke on each side, and the same length
        // is used vertically.
        int side = (int) (cell.getWidth() - 2 * stroke);
        Collage collage = CollageList.getCollage(cell.COLLAGE_LAYOUT_ID);
        int innerEdges = 0;
        for (int i = 0; i < collage.getNumber(); i++) {
            CollageRect rect = collage.getCollageRect(i);
            // A rect coordinate c is drawn at stroke + c*side/6, so a cell's middle averages its
            // two edges, which gives /12; for side 300 and a rect from 2 to 4 the middle is stroke
            // + 150.
            int middleX = (int) (stroke + (rect.left + rect.right) * side / 12);
            int middleY = (int) (stroke + (rect.top + rect.bottom) * side / 12);
            assertEquals(Color.TRANSPARENT, drawn.getPixel(middleX, middleY));
            // An edge at 0 lies on the outer border, so only edges that start above 0 are inner
            // lines that must be white.
            if (rect.left != 0) {
                innerEdges++;
                assertEquals(Color.WHITE, drawn.getPixel((int) (stroke + rect.left * side / 6), middleY));
            }
            if (rect.top != 0) {
                innerEdges++;
                assertEquals(Color.WHITE, drawn.getPixel(middleX, (int) (stroke + rect.top * side / 6)));
            }
        }
        // Requires at least one inner edge, so the white-line checks cannot pass by checking
        // nothing.
        assertTrue(innerEdges > 0);

        // The second tap follows at once; one started intent and then null show that the cell
        // opens the selection only once.
        tap(cell);
        tap(cell);
        Intent selection = nextStarted(activity);
        assertEquals(BeamSelectionActivity.class.getName(), selection.getComponent().getClassName());
        assertEquals(cell.COLLAGE_LAYOUT_ID, selection.getIntExtra("layoutID", -1));
        assertTrue(selection.getBooleanExtra("internal", false));
        assertNull(nextStarted(activity));

        activity.findViewById(R.id.back).performClick();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    private ClassicActivity launchAskingForRating() {
        // Loading the session first and storing it afterwards keeps the rest of the stored session
        // and only turns on the prompt flag.
        BraroVanSession.loadSession(context);
        BraroVanSession.mShowRatingDialog = true;
        BraroVanSession.storeSession(context);
        ClassicActivity activity = launch();
        // Right after launch no rating dialog may be showing, because the prompt is delayed;
        // settle() then runs the delay.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty() || !ShadowDialog.getLatestDialog().isShowing());
        settle();
        return activity;
    }

    @Test
    public void ratingPromptShowsASecondAfterStartAndRateNowOpensTheStore() {
        ClassicActivity activity = launchAskingForRating();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppRatingDialog);
        assertTrue(dialog.isShowing());
        BraroVanSession.loadSession(context);
        assertFalse(BraroVanSession.mShowRatingDialog);

        dialog.findViewById(R.id.take_me_to_appstore).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.ixvivio.brarovan", nextStarted(activity).getDataString());
    }

    @Test
    public void laterOnlyClosesThePromptAndNeverStopsFurtherOnes() {
        ClassicActivity activity = launchAskingForRating();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.remind_me_later).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(activity));
        // Read from the live session without reloading, since "later" sets the flag on the
        // in-memory helper.
        assertTrue(BraroVanSession.mRatingHelper.mShouldShowLater);

        launchAskingForRating();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.why_never).performClick();
        assertFalse(dialog.isShowing());
        BraroVanSession.loadSession(context);
        assertFalse(BraroVanSession.mRatingHelper.mShouldShowLater);

        // With show-later cleared, a later start asked to prompt adds no dialog to the shown list.
        int shown = ShadowDialog.getShownDialogs().size();
        launchAskingForRating();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstPhoneRunOffersTheTutorialOnce() {
        ClassicActivity activity = launch();
        View info = activity.findViewById(R.id.mainscreen_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(context.getString(R.string.tutorial_guiding_text), text(info, R.id.action_textbox));
        info.findViewById(R.id.action_button).performClick();
        assertEquals(TutorialActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Clearing the loaded flag makes the second launch a fresh start, and the tutorial box
        // stays hidden because it was offered once already.
        AppConfigs.areConfigsLoaded = false;
        assertEquals(View.GONE, launch().findViewById(R.id.mainscreen_info).getVisibility());
    }

    @Test
    public void backTwiceWithinTheWindowClosesTheHomeScreen() {
        ClassicActivity activity = launch();
        // The first back press only shows the exit toast; the second, straight after, falls within
        // the window and finishes the activity.
        activity.onBackPressed();
        assertEquals(context.getString(R.string.back_press_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
