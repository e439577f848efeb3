/*
 * Embeds an AWT component whose class is named by the "classname" attribute. buildWidget first
 * stores the width and height attributes in beforeValue and afterValue, then loads the named
 * class, checks that it is a Component, and creates it with its no-argument constructor. It then
 * binds an "action" controller and attaches the widget. If any of these steps throws, the stack
 * trace is printed and no widget is attached.
 */
package com.quavatec.pet.widget;

import com.quavatec.color.ColorResolver;
import com.quavatec.html.element.WidgetRender;
import com.quavatec.pet.PETController;
import com.quavatec.style.CssValue;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.node.Node;

import java.awt.Component;
import java.lang.reflect.Method;

public class ComponentWidget extends WidgetRender
{
    public ComponentWidget(Node node, RenderBox parent, ColorResolver resolver)
    {
        super(node, parent, resolver);
    }

    
    public void setChildSize(int width, int height) {
        super.setChildSize(width, height);
    }

    protected void buildWidget(ColorResolver resolver)
    {
    	this.getStyle();
    	String sWidth = this.element.getAttribute("width");
    	if (sWidth != null)
    	{
    		sWidth = sWidth.intern();
    		// Percent parsing is tried first and plain-number parsing only when it fails, so "50%"
    		// becomes a percent value and "120" a number; if both fail the field ends up null.
    		this.beforeValue = CssValue.parsePercent(sWidth, sWidth.length());
    		if ( this.beforeValue == null)
    			this.beforeValue = CssValue.parseNumber(sWidth, sWidth.length());
    	}
        sWidth = this.element.getAttribute("height");
        if (sWidth != null)
        {
    		sWidth = sWidth.intern();
    		this.afterValue = CssValue.parsePercent(sWidth, sWidth.length());
    		if ( this.afterValue == null)
    			this.afterValue = CssValue.parseNumber(sWidth, sWidth.length());
        }
        // Instantiate the AWT component named by the "classname" attribute.
        String className = this.element.getAttribute("classname");
        if (className != null){
        	try {
                // Passing false delays the class's static initialisation until newInstance;
                // asSubclass throws for a non-Component class, and the catch below handles that.
                Class clazz = Class.forName(className, false, ComponentWidget.class.getClassLoader()).asSubclass(Component.class);
                this.widget = (Component) clazz.newInstance();
                // Listeners are bound before attachWidget, so the component is already wired when
                // it joins the page.
                this.bindActionListener(clazz);
                this.attachWidget();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void bindActionListener(Class clazz)
    {
        String actId = this.element.getAttribute("id");
        if ( actId != null){
            PETController pc = this.element.getDocument().getController("action", actId);
            if ( pc != null)
                this.addListener(clazz, pc, "java.awt.event.ActionListener", "addActionListener");
        }
    }

    /**
     * Uses the same reflective pattern as the browser widget: look up the listener interface, find
     * the register method that takes it, and call it on this.widget with the controller.
     */
    private void addListener(Class clazz, PETController pc, String listenerName, String registerMethodName)
    {
        try {
            Class cl = Class.forName(listenerName);
            Method addListenerMethod = clazz.getMethod(registerMethodName, cl);
            addListenerMethod.invoke(this.widget, pc);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
