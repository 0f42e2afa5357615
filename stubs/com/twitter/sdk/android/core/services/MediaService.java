// Stand-in for the Twitter kit's MediaService: upload copies the file into the local media folder
// (Twitter.getMediaDir(): <filesDir>/twitter_media) under a new numeric id. No network; the
// callback runs on the main thread.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicLong;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class MediaService {
    private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

    /**
     * additionalOwners is ignored, and media is used over mediaData when both are given; the
     * Twitter kit sends all three to its upload endpoint.
     */
    public void upload(TypedFile media, TypedFile mediaData, TypedString additionalOwners,
                       final Callback<Media> callback) {
        Runnable answer;
        try {
            // The copy runs on the calling thread before the callback is posted; the Twitter kit
            // uploads in the background.
            final Media stored = new Media(store(media != null ? media : mediaData));
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.success(new Result<>(stored));
                }
            };
        } catch (final IOException e) {
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.failure(new TwitterException("Could not upload the media: " + e.getMessage(), e));
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static String store(TypedFile media) throws IOException {
        File source = media != null ? media.file() : null;
        if (source == null || !source.isFile() || !source.canRead()) {
            throw new IOException("cannot read " + source);
        }
        File dir = Twitter.getMediaDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String type = media.mimeType();
        String ext = type != null && type.indexOf('/') >= 0 ? "." + type.substring(type.indexOf('/') + 1) : "";
        String id;
        File target;
        do {
            id = String.valueOf(sNextId.incrementAndGet());
            target = new File(dir, id + ext);
        } while (!target.createNewFile());
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            target.delete();
            throw e;
        }
        return id;
    }
}
