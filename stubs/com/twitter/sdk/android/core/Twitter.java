// Stand-in for the Twitter kit's Twitter: initialize records where the local account lives:
// media in <filesDir>/twitter_media, the timeline in <filesDir>/twitter_timeline.txt
// (under java.io.tmpdir if never initialised). No network.
package com.twitter.sdk.android.core;

import android.content.Context;

import java.io.File;

public final class Twitter {
    private static File sRoot;

    private Twitter() {
    }

    public static synchronized void initialize(Context context) {
        sRoot = context.getFilesDir();
    }

    /** The folder that holds uploaded media (used by the MediaService stand-in). */
    public static File getMediaDir() {
        return new File(root(), "twitter_media");
    }

    /** The file that holds the posted statuses, one a line (used by the StatusesService stand-in). */
    public static File getTimelineFile() {
        return new File(root(), "twitter_timeline.txt");
    }

    private static synchronized File root() {
        // Falls back to java.io.tmpdir when uninitialised, where the Twitter kit throws
        // IllegalStateException instead.
        return sRoot != null ? sRoot : new File(System.getProperty("java.io.tmpdir"));
    }
}
