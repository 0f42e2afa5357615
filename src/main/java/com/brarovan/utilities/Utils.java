/*
 * Static helper that copies a string to the system clipboard through ClipboardManager. The clip
 * carries a fixed label, and only the text is what gets pasted.
 */
package com.brarovan.utilities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Utils {

    /**
     * Puts text on the clipboard as a plain-text clip.
     */
    public static void pasteStringToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
