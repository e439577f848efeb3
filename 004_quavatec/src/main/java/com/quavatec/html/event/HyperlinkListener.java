/*
 * Callback that receives a HyperlinkEvent when a hyperlink is triggered.
 */
package com.quavatec.html.event;

import java.util.EventListener;

public interface HyperlinkListener extends EventListener {
  void hyperlinkTriggered(HyperlinkEvent event);
}
