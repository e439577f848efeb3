/*
 * Draws a check box, or a round radio button once a RadioGroup is attached, with an optional text
 * label, and toggles it on a mouse press. The checked flag is the only state. setState and
 * updateStatus change it, and selecting a box reports it to its group through setSelectedCheckBox.
 * Only updateStatus, reached from a mouse press, fires an action event; setState just repaints.
 */
package com.quavatec.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class CCheckBox extends Widget {

	private boolean checked;
	private String label;
	private RadioGroup radioGroup;

	public CCheckBox() {
		this(null, false);
	}

	public CCheckBox(boolean checked) {
		this(null, checked);
	}

	public CCheckBox(String label, boolean checked) {
		this.label = label;
		this.checked = checked;
		addListeners();
	}

	/**
	 * Set the radio button group for this check box. This allows the checkbox to operate as a radio
	 * button.
	 * 
	 * @param group
	 *            the group that this checkbox is to be associated with.
	 */
	public void setRadioGroup(RadioGroup group) {
		radioGroup = group;
		// A box that is already checked claims the selection in the new group at once.
		if (checked)
			radioGroup.setSelectedCheckBox(this);
	}

	public RadioGroup getRadioGroup() {
		return radioGroup;
	}

	/**
	 * Returns true if the checkbox is participating in a radio button group.
	 */
	public boolean isRadioButton() {
		return (radioGroup != null);
	}

	public boolean getState() {
		return checked;
	}

	public void setState(boolean state) {
		// Setting the current value again does nothing, and unchecking does not notify the group.
		if (state != checked) {
			checked = state;
			if (checked && (radioGroup != null))
				radioGroup.setSelectedCheckBox(this);
			repaint();
		}
	}

	public String getActionCommand() {
		String command = super.getActionCommand();
		return (command == null) ? label : command;
	}

	protected void computePreferredSize() {
		Font f = getFont();
		FontMetrics metrics = getFontMetrics(f);
		int textAscent = metrics.getHeight();

		// The box is as wide as the font ascent, sits left of the label, and is as tall as the
		// font height.
		Dimension size = new Dimension(metrics.getAscent(), textAscent);
		if (label != null) {
			size.width += metrics.stringWidth(label);
		}

		if (margin != null) {
			margin.resolve(textAscent);

			size.width += margin.leftPixels + margin.rightPixels;
			size.height += margin.topPixels + margin.bottomPixels;
		}

		if (padding != null) {
			padding.resolve(textAscent);

			size.width += padding.leftPixels + padding.rightPixels;
			size.height += padding.topPixels + padding.bottomPixels;
		}

		if (border != null) {
			size.width += border.leftWidth + border.rightWidth;
			size.height += border.topWidth + border.bottomWidth;
		}

		preferredSizeCache = size;
	}

	private void drawBox(Graphics g, int x, int y, int size) {
		g.setColor(Color.gray);
		if (radioGroup == null) {
			g.draw3DRect(x, y, size, size, false);
		} else {
			g.drawOval(x, y, size, size);
		}

		if (checked) {
			g.setColor(Color.black);
			// The mark is inset 3 pixels and is 5 pixels smaller than the box, so the 11-pixel box
			// from paintContent gets a 6-pixel fill.
			size -= (2 * 2 + 1);
			x += 3;
			y += 3;
			if (radioGroup == null) {
				g.fillRect(x, y, size, size);
			} else {
				g.fillOval(x, y, size, size);
			}
		}
	}

	/**
	 * paints the label and box
	 */
	protected void paintContent(Graphics g, int x, int y, int w, int h) {
		g.setColor(getForeground());

		FontMetrics fontMetrics = getFontMetrics(getFont());
		int lineHeight = fontMetrics.getAscent();

		if (label != null) {
			g.setFont(getFont());
			// The label starts one ascent to the right of x, which leaves room for the fixed
			// 11-pixel box drawn at y + 4.
			g.drawString(label, x + lineHeight, y + lineHeight);
		}
		drawBox(g, x, y + 4, 11);
	}

	public void updateStatus() {

		checked = !checked;

		if (radioGroup != null) {
			radioGroup.setSelectedCheckBox(this);
		}

		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());

		fireActionEvent(event);

		repaint();
	}

	private void addListeners() {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (isEnabled()) {
					// if radioGroup is null then this is a normal checkbox
					// otherwise check if the radio group is 'unselected'
					if ((getRadioGroup() == null) || (getState() == false)) {
						updateStatus();
					}
				}
			}
		});
	}

}
