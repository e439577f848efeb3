/*
 * Renders a "TextField" element as a TextInput widget. buildWidget parses the width attribute as a
 * percent or a plain number into beforeValue, fills in the initial text from the "text" attribute,
 * and attaches the widget. After the superclass constructor returns, the constructor registers the
 * document's "action" controller for the element id. bindAction dereferences this.widget, so it
 * relies on the widget existing by the time the constructor reaches it.
 */
package com.quavatec.pet.widget;

import com.quavatec.color.ColorResolver;
import com.quavatec.html.element.InputRender;
import com.quavatec.pet.PETController;
import com.quavatec.style.CssValue;
import com.quavatec.widget.TextInput;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.node.Node;

import java.awt.event.ActionListener;

public class TextFieldWidget extends InputRender {
    
    public TextFieldWidget(Node node, RenderBox parent, ColorResolver resolver) {
        super(node, parent, resolver);
        this.bindAction();
    }

    protected void buildWidget(ColorResolver resolver)
    {
        this.getStyle();
        String text = this.element.getAttribute("text");
    	String sWidth = this.element.getAttribute("width");
    	if (sWidth != null)
    	{
    		sWidth = sWidth.intern();
    		// Percent parsing is tried first and plain-number parsing only when it fails, so "40%"
    		// and "200" are both accepted.
    		this.beforeValue = CssValue.parsePercent(sWidth, sWidth.length());
    		if ( this.beforeValue == null)
    			this.beforeValue = CssValue.parseNumber(sWidth, sWidth.length());
    	}

        TextInput field = new TextInput();
        if (text != null)
            field.setText(text);
        this.widget = field;
        this.attachWidget();
    }
    
    void bindAction()
    {
        String actId = this.element.getAttribute("id");
        if ( actId != null)
        {
            PETController pc = this.element.getDocument().getController("action", actId);
            if ( pc != null){
            	try{
                    this.widget.addActionListener((ActionListener) pc);
            	}
            	catch(Exception e){
            		// The controller may not be an ActionListener.
            	}
            }
        }
    }
}
