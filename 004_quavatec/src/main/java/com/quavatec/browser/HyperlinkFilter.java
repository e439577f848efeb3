/*
 * Decides for each hyperlink event whether it is filtered.
 */
package com.quavatec.browser;

import com.quavatec.html.event.HyperlinkEvent;

public interface HyperlinkFilter {
    public boolean isFiltered(HyperlinkEvent event);
}
