/*
 * Robolectric tests that drive PhoneCollageEditingActivity through saving, sharing, filtering and
 * recreation, each one by clicking and tapping real views. Every test first calls openForEditing,
 * which fills the shared controller and editor fields, and must reassign editor after any
 * recreate. Background savers and loaders deliver through the main looper, so each action is
 * followed by settle or idleUntil before anything is asserted. Services the editor starts are only
 * recorded, so runStartedService builds and runs each one to let upload results reach the snack
 * bar. freshProcess and closeEditor bracket every test so that no receivers or snack bar state
 * leak between them.
 */
package com.brarovan.activities;

import static com.brarovan.activities.EditorIntents.editorIntent;
import static com.brarovan.activities.EditorIntents.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovan.BraroVanSession;
import com.brarovan.fragments.editing.FiltersFragment;
import com.brarovan.managers.DisplayManager;
import com.brarovan.objects.CollageObject;
import com.brarovan.photos.PhotoObject;
import com.brarovan.services.ExceptionCatchingServices;
import com.brarovan.sharing_services.MediaUploadingServices;
import com.brarovan.views.SnackBar;
import com.brarovan.views.editorhandlingviews.ICImageView;
import com.brarovan.views.editorhandlingviews.ICSeekbar;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.ixvivio.brarovan.R;
import com.ixvivio.photoeditor.PhotoEffects;
import com.ixvivio.storage.FileStorage;
import com.parse.ParseTwitterUtils;
import com.twitter.sdk.android.core.Twitter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Saving and sharing from the collage editor, opened as BeamSelectionActivity opens it and taken
 * to editing mode with Next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CollageSharingTest {
    /**
     * Kept so that closeEditor can tear the activity down and so that tests can call recreate;
     * after a recreate it holds a new activity, which editor must then be set to.
     */
    private ActivityController<PhoneCollageEditingActivity> controller;
    private PhoneCollageEditingActivity editor;

    /** A red and a blue photo picked for layout 2, then Next. */
    private void openForEditing() throws Exception {
        // Positions are assigned crosswise, red to 1 and blue to 0, and later checks rely on the
        // second cell being red.
        PhotoObject red = photo("photo0", Color.RED);
        red.positionInCollage = 1;
        PhotoObject blue = photo("photo1", Color.BLUE);
        blue.positionInCollage = 0;
        controller = Robolectric.buildActivity(PhoneCollageEditingActivity.class,
                editorIntent(PhoneCollageEditingActivity.class, 2, red, blue)).setup();
        editor = controller.get();
        // Waits for both cells before Next, and again after it, because the cells load their
        // images once more in editing mode.
        idleUntil(() -> cells().stream().allMatch(ICImageView::isImageLoaded));
        click(R.id.next);
        idleUntil(() -> cells().stream().allMatch(ICImageView::isImageLoaded));
    }

    private List<ICImageView> cells() {
        return EditorIntents.cells(editor);
    }

    /** The savers and loaders run on background threads and deliver through the main looper. */
    private void idleUntil(BooleanSupplier done) {
        // Allows up to 500 rounds, and each round advances the main looper by 2 × 500 ms plus a
        // real 10 ms sleep so background threads can run. The final assert fails the test rather
        // than letting it continue with the condition still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Two frames: the screen is drawn, as the device draws it (the pager's scroll and the caption's touch area follow drawing), then the main looper runs. */
    private void settle() {
        // The decor view must already have a nonzero size, because Bitmap.createBitmap throws on a
        // zero width or height. Each frame draws onto a throwaway bitmap and then moves the looper
        // clock 500 ms on.
        for (int frame = 0; frame < 2; frame++) {
            if (editor != null) {
                View screen = editor.getWindow().getDecorView();
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        settle();
    }

    private CollageObject collage() {
        return editor.getPhotoCollageObject();
    }

    private void tap(View view, float x, float y) {
        int[] location = new int[2];
        // Coordinates are relative to the view; adding its window location turns, say, x=10 inside
        // a view at (40, 200) into (50, y+200) for dispatch.
        view.getLocationInWindow(location);
        long time = SystemClock.uptimeMillis();
        // DOWN and UP carry the same timestamp, so they form a tap and never a long press.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, location[0] + x, location[1] + y, 0);
            editor.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** Taps the filter's icon in the filters strip, the page that Next opens. */
    private void applyFilter(int position) {
        // If no FiltersFragment is attached, nothing is tapped and the call returns silently;
        // later waits then fail instead.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FiltersFragment) {
                View icon = ((ViewGroup) fragment.getView().findViewById(R.id.list)).getChildAt(position);
                tap(icon, icon.getWidth() / 2f, icon.getHeight() / 2f);
            }
        }
    }

    private static int centre(ICImageView cell) {
        // Samples the photo bitmap's middle pixel, for example (50, 40) for a 100×80 bitmap.
        return cell.getPhotoBitmap().getPixel(cell.getPhotoBitmap().getWidth() / 2, cell.getPhotoBitmap().getHeight() / 2);
    }

    /** Runs the service the editor started, as the manifest declares it. */
    private void runStartedService(Class<? extends Service> service) throws Exception {
        // peek only waits without consuming; getNextStartedService then removes the intent, so the
        // next call sees the following start.
        idleUntil(() -> shadowOf(editor.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(editor.getApplication()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // the system refuses to start a service with an intent that says it carries file descriptors
        assertFalse(intent.hasFileDescriptors());
        // getServiceInfo throws NameNotFoundException unless the manifest declares the component,
        // so an undeclared service fails the test here.
        editor.getPackageManager().getServiceInfo(intent.getComponent(), 0);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, on the test thread.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        settle();
    }

    private String snackbar() {
        return ((TextView) editor.findViewById(R.id.snackbar_message_view)).getText().toString();
    }

    private boolean shownSelected(int id) {
        // Selection is judged only by the text colour equal to this one ARGB value.
        return ((TextView) editor.findViewById(id)).getCurrentTextColor() == 0xFFF57C00;
    }

    /**
     * Each test starts as a fresh process would, on a device with its storage mounted. The sandbox
     * would otherwise keep the local broadcast manager, with the receivers of screens that other
     * tests left resumed, and the snack bar's pending state.
     */
    @Before
    public void freshProcess() throws Exception {
        // With storage mounted, FileStorage directories under external storage can be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the two static instances by reflection; if either field is renamed,
        // getDeclaredField throws and every test fails in setup.
        for (Field singleton : new Field[]{LocalBroadcastManager.class.getDeclaredField("mInstance"), SnackBar.class.getDeclaredField("snackBar")}) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
    }

    @After
    public void closeEditor() {
        // controller is still null when a test fails before openForEditing builds the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void downloadWritesOneJpegThenSaysItIsAlreadySaved() throws Exception {
        openForEditing();
        click(R.id.bottom_arrow_action);

        // a tap a second later, while the first save's answer waits for the main looper, starts no second save
        File folder = new File(FileStorage.getFileDirectory());
        editor.findViewById(R.id.download).performClick();
        // Spins on real time without running the main looper, so the first save's result stays
        // queued while the second tap arrives. The loop has no bound if no file ever appears.
        while (folder.list() == null || folder.list().length == 0) {
            Thread.sleep(10);
        }
        // Moves the clock a second on, so the second tap does not share the first one's timestamp.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        editor.findViewById(R.id.download).performClick();
        idleUntil(() -> collage().mSavedCollagePath != null);
        settle();

        // Exactly one file exists despite two taps, and the collage records its path.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), collage().mSavedCollagePath);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // MediaStore refuses a _data row on this platform, so the file's Uri stands for it
        assertEquals(Uri.fromFile(saved[0]).toString(), collage().mSavedUriString);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The saved JPEG's width equals DisplayManager.getBitmapSize(), read without decoding
        // pixels.
        assertEquals(DisplayManager.getBitmapSize(), options.outWidth);
        assertTrue(shownSelected(R.id.download));

        // Once the collage is saved, a further tap only reports it and writes nothing.
        click(R.id.download);
        assertEquals(editor.getString(R.string.photo_already_saved), snackbar());
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void finishOnAStorageThatTakesNoFileSaysTheCollageIsNotSaved() throws Exception {
        // the app's folder and the public pictures fallback are both taken by plain files
        for (File blocked : new File[]{new File(FileStorage.getAbsolutePath(FileStorage.PARENT_DIRECTORY)),
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FileStorage.PARENT_DIRECTORY)}) {
            // Plain files sit where both directories are expected, so neither can be created.
            // createNewFile returning true proves that neither existed before.
            blocked.getParentFile().mkdirs();
            assertTrue(blocked.createNewFile());
        }
        openForEditing();

        click(R.id.finish);
        idleUntil(() -> editor.getString(R.string.on_not_able_to_save_collage).equals(snackbar()));
        // The failure shows no action button, so no retry is offered.
        assertEquals(View.GONE, editor.findViewById(R.id.snackbar_button_view).getVisibility());
        assertEquals(null, collage().mSavedCollagePath);
        assertFalse(shownSelected(R.id.download));
    }

    @Test
    public void facebookSignsInWithPublishPermissionAndPostsTheSavedCollage() throws Exception {
        openForEditing();
        click(R.id.bottom_arrow_action);

        click(R.id.facebook);
        runStartedService(MediaUploadingServices.class);

        // Sign-in asked for the publish permission and the upload posted the saved file byte for
        // byte.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        File[] posts = FacebookSdk.getPostsDir().listFiles();
        assertEquals(1, posts.length);
        assertArrayEquals(Files.readAllBytes(new File(collage().mSavedCollagePath).toPath()), Files.readAllBytes(posts[0].toPath()));
        assertEquals(editor.getString(R.string.photo_posted_on_facebook), snackbar());
        assertTrue(shownSelected(R.id.facebook));
    }

    @Test
    public void aFailedUploadOffersRetryWhichUploadsAgain() throws Exception {
        openForEditing();
        click(R.id.bottom_arrow_action);
        click(R.id.facebook);
        // Waits until the upload service has been started but not yet run, then moves the saved
        // file away so that the upload cannot read it.
        idleUntil(() -> shadowOf(editor.getApplication()).peekNextStartedService() != null);
        File saved = new File(collage().mSavedCollagePath), away = new File(saved.getPath() + ".away");
        assertTrue(saved.renameTo(away));

        runStartedService(MediaUploadingServices.class);
        assertEquals(editor.getString(R.string.unable_to_post_photo_on_facebook), snackbar());
        assertEquals(editor.getString(R.string.retry), ((TextView) editor.findViewById(R.id.snackbar_button_view)).getText().toString());
        assertFalse(shownSelected(R.id.facebook));

        // Putting the file back lets the retry succeed; the count of 1 shows that the failed
        // attempt posted nothing.
        assertTrue(away.renameTo(saved));
        click(R.id.snackbar_button_view);
        runStartedService(MediaUploadingServices.class);
        assertEquals(editor.getString(R.string.photo_posted_on_facebook), snackbar());
        assertEquals(1, FacebookSdk.getPostsDir().listFiles().length);

        // a failed tweet says so in Twitter's words
        assertTrue(saved.renameTo(away));
        click(R.id.twitter);
        runStartedService(MediaUploadingServices.class);
        assertEquals(editor.getString(R.string.unable_to_post_photo_on_twitter), snackbar());
    }

    @Test
    public void twitterSignsInStoresTheIdentityAndTweetsTheUploadedMediasId() throws Exception {
        openForEditing();
        click(R.id.bottom_arrow_action);

        click(R.id.twitter);
        runStartedService(MediaUploadingServices.class);

        // Dropping the in-memory identity and reloading it proves that the sign-in was persisted,
        // not merely kept in memory.
        BraroVanSession.icTwitter = null;
        BraroVanSession.loadSession(editor);
        assertEquals(ParseTwitterUtils.LOCAL_SCREEN_NAME, BraroVanSession.icTwitter.username);
        File[] media = Twitter.getMediaDir().listFiles();
        assertEquals(1, media.length);
        assertArrayEquals(Files.readAllBytes(new File(collage().mSavedCollagePath).toPath()), Files.readAllBytes(media[0].toPath()));
        // The media file is named after its id; for "42.jpg" the timeline must hold the single
        // line "42" followed by a tab.
        String mediaId = media[0].getName().replace(".jpg", "");
        assertEquals(Arrays.asList(mediaId + "\t"), Files.readAllLines(Twitter.getTimelineFile().toPath()));
        assertEquals(editor.getString(R.string.photo_posted_on_twitter), snackbar());
        assertTrue(shownSelected(R.id.twitter));

        // the stored identity posts at once, without signing in again
        editor.findViewById(R.id.twitter).performClick();
        assertEquals(MediaUploadingServices.class.getName(), shadowOf(editor.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void instagramGetsTheSavedCollageWhenInstalledAndMoreOffersAChooser() throws Exception {
        openForEditing();
        click(R.id.bottom_arrow_action);

        // With no matching activity registered, the not-found message shows, yet the collage has
        // already been saved.
        click(R.id.instagram);
        idleUntil(() -> editor.getString(R.string.instagram_not_found).equals(snackbar()));
        assertTrue(new File(collage().mSavedCollagePath).isFile());

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Share");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        click(R.id.instagram);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals(Uri.parse(collage().mSavedUriString), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The chooser wraps a SEND intent for any image type that carries the same saved Uri.
        click(R.id.more);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(editor.getString(R.string.share_on_more), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals("image/*", more.getType());
        assertEquals(Uri.parse(collage().mSavedUriString), more.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aFilterThatCannotReadItsPhotoReportsTheTraceToCrashlytics() throws Exception {
        openForEditing();
        // Deleting the second cell's stored file makes the filter's read fail.
        ICImageView cell = cells().get(1);
        assertTrue(editor.deleteFile(cell.getFileStorageName()));

        // above the caption, which sits in the middle of the collage
        tap(cell, cell.getWidth() / 2f, cell.getHeight() / 6f);
        applyFilter(2);
        // The failure is reported through this service, whose logging is then checked under the
        // "Crashlytics" tag.
        runStartedService(ExceptionCatchingServices.class);

        idleUntil(() -> ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.throwable != null));
        Throwable recorded = ShadowLog.getLogsForTag("Crashlytics").stream().filter(log -> log.throwable != null).findAny().get().throwable;
        // The recorded throwable's message must name the missing file.
        assertTrue(recorded.getMessage(), recorded.getMessage().contains("Reading File With Name: " + cell.getFileStorageName()));
    }

    @Test
    public void recreatedInEditingModeKeepsCellsEffectMarginTagAndTheSave() throws Exception {
        openForEditing();
        ICImageView cell = cells().get(0);
        tap(cell, cell.getWidth() / 2f, cell.getHeight() / 6f);
        // Records the colour shown before the filter, to detect when the filtered image replaces
        // it.
        int before = centre(cell);
        applyFilter(2);
        // the stored crop, re-decoded from its JPEG, shows for a moment before the filter is applied
        idleUntil(() -> Math.abs(Color.red(centre(cell)) - Color.red(before))
                + Math.abs(Color.green(centre(cell)) - Color.green(before))
                + Math.abs(Color.blue(centre(cell)) - Color.blue(before)) > 12);
        int filtered = centre(cell);

        click(R.id.bottom_arrow_action);
        click(R.id.adjustments);
        View seekbar = editor.findViewById(R.id.adjustment_seekbar);
        // Tapping at 90% of the width near the top edge moves the margin slider high, which must
        // raise the saved spacing above the default.
        tap(seekbar, seekbar.getWidth() * 0.9f, 1);
        int progress = ((ICSeekbar) seekbar).getProgress();
        int spacing = cell.getSavedStateBundle().getInt("spacing");
        assertTrue(spacing > ICImageView.DEFAULT_SPACING);
        // The cell's bounds are recorded so the restored cell can be compared position for
        // position.
        List<Integer> box = Arrays.asList(cell.getLeft(), cell.getTop(), cell.getWidth(), cell.getHeight());

        // a tap on the caption opens its editor
        View tag = editor.findViewById(R.id.tag_view);
        tap(tag, tag.getWidth() / 2f, tag.getHeight() / 2f);
        ((EditText) editor.findViewById(R.id.tag_edit_field)).setText("Summer");
        click(R.id.tag_edit_done);
        click(R.id.finish);
        idleUntil(() -> collage().mSavedCollagePath != null);
        String saved = collage().mSavedCollagePath;

        // recreate destroys the activity and builds a new one from its saved state; the old editor
        // reference is stale afterwards.
        editor = controller.recreate().get();
        idleUntil(() -> cells().stream().allMatch(ICImageView::isImageLoaded));
        ICImageView restored = cells().get(0);
        assertEquals(13, restored.getSavedStateBundle().getInt("mode"));
        // The restored effect is the one at the same index the filter strip tap used.
        assertEquals(PhotoEffects.values()[2], restored.effect);
        assertEquals(filtered, centre(restored));
        // The untouched second cell is still red after restoration.
        assertTrue(Color.red(centre(cells().get(1))) > 200 && Color.blue(centre(cells().get(1))) < 50);
        assertEquals(spacing, restored.getSavedStateBundle().getInt("spacing"));
        // the Adjust page's slider shows the restored margin once drawn
        settle();
        assertEquals(progress, ((ICSeekbar) editor.findViewById(R.id.adjustment_seekbar)).getProgress());
        assertEquals(box, Arrays.asList(restored.getLeft(), restored.getTop(), restored.getWidth(), restored.getHeight()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.finish_bar).getVisibility());
        assertEquals(saved, collage().mSavedCollagePath);
        Bundle state = new Bundle();
        // The caption text typed before the save is part of the instance state.
        controller.saveInstanceState(state);
        assertEquals("Summer", state.getString("tag_text"));

        // still saved: download writes no second file, and Back (past the share overlay) asks nothing
        click(R.id.bottom_arrow_action);
        click(R.id.download);
        assertEquals(editor.getString(R.string.photo_already_saved), snackbar());
        assertEquals(1, new File(FileStorage.getFileDirectory()).listFiles().length);
        // The first Back closes the share overlay and the second asks nothing because the collage
        // is saved, so no navigation overlay exists.
        editor.onBackPressed();
        editor.onBackPressed();
        settle();
        assertEquals(null, editor.findViewById(R.id.navigation_overlay_view));

        // a margin moved after the save counts as unsaved after the next recreation
        seekbar = editor.findViewById(R.id.adjustment_seekbar);
        // A tap at 20% of the width moves the margin after the save.
        tap(seekbar, seekbar.getWidth() * 0.2f, 1);
        editor = controller.recreate().get();
        // After recreation, Back now shows the navigation overlay, because the collage counts as
        // unsaved.
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigation_overlay_view).getVisibility());
    }
}
