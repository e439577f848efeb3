/*
 * Stores a length as a number plus a flag marking it as a percentage of a parent size, resolved on
 * demand.
 */
package com.quavatec.css;

public class CssLength
{
	double value;
	boolean percent;

	public CssLength(double value, boolean percent)
	{
		this.value = value;
		this.percent = percent;
	}

	/**
	 * The percent argument applies only to a null or empty string; otherwise only a trailing %
	 * sets the flag.
	 */
	public CssLength(String len, double init, boolean percent)
	{
		if (len == null || len.length() == 0) {
			value = init;
			this.percent = percent;
		}
		else {
			if (len.charAt(len.length() - 1) == '%') {
				len = len.substring(0, len.length() - 1);
				this.percent = true;
			}
			value = CssValues.toPixels(len, 0.0);
		}
	}

	public double getValue()
	{
		return value;
	}

	public double resolve(double parent)
	{
		// Example: 50% against a parent of 300 gives 150.
		return percent ? value * parent / 100.0 : value;
	}

	public boolean isPercent()
	{
		return percent;
	}
}
