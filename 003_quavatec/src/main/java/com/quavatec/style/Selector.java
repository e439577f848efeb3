/*
 * Represents a compound CSS selector as an ordered list of steps, leftmost first; each step has a
 * tag name, a combinator linking it to the step on its left, and optional attribute, class or
 * pseudo tests. Builders call addStep for each simple selector and then addClass or addAttribute,
 * which always act on the most recently added step, and specificity accumulates as they go.
 * Matching tests the rightmost step against the given node and then walks leftward, using navigate
 * to move to a parent or preceding sibling for each combinator.
 */
package com.quavatec.style;

import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.Node;

public class Selector
{
	/* Combinator values */
	public static final int COMBINATOR_NONE       = 0;
	/**
	 * Each step stores the combinator that joins it to the step on its left, so matches reads it
	 * from the right-hand step before moving to the left one.
	 */
	public static final int COMBINATOR_DESCENDANT = 1;
	public static final int COMBINATOR_CHILD      = 2;
	public static final int COMBINATOR_ADJACENT   = 3;

	/* Attribute comparison values */
	public static final int MATCH_ANY      = 0;
	/**
	 * Compared in matchesStep against the node's attribute value: EQUALS ignores case, CONTAINS is
	 * a substring test and PREFIX uses startsWith, while MATCH_ANY only needs the attribute to
	 * exist.
	 */
	public static final int MATCH_EQUALS   = 1;
	public static final int MATCH_CONTAINS = 2;
	public static final int MATCH_PREFIX   = 3;

	/**
	 * Added to specificity: addStep adds 1 for a non-universal name, addClass adds WEIGHT_CLASS,
	 * and addAttributeWeighted adds whatever weight the caller passes.
	 */
	public static final int WEIGHT_ELEMENT = 1;
	public static final int WEIGHT_CLASS = 10;
	public static final int WEIGHT_ID = 100;
	
	/**
	 * Sum of the weights added while building, so ul li with one class gives 1 + 1 + 10 = 12, and
	 * *.x gives 10 because the universal name adds nothing.
	 */
	int specificity;
	/**
	 * Grows by doubling in addStep, and only the first stepCount entries are valid.
	 */
	SelectorStep[] steps = new SelectorStep[2];
	int stepCount;
	/**
	 * Interned prefix taken from before a '|' in the first step's name, or null when there is
	 * none.
	 */
	String namespace;

	/**
	 * XOR of the step hashes, which depend only on step names, so selectors with the same names in
	 * a different order hash alike while equals still compares the steps in order.
	 */
	public int hashCode()
	{
		int result = 0;
		for (int i = 0; i < stepCount; i++)
			result ^= steps[i].hashCode();
		return result;
	}

	/**
	 * Equal when the step counts match and each step is the same object or equal position by
	 * position; namespace and specificity are not compared.
	 */
	public boolean equals(Object rhs)
	{
		if (rhs instanceof Selector)
		{
			Selector selector = (Selector)rhs;
			if (selector.stepCount == stepCount)
			{
				for (int i = 0; i < stepCount; i++)
					if (selector.steps[i] != steps[i] && !steps[i].equals(selector.steps[i]))
						return false;
				return true;
			}
		}
		return false;
	}

	public int getSpecificity()
	{
		return specificity;
	}

	public int getStepCount()
	{
		return stepCount;
	}

	/**
	 * Only the first step has a namespace prefix split off, so svg|rect stores namespace svg and
	 * step name rect, while a bar in a later step stays in its name. The name is interned so the
	 * identity test against "*" here and in matches works.
	 */
	public SelectorStep addStep(String name, int combinator)
	{
		if (stepCount == 0)
		{
			if (name.indexOf('|') != -1)
			{
				int index = name.indexOf('|');
				namespace = name.substring(0, index).intern();
				name = name.substring(index+1);
			}
		}
		SelectorStep step = new SelectorStep(name = name.intern(), combinator);
		// The array is full, so it is doubled, e.g. a third step grows it from 2 to 4 slots.
		if (stepCount >= steps.length)
		{
			/* Expand steps array */
			SelectorStep[] newSteps = new SelectorStep[stepCount << 1];
			System.arraycopy(steps, 0, newSteps, 0, stepCount);
			steps = newSteps;
		}
		steps[stepCount++] = step;
		if (name != "*")
			specificity++;
		return step;
	}

