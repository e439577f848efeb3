/*
 * Builds the browser toolbar: one row of seven image buttons, a stretching filler and a progress
 * sign. The static initializer loads the button images and fifteen progress-sign frames once, from
 * FeatureController.sImgPath. Reading that field initializes FeatureController, whose constructor
 * fills it in. The owner attaches one shared listener through setListeners and turns the history
 * and reload buttons on or off by command name through setEnabled(String, boolean).
 */
package com.quavatec.app.browser;

import com.quavatec.widget.CButton;
import com.quavatec.widget.ProgressSign;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ControlPanel extends JPanel {

/**
 * Indexed like myButtons (0 Back, 1 BackMore, 2 Forward, 3 ForMore, 4 Stop, 5 Reload, 6 New); the
 * listeners in FeatureController dispatch on these strings.
 */
static String[] btnCommands = {"Back", "BackMore", "Forward", "ForMore", "Stop", "Reload", "New" };

static Image[] btnImages = new Image[10];

static Image[] psImages;

static final int NUMBUTTONS = 7;

CButton[] myButtons = new CButton[NUMBUTTONS];

ProgressSign ps;

static {
String sImgPath = FeatureController.sImgPath;
// get button images
Toolkit tk = Toolkit.getDefaultToolkit();
try {
  // getImage does not load the file here; only a malformed URL throws, which skips the remaining
  // slots and leaves them null.
  btnImages[0] = tk.getImage(new URL(sImgPath + "Back.jpg"));
  btnImages[1] = tk.getImage(new URL(sImgPath + "ActiveBack.jpg"));
  btnImages[2] = tk.getImage(new URL(sImgPath + "Forward.jpg"));
  btnImages[3] = tk.getImage(new URL(sImgPath + "ActiveForward.jpg"));
  btnImages[4] = tk.getImage(new URL(sImgPath + "Stop.jpg"));
  btnImages[5] = tk.getImage(new URL(sImgPath + "Reload.jpg"));
  btnImages[6] = tk.getImage(new URL(sImgPath + "New.jpg"));
  btnImages[7] = tk.getImage(new URL(sImgPath + "ActiveReload.jpg"));
  btnImages[8] = tk.getImage(new URL(sImgPath + "inadn.gif"));
  btnImages[9] = tk.getImage(new URL(sImgPath + "adn.gif"));
} catch(Exception e) {
  System.out.println("Image file not found");
}

// get progress sign images
psImages = new Image[15];
try{
  for (int i = 0; i < 15; i++) {
    psImages[i] = tk.getImage(new URL(sImgPath + "PSign" + i + ".jpg"));
  }
} catch (Exception ex) {
}
}

/**
 Constructor.
 */
public ControlPanel() {
  super();
  setBackground(Color.lightGray);
  setLayout(new GridBagLayout());
  setupProgressSign();
  setupButtons();
}

/**
 * waitForAll blocks the constructor until all fifteen frames are loaded, so ProgressSign gets
 * loaded images; any failure is swallowed and the array is handed over anyway.
 */
private void setupProgressSign() {
  try {
    MediaTracker mt = new MediaTracker(this);
    for (int i = 0; i < 15; i++) {
      mt.addImage(psImages[i], i);
    }
    mt.waitForAll();
  } catch (Exception ex) {
  }
  ps = new ProgressSign();
  ps.setImages(psImages);
}

private void setupButtons() {

  // has history back button
  myButtons[0] = new CButton(btnImages[1], btnImages[0]);

  // back more popup button
  myButtons[1] = new PopupButton(btnImages[9],btnImages[8]);

  // has popup forward button
  myButtons[2] = new CButton(btnImages[3], btnImages[2]);

  // forward more button
  myButtons[3] = new PopupButton(btnImages[9], btnImages[8]);


  // stop button
  myButtons[4] = new CButton(btnImages[4], btnImages[4]);
  // reload button
  myButtons[5] = new CButton(btnImages[7], btnImages[5]);
  // new button
  myButtons[6] = new CButton(btnImages[6], btnImages[6]);

  for (int i = 0; i < NUMBUTTONS; i++) {
    // Only Stop (4) and New (6) start enabled; the rest stay off until setEnabled(String, boolean)
    // turns them on.
    if (i != 4 && i != 6)
      myButtons[i].setEnabled(false);
  }
  // use GridBag manager for easy layout
  GridBagConstraints gbc = new GridBagConstraints();
  // A RELATIVE column on a fixed row 0 puts each added component to the right of the previous one.
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = 0;

  // attach button actions and add buttons to panel
  for (int i = 0; i < NUMBUTTONS; i++) {
    (myButtons[i]).setActionCommand(btnCommands[i]);
    add(myButtons[i], gbc);
  }

  // add empty component for compensation
  JComponent filler = new JPanel();
  filler.setBackground(getBackground());
  // Only the filler has weight, so it takes all spare width and pushes the progress sign to the
  // right edge; weightx is reset to 0 below so ps keeps its own width.
  gbc.weightx = 1.0;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  add(filler, gbc);

  gbc.weightx = 0.0;
  gbc.insets = new Insets(2, 2, 2, 2);
  add(ps, gbc);
}

/**
 Set button event listeners, ProgressSign is not included.
 */
public void setListeners(ActionListener listener) {
// attach button actions
  for (int i = 0; i < NUMBUTTONS; i++) {
    (myButtons[i]).addActionListener(listener);
  }
}

public ProgressSign getProgressSign() {
  return ps;
}

/**
 * Case-insensitive: Back and Forward switch both the plain and the popup button of that direction,
 * Reload switches index 5, and any other command, Stop and New included, is ignored.
 */
public void setEnabled(String command, boolean tf) {
  if (command.equalsIgnoreCase("Back")) {
    myButtons[0].setEnabled(tf);
    myButtons[1].setEnabled(tf);
  } else if (command.equalsIgnoreCase("Forward")) {
    myButtons[2].setEnabled(tf);
    myButtons[3].setEnabled(tf);
  } else if (command.equalsIgnoreCase("Reload")) {
    myButtons[5].setEnabled(tf);
  }
}
}
