/*
 * Holds a fixed number of rectangles given as left, top, right and bottom edges, filled slot by
 * slot through addCollageRect.
 */
package com.brarovan.collage;

// Represents a collection of CollageRects
public class Collage {

	private int num_rects;
	private CollageRect[] rects;
	
	public Collage (int number) {
		this.num_rects = number;
		rects = new CollageRect[num_rects];
	}
	
	public void addCollageRect (int index, int left, int top, int right, int bottom) {
		rects[index] = new CollageRect();
		rects[index].left = left;
		rects[index].right = right;
		rects[index].top = top;
		rects[index].bottom = bottom;
	}
	
	public CollageRect getCollageRect (int index) {
		// Returns null past the end and also for a slot never filled; a negative index throws.
		if (index >= num_rects) return null;
		return rects[index];
	}
	
	public int getNumber () {
		return num_rects;
	}
	
}
