/*
 * Models a circle on an integer pixel grid as an AWT Shape, with the integer center and radius
 * fixed when the object is built. The square radius and a bounding square are computed once in the
 * constructor, and the point and rectangle tests all funnel into containsPoint.
 */
package com.quavatec.html;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class CircularArea implements Shape
{
	private int centerX, centerY;
	private int radius;
	/**
	 * Kept so that containsPoint can compare squared distances without a square root. The product
	 * overflows int for radii above 46340.
	 */
	private int radiusSquared;
	private Rectangle bounds;

	public CircularArea(int centerX, int centerY, int radius)
	{
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.radiusSquared = radius * radius;
		// The square's side is twice the radius; for example, center (10,10) with radius 5 gives x
		// 5, y 5, width 10 and height 10.
		bounds = new Rectangle((centerX - radius), (centerY - radius), (radius << 1), (radius << 1));
	}

	public int getCenterX()
	{
		return centerX;
	}

	public int getCenterY()
	{
		return centerY;
	}

	public int getRadius()
	{
		return radius;
	}

	public int getRadiusAsInt()
	{
		return radius;
	}

	public Rectangle getBounds()
	{
		// Returns the same Rectangle instance on every call, so changing it changes what later
		// callers see.
		return bounds;
	}

	public boolean containsPoint(int x, int y)
	{
		int dx = (centerX - x);
		int dy = (centerY - y);
		// The edge counts as inside. For center (10,10) and radius 5, point (13,14) gives 9 + 16 =
		// 25, which is not greater than 25, so it is contained.
		if((dx * dx + dy * dy) <= radiusSquared)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean contains(Point2D point)
	{
		return false;
	}

	public boolean contains(Rectangle2D point)
	{
		return false;
	}

	public boolean contains(double x, double y)
	{
		// The casts truncate toward zero, so (3.9, -0.5) is tested as (3, 0).
		return containsPoint((int) x, (int) y);
	}

	public boolean contains(double x, double y, double w, double h)
	{
		int x1 = (int) x;
		int y1 = (int) y;
		int x2 = (int) w + x1;
		int y2 = (int) h + y1;
		// The circle is convex, so the rectangle lies inside when all four corners do.
		return (containsPoint(x1, y1) && containsPoint(x1, y2) && containsPoint(x2, y1) &&
			containsPoint(x2, y2)
		);
	}

	public boolean intersects(double x, double y, double w, double h)
	{
		int x1 = (int) x;
		int y1 = (int) y;
		int x2 = (int) w + x1;
		int y2 = (int) h + y1;
		// The rectangle is reduced to its truncated corners, and the result is true when the point
		// of the rectangle nearest the center falls within the circle. For example, with center
		// (0,0), radius 5 and the rectangle (3,3,10,10), the nearest point (3,3) gives 18 ≤ 25, so
		// the result is true.
		int nearestX = Math.max(x1, Math.min(centerX, x2));
		int nearestY = Math.max(y1, Math.min(centerY, y2));
		return containsPoint(nearestX, nearestY);
	}

	public boolean intersects(Rectangle2D point)
	{
		return false;
	}

	public PathIterator getPathIterator(AffineTransform a, double b)
	{
		return null;
	}

	public PathIterator getPathIterator(AffineTransform a)
	{
		return null;
	}

	public Rectangle2D getBounds2D()
	{
		return null;
	}
}
