/*
 * Builds a box whose content sits in TableCell children and is positioned by alignment fractions.
 * Construction and wrapChild both gather runs of non-cell boxes into one anonymous TableCell,
 * recognised by its null node, while cells with a node stay separate. onStylesApplied turns the
 * HTML valign, align and bgcolor attributes into style entries. applyRule reads the vertical-align
 * and text-align entries back, and getFloat reports them as fractions from 0 to 1.
 */
package com.quavatec.xml.layout;

import com.quavatec.css.CssConstants;
import com.quavatec.css.CssValue;
import com.quavatec.css.CssValues;
import com.quavatec.css.PropertyMap;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.Namespace;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.dom.TextNode;
import java.awt.Color;

public class AlignedBox2 extends CompositeBox {
  CssValue alignValue;
  float verticalAlign;

  /**
   * Creates an empty box with no node and room for two children, without calling buildChildren.
   */
  public AlignedBox2(Box2 parent) {
    this.parent = parent;
    children = new Box2[2];
  }

  public AlignedBox2(LayoutFactory factory, Node node, Box2 parent, GrowableArray context) {
    super(factory, node, parent, context);
  }

  protected void buildChildren(LayoutFactory factory, GrowableArray context) {
    CompositeBox generator = this;
    int len = node.getChildCount();
    children = new Box2[len];
    for (int i = 0; i < len; i++) {
      Node child = node.getChild(i);
      // Unlike the base class, a lone-space text node is dropped at any position, not only at the
      // ends.
      if (child.getTagName() == "CDATA") {
        TextNode tnode = (TextNode) child;
        if (tnode.getLength() == 1 && tnode.charAt(0) == ' ')
          continue;
      }
      Box2 box = factory.createNode(child, generator, context);
      if (box != null) {
        // boxes that are not cells are collected into an anonymous cell
        if (box.getKind() != TYPE_CELL) {
          TableCell cell;
          if (childCount > 0) {
            cell = (TableCell) children[childCount-1];
            if (cell.getNode() != null) {
              cell = new TableCell(this);
              children[childCount++] = cell;
            }
          }
          else {
            cell = new TableCell(this);
            children[childCount++] = cell;
          }
          cell.addChild(box);
        }
        else
          children[childCount++] = box;
      }
    }
  }

  /**
   * Adds one box after construction. A non-cell box joins the last anonymous cell if there is one,
   * otherwise a new anonymous cell, and is reparented to that cell.
   */
  void wrapChild(Box2 box) {
    if (box.getKind() != TYPE_CELL) {
      TableCell container;
      if (childCount > 0) {
        container = (TableCell) children[childCount-1];
        if (container.getNode() != null)
          container = new TableCell(this);
      }
      else
        container = new TableCell(this);
      container.addChild(box);
      box.parent = container;
      box = container;
    }
    // A reused anonymous cell is already the last child, so this check keeps it from being added
    // twice.
    if (childCount == 0 || children[childCount-1] != box) addChild(box);
  }

  protected boolean canMerge(Box2 oldChild, Box2 newChild) {
    // When the base class has swapped newChild into oldChild's slot, the new cell takes the old
    // one's grid row, column, spans, alignment, padding and border, so it fills the same place;
    // both boxes must be TableCells.
    boolean result = super.canMerge(oldChild, newChild);
    if (result) {
      TableCell cell1 = (TableCell) oldChild;
      TableCell cell2 = (TableCell) newChild;
      cell2.row = cell1.row;
      cell2.rowSpan = cell1.rowSpan;
      cell2.col = cell1.col;
      cell2.colSpan = cell1.colSpan;
      cell2.verticallyAligned = cell1.verticallyAligned;
      cell2.paddingBox = cell1.paddingBox;
      cell2.borderStyle = cell1.borderStyle;
    }
    return result;
  }

  protected void onStylesApplied(GrowableArray context) {
    String val = node.getAttributeNS(Namespace.HTML.uri, "valign");
    if (val != null) {
      // The attribute is lower-cased and interned so the == tests against string literals can
      // match.
      CssValue value = CssValue.parseVerticalAlign(val.toLowerCase().intern());
      if (value != null)
        node.ensureUserData().setEntry(CssConstants.KEY_VERTICAL_ALIGN, value, 2);
    }
    val = node.getAttributeNS(Namespace.HTML.uri, "align");
    if (val != null) {
      val = val.toLowerCase().intern();
      int key = CssConstants.KEY_TEXT_ALIGN;
      if (val == "right")
        node.ensureUserData().setEntry(key, CssValue.right, 2);
      else if (val == "center" || val == "middle")
        node.ensureUserData().setEntry(key, CssValue.center, 2);
    }
    val = node.getAttributeNS(Namespace.HTML.uri, "bgcolor");
    if (val != null) {
      PropertyMap props = node.ensureUserData();
      Color color = CssValues.parseColor(val);
      // The color is appended to the shared context, and the CssValue holds what context.add
      // returns, not the color itself.
      CssValue value = new CssValue(context.add(color), 21, 2);
      props.setEntry(CssConstants.KEY_BACKGROUND_COLOR, value, 2);
    }
  }

  public void applyRule(PropertyMap props, GrowableArray context) {
    CssValue value = props.getEntry(CssConstants.KEY_VERTICAL_ALIGN);
    // Only type 0 values are mapped: 40 gives 0.0, 42 gives 1.0 and any other value 0.5. Values of
    // other types leave verticalAlign unchanged.
    if (value != null && value.getType() == 0) {
      switch (value.getValue()) {
      case 40:
        verticalAlign = 0.0f;
        break;
      case 42:
        verticalAlign = 1.0f;
        break;
      default:
        verticalAlign = 0.5f;
        break;
      }
    }
    alignValue = props.getEntry(CssConstants.KEY_TEXT_ALIGN);
    super.applyRule(props, context);
  }

  public Box2 hitTest(int x, int y) {
    return this;
  }

  public int getKind() {
    return TYPE_ALIGNED;
  }

  protected float getFloat(int index) {
    // Index 0 gives the horizontal fraction: 23 gives 1.0, 61 gives 0.5 and anything else 0.0.
    // With no text-align entry, the parent's value is used. Every other index returns
    // verticalAlign.
    if (index == 0) {
      if (alignValue != null) {
        float result = 0.0f;
        switch (alignValue.getValue()) {
        case 23:
          result = 1.0f;
          break;
        case 61:
          result = 0.5f;
          break;
        default:
          break;
        }
        return result;
      }
      return parent.getFloat(0);
    }
    return verticalAlign;
  }
}
