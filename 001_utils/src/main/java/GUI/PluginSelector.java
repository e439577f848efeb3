package GUI;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Clears the selection of one or two lists whenever the selection of the
 * list it listens to changes.
 */
public class PluginSelector implements ListSelectionListener {

  private JList jl1;

  private JList jl2;
  public PluginSelector(JList list) {
    jl1 = list;
    jl2 = null;
  }

  public PluginSelector(JList list1, JList list2) {
    jl1 = list1;
    jl2 = list2;
  }

  public void valueChanged(ListSelectionEvent e) {
    jl1.clearSelection();

    if(jl2 != null) jl2.clearSelection();
  }
}
