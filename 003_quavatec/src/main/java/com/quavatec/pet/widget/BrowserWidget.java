/*
 * Renders a browser element as an embedded XContainer. buildWidget copies the width and height
 * attributes into the element's inline style and applies the element's style rule. It then creates
 * the container, loads the "content" attribute as page content, registers document controllers as
 * listeners by reflection and attaches the widget. The history model and page cache are static, so
 * every instance shares them. The first widget built supplies the history model and later widgets
 * adopt it. bindListeners must run after this.widget is assigned, because it reflects on the
 * widget's class and invokes methods on it.
 */
package com.quavatec.pet.widget;

import com.quavatec.browser.HistoryModel;
import com.quavatec.browser.PageCache;
import com.quavatec.color.ColorResolver;
import com.quavatec.html.element.WidgetRender;
import com.quavatec.pet.PETController;
import com.quavatec.style.CssRule;
import com.quavatec.style.CssValue;
import com.quavatec.style.PropertyKeys;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.layout.RenderBox;
import com.quavatec.xml.node.DocumentRoot;
import com.quavatec.xml.node.Node;

import java.lang.reflect.Method;

public class BrowserWidget extends WidgetRender
{
    // Shared by all browser widgets.
    static HistoryModel historyModel;
    static PageCache pageCache;

    static
    {
        // If the PageCache constructor throws, the exception is dropped and pageCache stays null
        // for every widget.
        try
        {
            pageCache = new PageCache(2097152);
        }catch (Exception e){
        }
    }

    public BrowserWidget(Node node, RenderBox parent, ColorResolver resolver)
    {
        super(node, parent, resolver);
    }

    protected void buildWidget(ColorResolver resolver)
    {
        this.getStyle();
        String widthValue = this.element.getAttribute("width");
        if ( widthValue != null){
            // Only a value that parses is stored, so an unparseable width attribute leaves the
            // inline style untouched.
            CssValue width = CssValue.parse(widthValue, widthValue.length());
            if ( width != null)
                this.element.getInlineStyle().setProperty(PropertyKeys.WIDTH.intValue(), width, 2);
        }
        String heightValue = this.element.getAttribute("height");
        if ( heightValue != null){
            CssValue height = CssValue.parse(heightValue, heightValue.length());
            if ( height != null)
                this.element.getInlineStyle().setProperty(PropertyKeys.HEIGHT.intValue(), height, 2);
        }
        CssRule rule = this.element.getStyle();
        if ( rule != null)
            this.applyStyle(rule, resolver);
        XContainer browser = new XContainer(0);
        // The first browser built publishes its own history model, and every later one is given
        // that same model, so all browsers share one history.
        if (historyModel == null)
            historyModel = browser.getHistoryModel();
        else
            browser.setHistoryModel(historyModel);
        String content = this.element.getAttribute("content");
        if ( content != null)
            browser.setPageContent(content);
        this.widget = browser;
        this.bindListeners();
        this.attachWidget();
    }

    private void bindListeners()
    {
        // The element id is the key for three controller lookups ("action", "BrowserMessage",
        // "Doc"); each controller found is registered through the widget's matching add method.
        String id = this.element.getAttribute("id");
        if (id != null) {
            Class clazz = this.widget.getClass();
            DocumentRoot hn = this.element.getDocument();
            PETController pc = hn.getController("action", id);
            if (pc != null)
                this.addListener(clazz, pc, "java.awt.event.ActionListener", "addActionListener");
            pc = hn.getController("BrowserMessage", id);
            if (pc != null)
                this.addListener(clazz, pc, "com.quavatec.xml.gui.event.BrowserMessageListener", "addBrowserMessageListener");
            pc = hn.getController("Doc", id);
            if (pc != null)
                this.addListener(clazz, pc, "com.quavatec.xml.gui.event.DocListener", "addDocListener");
            
        }
    }
    
    /**
     * Loads the listener interface by name, finds the widget class's public method that takes that
     * interface, and invokes it with the controller; a missing class or method, or a controller of
     * the wrong type, only prints a stack trace, so the other registrations still run.
     */
    private void addListener(Class clazz, PETController pc, String typeId, String method)
    {
    	try{
            Class cl = Class.forName(typeId);
            Method addListenerMethod = clazz.getMethod(method, cl);
            addListenerMethod.invoke(this.widget, pc);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
}
