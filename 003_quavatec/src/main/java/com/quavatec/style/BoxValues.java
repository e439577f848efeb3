/*
 * Four side values, each an int plus an optional Length it can be resolved from.
 */
package com.quavatec.style;

/**
 * Bundles a box's four values.
 */
public class BoxValues
{
	public int top;
	public int right; 
	public int bottom;
	public int left;
	public Length topLength; 
	public Length rightLength; 
	public Length bottomLength;
	public Length leftLength;
	
	/**
	 * Sides with a null Length keep their current int; maxValue is passed to each Length.resolve.
	 */
	public void resolve(int maxValue)
	{
		if (topLength != null)
			top = topLength.resolve(maxValue);
		if (rightLength != null)
			right = rightLength.resolve(maxValue);
		if (bottomLength != null)
			bottom = bottomLength.resolve(maxValue);
		if (leftLength != null)
			left = leftLength.resolve(maxValue);
	}
}
