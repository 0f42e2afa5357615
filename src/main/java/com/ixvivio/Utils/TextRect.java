/*
 * prepare must run before getWrappedWidth or draw. It splits the text at newlines and fills each
 * line with as many characters as breakText says fit in the width. It then moves the break back to
 * the last space when there is one, and stops as soon as the height budget allows no more lines.
 * draw writes the kept lines one line height apart, using the font metrics measured in prepare.
 */
package com.ixvivio.Utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;

/**
 * Wraps a text into lines of at most a given width and draws them as a block. Lines break at
 * spaces and at '\n'; a word wider than the width is broken inside the word.
 */
public class TextRect {
    private final TextPaint paint;
    private final Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
    private final ArrayList<String> lines = new ArrayList<String>();
    private int lineHeight;
    private int maxLines;
    private int wrappedWidth;

    public TextRect(TextPaint paint) {
        this.paint = paint;
    }

    /**
     * Wraps text to maxWidth and keeps the lines that fit in maxHeight. Returns the height of the
     * kept lines.
     */
    public int prepare(String text, int maxWidth, int maxHeight) {
        lines.clear();
        wrappedWidth = 0;
        lineHeight = paint.getFontMetricsInt(metrics);
        // Only whole lines count: for example, maxHeight 100 with a line height of 24 allows 4. A
        // non-positive line height allows none.
        maxLines = lineHeight > 0 ? maxHeight / lineHeight : 0;

        // The -1 limit keeps trailing empty strings, so a trailing '\n' or blank lines each
        // produce an empty line.
        for (String paragraph : text.split("\n", -1)) {
            if (!wrapParagraph(paragraph, maxWidth))
                break;
        }
        return lines.size() * lineHeight;
    }

    /**
     * Returns false once no more lines fit.
     */
    private boolean wrapParagraph(String paragraph, int maxWidth) {
        int length = paragraph.length();
        int start = 0;
        do {
            int count = paint.breakText(paragraph, start, length, true, maxWidth, null);
            // Taking at least one character per line means a width too narrow for any character
            // still advances.
            int end = start + Math.max(count, 1);
            if (end < length) {
                // The search looks for a space at or before end. It is used only if it lies after
                // start; otherwise the word is cut where the width ran out.
                int space = paragraph.lastIndexOf(' ', end);
                if (space > start)
                    end = space;
            } else {
                end = length;
            }
            if (!addLine(paragraph.substring(start, end)))
                return false;
            start = end;
            // Spaces at the break are skipped so the next line does not start with them.
            while (start < length && paragraph.charAt(start) == ' ')
                start++;
        } while (start < length);
        return true;
    }

    private boolean addLine(String line) {
        if (lines.size() >= maxLines)
            return false;
        lines.add(line);
        // Rounding up means the widest line is never reported narrower than it draws.
        wrappedWidth = Math.max(wrappedWidth, (int) Math.ceil(paint.measureText(line)));
        return true;
    }

    /**
     * Width of the widest prepared line.
     */
    public int getWrappedWidth() {
        return wrappedWidth;
    }

    /**
     * Draws the prepared lines; top is the top of the block, not the first baseline.
     */
    public void draw(Canvas canvas, int left, int top) {
        // ascent is negative, so subtracting it puts the first baseline one ascent below top.
        int baseline = top - metrics.ascent;
        for (String line : lines) {
            canvas.drawText(line, left, baseline, paint);
            baseline += lineHeight;
        }
    }
}
