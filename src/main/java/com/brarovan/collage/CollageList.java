/*
 * Maps photo counts to lists of numeric layout IDs, and builds a Collage for a layout ID by adding
 * numbered rectangles to it. A caller can pass a photo count to getLayoutIDsForPhotos and then
 * hand any ID from the returned array to getCollage. For a count of n, each listed ID builds a
 * Collage constructed with n and given n rectangles. The class keeps no state, so both lookups are
 * static and can be called in any order.
 */
package com.brarovan.collage;

public class CollageList {
	/**
	 * Returns a fresh array on each call, so a caller that changes it does not affect later calls.
	 * Every ID here also appears in a getLayoutIDsForPhotos list: 3 and 4 for two photos, 5, 6 and
	 * 9 for three, 34 and 35 for six, and 40 and 41 for seven.
	 */
	public static int[] getNewLayoutIDs() {
		return new int[] { 3, 4, 5, 6, 9, 34, 35, 40, 41 };
	}
	
	/**
	 * Picks the list by exact photo count from 1 to 9, building a new array each time. Zero,
	 * negative counts and counts above 9 all give null, so callers must check for null before
	 * reading the result. For example, a count of 3 gives seven choices: 5, 6 and 9 through 13.
	 * Each of those, passed to getCollage, yields a layout with exactly three rectangles.
	 */
	public static int[] getLayoutIDsForPhotos(int photoCount) {
		int[] layoutIDs = null;
		switch(photoCount) {
			// There is no layout list for zero photos, so this case leaves layoutIDs at null
			// rather than returning an empty array.
			case 0:
				break;
			case 1:
				layoutIDs = new int[] { 0 };
				break;
			case 2:
				layoutIDs = new int[] { 1, 2, 3, 4 };
				break;
			case 3:
				layoutIDs = new int[] { 5, 6, 9, 10, 11, 12, 13 };
				break;
			case 4:
				layoutIDs = new int[] { 15, 18, 19, 20, 21, 22, 23, 24 };
				break;
			case 5:
				layoutIDs = new int[] { 27, 28, 29, 30, 31 };
				break;
			case 6:
				layoutIDs = new int[] { 32, 33, 34, 35 };
				break;
			case 7:
				layoutIDs = new int[] { 40, 41, 42, 43 };
				break;
			case 8:
				layoutIDs = new int[] { 44, 45, 46, 47 };
				break;
			case 9:
				layoutIDs = new int[] { 48 };
				break;
			// Counts outside 0 to 9 land here and also return null, the same result as a count of
			// 0.
			default:
				layoutIDs = null;
		}
		
		return layoutIDs;
	}
	
