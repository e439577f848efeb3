/*
 * Declares one lookup of an integer offset by index.
 */
package com.quavatec.html.element;

public interface OffsetProvider
{
  public int getOffset(int index);
}
