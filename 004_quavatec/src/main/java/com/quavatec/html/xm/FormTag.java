package com.quavatec.html.xm;

import com.quavatec.xml.dom.AttributeList;
import com.quavatec.xml.dom.Element;

/**
 * The form element in the document tree, linked to its Form.
 */
public class FormTag extends Element {

    Form form;

    public FormTag(AttributeList attributes) {
        super("form", attributes);
    }

    public void setForm(Form form) {
        this.form = form;
    }
}
