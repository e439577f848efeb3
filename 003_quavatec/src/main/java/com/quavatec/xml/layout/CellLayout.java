/*
 * Lays out a row of two cells. computeMinSize sums the children's measures into preferred and
 * minimum widths. distributeWidths splits the given width between the first two children by their
 * declared percentages, and distributeHeights gives every child the full height at offset 0.
 * Results go into the inherited arrays widths2, xOffsets, heights2 and yOffsets.
 */
package com.quavatec.xml.layout;

import com.quavatec.style.Length;

public class CellLayout extends GridLayout
{

	public CellLayout(ContainerBox owner) {
		super(owner);
	}

	/**
	 * A negative padding means prepare has not yet run. q sums the getMeasure(0) values and mp the
	 * measure(0) values, and n counts children with flag 0. A non-percent declared width overrides
	 * both sums. Example: 100 at a REZoomFactor of 150 gives 150, or mp if mp is larger.
	 */
	void computeMinSize() {
		if (padding < 0) {
			prepare(owner);
		}
		hasMinWidth = true;
		RenderBox[] boxes = owner.getChildren();
		int i, l = boxes.length, p, q=0, mp=0, n=0;
		if (widths2 == null || widths2.length < l) {
			allocateArrays(l);
		}
		for(i=0; i<l;) {
			RenderBox comp = boxes[i++];
			p = comp.getMeasure(0); q += p;
			p = comp.measure(0); mp += p;
			if ( comp.hasFlag(0) ) {
				n++;
			}
		}
		if (owner.declaredWidth != null && owner.declaredWidth.getUnit() != 1) {
			q = Math.max(owner.declaredWidth.resolve(owner.getStyle().getSize())*owner.getPage().getREZoomFactor()/100, mp);
			mp = q;
		}
		preferredSizes[0] = q + padding;
		minSizes[0] = mp + padding;
		totalPercent = n;
	}

	/**
	 * Reads only the first two boxes. Extra space is shared by percentage: sx 500 over a base sum
	 * of 300 with shares 30 and 10 gives +150 and +50. Without percentages, a box of kind 589840
	 * keeps getMeasure(0) and the other takes the remainder.
	 */
	void distributeWidths(RenderBox[] boxes, int sx, float z) {
		int l = boxes.length;
		if (l == 1) {
			xOffsets[0] = 0;
			widths2[0] = sx;
		} else if (l > 0) {
			int i, j, k, m = 0, p = 0, q = 0, r = 0;
			int[] shares = new int[2];
			RenderBox comp;
			Length w;
			for(i=0; i<2;) {
				comp = boxes[i];
				w = ((StyledBox)comp).declaredWidth;
				if (w!=null && w.getUnit() == 1) {
					p += shares[i] = w.getValue();
				}
				q = comp.getMeasure(0); m += q;
				q = comp.measure(0); r += q;
				i++;
			}
			if (p>0) {
				if (sx>=m) {
					j = 0; i = sx-m;
					k = 0;
					while(k < 2) {
						xOffsets[k] = j;
						widths2[k] = boxes[k].getMeasure(0);
						if (shares[k] > 0) {
							widths2[k] += i*shares[k]/p;
						}
						j += widths2[k];
						k++;
					}
				} else if (sx>=r) {
					j = 0; i = sx-r;
					k = 0;
					while(k < 2) {
						xOffsets[k] = j;
						widths2[k] = boxes[k].measure(0);
						if (shares[k] > 0) {
							widths2[k] += i*shares[k]/p;
						}
						j += widths2[k];
						k++;
					}
				} else {
					j = 0;
					k = 0;
					while(k < 2) {
						xOffsets[k] = j;
						widths2[k] = boxes[k].measure(0);
						j += widths2[k];
						k++;
					}
				}
			} else {
				comp = null; i = 0;
				while(i < 2) {
					comp = boxes[i];
					if (comp.getKind() == 589840) {
						widths2[i] = comp.getMeasure(0);
						break;
					}
					i++;
				}
				if (i == 2) {
					i = 0;
					widths2[0] = boxes[0].getMeasure(0);
				}
				widths2[1-i] = sx-widths2[i];
				xOffsets[1] = widths2[0];
			}
		}
	}

	/**
	 * Every child gets the full height sxSize at y offset 0.
	 */
	void distributeHeights(RenderBox[] boxes, int sxSize) {
		int i, l = boxes.length;
		for (i = 0; i < l; i++) {
			RenderBox comp = boxes[i];
			heights2[i] = sxSize;
			yOffsets[i] = 0;
		}
	}
}