	public String getNamespace()
	{
		return namespace;
	}

	/**
	 * Needs at least one step. The last step's name is not checked here, because StyleSheet
	 * reaches selectors through indexes keyed by tag name, id, class or "*"; only its attribute
	 * tests are applied. Each earlier step is then sought from the current node through the
	 * right-hand step's combinator: a descendant combinator climbs parents until one matches,
	 * while child, adjacent and none allow a single candidate.
	 */
	public boolean matches(Node node)
	{
		SelectorStep lastStep = steps[stepCount-1];
		if (lastStep.getAttributeCount() > 0 && !matchesStep(lastStep, node, null))
			return false;
		int combinator = lastStep.getCombinator();
		/* Scan the steps of the selector */
		for (int i = stepCount-2; i >= 0; i--)
		{
			SelectorStep step = steps[i];
			/* See if there is an ancestor that matches this step */
			node = navigate(node, combinator);
			while (node != null)
			{
				// Step names are interned, so the identity test is a fast path before equals.
				if (step.name == "*" || node.getTagName() == step.name || node.getTagName().equals(step.name))
					if (step.getAttributeCount() == 0 || matchesStep(step, node, null))
						break;
				if (combinator == COMBINATOR_DESCENDANT)
					node = node.getParent();
				else
					return false;
			}
			// No ancestor or sibling satisfied this step, so the whole selector fails.
			if (node == null)
				return false;
			combinator = step.getCombinator();
		}
		return true;
	}

	/**
	 * Same walk as matches, except that the last step must carry attribute entries and must match
	 * with the pseudo name, so a rightmost step with no tests never matches here.
	 */
	public boolean matchesPseudo(Node node, String pseudo)
	{
		SelectorStep lastStep = steps[stepCount-1];
		if (lastStep.getAttributeCount() == 0 || !matchesStep(lastStep, node, pseudo))
			return false;
		int combinator = lastStep.getCombinator();
		/* Scan the steps of the selector */
		for (int i = stepCount-2; i >= 0; i--)
		{
			SelectorStep step = steps[i];
			/* See if there is an ancestor that matches this step */
			node = navigate(node, combinator);
			while (node != null)
			{
				if (step.name == "*" || node.getTagName() == step.name || node.getTagName().equals(step.name))
					if (step.getAttributeCount() == 0 || matchesStep(step, node, null))
						break;
				if (combinator == COMBINATOR_DESCENDANT)
					node = node.getParent();
				else
					return false;
			}
			if (node == null)
				return false;
			combinator = step.getCombinator();
		}
		return true;
	}

	/**
	 * Passes only when every entry matches, and the loop stops at the first failure. A pseudo
	 * entry is one whose name is the very pseudo string passed and whose value is EMPTY_ENTRY; it
	 * is skipped and only records that the pseudo was found, a flag that starts true when pseudo
	 * is null. Any other name must exist as an attribute on the node.
	 */
	boolean matchesStep(SelectorStep step, Node node, String pseudo)
	{
		int count = step.getAttributeCount();
		boolean result = true, pseudoFound = (pseudo == null);
		if (count > 0)
		{
			Attributes2 atts = step.attributes;
			for (int i = 0; result && i < count; i++)
			{
				String name = atts.getName(i);
				Attributes2.Attribute attribute = atts.getEntry(i);
				if (name == pseudo && attribute == Attributes2.EMPTY_ENTRY)
				{
					pseudoFound = true;
					continue;
				}
				String value = node.getAttribute(name);
				if (value != null)
				{
					if (attribute != Attributes2.EMPTY_ENTRY)
					{
						// The expected text is kept in the entry's name field; an EMPTY_ENTRY
						// value or a type outside these three cases accepts any value.
						switch (attribute.type)
						{
							case MATCH_EQUALS:
								result = value.equalsIgnoreCase(attribute.name);
								break;
							case MATCH_CONTAINS:
								result = value.indexOf(attribute.name) != -1;
								break;
							case MATCH_PREFIX:
								result = value.startsWith(attribute.name);
								break;
						}
					}
				}
				else
					result = false;
			}
		}
		return result && pseudoFound;
	}

