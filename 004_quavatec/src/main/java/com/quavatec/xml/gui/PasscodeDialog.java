/*
 * Modal AWT dialog asking for a passcode: show centres it over the parent frame, pressing Enter in
 * the text field hides it, and getPasscode then returns the typed text.
 */
package com.quavatec.xml.gui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PasscodeDialog extends Dialog implements ActionListener {
	TextField passcodeField;
	
	public PasscodeDialog(Frame parent) {
		super(parent, "Enter Passcode", true);
		buildLayout();
	}
	
	void buildLayout() {
		add(new Label("Authorization key:"), "West");
		
		passcodeField = new TextField(10);
		add(passcodeField);
		passcodeField.addActionListener(this);
	}

	public void show() {
		Rectangle bounds = getBounds();
		Dimension dim = getParent().getSize();
		Point loc = getParent().getLocationOnScreen();
		
		// Half the size difference centres it: a parent 400 wide at x 100 with a dialog 200 wide
		// gives x = 100 + 100 = 200.
		bounds.x = loc.x + ((dim.width - bounds.width) >> 1);
		bounds.y = loc.y + ((dim.height - bounds.height) >> 1);
		
		passcodeField.setEnabled(true);
		setLocation(bounds.x, bounds.y);		
		super.show();
	}
	
	public void actionPerformed(ActionEvent e) {
		hide();
	}
	
	String getPasscode() {
		return passcodeField.getText();
	}
}
