/*
 * Manages a tabbed display in which each tab node is mapped to the panel it controls. putPanel
 * fills the tab-to-panel table. setSelectedTab switches the visible panel by writing the hide
 * effect into the old panel's style and the show effect into the new one's. The selected tab's own
 * style is saved before the stylesheet's 'focus' style replaces it, and it is put back when
 * another tab gets selected. Tabs must be registered with putPanel before they are selected,
 * because a selection change looks up the panel of both the old and the new tab.
 */
package com.quavatec.pet.widgets;

import com.quavatec.style.Length;
import com.quavatec.style.PropertyKeys;
import com.quavatec.style.PropertySet;
import com.quavatec.style.StyleSheet;
import com.quavatec.xml.PrefixMapping;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.Node;

import java.util.Hashtable;

/**
 * In effect, a tabbed panel implementation.
 * <p>
 * The tab pane receives a set of tabs, each of which is associated with a
 * panel that it governs. When a tab gets selected, its panel is shown, while
 * the panel of the previously selected tab is hidden.
 */
public class TabPane extends Element {

    /**
     * Effect value written under PropertyKeys.EFFECT into the style of the panel whose tab loses
     * the selection.
     */
    static final Length HIDE_EFFECT =
        new Length(9, 0, 3000);

    /**
     * Effect value written under PropertyKeys.EFFECT into the style of the panel whose tab becomes
     * selected.
     */
    static final Length SHOW_EFFECT =
        new Length(29, 0, 3000);

    /** selected tab. */
    Node selectedTab;

    /** style of the selected tab before it got the focus style. */
    PropertySet savedFocus;

    /** tabs associated to their controlled panels. */
    Hashtable panelMap;

    /**
     * Creates a new <code>TabPane</code>.
     *
     * @param  attributes  The collected attributes.
     * @param  parent      The parent node.
     */
    public TabPane(AttributeCollector attributes, Element parent) {
        super("tabPane", attributes);
        panelMap = new Hashtable(32);
        setParent(parent);
    }

    /**
     * Sets the tab that is currently selected. The panel of the previously
     * selected tab (if any) gets the hide effect and the tab its old style
     * back; the panel belonging to the new selected tab gets the show effect,
     * and the tab takes its computed 'focus' style.
     *
     */
    public void setSelectedTab(Node tab) {
        // Reselecting the current tab returns at once, so savedFocus is never overwritten with the
        // focus style that tab already wears.
        if (selectedTab == tab) {
            return;
        }

        StyleSheet sheet = getContext().getStyleSheet();
        String media = null;
        if (sheet.getMediaType() != PrefixMapping.DEFAULT_VALUE.getValue()) {
            media = sheet.getMediaType();
            sheet.setMediaType(media);
        }

        //hide the previously visible panel inside the pane element
        if (selectedTab != null) {
            getPanel(selectedTab).getStyle().set(PropertyKeys.EFFECT,
                HIDE_EFFECT,
                3000);
            // Restores the style captured when this tab was selected, undoing its focus style.
            selectedTab.setStyle(savedFocus);
        }

        selectedTab = tab;

        //display the new selected panel
        if (selectedTab != null) {
            // Captured before the focus style is applied, so the next selection change can restore
            // it.
            savedFocus = selectedTab.getStyle();
            getPanel(selectedTab).getStyle().set(PropertyKeys.EFFECT,
                SHOW_EFFECT,
                3000);
            PropertySet style = sheet.getComputedStyle(selectedTab, "focus");
            // Without a computed focus style the tab keeps its current style, but it still becomes
            // the selected tab.
            if (style != null) {
                selectedTab.setStyle(style);
            }
        }

        if (media != null) {
            sheet.setMediaType(media);
        }
    }

    /**
     * Get the currently selected panel.
     *
     * @return  The panel associated to the currently selected tab.
     */
    public Node getSelectedPanel() {
        return selectedTab == null ? null : getPanel(selectedTab);
    }

    /**
     * Links a panel to a tab, owned by the pane.
     *
     * @param  tab    The tab.
     * @param  panel  The panel governed by the tab.
     */
    public void putPanel(Node tab, Node panel) {
        panelMap.put(tab, panel);
    }

    /**
     * Get the panel associated to a tab.
     *
     * @param  tab  The tab identifying the tab.
     *
     * @return      The panel identifying the panel.
     */
    public Node getPanel(Node tab) {
        return (Node) panelMap.get(tab);
    }
}
