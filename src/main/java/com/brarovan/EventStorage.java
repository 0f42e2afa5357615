/*
 * One shared instance keeps a count per event name. Every static hook goes through onEvent, which
 * bumps the count under the instance lock and then sends the name, with any detail after ": ", to
 * Answers. Counts use only the base name, so all "Filter Applied" events share one count while the
 * logged text tells them apart.
 */
package com.brarovan;

import com.crashlytics.android.answers.Answers;

import java.util.HashMap;

/**
 * Counts the editing events of the current collage and logs each one to Answers. The counts are
 * cleared when the collage is saved or its save fails.
 */
public class EventStorage {
    private static final EventStorage sInstance = new EventStorage();

    private final HashMap<String, Integer> mCounts = new HashMap<String, Integer>();

    public static EventStorage getInstance() {
        return sInstance;
    }

    /**
     * Locked together with count, so a reset cannot fall between an increment's get and put.
     */
    public synchronized void reset() {
        mCounts.clear();
    }

    private synchronized void count(String event) {
        Integer count = mCounts.get(event);
        // A missing key counts as zero, so the first event stores 1 and the third stores 3.
        mCounts.put(event, count == null ? 1 : count + 1);
    }

    private static void onEvent(String event, String detail) {
        sInstance.count(event);
        // Example: onFilterApplied("Sepia", 2) logs "Filter Applied: Sepia on photo 2", while a
        // null detail logs the bare name. The Answers call runs outside the lock.
        Answers.getInstance().logEvent(detail == null ? event : event + ": " + detail);
    }

    public static void onLayoutSelected(int layoutId) {
        onEvent("Layout Selected", String.valueOf(layoutId));
    }

    public static void onFilterApplied(String effectName, int position) {
        onEvent("Filter Applied", effectName + " on photo " + position);
    }

    public static void onFrameApplied(int frame) {
        onEvent("Frame Applied", String.valueOf(frame));
    }

    public static void onPatternApplied(int pattern) {
        onEvent("Pattern Applied", String.valueOf(pattern));
    }

    public static void onPhotoDownloaded() {
        onEvent("Photo Downloaded", null);
    }

    public static void onPhotoSaved() {
        onEvent("Photo Saved", null);
    }

    public static void onPhotoSaveFailed() {
        onEvent("Photo Save Failed", null);
    }

    public static void onPhotoSharedOnInstagram() {
        onEvent("Photo Shared On Instagram", null);
    }

    public static void onPhotoSharedOnMore() {
        onEvent("Photo Shared On More", null);
    }

    public static void onTagTextChanged() {
        onEvent("Tag Text Changed", null);
    }
}
