/*
 * Connects an applet to its AppletBox. Resize requests, the code base, parameters and the
 * active state are passed through to the box, and the document base is read from the page's
 * "base" property. The AppletContext is created on first request from the box's viewer, then reused.
 */
package com.quavatec.html.embed;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * 
 * An AppletStub implementation for applet elements.
 * 
 */

public class AppletStubImpl implements AppletStub {
	
	AppletBox applet;
	AppletContext appletContext;
	
	public AppletStubImpl(AppletBox applet) {
		appletContext = null;
		this.applet = applet; 
	}
	
	public AppletContext getAppletContext() {
		if (appletContext == null) {
			appletContext = new AppletContextImpl(applet.getPanel());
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
    	return (URL) applet.getDocument().getProperty((Object) "base");
    }

    public String getParameter(String key) {
    	return applet.getParameter(key); 
    }
    
    public boolean isActive() {
    	return applet.getApplet() != null;
    }
}
