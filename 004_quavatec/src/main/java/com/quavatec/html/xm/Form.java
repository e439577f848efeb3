/*
 * Collects an HTML form's fields, gives each a widget, and turns their state into a request.
 * Fields are registered with addElement in document order, which is also the order of the query.
 * createWidget builds a widget per field and records it in widgets, and radio buttons with the
 * same name share one RadioGroup. reset copies the document's initial values back into the
 * widgets; getQuery reads the widgets, or the attributes of fields without one, into a URL-encoded
 * string. submit resolves the action against the viewer's page and fires a HyperlinkEvent; submit
 * and reset buttons call these from their own listeners.
 */
package com.quavatec.html.xm;

import com.quavatec.html.HtmlUtil;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.widget.CButton;
import com.quavatec.widget.CCheckBox;
import com.quavatec.widget.CSelect;
import com.quavatec.widget.CTextArea;
import com.quavatec.widget.CTextField;
import com.quavatec.widget.RadioGroup;
import com.quavatec.widget.Widget;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.gui.DocumentViewer;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A form of an HTML document: its action, its method (0 GET, 1 POST), the
 * form element and the fields that belong to it.
 */
public class Form {

    /**
     * Kept as written; it is resolved against the viewer's page only when the form is sent.
     */
    String action;
    /**
     * Compared with HyperlinkEvent.POST_METHOD; any other value sends by GET.
     */
    int method;
    FormTag formTag;
    /**
     * Field nodes in the order added; reset and getQuery walk them in this order.
     */
    Vector elements = new Vector();
    /**
     * Field node to its widget; fields without a widget, such as hidden inputs, have no entry.
     */
    Hashtable widgets = new Hashtable();
    /**
     * Radio name to the group shared by all radios of that name. Radios without a name all share
     * the key "null" through String.valueOf.
     */
    Hashtable radioGroups = new Hashtable();

    public Form(String action, int method) {
        this.action = action;
        this.method = method;
    }

    public void addElement(Node field) {
        elements.addElement(field);
    }

    public void setFormTag(FormTag formTag) {
        this.formTag = formTag;
    }

