/*
 * Width and height are the differences of the edges, so a cell spanning 2 to 6 is 4 units wide.
 */
package com.brarovan.collage;

/**
 * One cell of a Collage, in grid units from 0 to 6 on each axis.
 */
public class CollageRect {
    public int left, top, right, bottom;

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }
}
