/*
 * Holds a property curve as points and, for a given x, finds the upper end of the segment to
 * interpolate on, clamped to the first and last segments.
 */
package com.lorletro.hsm.furnaceopt.config;

/**
 * A property curve held as points in ascending x. Callers interpolate between the points
 * lookup(x) - 1 and lookup(x), so the curve needs at least two points.
 */
public class CurveData {
	/**
	 * Keeps the caller's array itself, so later changes to it show through.
	 */
	private final Point2d[] points;

	public CurveData(Point2d[] points) {
		this.points = points;
	}

	public Point2d get(int index) {
		return points[index];
	}

	/**
	 * Returns the index of the first point whose x is above the given x, held to 1 below the
	 * curve and to the last index above it, so the end segments extrapolate. Example: with x
	 * values {0, 100, 200}, -50 and 50 give 1, while 100 and 250 give 2.
	 */
	public int lookup(double x) {
		for (int i = 1; i < points.length - 1; i++) {
			if (points[i].x > x)
				return i;
		}
		return points.length - 1;
	}
}
