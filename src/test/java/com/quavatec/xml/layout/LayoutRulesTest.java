/*
 * Checks two layout rules. The first is how a text box splits at word boundaries when the line
 * runs short, and how merge gives back the rest. The second is how TableLayout puts cells with
 * column and row spans onto its grid. Text boxes hang under an anonymous parent that supplies a
 * default FontSpec and black, so all widths come from that font.
 */
package com.quavatec.xml.layout;

import static org.junit.Assert.*;

import com.quavatec.css.FontSpec;
import com.quavatec.xml.dom.TextNode;
import java.awt.Color;
import java.awt.Graphics;
import org.junit.Test;

public class LayoutRulesTest {

  @Test
  public void textBreaksAtTheLastBlankThatFits() {
    Box2 parent = new Box2() {
      public void paint(Graphics g) {}
      public FontSpec getStyle() { return new FontSpec(); }
      public Color getColor() { return Color.black; }
    };
    String s = "alpha beta gamma";
    TextBox t = new TextBox(new TextNode(s.toCharArray(), 0, s.length()), parent);
    // Width of the whole text along dimension 0.
    int full = t.getWidth(0);
    // Splitting at the full width returns the same box, since everything fits.
    assertSame(t, t.split(full));
    // One pixel less forces a break after the last blank that fits, and the blank stays with the
    // first part.
    TextBox.WrappedText first = (TextBox.WrappedText) t.split(full - 1);
    assertEquals("alpha beta ", first.value);
    assertTrue(first.getWidth(0) <= full - 1);
    // Merging the first part yields what is left after it.
    assertEquals("gamma", ((TextBox.WrappedText) t.merge(first)).value);
    assertNull(t.split(t.getSizeFor(0) / 2));   // not even the first word fits

    GroupBox g = new GroupBox(parent);          // a group whose last word ends the line leaves nothing over
    g.addChild(new TextBox(new TextNode("one ".toCharArray(), 0, 4), g));
    g.addChild(new TextBox(new TextNode("alpha beta ".toCharArray(), 0, 11), g));
    TextBox fits = new TextBox(new TextNode("one alpha beta".toCharArray(), 0, 14), parent);
    // The split is made at the width of the same words measured as one box.
    assertNull(g.merge(g.split(fits.getWidth(0))));
  }

  /**
   * The spans are set before the cell joins its row, so the layout sees them.
   */
  static TableCell cell(AlignedBox2 row, int colSpan, int rowSpan) {
    TableCell c = new TableCell(row);
    c.colSpan = colSpan;
    c.rowSpan = rowSpan;
    row.addChild(c);
    return c;
  }

  @Test
  public void cellsArePlacedOnTheGridAroundSpans() {
    TableLayout grid = new TableLayout(null, 2);
    AlignedBox2 r1 = new AlignedBox2(null), r2 = new AlignedBox2(null), r3 = new AlignedBox2(null);
    // Row 1 has a across both columns, row 2 has b spanning two rows in column 0 with c beside it,
    // and row 3 has d, which must go right of b.
    TableCell a = cell(r1, 2, 1), b = cell(r2, 1, 2), c = cell(r2, 1, 1), d = cell(r3, 1, 1);
    BlockBox block = grid.addToBlock(null, r1);
    grid.addToBlock(block, r2);
    grid.addToBlock(block, r3);
    assertEquals(2, grid.getColumnCount());
    assertEquals(3, grid.getRowCount());
    assertEquals(1, c.col);
    assertEquals(2, d.row);
    assertEquals(1, d.col);                      // column 0 is still taken by b
    // Arguments are row then column; b is found at row 2 through its row span and a at column 1
    // through its column span.
    assertSame(b, grid.findCell(2, 0));
    assertSame(a, grid.findCell(0, 1));

    grid = new TableLayout(null, 2);              // a span stops at a column still taken on its row
    r1 = new AlignedBox2(null);
    r2 = new AlignedBox2(null);
    r3 = new AlignedBox2(null);
    cell(r1, 1, 1);
    cell(r1, 1, 2);
    // The second cell of r1 spans down into row 2 at column 1, so z's request for two columns is
    // cut to one.
    TableCell z = cell(r2, 2, 2), w = cell(r3, 1, 1);
    block = grid.addToBlock(null, r1);
    grid.addToBlock(block, r2);
    grid.addToBlock(block, r3);
    assertEquals(2, grid.getColumnCount());
    assertEquals(1, z.colSpan);
    assertEquals(1, w.col);                      // column 0 is still taken by z
  }
}
