package com.quavatec.css;

import com.quavatec.style.Attributes2;
import com.quavatec.xml.dom.Element;
import com.quavatec.xml.dom.Node;

/**
  *  Class representing a css selector. A selector has an array
  * of SelectorPart objects, each with its own combinator. The last
  * part in the array is the terminal (rightmost) simple selector.
  *
 **/
public class Selector {

	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;

	public static final int COMB_NONE = 0;
	public static final int COMB_DESCENDANT = 1;
	public static final int COMB_CHILD = 2;
	public static final int COMB_ADJACENT = 3;

	public static final int ELEMENT_WEIGHT = 1;  // weight of element = 1
	public static final int CLASS_WEIGHT = 10;  // weight of class = 10
	public static final int ID_WEIGHT = 100;    // weight of id = 100

	int specificity;   

	SelectorPart[] parts = new SelectorPart[2];
	int partCount;

	/**
	 *  Construct a new Selector.
	 */
	public Selector() {
	}

	public int hashCode() {
		int hc = 0;
		for ( int i = 0; i < partCount; ) {
			hc = hc ^ parts[ i++ ].hashCode();
		}
		return hc;
	}

	public boolean equals( Object other ) {
		if (!(other instanceof Selector)) return false;
		Selector av = (Selector)other;
		if (av.partCount != partCount) return false;
		for ( int i = 0; i < partCount; i++ ) {
			if ( av.parts[ i ] != parts[ i ] && !parts[ i ].equals( av.parts[ i ] ) ) return false;
		}
		return true;
	}

	public int getSpecificity() {
		return specificity;
	}

	/**
	 *  Return the number of parts in the selector.
	 */
	public int size() {
		return partCount;
	}

	/**
	 *  Add a tag to the selector.
	 */
	public SelectorPart addPart( String tag, int combinator ) {

		// create a new selectorpart
		SelectorPart sp = new SelectorPart( tag.intern(), combinator );

		// expand parts array if necessary
		if ( partCount >= parts.length ) {
			SelectorPart[] tst = new SelectorPart[ partCount << 1 ];
			System.arraycopy( parts, 0, tst, 0, partCount );
			parts = tst;
		}

		// add to parts list
		parts[ partCount++ ] = sp;
		specificity += ELEMENT_WEIGHT;

		return sp;
	}

	/**
	 *  Figure out if the selector matches a node in the xml tree.
	 */
	public boolean matches( Node m ) {

		// tracking variables, start with last part
		Node t = m;
		SelectorPart part = parts[ partCount - 1 ];
		int comb = part.getCombinator();

		// check if it at least matches the last compound selector
		if ( part.conditionCount() > 0 && !matchesPart( part, m, null ) ) return false;

		// now go through the remaining array in reverse order (right to left)
		for ( int i = partCount - 2; i >= 0; i-- ) {

			// get part and related element
			part = parts[ i ];
			t = relatedElement( t, comb );
			if ( t == null ) return false;

			// make sure tags match or that the combinator is ' '
			if ( part.tag != "*" && ( t == null || !t.getTagName().equals( part.tag ) ) ) {
				if ( t == null || comb != COMB_DESCENDANT ) return false;
				do {
					if ( ( t = t.getParent() ) == null ) return false;
				} while ( !t.getTagName().equals( part.tag ) );
			}

			// now match the rest of this part, if applicable
			if ( part.conditionCount() > 0 && !matchesPart( part, t, null ) ) return false;
			comb = part.getCombinator();
		}

		// looks like we have a winner
		return true;
	}


	/**
	 *  This function is virtually identical to matches except that
	 * it requires a pseudo argument as well as the node. It currently only handles
	 * the simple case of matching a selector in which this argument is the 
	 * terminal selector.
	 *
	 * @param m the node to match against
	 * @param pseudo the pseudo class (ie a:vlink) to match
	 * @return true if the selector matches
	 */
	public boolean matchesPseudo( Node m, String pseudo ) {

		SelectorPart part = parts[ partCount - 1 ];

		// if there are no conditions or the pseudo doesn't match, fail
		if ( part.conditionCount() != 0 && matchesPart( part, m, pseudo ) ) {

			// we're ok: get combinator and move leftwards
			Node t = m;
			int comb = part.getCombinator();
			for ( int i = partCount - 2; i >= 0; i-- ) {

				// get part and related element
				part = parts[ i ];
				t = relatedElement( t, comb );
				if ( t == null ) return false;

				// make sure tags match or that the combinator is ' '
				if ( part.tag != "*" && ( t == null || !t.getTagName().equals( part.tag ) ) ) {
					if ( t == null || comb != COMB_DESCENDANT ) return false;
					do {
						if ( ( t = t.getParent() ) == null ) return false;
					} while ( !t.getTagName().equals( part.tag ) );
				}

				// now match the rest of this part, if applicable
				if ( part.conditionCount() > 0 && !matchesPart( part, t, null ) ) return false;
				comb = part.getCombinator();
			}

			// looks like we have a winner
			return true;

		} else return false;
	}