	/**
	 * Any other character maps to 0, which is COMBINATOR_NONE.
	 */
	static int combinatorCode(char combinator)
	{
		switch (combinator)
		{
			case ' ':
				return COMBINATOR_DESCENDANT;
			case '>':
				return COMBINATOR_CHILD;
			case '+':
				return COMBINATOR_ADJACENT;
		}
		return 0;
	}

	/**
	 * Defaults to substring matching.
	 */
	public void addAttribute(String key, String value, int weight)
	{
		addAttributeWeighted(key, value, MATCH_CONTAINS, weight);
	}

	/**
	 * Requires an added step; the test goes on the last step and the weight is added to
	 * specificity.
	 */
	public void addAttributeWeighted(String key, String value, int type, int weight)
	{
		steps[stepCount-1].addAttribute(key, value, type);
		specificity += weight;
	}

	public void addClass(String name)
	{
		steps[stepCount-1].addClass(name);
		specificity += WEIGHT_CLASS;
	}

	public String getLastName()
	{
		return steps[stepCount-1].getName();
	}

	/**
	 * Gives the node against which the next step to the left is tested: the node itself for none,
	 * the parent for descendant and child, and for adjacent the previous sibling. A null result,
	 * from a missing parent, a first child with no previous sibling or an unknown combinator, ends
	 * the match.
	 */
	public Node navigate(Node node, int combinator)
	{
		Node result = null;
		switch (combinator)
		{
			case COMBINATOR_NONE:
				result = node;
				break;
			case COMBINATOR_DESCENDANT:
				result = node.getParent();
				break;
			case COMBINATOR_CHILD:
				result = node.getParent();
				break;
			case COMBINATOR_ADJACENT:
				Element element = node.getParent();
				if (element != null)
				{
					int index = element.indexOf(node);
					if (index == 0)
						result = null;
					else
						result = element.getChild(index-1);
				}
				break;
		}
		return result;
	}

	/**
	 * One simple selector, holding its interned name, the combinator to its left neighbour, and
	 * attribute tests created on the first addAttribute or addClass.
	 */
	public static class SelectorStep
	{
	   String name;
	   int combinator;
	   Attributes2 attributes;

		public SelectorStep(String name)
		{
			this(name, COMBINATOR_NONE);
		}

		public SelectorStep(String name, int combinator)
		{
			this.name = name;
			this.combinator = combinator;
		}

		/**
		 * Hashes the name alone, which stays consistent with equals because equal steps have equal
		 * names.
		 */
		public int hashCode()
		{
			return name.hashCode();
		}

		public boolean equals(Object rhs)
		{
			if (rhs instanceof SelectorStep)
			{
				SelectorStep step = (SelectorStep)rhs;
				if (step.combinator == combinator && step.name.equals(name))
					return attributes == null ? step.attributes == null : attributes.equals(step.attributes);
			}
			return false;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public void setCombinator(char value)
		{
			combinator = combinatorCode(value);
		}

		public int getCombinator()
		{
			return combinator;
		}

		int getAttributeCount()
		{
		   return attributes == null ? 0 : attributes.getSize();
		}

		void addAttribute(String key, String value, int matchType)
		{
			if (attributes == null)
				attributes = new Attributes2();
			attributes.add(key, value, matchType);
		}

		void addClass(String name)
		{
			if (attributes == null)
				attributes = new Attributes2();
			attributes.addName(name);
		}
	}
}
