/*
 * Maps one float value to another through a single method.
 */
package com.quavatec.html;

public interface FloatMapper {
	float map(float value);
}
