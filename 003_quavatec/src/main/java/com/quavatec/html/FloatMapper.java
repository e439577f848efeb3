/*
 * Maps one float value to another, supplied by implementing callers.
 */
package com.quavatec.html;

public interface FloatMapper {
	public float apply(float value);
}
