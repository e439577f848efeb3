/*
 * Answers an applet's requests to its environment by delegating to a DocumentViewer. Applets are
 * found by scanning the viewer's boxes tagged "applet", and page navigation goes through the
 * viewer's wrapper. Status text goes to the viewer, and named input streams are kept in a map
 * local to this object.
 */
package com.quavatec.html.embed;

import com.quavatec.xml.gui.DocumentViewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Enumeration;
import java.util.Vector;

public class AppletContextImpl
implements AppletContext
{
	DocumentViewer frame;
	HashMap streams = new HashMap();

	public AppletContextImpl(DocumentViewer frame)	{ this.frame = frame; }

	/**
	 * Returns the applet of the first box whose name matches, or null if none does.
	 */
	public Applet getApplet(String app)				{
		Vector appnodes = frame.getBoxesByTag("applet");
		AppletBox box;
		int len = appnodes.size();
		for (int i=0; i<len; i++) {
			box = (AppletBox) appnodes.elementAt(i);
			if (app.equals(box.getAppletName()))
				return box.getApplet();
			}
		return null;
		}

	/**
	 * Each applet box contributes its applet, so a box whose applet failed to load adds a null
	 * element.
	 */
	public Enumeration getApplets()					{
		Vector appnodes = frame.getBoxesByTag("applet"), applets = new Vector();
		int len = appnodes.size();
		for (int i=0; i<len; i++)
			applets.addElement(((AppletBox) appnodes.elementAt(i)).getApplet());
		return applets.elements();
		}

	/**
	 * Audio clips are not supported; always returns null.
	 */
	public AudioClip getAudioClip(URL url)			{ 
		return null; 
		}
	
	public Image getImage(URL url)					{
		return Toolkit.getDefaultToolkit().getImage(url); 
		}
	
	/**
	 * Without a target the page loads into this viewer, using its own name as the target.
	 */
	public void showDocument(URL url)				{
		frame.getWrapper().setPage(url, frame.getName(), false);
		}
	
	public void showDocument(URL url, String target){
		frame.getWrapper().setPage(url, target, false);
		}

	public void showStatus(String str)				{
		frame.updateStatus(1, str);
		}

	/**
	 * A null stream removes the key instead of storing null.
	 */
	public void setStream(String key, InputStream stream)	{
		if (stream == null) streams.remove(key); else streams.put(key, stream);
		}

	public InputStream getStream(String key)		{ return (InputStream) streams.get(key); }

	public Iterator getStreamKeys()			{ return streams.keySet().iterator(); }
	}
