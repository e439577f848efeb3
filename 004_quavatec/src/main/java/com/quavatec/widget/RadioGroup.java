package com.quavatec.widget;

public class RadioGroup {
    CCheckBox selected;

    public synchronized void setSelectedCheckBox (CCheckBox cb) {
        if (selected != null && selected != cb) {
            selected.updateStatus ();
        }
        selected = cb;
    }

    public String getSelectedCommand () {
        return selected.getActionCommand ();
    }
}
