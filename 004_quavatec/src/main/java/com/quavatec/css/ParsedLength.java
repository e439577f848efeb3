/*
 * Holds a length whose value is converted when it is built: absolute units are scaled into the
 * unit px uses, while em, ex and px keep their number and a unit tag for later use. Auto lengths
 * get UNIT_NONE and skip conversion. multiply and percentOf compute from the stored value, and
 * scale, which defaults to 1, is read only by hashCode in the code here.
 */
package com.quavatec.css;

/**
*
* Representation of relative and absolute lengths
*
*/
public class ParsedLength
{
	public static int UNIT_PX = 0;
	public static int UNIT_IN = 1;
	public static int UNIT_CM = 2;
	public static int UNIT_MM = 3;
	public static int UNIT_PC = 4;
	public static int UNIT_PT = 5;
	public static int UNIT_EM = 6;
	public static int UNIT_EX = 7;
	public static int UNIT_NONE = 8;

	int unit;
	double value, scale;
	boolean isAuto;

	/**
	*
	* Creates a new length
	*
	* @param value length value
	* @param unit
	*              in for inches, cm for centimeters, mm for millimeters,
	*              px for pixels, pc, pt, em or ex
	* @param isAuto whether the length is auto
	*
	*/
	public ParsedLength( double value, String unit, boolean isAuto )
	{
		this.value = value;
		this.isAuto = isAuto;
		scale = 1;

		// With a null unit, unit keeps its default of 0, which equals UNIT_PX.
		if ( isAuto )
			this.unit = UNIT_NONE;
		else if ( unit != null )
			parseUnit( unit );
	}

	public int hashCode()
	{
		return (int) value ^ (int) scale;
	}

	public int getUnit()
	{
		return unit;
	}

	public void setScale( double d )
	{
		scale = d;
	}

	public double getValue()
	{
		return value;
	}

	public double multiply( double d )
	{
		return value * d;
	}

	public double percentOf( double width, double percent )
	{
		return value * width * percent / 100;
	}

	void parseUnit( String ses )
	{
		// Interning lets the == checks below match the literal strings; an unknown suffix leaves
		// the value unscaled and the unit at UNIT_PX.
		ses = ses.intern();

		if ( ses == "px" )
			unit = UNIT_PX;
		else if ( ses == "in" )
		{
			// For example 2in becomes 180, and 10pt below becomes 12.5.
			value *= 90;
			unit = UNIT_IN;
		}
		else if ( ses == "cm" )
		{
			value *= 35.43307;
			unit = UNIT_CM;
		}
		else if ( ses == "mm" )
		{
			value *= 3.543307;
			unit = UNIT_MM;
		}
		else if ( ses == "pc" )
		{
			value *= 15;
			unit = UNIT_PC;
		}
		else if ( ses == "pt" )
		{
			value *= 1.25;
			unit = UNIT_PT;
		}
		else if ( ses == "em" )
			unit = UNIT_EM;
		else if ( ses == "ex" )
			unit = UNIT_EX;
	}
}
