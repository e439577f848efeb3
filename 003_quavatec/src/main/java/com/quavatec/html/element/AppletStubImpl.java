/*
 * Connects an applet to its AppletElement. Resize requests, the code base, parameters and the
 * active state are passed through to the element, and the document base is read from the element's
 * content type. The AppletContext is created on first request from the element's page and code
 * base, then reused.
 */
package com.quavatec.html.element;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * 
 * An AppletStub implementation for applet elements.
 * 
 */

public class AppletStubImpl implements AppletStub {
	
	AppletElement applet;
	AppletContext appletContext;
	
	public AppletStubImpl(AppletElement applet) {
		appletContext = null;
		this.applet = applet; 
	}
	
	public AppletContext getAppletContext() {
		if (appletContext == null) {
			appletContext = new AppletContextImpl(applet.getPage(), applet.getCodeBase());
		}
		return appletContext;
	}
	
    public void appletResize(int width, int height) {
    	applet.resize(width, height);
    }
    
    public URL getCodeBase() {
    	return applet.getCodeBase(); 
    }
    
    public URL getDocumentBase() {
    	return (URL) applet.getContentType().get((Object) "base");
    }

    public String getParameter(String key) {
    	return applet.getParameter(key); 
    }
    
    public boolean isActive() {
    	return applet.isActive();
    }
}
