// Stand-in for the Twitter kit's StatusesService: update appends one line,
// "<media ids><TAB><status>" (newlines and tabs in the status written as \n and \t), to the local
// timeline (Twitter.getTimelineFile(): <filesDir>/twitter_timeline.txt). No network; the callback
// runs on the main thread.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class StatusesService {
    /**
     * Only status and mediaIds are kept; the reply id, sensitivity, coordinates, place and
     * trimUser are ignored, while the Twitter kit sends them with the post.
     */
    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double lat,
                       Double lon, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       String mediaIds, final Callback<Tweet> callback) {
        Runnable answer;
        try {
            // The write runs on the calling thread, and success hands back an empty Tweet rather
            // than the posted status.
            append((mediaIds != null ? mediaIds : "") + "\t" + escape(status != null ? status : ""));
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.success(new Result<>(new Tweet()));
                }
            };
        } catch (final IOException e) {
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.failure(new TwitterException("Could not post the status: " + e.getMessage(), e));
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    private static synchronized void append(String line) throws IOException {
        File file = Twitter.getTimelineFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            out.write(line + "\n");
        } finally {
            out.close();
        }
    }
}
