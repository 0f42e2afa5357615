package com.brarovan.tutorial;

import android.graphics.Path;
import android.graphics.Point;

import com.brarovan.managers.DisplayManager;

/**
 * Builds a Path made of a bent line from tail to head, plus two straight barbs at the head. Every
 * setter rebuilds the whole path.
 */
public class Arrow {

	public static final float ARROW_HEAD_LENGTH_RATIO = 8.5f; // Relative hypotenuse
	public static final float MAX_ARROW_HEAD_LENGTH = 40; // Absolute hypotenuse

	private Boolean curved = true;
	private Path path;

	private int mAngle = 45;

	private Point head = new Point(0, 0); // Head of the arrow
	private Point tail = new Point(0, 0); // Tail of the arrow

	public Arrow() {
		path = new Path();
	}

	public void setHead(int x, int y) {
		setHead(new Point(x, y));
	}

	public void setHead(Point point) {
		head = point;
		generatePath();
	}

	public void setTail(Point point) {
		tail = point;
		generatePath();
	}

	public void setTail(int x, int y) {
		setTail(new Point(x, y));
	}

	public void setAngle(final int _angle) {
		mAngle = _angle;
		generatePath();
	}

	/**
	 * Adds a quadratic Beizer curve that has been interpolated from three input points.
	 * 
	 * @param ax
	 *            the x location of the start point
	 * @param ay
	 *            the y location of the start point
	 * @param bx
	 *            the x location of the control point
	 * @param by
	 *            the y location of the control point
	 * @param cx
	 *            the x location of the end point
	 * @param cy
	 *            the y location of the end point
	 * @param path
	 *            android.graphics.path for drawing
	 * @return the direction, in radians, of a line tangent to the end of the curve
	 */
	private float addBeizerCurve(final float ax, final float ay, final float bx, final float by, final float cx,
			final float cy, Path path) {
		// Power form of the quadratic Bezier B(t) = (a - 2b + c)t² + 2(b - a)t + a. For a=0, b=10,
		// c=20 the t² term is 0 and the curve is linear.
		final float aax = ax - 2 * bx + cx;
		final float abx = 2 * (bx - ax);
		final float acx = ax;
		final float aay = ay - 2 * by + cy;
		final float aby = 2 * (by - ay);
		final float acy = ay;

		float lastX = ax;
		float lastY = ay;
		float currentX = 0;
		float currentY = 0;

		path.moveTo(lastX, lastY);

		// Samples t = 0.01 to 1.00 in 100 steps. Each quadTo uses the previous sample as its
		// control point, so every piece is a straight segment.
		for (int i = 1; i <= 100; i++) {
			float t = 0.01f * i;
			currentX = t * t * aax + t * abx + acx;
			currentY = t * t * aay + t * aby + acy;

			path.quadTo(lastX, lastY, currentX, currentY);
			lastX = currentX;
			lastY = currentY;
		}

		// The end tangent is estimated from the point at t=0.9 to the last sample. atan2 keeps
		// the direction, so a curve that ends heading left gives about 180 degrees.
		float t = 0.9f;
		lastX = t * t * aax + t * abx + acx;
		lastY = t * t * aay + t * aby + acy;
		return (float) Math.atan2(currentY - lastY, currentX - lastX);
	}

	/**
	 * Generates the path that will be drawn as the arrow
	 */
	private void generatePath() {
		// A new Path object is made on every rebuild, so callers must call getPath() again after
		// any setter.
		path = new Path();
		path.moveTo(tail.x, tail.y);
		float direction = 0;

		float pcX = 0;
		float pcY = 0;

		final boolean shouldCurve = true;
		
		if (shouldCurve) {

			// The control point sits at (head.x, tail.y), which makes an L-shaped bend.
			pcX = head.x;
			pcY = tail.y;

			final float diffX = Math.abs(head.x - tail.x);
			final float diffY = Math.abs(head.y - tail.y);
			// When dx and dy are within a factor of 1.2 of each other, the control point moves
			// 60dp left or up. If diffY is 0, ratioXY is infinite and ratioYX is 0, so pcY moves.
			// If both are 0, both ratios are NaN and neither branch runs.
			final float ratioXY = diffX / diffY;
			final float ratioYX = diffY / diffX;

			if (ratioXY < 1.2)
				pcX -= 60 * DisplayManager.one_dp;
			else if (ratioYX < 1.2)
				pcY -= 60 * DisplayManager.one_dp;

			direction = addBeizerCurve(tail.x, tail.y, pcX, pcY, head.x, head.y, path);
		} else
			path.lineTo(head.x, head.y);

		final double angle = Math.toDegrees(direction);

		// Get the size of the arrow head
		float arrow_head_size = MAX_ARROW_HEAD_LENGTH;

		// The barbs lie at tangent - mAngle and at 90 degrees clockwise from that. With tangent 0
		// and mAngle 45, they are at -45 and +45. Each is drawn 40 px back from the head.
		final double lineAngle = angle - mAngle; // Rotate the left line by mAngle
		final double head90Clock = lineAngle + 90;

		// Convert to radians
		final double radianLine = Math.toRadians(lineAngle);
		final double radianHead = Math.toRadians(head90Clock);

		// Get coordinates of left line
		final double lineX = (head.x - arrow_head_size * Math.cos(radianLine));
		final double lineY = (head.y - arrow_head_size * Math.sin(radianLine));

		// Get coordinates of right line
		final double headX = (head.x - arrow_head_size * Math.cos(radianHead));
		final double headY = (head.y - arrow_head_size * Math.sin(radianHead));

		// Draw left arrow line
		path.moveTo(head.x, head.y);
		// The casts truncate the barb ends to whole pixels.
		path.lineTo((int) lineX, (int) lineY);

		// Draw right arrow line
		path.moveTo(head.x, head.y);
		path.lineTo((int) headX, (int) headY);

	}

	private float getArrowHeadLength(double h) {
		return (float) (h * h / ARROW_HEAD_LENGTH_RATIO);
	}

	public Path getPath() {
		return path;
	}

}
