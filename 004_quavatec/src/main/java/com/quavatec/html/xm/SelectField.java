package com.quavatec.html.xm;

import com.quavatec.xml.dom.AttributeList;
import com.quavatec.xml.dom.Element;

/**
 * A select or textarea element, holding its options or text, and the form it belongs to.
 */
public class SelectField extends Element {

    Form form;

    public SelectField(String name, AttributeList attributes, Form form) {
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
