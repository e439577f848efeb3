package com.quavatec.widget;

/**
 * Tracks at most one selected CCheckBox and gives the previously selected box an updateStatus call
 * whenever the selection changes.
 */
public class RadioGroup {
    CCheckBox selected;

    public synchronized void setSelectedCheckBox (CCheckBox cb) {
        // Reselecting the same box skips the updateStatus call.
        if (selected != null && selected != cb) {
            selected.updateStatus ();
        }
        selected = cb;
    }

    public String getSelectedCommand () {
        CCheckBox cb = selected;
        return cb == null ? null : cb.getActionCommand ();
    }
}
