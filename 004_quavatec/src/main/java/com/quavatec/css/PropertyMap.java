/*
 * Wraps a PropertySet that several maps can share: a new map retains the shared pool set, a copy
 * retains the source map's set, and every write first detaches a private set while refCount is
 * above 1. finalize releases this map's hold on the set.
 */
package com.quavatec.css;

public class PropertyMap
{
	static PropertySet pool = new PropertySet();
	PropertySet data;

	public PropertyMap()
	{
		synchronized ( PropertyMap.class )
		{
			data = pool.retain();
		}
	}

	public PropertyMap( PropertyMap map )
	{
		synchronized ( PropertyMap.class )
		{
			data = map.data.retain();
		}
	}

	public void finalize()
	{
		synchronized ( PropertyMap.class )
		{
			data.release();
			data = null;
		}
	}

	public CssValue[] getItems()
	{
		// Returns the set's own arrays directly; no copy is made here.
		return data.values;
	}

	public int[] getCounts()
	{
		return data.keys;
	}

	boolean containsPair( int key, int value )
	{
		return data.isSet( key, value );
	}

	public int size()
	{
		return data.size;
	}

	public CssValue getEntry( Integer p )
	{
		return data.get( p );
	}

	public CssValue getEntry( int p )
	{
		return data.get( p );
	}

	public CssValue getEntry( String s )
	{
		return data.get( s );
	}

	public void assignFrom( PropertyMap set, int precedence )
	{
		// Merging a map that shares this map's set is skipped, since it would only merge the set
		// with itself.
		if ( set.data != data )
		{
			synchronized ( PropertyMap.class )
			{
				if ( data.refCount > 1 )
					data = data.detach();
			}
			data.merge( set.data, precedence );
		}
	}

	public void setEntry( Integer p, CssValue l, int precedence )
	{
		setEntry( p.intValue(), l, precedence );
	}

	public void setEntryIfNotNull( int p, CssValue l, int precedence )
	{
		if ( l != null )
			setEntry( p, l, precedence );
	}

	public void setEntry( int p, CssValue l, int precedence )
	{
		synchronized ( PropertyMap.class )
		{
			if ( data.refCount > 1 )
				data = data.detach();
		}
		data.put( p, l, precedence );
	}

	public void removeEntry( int p )
	{
		synchronized ( PropertyMap.class )
		{
			if ( data.refCount > 1 )
				data = data.detach();
		}
		data.remove( p );
	}
}