	/**
	 * Builds a new Collage on every call, so no layout object is shared between callers. The
	 * constructor gets the rectangle count. Then addCollageRect is called once per rectangle, with
	 * an index counting up from 0 followed by four corner values from 0 to 6. Every branch assigns
	 * collage, so the method never returns null.
	 */
	public static Collage getCollage(int layoutID) {
		Collage collage = null;
		switch(layoutID) {
			// ID -1 yields a Collage built with 0 and no rectangles. This differs from the default
			// branch, which gives unknown IDs a one-rectangle layout.
			case -1:
				collage = new Collage(0);
				break;
			case 0:
				collage = new Collage(1);
				// The single rectangle runs from corner (0, 0) to (6, 6), the whole 6 by 6 square;
				// the default branch builds this same layout.
				collage.addCollageRect(0, 0, 0, 6, 6);
				break;
			case 1:
				collage = new Collage(2);
				// Read as two opposite corners, rectangle 0 spans 0 to 6 on the first axis and 0
				// to 3 on the second, and rectangle 1 spans 3 to 6 on the second. Together they
				// cut the square in half, 18 + 18 = 36. Layout 2 makes the same cut at 3 along the
				// first axis instead.
				collage.addCollageRect(0, 0, 0, 6, 3);
				collage.addCollageRect(1, 0, 3, 6, 6);
				break;
			case 2:
				// Create Collage Layout
				collage = new Collage(2);
				collage.addCollageRect(0, 0, 0, 3, 6);
				collage.addCollageRect(1, 3, 0, 6, 6);
				break;
			case 3:
				// Create Collage Layout
				collage = new Collage(2);
				// Layout 3 cuts at 4 rather than 3, giving areas 24 and 12, so rectangle 0 takes
				// two thirds of the square. Layout 4 does the same along the first axis.
				collage.addCollageRect(0, 0, 0, 6, 4);
				collage.addCollageRect(1, 0, 4, 6, 6);
				break;
			case 4:
				// Create Collage Layout
				collage = new Collage(2);
				collage.addCollageRect(0, 0, 0, 4, 6);
				collage.addCollageRect(1, 4, 0, 6, 6);
				break;
			case 5:
				collage = new Collage(3);
				// Layout 5 gives rectangle 0 a 4 by 6 strip (area 24) and stacks rectangles 1 and
				// 2, each 2 by 3 (area 6), beside it: 24 + 6 + 6 = 36.
				collage.addCollageRect(0, 0, 0, 4, 6);
				collage.addCollageRect(1, 4, 0, 6, 3);
				collage.addCollageRect(2, 4, 3, 6, 6);
				break;
			case 6:
				collage = new Collage(3);
				collage.addCollageRect(0, 0, 0, 6, 4);
				collage.addCollageRect(1, 0, 4, 3, 6);
				collage.addCollageRect(2, 3, 4, 6, 6);
				break;
			case 7:
				collage = new Collage(3);
				collage.addCollageRect(0, 0, 0, 4, 3);
				collage.addCollageRect(1, 4, 0, 6, 3);
				collage.addCollageRect(2, 0, 3, 6, 6);
				break;
			case 8:
				collage = new Collage(3);
				collage.addCollageRect(0, 0, 0, 3, 4);
				collage.addCollageRect(1, 0, 4, 3, 6);
				collage.addCollageRect(2, 3, 0, 6, 6);
				break;
			case 9:
				collage = new Collage(3);
				// Rectangles 0 and 1 share the band 0 to 2 on the second axis, split at 4 on the
				// first. Rectangle 2 takes 2 to 6 on the second axis across the full width: 8 + 4
				// + 24 = 36.
				collage.addCollageRect(0, 0, 0, 4, 2);
				collage.addCollageRect(1, 4, 0, 6, 2);
				collage.addCollageRect(2, 0, 2, 6, 6);
				break;
			case 10:
				collage = new Collage(3);
				collage.addCollageRect(0, 0, 0, 3, 3);
				collage.addCollageRect(1, 0, 3, 3, 6);
				collage.addCollageRect(2, 3, 0, 6, 6);
				break;
			case 11:
				collage = new Collage(3);
				collage.addCollageRect(0, 0, 0, 3, 3);
				collage.addCollageRect(1, 3, 0, 6, 3);
				collage.addCollageRect(2, 0, 3, 6, 6);
				break;
			case 12:
				collage = new Collage(3);
				// Layout 12 is three equal bands of width 2 along the first axis; layout 13 below
				// repeats this along the second axis.
				collage.addCollageRect(0, 0, 0, 2, 6);
				collage.addCollageRect(1, 2, 0, 4, 6);
				collage.addCollageRect(2, 4, 0, 6, 6);
				break;
			case 13:
				collage = new Collage(3);
				collage.addCollageRect(0, 0, 0, 6, 2);
				collage.addCollageRect(1, 0, 2, 6, 4);
				collage.addCollageRect(2, 0, 4, 6, 6);
				break;
			case 14:
				collage = new Collage(4);
				collage.addCollageRect(0, 0, 0, 4, 4);
				collage.addCollageRect(1, 4, 0, 6, 3);
				collage.addCollageRect(2, 0, 4, 4, 6);
				collage.addCollageRect(3, 4, 3, 6, 6);
				break;
			case 15:
				// Create Collage Layout
				collage = new Collage(4);
				// Layout 15 has a 4 by 4 block at the origin and a 4 by 2 block after it on the
				// second axis. The remaining 2-wide strip is split at 2: 16 + 8 + 4 + 8 = 36.
				collage.addCollageRect(0, 0, 0, 4, 4);
				collage.addCollageRect(1, 0, 4, 4, 6);
				collage.addCollageRect(2, 4, 0, 6, 2);
				collage.addCollageRect(3, 4, 2, 6, 6);
				break;
			case 16:
				collage = new Collage(4);
				collage.addCollageRect(0, 0, 0, 6, 4);
				collage.addCollageRect(1, 0, 4, 2, 6);
				collage.addCollageRect(2, 2, 4, 4, 6);
				collage.addCollageRect(3, 4, 4, 6, 6);
				break;
			case 17:
				collage = new Collage(4);
				collage.addCollageRect(0, 0, 0, 6, 3);
				collage.addCollageRect(1, 0, 3, 2, 6);
				collage.addCollageRect(2, 2, 3, 4, 6);
				collage.addCollageRect(3, 4, 3, 6, 6);
				break;
			case 18:
				collage = new Collage(4);
				collage.addCollageRect(0, 0, 0, 3, 4);
				collage.addCollageRect(1, 0, 4, 3, 6);
				collage.addCollageRect(2, 3, 0, 6, 2);
				collage.addCollageRect(3, 3, 2, 6, 6);
				break;
			case 19:
				collage = new Collage(4);
				collage.addCollageRect(0, 0, 0, 4, 3);
				collage.addCollageRect(1, 4, 0, 6, 3);
				collage.addCollageRect(2, 0, 3, 2, 6);
				collage.addCollageRect(3, 2, 3, 6, 6);
				break;
			case 20:
				collage = new Collage(4);
				collage.addCollageRect(0, 0, 0, 3, 3);
				collage.addCollageRect(1, 0, 3, 3, 6);
				collage.addCollageRect(2, 3, 0, 6, 3);
				collage.addCollageRect(3, 3, 3, 6, 6);
				break;
			case 21:
				collage = new Collage(4);
				collage.addCollageRect(0, 0, 0, 2, 6);
				collage.addCollageRect(1, 2, 0, 4, 6);
				collage.addCollageRect(2, 4, 0, 6, 3);
				collage.addCollageRect(3, 4, 3, 6, 6);
				break;
			case 22:
				collage = new Collage(4);
				collage.addCollageRect(0, 0, 0, 3, 2);
				collage.addCollageRect(1, 3, 0, 6, 2);
				collage.addCollageRect(2, 0, 2, 6, 4);
				collage.addCollageRect(3, 0, 4, 6, 6);
				break;
			case 23:
				collage = new Collage(4);
				// Layout 23 cuts both axes at 4, giving areas 16, 8, 8 and 4 in index order.
				collage.addCollageRect(0, 0, 0, 4, 4);
				collage.addCollageRect(1, 4, 0, 6, 4);
				collage.addCollageRect(2, 0, 4, 4, 6);
				collage.addCollageRect(3, 4, 4, 6, 6);
				break;
			case 24:
				collage = new Collage(4);
				collage.addCollageRect(0, 0, 0, 2, 2);
				collage.addCollageRect(1, 2, 0, 6, 2);
				collage.addCollageRect(2, 0, 2, 2, 6);
				collage.addCollageRect(3, 2, 2, 6, 6);
				break;
			case 25:
				collage = new Collage(5);
				collage.addCollageRect(0, 0, 0, 2, 2);
				collage.addCollageRect(1, 2, 0, 4, 2);
				collage.addCollageRect(2, 4, 0, 6, 2);
				collage.addCollageRect(3, 0, 2, 3, 6);
				collage.addCollageRect(4, 3, 2, 6, 6);
				break;
			case 26:
				collage = new Collage(5);
				collage.addCollageRect(0, 0, 0, 4, 3);
				collage.addCollageRect(1, 0, 3, 4, 6);
				collage.addCollageRect(2, 4, 0, 6, 2);
				collage.addCollageRect(3, 4, 2, 6, 4);
				collage.addCollageRect(4, 4, 4, 6, 6);
				break;
			case 27:
				// Create Collage Layout
				collage = new Collage(5);
				// Traced, rectangle 0 is 4 by 2 (8), rectangle 1 is 2 by 4 (8), rectangle 2 is the
				// 2 by 2 center from (2, 2) to (4, 4) (4), rectangle 3 is 2 by 4 (8) and rectangle
				// 4 is 4 by 2 (8). The four outer pieces wind around the small center square: 8 +
				// 8 + 4 + 8 + 8 = 36.
				collage.addCollageRect(0, 0, 0, 4, 2);
				collage.addCollageRect(1, 0, 2, 2, 6);
				collage.addCollageRect(2, 2, 2, 4, 4);
				collage.addCollageRect(3, 4, 0, 6, 4);
				collage.addCollageRect(4, 2, 4, 6, 6);
				break;
			case 28:
				collage = new Collage(5);
				collage.addCollageRect(0, 0, 0, 3, 4);
				collage.addCollageRect(1, 0, 4, 3, 6);
				collage.addCollageRect(2, 3, 0, 6, 2);
				collage.addCollageRect(3, 3, 2, 6, 4);
				collage.addCollageRect(4, 3, 4, 6, 6);
				break;
			case 29:
				collage = new Collage(5);
				collage.addCollageRect(0, 0, 0, 4, 3);
				collage.addCollageRect(1, 4, 0, 6, 3);
				collage.addCollageRect(2, 0, 3, 2, 6);
				collage.addCollageRect(3, 2, 3, 4, 6);
				collage.addCollageRect(4, 4, 3, 6, 6);
				break;
			case 30:
				collage = new Collage(5);
				collage.addCollageRect(0, 0, 0, 3, 3);
				collage.addCollageRect(1, 0, 3, 3, 6);
				collage.addCollageRect(2, 3, 0, 6, 2);
				collage.addCollageRect(3, 3, 2, 6, 4);
				collage.addCollageRect(4, 3, 4, 6, 6);
				break;
			case 31:
				collage = new Collage(5);
				collage.addCollageRect(0, 0, 0, 2, 3);
				collage.addCollageRect(1, 2, 0, 4, 3);
				collage.addCollageRect(2, 4, 0, 6, 3);
				collage.addCollageRect(3, 0, 3, 3, 6);
				collage.addCollageRect(4, 3, 3, 6, 6);
				break;
			case 32:
				collage = new Collage(6);
				// Layout 32 uses three bands of 2 on the second axis, each split into a short and
				// a long piece that swap sides. The widths go 2 and 4, then 4 and 2, then 2 and 4.
				collage.addCollageRect(0, 0, 0, 2, 2);
				collage.addCollageRect(1, 2, 0, 6, 2);
				collage.addCollageRect(2, 0, 2, 4, 4);
				collage.addCollageRect(3, 4, 2, 6, 4);
				collage.addCollageRect(4, 0, 4, 2, 6);
				collage.addCollageRect(5, 2, 4, 6, 6);
				break;
			case 33:
				collage = new Collage(6);
				collage.addCollageRect(0, 0, 0, 4, 4);
				collage.addCollageRect(1, 4, 0, 6, 2);
				collage.addCollageRect(2, 4, 2, 6, 4);
				collage.addCollageRect(3, 0, 4, 2, 6);
				collage.addCollageRect(4, 2, 4, 4, 6);
				collage.addCollageRect(5, 4, 4, 6, 6);
				break;
			case 34:
				collage = new Collage(6);
				collage.addCollageRect(0, 0, 0, 6, 2);
				collage.addCollageRect(1, 0, 2, 4, 4);
				collage.addCollageRect(2, 4, 2, 6, 4);
				collage.addCollageRect(3, 0, 4, 2, 6);
				collage.addCollageRect(4, 2, 4, 4, 6);
				collage.addCollageRect(5, 4, 4, 6, 6);
				break;
			case 35:
				collage = new Collage(6);
				collage.addCollageRect(0, 0, 0, 4, 2);
				collage.addCollageRect(1, 0, 2, 4, 4);
				collage.addCollageRect(2, 4, 0, 6, 4);
				collage.addCollageRect(3, 0, 4, 2, 6);
				collage.addCollageRect(4, 2, 4, 4, 6);
				collage.addCollageRect(5, 4, 4, 6, 6);
				break;
			case 36:
				collage = new Collage(6);
				collage.addCollageRect(0, 0, 0, 3, 2);
				collage.addCollageRect(1, 3, 0, 6, 2);
				collage.addCollageRect(2, 0, 2, 4, 4);
				collage.addCollageRect(3, 0, 4, 2, 6);
				collage.addCollageRect(4, 2, 4, 4, 6);
				collage.addCollageRect(5, 4, 2, 6, 6);
				break;
			case 37:
				// Create Collage Layout
				collage = new Collage(6);
				collage.addCollageRect(0, 0, 0, 4, 2);
				collage.addCollageRect(1, 0, 2, 4, 4);
				collage.addCollageRect(2, 0, 4, 2, 6);
				collage.addCollageRect(3, 2, 4, 4, 6);
				collage.addCollageRect(4, 4, 0, 6, 3);
				collage.addCollageRect(5, 4, 3, 6, 6);
				break;
			case 38:
				// Create Collage Layout
				collage = new Collage(6);
				collage.addCollageRect(0, 0, 0, 4, 3);
				collage.addCollageRect(1, 0, 3, 2, 6);
				collage.addCollageRect(2, 2, 3, 4, 6);
				collage.addCollageRect(3, 4, 0, 6, 2);
				collage.addCollageRect(4, 4, 2, 6, 4);
				collage.addCollageRect(5, 4, 4, 6, 6);
				break;
			case 39:
				collage = new Collage(6);
				collage.addCollageRect(0, 0, 0, 3, 4);
				collage.addCollageRect(1, 3, 0, 6, 2);
				collage.addCollageRect(2, 3, 2, 6, 4);
				collage.addCollageRect(3, 0, 4, 2, 6);
				collage.addCollageRect(4, 2, 4, 4, 6);
				collage.addCollageRect(5, 4, 4, 6, 6);
				break;
			case 40:
				collage = new Collage(7);
				// Layout 40 uses three columns of width 2 on the first axis. The first is split at
				// 2 into two pieces, the middle one into three 2 by 2 squares, and the last at 4
				// into two pieces: 2 + 3 + 2 = 7 rectangles.
				collage.addCollageRect(0, 0, 0, 2, 2);
				collage.addCollageRect(1, 0, 2, 2, 6);
				collage.addCollageRect(2, 2, 0, 4, 2);
				collage.addCollageRect(3, 2, 2, 4, 4);
				collage.addCollageRect(4, 2, 4, 4, 6);
				collage.addCollageRect(5, 4, 0, 6, 4);
				collage.addCollageRect(6, 4, 4, 6, 6);
				break;
			case 41:
				collage = new Collage(7);
				collage.addCollageRect(0, 0, 0, 4, 2);
				collage.addCollageRect(1, 4, 0, 6, 2);
				collage.addCollageRect(2, 0, 2, 2, 4);
				collage.addCollageRect(3, 2, 2, 4, 4);
				collage.addCollageRect(4, 4, 2, 6, 4);
				collage.addCollageRect(5, 0, 4, 2, 6);
				collage.addCollageRect(6, 2, 4, 6, 6);
				break;
			case 42:
				collage = new Collage(7);
				collage.addCollageRect(0, 0, 0, 2, 3);
				collage.addCollageRect(1, 0, 3, 2, 6);
				collage.addCollageRect(2, 2, 0, 4, 2);
				collage.addCollageRect(3, 2, 2, 4, 4);
				collage.addCollageRect(4, 2, 4, 4, 6);
				collage.addCollageRect(5, 4, 0, 6, 3);
				collage.addCollageRect(6, 4, 3, 6, 6);
				break;
			case 43:
				collage = new Collage(7);
				collage.addCollageRect(0, 0, 0, 3, 2);
				collage.addCollageRect(1, 3, 0, 6, 2);
				collage.addCollageRect(2, 0, 2, 2, 4);
				collage.addCollageRect(3, 2, 2, 4, 4);
				collage.addCollageRect(4, 4, 2, 6, 4);
				collage.addCollageRect(5, 0, 4, 3, 6);
				collage.addCollageRect(6, 3, 4, 6, 6);
				break;
			case 44:
				collage = new Collage(8);
				collage.addCollageRect(0, 0, 0, 2, 2);
				collage.addCollageRect(1, 2, 0, 4, 2);
				collage.addCollageRect(2, 4, 0, 6, 2);
				collage.addCollageRect(3, 0, 2, 2, 4);
				// Rectangle 4, from (2, 2) to (4, 6), merges the center cell of the 3 by 3 grid of
				// 2 by 2 cells with the cell after it on the second axis. This turns nine cells
				// into eight rectangles.
				collage.addCollageRect(4, 2, 2, 4, 6);
				collage.addCollageRect(5, 4, 2, 6, 4);
				collage.addCollageRect(6, 0, 4, 2, 6);
				collage.addCollageRect(7, 4, 4, 6, 6);
				break;
			case 45:
				// Create Collage Layout
				collage = new Collage(8);
				collage.addCollageRect(0, 0, 0, 2, 2);
				collage.addCollageRect(1, 2, 0, 4, 2);
				collage.addCollageRect(2, 4, 0, 6, 2);
				collage.addCollageRect(3, 0, 2, 2, 4);
				// Layout 45 instead merges the center cell with its neighbour on the first axis,
				// from (2, 2) to (6, 4).
				collage.addCollageRect(4, 2, 2, 6, 4);
				collage.addCollageRect(5, 0, 4, 2, 6);
				collage.addCollageRect(6, 2, 4, 4, 6);
				collage.addCollageRect(7, 4, 4, 6, 6);
				break;
			case 46:
				collage = new Collage(8);
				collage.addCollageRect(0, 0, 0, 2, 2);
				collage.addCollageRect(1, 0, 2, 2, 4);
				collage.addCollageRect(2, 0, 4, 2, 6);
				collage.addCollageRect(3, 2, 0, 4, 3);
				collage.addCollageRect(4, 2, 3, 4, 6);
				collage.addCollageRect(5, 4, 0, 6, 2);
				collage.addCollageRect(6, 4, 2, 6, 4);
				collage.addCollageRect(7, 4, 4, 6, 6);
				break;
			case 47:
				collage = new Collage(8);
				collage.addCollageRect(0, 0, 0, 2, 2);
				collage.addCollageRect(1, 2, 0, 4, 2);
				collage.addCollageRect(2, 4, 0, 6, 2);
				collage.addCollageRect(3, 0, 2, 3, 4);
				collage.addCollageRect(4, 3, 2, 6, 4);
				collage.addCollageRect(5, 0, 4, 2, 6);
				collage.addCollageRect(6, 2, 4, 4, 6);
				collage.addCollageRect(7, 4, 4, 6, 6);
				break;
			case 48:
				collage = new Collage(9);
				// Layout 48 is a 3 by 3 grid of equal 2 by 2 cells, indexed 3 * (second coordinate
				// / 2) + (first coordinate / 2). For example, rectangle 5 starts at (4, 2): 3 * 1
				// + 2 = 5.
				collage.addCollageRect(0, 0, 0, 2, 2);
				collage.addCollageRect(1, 2, 0, 4, 2);
				collage.addCollageRect(2, 4, 0, 6, 2);
				collage.addCollageRect(3, 0, 2, 2, 4);
				collage.addCollageRect(4, 2, 2, 4, 4);
				collage.addCollageRect(5, 4, 2, 6, 4);
				collage.addCollageRect(6, 0, 4, 2, 6);
				collage.addCollageRect(7, 2, 4, 4, 6);
				collage.addCollageRect(8, 4, 4, 6, 6);
				break;
			default:
				// Unknown IDs, including anything below -1 or above 48, fall back to the
				// full-square single rectangle of layout 0 instead of null.
				collage = new Collage(1);
				collage.addCollageRect(0, 0, 0, 6, 6);
				break;
		}
		
		return collage;
	}
}
