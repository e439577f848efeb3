package com.quavatec.css;

import java.net.URL;

/**
*
* Used to report events during parsing.
*
*/
public interface ParserHandler
{

	/**
	*
	* Notify start of new URL
	* @param url
	*              New root URL.
	*
	*/
	void onUrl( URL url );

	/**
	*
	* Called when a stylesheet parse starts.
	*
	*/
	void onStylesheetStart();

	/**
	*
	* Called when stylesheet parse complete.
	*
	*/
	void onStylesheetEnd();

	/**
	*
	* Called to notify end of a declaration block.
	*
	*/
	void onRuleEnd( PropertyMap map );

	/**
	*
	* Notifies new CSS property
	*
	* @param name css property name
	* @param value css property value
	*
	*/
	void onProperty( String name, String value );

	/**
	*
	* Notifies new CSS declaration
	*
	* @param map Map for declarations in current selector
	* @param property property key
	* @param value property value
	* @param source specificity of the current rule
	*
	*/
	CssValue onDeclaration( PropertyMap map, Object property, String value, int source );

	/**
	*
	* Notifies new CSS selector.
	*
	* @param s new selector
	*
	*/
	void onSelector( Selector s );
}
