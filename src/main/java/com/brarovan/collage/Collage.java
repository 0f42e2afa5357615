package com.brarovan.collage;

// Represents a collection of CollageRects
public class Collage {

	private int num_collages;
	private CollageRect[] collages;
	
	public Collage (int number) {
		this.num_collages = number;
		collages = new CollageRect[num_collages];
	}
	
	/**
	 * index must lie in 0..number-1, otherwise the array access throws.
	 */
	public void addCollageRect (int index, int left, int top, int right, int bottom) {
		collages[index] = new CollageRect();
		collages[index].left = left;
		collages[index].right = right;
		collages[index].top = top;
		collages[index].bottom = bottom;
	}
	
	public CollageRect getCollageRect (int index) {
		// Only the upper bound is checked, and slots that were never added return null.
		if (index >= num_collages) return null;
		return collages[index];
	}
	
	public int getNumber () {
		return num_collages;
	}
	
}