    /**
     * Makes the widget of one of this form's fields (null for a hidden field); a submit
     * button sends the form, a reset button puts the initial values back.
     */
    public Widget createWidget(final Node node) {
        String tag = node.getTagName();
        String type = node.getAttribute("type");
        // No type means a text field, and lower-casing makes "SUBMIT" match. Textarea and select
        // are chosen by tag first, so their type is ignored.
        type = type == null ? "text" : type.toLowerCase();
        String value = node.getAttribute("value");
        Widget w;
        if (tag == "textarea") {
            w = new CTextArea(XmlDocumentModel.text(node), size(node, "rows", 2), size(node, "cols", 20));
        } else if (tag == "select") {
            CSelect select = new CSelect(size(node, "size", 1));
            for (int i = 0; i < node.getChildCount(); i++) {
                Node option = node.getChild(i);
                if (option.getTagName() != "option")
                    continue;
                // Only option children become items, so item positions match the index that
                // selectedOption counts.
                String label = XmlDocumentModel.text(option).trim();
                select.addItem(option.getAttribute("value"), label);
            }
            select.select(selectedOption(node));
            w = select;
        } else if (type.equals("hidden")) {
            return null;
        } else if (type.equals("checkbox") || type.equals("radio")) {
            CCheckBox box = new CCheckBox(node.getAttribute("checked") != null);
            if (type.equals("radio")) {
                String name = String.valueOf(node.getAttribute("name"));
                RadioGroup group = (RadioGroup) radioGroups.get(name);
                if (group == null)
                    radioGroups.put(name, group = new RadioGroup());
                box.setRadioGroup(group);
            }
            w = box;
        } else if (type.equals("submit") || type.equals("reset") || type.equals("button")) {
            final boolean reset = type.equals("reset");
            // The label is the value attribute, else "Reset", "Submit", or empty for a plain
            // button.
            final CButton button = new CButton(value != null ? value : reset ? "Reset" : type.equals("submit") ? "Submit" : "");
            // Plain buttons get no listener. A submit button passes its own node, so getQuery
            // sends only that button's value.
            if (!type.equals("button"))
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (reset) reset(); else submit(node, button);
                    }
                });
            w = button;
        } else {
            // Any other type, including unknown ones, becomes a single-line text field.
            CTextField field = new CTextField(value, size(node, "size", 20));
            if (type.equals("password"))
                field.setEchoChar('*');
            w = field;
        }
        // Hidden fields returned earlier, so they are never stored here.
        widgets.put(node, w);
        return w;
    }

    /**
     * A missing or non-numeric attribute gives dflt, e.g. cols="wide" gives 20; any parsed number
     * is returned as it is.
     */
    static int size(Node node, String attr, int dflt) {
        String s = node.getAttribute(attr);
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    /** The index of the option marked selected (the last one if several), else 0. */
    static int selectedOption(Node select) {
        // Counts only option children, so options A, B selected, C selected give 2.
        int index = 0, selected = 0;
        for (int i = 0; i < select.getChildCount(); i++)
            if (select.getChild(i).getTagName() == "option") {
                if (select.getChild(i).getAttribute("selected") != null)
                    selected = index;
                index++;
            }
        return selected;
    }

    /** Puts the values of the document back into the widgets. */
    public void reset() {
        for (int i = 0; i < elements.size(); i++) {
            Node node = (Node) elements.elementAt(i);
            Object w = widgets.get(node);
            // Buttons are left untouched; a text field whose value attribute is missing is
            // emptied.
            if (w instanceof CTextField)
                ((CTextField) w).setText(String.valueOf(node.getAttribute("value") == null ? "" : node.getAttribute("value")));
            else if (w instanceof CTextArea)
                ((CTextArea) w).setText(XmlDocumentModel.text(node));
            else if (w instanceof CCheckBox)
                ((CCheckBox) w).setState(node.getAttribute("checked") != null);
            else if (w instanceof CSelect) {
                ((CSelect) w).select(selectedOption(node));
                ((CSelect) w).repaint();
            }
        }
    }

    /**
     * Returns the fields' names and values, application/x-www-form-urlencoded; the submit
     * button pressed (or null) is the only one included.
     */
    public String getQuery(Node submitter) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < elements.size(); i++) {
            Node node = (Node) elements.elementAt(i);
            String name = node.getAttribute("name");
            String value = node.getAttribute("value");
            Object w = widgets.get(node);
            // Nameless or disabled fields are never sent.
            if (name == null || node.getAttribute("disabled") != null)
                continue;
            // A checked box sends its value or "on", and an unchecked one sends nothing. Buttons
            // other than the submitter send nothing. A field without a widget keeps its value
            // attribute, and a textarea without one sends its text.
            if (w instanceof CTextField)
                value = ((CTextField) w).getText();
            else if (w instanceof CTextArea)
                value = ((CTextArea) w).getText();
            else if (w instanceof CSelect)
                value = ((CSelect) w).getSelectedItem();
            else if (w instanceof CCheckBox)
                value = !((CCheckBox) w).getState() ? null : value == null ? "on" : value;
            else if (w instanceof CButton && node != submitter)
                value = null;
            else if (w == null && node.getTagName() == "textarea")
                value = XmlDocumentModel.text(node);
            // Fields whose value ends up null are skipped, including a submitter with no value
            // attribute.
            if (value == null)
                continue;
            if (sb.length() > 0)
                sb.append('&');
            // Encoded as UTF-8, so q="a b" and lang="en" give "q=a+b&lang=en".
            sb.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
              .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /**
     * Sends the form from the viewer holding the widget: by GET as the action's query, by POST
     * as the request body, to the form's target frame.
     */
    public void submit(Node submitter, Container widget) {
        DocumentViewer viewer = HtmlUtil.findEnclosingViewer(widget);
        // A widget that is not inside a viewer sends nothing.
        if (viewer == null)
            return;
        try {
            String query = getQuery(submitter);
            // Relative actions follow the page, e.g. "find" on ".../dir/page.html" gives
            // ".../dir/find".
            URL url = new URL(viewer.getPage(), action);
            HyperlinkEvent event;
            if (method == HyperlinkEvent.POST_METHOD) {
                // POST carries the query inside the event, joined to HyperlinkEvent.POST by '='.
                event = new HyperlinkEvent(viewer, url, HyperlinkEvent.POST + "=" + query);
            } else {
                // Any query already on the action is replaced, e.g. "find?x=1" becomes "find?q=a".
                String s = url.toString();
                int q = s.indexOf('?');
                event = new HyperlinkEvent(viewer, new URL((q < 0 ? s : s.substring(0, q)) + "?" + query), HyperlinkEvent.GET_METHOD);
            }
            // The target comes only from the form tag; without one, no target is set on the event.
            String target = formTag == null ? null : formTag.getAttribute("target");
            if (target != null)
                event.setTarget(target);
            viewer.fireHyperlinkEvent(event);
        } catch (Exception e) {
            // A bad URL or other failure is printed, and the form is not sent.
            e.printStackTrace();
        }
    }
}
