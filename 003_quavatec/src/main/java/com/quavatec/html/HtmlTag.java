/*
 * Holds the description of one markup tag: its name, an index, and flags saying whether it is
 * required and whether it is a closing tag. These are set once by the full constructor; only the
 * resolved flag can be changed afterwards.
 */
package com.quavatec.html;

import com.quavatec.xml.dom.AttributeList;

/**
 * Wraps a markup tag
 */
public class HtmlTag
{
	private String name;
	private int index;
	private boolean required;
	private boolean closing;
	/**
	 * False after the no-argument constructor and true after the full one. setResolved can change
	 * it later either way.
	 */
	private boolean resolved;

	/**
	 * Uninitialized markup tag
	 */
	public HtmlTag()
	{
	}

	/**
	 * Complete markup tag definition.
	 *
	 * @param name
	 * @param index
	 * @param required
	 * @param closing
	 */
	public HtmlTag(String name, int index, boolean required, boolean closing)
	{
		this.name = name;
		this.index = index;
		this.required = required;
		this.closing = closing;
		resolved = true;
	}

	public boolean isValid()
	{
		return true;
	}

	public AttributeList getParent()
	{
		return null;
	}

	/**
	 * Returns the markup tag name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the markup tag index
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * Returns if this element is required
	 */
	public boolean isRequired()
	{
		return required;
	}

	/**
	 * Returns true if this markup tag is closing
	 */
	public boolean isClosing()
	{
		return closing;
	}

	public void setResolved(boolean resolved)
	{
		this.resolved = resolved;
	}

	public boolean isResolved()
	{
		return resolved;
	}
}
