package com.quavatec.html.embed;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * Connects an applet to its AppletBox: resize requests, code base and parameters go to the box,
 * the document base is the page's base URL, the context is made once from the box's viewer.
 */
public class AppletStubImpl implements AppletStub {

	AppletBox applet;
	AppletContext appletContext;

	public AppletStubImpl(AppletBox applet) {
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
