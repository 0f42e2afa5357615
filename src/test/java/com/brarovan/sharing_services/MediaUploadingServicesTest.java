/*
 * Drives MediaUploadingServices under Robolectric and checks what each upload leaves on disk and
 * reports back. setUp registers a local receiver that collects the status Bundle of every
 * WorkStatusReceiver broadcast. The helpers build an UploadMedia start Intent, write the photo
 * into the files directory and start the service. Each test then reads the stored files and the
 * collected statuses. JUnit makes a fresh instance and receiver for each test, so statuses never
 * carry over from one test to the next.
 */
package com.brarovan.sharing_services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.brarovan.objects.ICTwitter;
import com.brarovan.receivers.WorkStatusReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaUploadingServicesTest {
    private Context context;
    /**
     * Filled in broadcast order by the receiver from setUp; every upload is expected to add
     * exactly one entry, whether it worked or failed.
     */
    private final List<Bundle> statuses = new ArrayList<>();
    /**
     * A fixed payload; stored posts and media are compared with it byte for byte, so an upload
     * must copy the photo unchanged.
     */
    private final byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                statuses.add(intent.getBundleExtra(WorkStatusReceiver.BUNDLE_DATA));
            }
        }, new IntentFilter(WorkStatusReceiver.BROADCAST_ACTION));
    }

    private Intent intent(String on, String path, ICTwitter twitter) {
        UploadMedia media = new UploadMedia();
        media.mUploadOn = on;
        media.mUriString = path;
        media.mICTwitter = twitter;
        media.mUserText = "my collage";
        // The UploadMedia fields travel as the Intent's extras, so the service receives the media
        // in the same Bundle form that getBundle produces.
        return new Intent(context, MediaUploadingServices.class).putExtras(media.getBundle());
    }

    private void upload(String on, String path, ICTwitter twitter) {
        // Passes start id 1. Idling the main looper afterwards runs whatever the upload queued,
        // including its status broadcast, before any assert reads the results.
        Robolectric.buildService(MediaUploadingServices.class, intent(on, path, twitter)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String savedPhoto() throws Exception {
        // Always the same file name, so a second call in one test rewrites the same file and
        // returns the same path.
        File file = new File(context.getFilesDir(), "collage.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        return file.getPath();
    }

    private static ICTwitter twitter() {
        ICTwitter twitter = new ICTwitter();
        twitter.username = "someone";
        twitter.userId = 7;
        twitter.accessToken = "token";
        twitter.accessTokenSecret = "secret";
        return twitter;
    }

    @Test
    public void facebookUploadStoresThePostAndBroadcastsSuccess() throws Exception {
        upload(UploadMedia.UPLOAD_ON_FACEBOOK, savedPhoto(), null);

        File[] posts = new File(context.getFilesDir(), "facebook_posts").listFiles();
        // Exactly one stored post, holding the photo's bytes. The single status reports success
        // and carries the media back, still marked for Facebook.
        assertEquals(1, posts.length);
        assertArrayEquals(photo, Files.readAllBytes(posts[0].toPath()));
        assertEquals(1, statuses.size());
        assertTrue(statuses.get(0).getBoolean("success"));
        UploadMedia reported = statuses.get(0).getParcelable("media");
        assertEquals(UploadMedia.UPLOAD_ON_FACEBOOK, reported.mUploadOn);
    }

    @Test
    public void twitterUploadStoresMediaThenTweetsItsId() throws Exception {
        upload(UploadMedia.UPLOAD_ON_TWITTER, savedPhoto(), twitter());

        File[] media = new File(context.getFilesDir(), "twitter_media").listFiles();
        assertEquals(1, media.length);
        assertArrayEquals(photo, Files.readAllBytes(media[0].toPath()));
        // The stored media's name up to its first dot is its id; for example, 123.jpg gives 123.
        // The timeline must mention that id together with the user text, which shows the tweet was
        // sent after the media was stored.
        String id = media[0].getName().replaceFirst("\\..*", "");
        String timeline = new String(Files.readAllBytes(new File(context.getFilesDir(), "twitter_timeline.txt").toPath()));
        assertTrue(timeline, timeline.contains(id) && timeline.contains("my collage"));
        assertEquals(1, statuses.size());
        assertTrue(statuses.get(0).getBoolean("success"));
    }

    @Test
    public void theServiceStopsItselfOnceNoUploadIsInFlight() throws Exception {
        // two starts delivered one after the other, before either upload answers
        MediaUploadingServices service = Robolectric.buildService(MediaUploadingServices.class).create().get();
        service.onStartCommand(intent(UploadMedia.UPLOAD_ON_FACEBOOK, savedPhoto(), null), 0, 1);
        service.onStartCommand(intent(UploadMedia.UPLOAD_ON_TWITTER, savedPhoto(), twitter()), 0, 2);

        // the post is done, the tweet (media first, then its status) is not
        while (statuses.isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // One status has arrived and the tweet is still pending, so the service must still be
        // running; only after idling delivers the second status may it have stopped itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, statuses.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unreadablePhotoOrMissingAccountBroadcastsFailure() {
        // Three failing cases, each reported by its own broadcast: a Facebook post of a missing
        // file, a tweet of a missing file with an account, and a tweet with no account at all.
        upload(UploadMedia.UPLOAD_ON_FACEBOOK, "/no/such/photo.jpg", null);
        upload(UploadMedia.UPLOAD_ON_TWITTER, "/no/such/photo.jpg", twitter());
        upload(UploadMedia.UPLOAD_ON_TWITTER, "/no/such/photo.jpg", null);

        assertEquals(3, statuses.size());
        for (Bundle status : statuses) {
            assertFalse(status.getBoolean("success"));
        }
    }
}
