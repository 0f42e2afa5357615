/*
 * Converts positions on a six-part grid into pixel offsets and spans for a square box, using
 * integer arithmetic.
 */
package com.ixvivio.Utils;

/**
 * Maps collage grid positions (0..6) to pixels in a square box of the given side.
 */
public class CoordinateMatcher {
    private static final int GRID_SIZE = 6;

    private final int boxPx;

    public CoordinateMatcher(int boxPx) {
        this.boxPx = boxPx;
    }

    /**
     * Pixel offset of a grid position from the box's left or top edge.
     */
    public int getLength(int gridPos) {
        // Multiplying before dividing keeps precision. With boxPx 1000, position 1 gives 166 and
        // position 2 gives 333, so neighbouring spans come out as 166 and 167.
        return gridPos * boxPx / GRID_SIZE;
    }

    /**
     * Pixel span between two grid positions. Taken as a difference of offsets, so neighbouring
     * cells leave no gaps. The box is square, so this serves for heights too.
     */
    public int getWidth(int from, int to) {
        return getLength(to) - getLength(from);
    }
}
