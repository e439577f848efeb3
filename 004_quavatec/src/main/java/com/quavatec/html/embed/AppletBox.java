/*
 * Embeds a Java applet in the laid-out document. On construction it reads the element's attributes
 * (sizes, margins, code, archive, codebase, name). It then loads the applet class through a
 * RemoteClassLoader rooted at the code base, creates the applet hidden and registers it with the
 * document by name and host. The first paint starts the applet on its own thread in a shared
 * low-priority thread group, and stopApplet later waits for that thread before stopping and
 * destroying the applet. Layout sizes include hspace and vspace on both sides, while the applet
 * itself gets the inner size.
 */
package com.quavatec.html.embed;

import com.quavatec.css.CssConstants;
import com.quavatec.css.PropertyMap;
import com.quavatec.html.RemoteClassLoader;
import com.quavatec.html.HtmlUtil;
import com.quavatec.html.xm.XmlDocumentModel;
import com.quavatec.util.GrowableArray;
import com.quavatec.xml.dom.Node;
import com.quavatec.xml.layout.Box2;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Graphics;
import java.net.URL;

public class AppletBox
extends FrameBase
{
	/**
	 * Parent group for every applet run thread, created under the group of the thread that
	 * initializes this class; its maximum priority of 4 caps the priority of threads started in
	 * it.
	 */
	static ThreadGroup appletGroup;
	static {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		appletGroup = new ThreadGroup(group, "applets");
		appletGroup.setMaxPriority(4);
	}

	/**
	 * width and height come from attributes and exclude margins; innerWidth and innerHeight are
	 * what setSize leaves after subtracting both margins, and they are the bounds given to the
	 * applet.
	 */
	int vspace, hspace, width, height, innerWidth, innerHeight;
	String archive, className, appletName;
	URL codeBase;
	Class appletClass;
	RemoteClassLoader loader = new RemoteClassLoader();
	Applet applet;
	Thread loaderThread, runThread;
	AppletStubImpl appletStub;

	public AppletBox(Node node, Box2 parent, GrowableArray styles)	{
		super(node, parent, styles);
		init();	
		}

	@Override
	protected void applyStyles(GrowableArray styles)			{
		PropertyMap p = node.getUserData();
		if (p != null) {
			applyRule(p,styles);
			align = p.getEntry(CssConstants.KEY_TEXT_ALIGN.intValue());
			}
		}

	/**
	 * A missing numeric attribute leaves its field at 0. A code value ending in "class" loses its
	 * last six characters and its slashes become dots, so "pkg/Demo.class" gives "pkg.Demo". The
	 * name defaults to that class name.
	 */
	private void readParameters()	{
		String temp = node.getAttribute("vspace");
		if (temp != null)
			vspace = HtmlUtil.parseIntSafe(temp);
		temp = node.getAttribute("hspace");
		if (temp != null)
			hspace = HtmlUtil.parseIntSafe(temp);
		temp = node.getAttribute("width");
		if (temp != null)
			width = HtmlUtil.parseIntSafe(temp);
		temp = node.getAttribute("height");
		if (temp != null)
			height = HtmlUtil.parseIntSafe(temp);
		archive = node.getAttribute("archive");
		temp = node.getAttribute("code");
		if (temp != null) {
			if (temp.endsWith("class"))
				className = temp.substring(0, temp.length()-6);
			else
				className = temp;
			className = className.replace('/', '.');
			}
		temp = node.getAttribute("name");
		appletName = ((temp==null) ? className :temp);	
		String cb = node.getAttribute("codebase");
		if (cb != null) {
			if (cb.endsWith("/") == false)
				cb = cb + "/";
			if (cb.startsWith("http:") == false) {
				URL base = (URL)getDocument().getProperty((Object)"base");
				try {
					codeBase = new URL(base, cb);
					}
				catch (Exception e) {}
				}
			else {
				try {
					codeBase = new URL(cb);
					}
				catch (Exception e) {}
				}
			}
		if (codeBase == null)
			codeBase = (URL)getDocument().getProperty((Object)"base");
		}

	private void init()		{
		readParameters();
		loadApplet();
		}

	/**
	 * Without a code base nothing is loaded. Any Exception or Error while loading or creating the
	 * applet is swallowed and leaves applet null, so only an applet that was created gets a stub,
	 * becomes the widget and is registered.
	 */
	void loadApplet()		{
		if (codeBase != null) try {
				loader.setBaseUrl(codeBase);
				if (archive != null)
					loadArchives();
				appletClass = loader.loadClass(className, true);
				if (appletClass != null) {
					// Created hidden; it is shown only after init and start succeed in
					// startApplet.
					applet = (Applet)appletClass.newInstance();
					AppletStubImpl stub = new AppletStubImpl(this);
					applet.setStub(stub);
					applet.setVisible(false);
					widget = applet;
					}
				}
			catch (Exception ex) {}
			catch (Error err) {}
		if (applet != null)
			((XmlDocumentModel)getDocument()).registerApplet(
					appletName, codeBase.getHost(), this);
		}

	/**
	 * Splits archive on commas. Each entry has a leading "class/" removed and is resolved against
	 * codeBase, so "a.jar,class/b.jar" adds codeBase/a.jar and codeBase/b.jar. An entry that fails
	 * to form a URL is skipped.
	 */
	void loadArchives()		{
		int start = 0, code;
		String fn;
		URL url;
		while ((code=archive.indexOf(',', start)) != -1) {
			fn = archive.substring(start, code);
			try {
				if (fn.startsWith("class/"))
					fn = fn.substring(6);
				url = new URL(codeBase, fn);
				loader.addArchive(url);
				}
			catch (Exception ex) {}
			start = code+1;
			}
		// Handles the text after the last comma; a trailing comma leaves start at the end, so no
		// empty entry is added.
		if (start < archive.length()) {
			fn = archive.substring(start);
			try {
				if (fn.startsWith("class/"))
					fn = fn.substring(6);
				url = new URL(codeBase, fn);
				loader.addArchive(url);
				}
			catch (Exception ex) {}
			}
		}

	/**
	 * A new thread in appletGroup, named after the applet, adds the applet to the panel and
	 * initializes it; if init or start throws, the applet is removed from the panel again. yield
	 * gives the new thread a chance to run.
	 */
	void startApplet()		{
		runThread = new Thread(appletGroup, appletName)	{
				@Override
				public void run() 		{
					getPanel().add(applet);
					try {
						applet.init();
						applet.start();
						applet.setVisible(true);
					} catch (Exception ex)	{
						Container c = getPanel();
						if (c!=null) 
							c.remove(applet);
						}
					return;
					}
				};
		runThread.start();
		Thread.yield();
		}

	@Override
	protected void setOrigin(int y, int baseline)	{
		super.setOrigin(y, baseline);
		if (applet!=null) {
			widget = applet;
			widget.setBounds(y, baseline, innerWidth, innerHeight);
			}
		}

	/**
	 * Starts the applet lazily on the first paint; startApplet sets runThread, so later paints do
	 * not start it again.
	 */
	public void paint(Graphics g)					{
		if (applet!=null && runThread==null)
			startApplet();
		}

	/**
	 * Outer size including margins on both sides: width 100 with hspace 5 gives 110 on axis 0.
	 */
	public int getWidth(int axis)					{ 
		return ((axis==0) 
			? (width + (hspace << 1))
			: (height + (vspace << 1)));
		}

	public int getSizeFor(int axis)				{
		return getWidth(axis);
		}

	public float getFloat(int axis)				{
		return ((axis==0) ? 0 : 0.75f);
		}

	public boolean isStretchable(int axis)		{ return false; }

	/**
	 * Inverse of getWidth: an outer width of 110 with hspace 5 leaves 100 for the applet.
	 */
	public void setSize(int w, int h)				{
		innerWidth = w - (hspace << 1);
		innerHeight = h - (vspace << 1);
		if (applet!=null)
			applet.setSize(innerWidth, innerHeight);
		}

	/**
	 * Scans the direct children of the applet element for one whose name attribute equals tag
	 * exactly. A match without a value attribute yields "0", and no match yields null.
	 */
	public String getParameter(String tag)			{
		Node snode = getNode();
		int len = snode.getChildCount();
		String name; Node child;
		for (int i=0; i<len; i++) {
			child = snode.getChild(i);
			name = child.getAttribute("name");
			if (name != null && name.equals(tag))	{
				String value = child.getAttribute("value");
				if (value == null) value = "0";
				return value;
				}
			}
		return null;
		}

	public Applet getApplet()						{ return applet; }
	public String getAppletName()					{ return appletName; }

	public boolean isApplet()						{ return true; }

	/**
	 * Records which dimensions changed before overwriting them, so invalidate learns whether
	 * width, height or both need new layout.
	 */
	public void resize(int aw, int ah)				{
		boolean aws = aw != width;
		boolean ahs = ah != height;
		this.width = aw;
		this.height = ah;
		applet.setSize(aw, ah);
		invalidate(aws, ahs);
		}

	public URL getCodeBase()						{ return codeBase; }

	/**
	 * Unless called from the run thread itself, busy-waits with yield until that thread finishes
	 * init and start, then stops and destroys the applet. Exceptions are ignored, and runThread is
	 * cleared either way.
	 */
	public void stopApplet()						{
		try {
			if (applet!=null) {
				if (runThread!=null && runThread.isAlive()) {
					while (runThread.isAlive() && Thread.currentThread() != runThread)
						Thread.currentThread().yield();
					}
				applet.stop();
				applet.destroy();
				applet = null;
				}
			runThread = null;
			}
		catch (Exception ex) {}
		}
	}
