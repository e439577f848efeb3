/*
 * Gathers a run of child boxes into one container whose placement is computed by the GridLayout
 * kept in content. Children go into a growable array through addChild2. Most size queries are
 * answered by that layout or by the parent.
 */
package com.quavatec.xml.layout;

import com.quavatec.style.BoxSides;
import com.quavatec.style.Length;

public class BlockContainer extends ContainerBox
{
    int spacingY;
    int spacingX;

    public BlockContainer(RenderBox parent)
    {
        this.parent = parent;
        children = new RenderBox[2];
        content = new GridLayout(this);
    }

    protected void detach()
    {
        children = null;
        parent = null;
    }

    protected void setFlags(boolean a, boolean b)
    {
        content.setHovered(a, b);
    }

    /**
     * Only the first child is screened. An empty TextBox or TextFragment is refused if trimming
     * its leading space reports false, and a non-empty ChildGroup is refused if it has no content;
     * false means nothing was stored.
     */
    boolean addChild2(RenderBox child)
    {
        if (childCount == 0) {
            if (child.isEmpty()) {
                if (child instanceof TextBox) {
                    if (! ((TextBox)child).trimLeadingSpace())
                        return false;
                } else if (child instanceof TextBox.TextFragment && ! ((TextBox.TextFragment)child).trimSpace()) {
                    return false;
                }
            } else if (child instanceof ChildGroup && ! ((ChildGroup)child).hasContent()) {
                return false;
            }
        }
        // Capacity doubles when full, starting from 2, so the third child grows the array to 4.
        // detach sets children to null, so no child can be added after it.
        if (childCount >= children.length) {
            RenderBox[] newBoxes = new RenderBox[childCount << 1];
            System.arraycopy(children, 0, newBoxes, 0, childCount);
            children = newBoxes;
        }
        children[childCount ++] = child;
        return true;
    }

    protected float getMetric(int a)
    {
        return (a == 0) ? parent.getMetric(0): content.getOpacity(1);
    }

    /**
     * 144 is 0x90, so FlowLayout's test of bit 0x10 is true for this kind and its tests of bits 1
     * and 0x40 are false.
     */
    public int getKind()
    {
        return 144;
    }

    /**
     * Zero offsets leave sides untouched; otherwise x goes into sides.bottom and y into
     * sides.right, and the insets are recomputed from them.
     */
    void setOffset2(int x, int y)
    {
        if (x != 0 || y != 0) {
            if (sides == null)
                sides = new BoxSides();
            sides.bottom = new Length(x, 10);
            sides.right = new Length(y, 10);
            content.computeInsets(this);
        }
    }

    protected int getPaddingTop()
    {
        return spacingX;
    }

    protected int getPaddingRight()
    {
        return spacingY;
    }

    /**
     * False only for flag 1, so in ColumnLayout a BlockContainer takes the full width and never
     * receives extra stretch height.
     */
    protected boolean hasFlag(int flag)
    {
        return flag != 1;
    }

    protected int getMarginLeft()
    {
        return content.getTopExtent();
    }

    protected int getMarginBottom()
    {
        return content.getBottomExtent();
    }
}
