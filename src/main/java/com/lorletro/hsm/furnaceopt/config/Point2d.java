/*
 * A mutable pair of doubles used as one point of a curve.
 */
package com.lorletro.hsm.furnaceopt.config;

/**
 * One curve point: x is the temperature and y the property value at it.
 */
public class Point2d {
	public double x;
	public double y;

	public Point2d(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