	/**
	 *  Check whether the conditions of a part match a node, and the
	 * pseudo class too if one is given.
	 */
	boolean matchesPart( SelectorPart sp, Node t, String pseudo ) {

		// if we turn this false, we don't have a match
		boolean ok = true, 
				psok = pseudo == null;           // match pseudo if no pseudo

		// look at conditions
		int cc = sp.conditionCount();
		if ( cc > 0 ) {
			Attributes2 con = sp.conditions;

			// see if all conditions match
			for ( int i = 0; ok && i < cc; i++ ) {

				// get condition and value of corresponding attribute
				String attr = con.getName( i );
				Attributes2.Attribute con2 = con.getEntry( i );

				// we have a pseudo property name if the names are the same and our value is the default
				if ( attr == pseudo && con2 == Attributes2.EMPTY_ENTRY ) psok = true;
				else {

					// normal attribute: see if the attribute is there
					String val = t.getAttribute( attr );
					if ( val == null ) ok = false;
					else {

						// see if value matches. If value is the default, we have a class condition,
						// and we don't need to test because the attribute is there
						if ( con2 != Attributes2.EMPTY_ENTRY ) {

							switch ( con2.type ) {
							case Selector.LEVEL_ONE: ok = val.equalsIgnoreCase( con2.name ) || ( attr.equals( "class" ) && ( " " + val.toLowerCase() + " " ).indexOf( " " + con2.name.toLowerCase() + " " ) != -1 ); break;
							case Selector.LEVEL_TWO: ok = val.indexOf( con2.name ) != -1; break;
							case Selector.LEVEL_THREE: ok = val.startsWith( con2.name ); break;
							}
						}
					}
				}
			}
		}
		return psok && ok;
	}

	/**
	 *  Convert a combinator character into an int.
	 */
	static int combinatorOf( char c ) {
		int comb = COMB_NONE;
		switch ( c ) {
		case ' ': 
			comb = COMB_DESCENDANT;
			break;
		case '+':
			comb = COMB_ADJACENT;
			break;
		case '>':
			comb = COMB_CHILD;
			break;
		}

		return comb;
	}

	public void addAttribute( String name, String value, int sw ) {
		addAttribute( name, value, LEVEL_TWO, sw );
	}

	public void addAttribute( String name, String value, int op, int sw ) {
		parts[ partCount - 1 ].addCondition( name, value, op );
		specificity += sw;
	}

	public void addClass( String cls ) {
		parts[ partCount - 1 ].addClassCondition( cls );
		specificity += CLASS_WEIGHT;
	}


	/**
	 *  Get the tag value for the last part
	 */
	public String getLastTag() {
		return parts[ partCount - 1 ].getTag();
	}

	// move from the current node in the indicated direction
	public Node relatedElement( Node node, int comb ) { 
		Node related = null;

		switch ( comb ) {
		case COMB_NONE:
			related = node;
			break;
		case COMB_DESCENDANT: 
		case COMB_CHILD: 
			related = node.getParent();
			break;
		case COMB_ADJACENT:
			Element parent = node.getParent();
			if ( parent != null ) {
				int idx = parent.indexOfChild( node );
				related = idx == 0 ? null : parent.getChild( idx - 1 );
			}
		}
		return related;
	}


	/** 
	 *  Represents a simple selector: a tag, a combinator
	 * and an optional list of conditions.
	 */
	public static class SelectorPart {
		String tag;
		int combinator;

		Attributes2 conditions;

		// create a part from a tag
		public SelectorPart( String tag ) {
			this( tag, COMB_NONE );
		}

		// create a part from a tag and combinator
		public SelectorPart( String t, int comb ) {
			tag = t;
			combinator = comb;
		}

		public int hashCode() { return tag.hashCode(); }

		public boolean equals( Object other ) {
			if (!(other instanceof SelectorPart)) return false;
			SelectorPart av = (SelectorPart)other;
			if ( av.combinator == combinator && av.tag.equals( tag ) ) {
				if ( conditions == null ) return av.conditions == null;
				else return conditions.equals( av.conditions );
			} else return false;
		}

		public String getTag() {
			return tag;
		}

		public void setTag( String tag ) {
			this.tag = tag;
		}

		public void setCombinator( char combin ) {
			combinator = combinatorOf( combin );
		}

		public int getCombinator() {
			return combinator;
		}

		int conditionCount() {
			return conditions == null ? 0 : conditions.getSize();
		}

		void addCondition( String attName, String attValue, int op ) {
			if ( conditions == null ) 
				conditions = new Attributes2();
			conditions.add( attName, attValue, op );
		}

		void addClassCondition( String className ) {
			if ( conditions == null ) 
				conditions = new Attributes2();
			conditions.addName( className );
		}
	}

}
