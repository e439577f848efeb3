package com.quavatec.html.xm;

import com.quavatec.xml.dom.AttributeList;
import com.quavatec.xml.dom.XmlElement;

/**
 * An input element (a leaf of the document tree) and the form it belongs to.
 */
public class InputField extends XmlElement {

    Form form;

    public InputField(String name, AttributeList attributes, Form form) {
        super(name, attributes);
        this.form = form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public Form getForm() {
        return form;
    }
}
