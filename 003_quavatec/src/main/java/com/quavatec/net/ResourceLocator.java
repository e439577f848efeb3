/*
 * Wraps either a javascript: reference kept as text or a URL resolved against a base with the
 * base's query string stripped. The public constructor and the static resolve both do that
 * resolution, and resolve returns null when no URL can be built. The other statics open
 * connections by scheme and guess MIME types from file suffixes.
 */
package com.quavatec.net;

import com.quavatec.net.http.HttpURLConnection;
import com.quavatec.net.https.JDKHttpsURLConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/** Resolves a resource reference against a base URL;
  * javascript: references are kept as plain text.
  */
public class ResourceLocator
{
  public ResourceLocator(URL base, String file)
  {
		// Only a scheme exactly equal to javascript, case-sensitive, is kept as text; any other
		// prefix before a colon falls through to URL resolution.
		int i = file.indexOf(':');
		if (i != -1)
		{
			String scheme = file.substring(0, i);
			if (scheme.equals("javascript"))
			{
			  this.javascript = true;
			  this.spec = file;
			}
		}
	  if (this.spec == null)
	  {
			if (base != null)
			{
			  // The query is dropped from the base path, e.g. /dir/page?x=1 becomes /dir/page; if
			  // rebuilding the URL fails, the original base is kept.
			  i = base.getFile().indexOf('?');
			  //Remove arguments
				if (i != -1)
			  {
			  	try
				  {
				    String b = base.getFile().substring(0, i);
				    base = new URL(base.getProtocol(), base.getHost(), base.getPort(), b);
				  }
				  catch (Exception ex) {}
				}
			}
			// A malformed reference leaves url null, so getUrl may return null even when spec is
			// null too.
			try
			{ this.url = new URL(base, file); }
			catch (Exception ex) {}
		}
  }

  ResourceLocator(String file)
  {
  	this.spec = file;
    this.javascript = true;
  }

  ResourceLocator(URL url)
  { this.url = url; }

	public static ResourceLocator resolve(URL base, String file)
	{
		int i = file.indexOf(':');
		if (i != -1)
		{
	  	String scheme = file.substring(0, i);
		  if (scheme.equals("javascript"))
		  	return new ResourceLocator(file);
		}
		// Remove arguments
		i = -1;
		if (base != null)
		{ i = base.getFile().indexOf('?'); }
		if (i != -1)
		{
			try
			{
				String b = base.getFile().substring(0, i);
				base = new URL(base.getProtocol(), base.getHost(), base.getPort(), b);
		  }
		  catch (Exception ex) {}
		}
		ResourceLocator rl = null;
		try
		{
			URL url = new URL(base, file);
			rl = new ResourceLocator(url);
		}
		catch (Exception ex) {}
    return rl;
	}

  public boolean isJavascript()
  { return javascript; }

  public String getSpec()
  { return this.spec; }

  public URL getUrl()
  { return this.url; }

  public static URLConnection openConnection(URL url)
	  throws IOException
  { return openConnection(url, true); }

  public static URLConnection openConnection(URL url, boolean redir)
	  throws IOException
  {
	  URLConnection loader = null;
	  // The protocol is interned so that the identity comparisons below match the literals;
	  // schemes other than http, https, file, jar and memory yield null.
	  String scheme = url.getProtocol().intern();
	  if (scheme == "http")
	  {
	  	//HTTP URI scheme
	  	loader = url.openConnection();
	  	// Redirects can be disabled only when the connection is this package's own
	  	// HttpURLConnection type; other http handlers keep their defaults.
	  	if (!redir && loader instanceof HttpURLConnection)
	  	{ ((HttpURLConnection) loader).setInstanceFollowRedirects(false); }
		}
	  else if (scheme == "https")
	  {
	  	//HTTP ssl
	  	loader = new JDKHttpsURLConnection(url);
	  }
	  else if (scheme == "file" || scheme == "jar" || scheme == "memory")
	  { loader = url.openConnection(); }
  	return loader;
  }

  public static String guessMimeType(URL url)
  {
		String mimeType = null;
	  if (url != null)
	  {
	    String file = url.getPath();
			if (file != null)
			{
			  // With no dot, lastIndexOf gives -1 and the whole path becomes the suffix, which
			  // then matches nothing.
			  String suffix = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
			  if (suffix.equals("html") || suffix.equals("htm"))
			  { mimeType = "text/html"; }
			  else if (suffix.equals("xhtml"))
			  { mimeType = "text/xhtml"; }
			  else if (suffix.equals("svg"))
			  { mimeType = "image/svg+xml"; }
			  else if (suffix.equals("wml"))
			  { mimeType = "text/vnd.wap.wml"; }
			}
			// A wap URL defaults to WML only when the suffix matched nothing.
			if (mimeType == null && url.getProtocol().equals("wap"))
			{ mimeType = "text/vnd.wap.wml"; }
	  }
	  return mimeType;
  }

  public static String guessMimeTypeByName(String file)
  {
    String mimeType = null;
    int i = file.lastIndexOf('.');
    if (i == -1)
    {
      if (file.startsWith("http://"))
      { mimeType = "text/html"; }
    }
    else
    {
      // The suffix is interned for identity comparison and is not lowercased, so page.HTML yields
      // null.
      String suffix = file.substring(i+1).intern();
      if (suffix == "html" || suffix == "htm")
      { mimeType = "text/html"; }
      else if (suffix == "txt")
      { mimeType = "text/plain"; }
      else if (suffix == "css")
      { mimeType = "text/css"; }
      else if (suffix == "gif")
      { mimeType = "image/gif"; }
			else if (suffix == "jpg" || suffix == "jpeg")
      { mimeType = "image/jpg"; }
			else if (suffix == "png")
      { mimeType = "image/png"; }
			else if (suffix == "xml")
      { mimeType = "text/xml"; }
			else if (suffix == "xhtml")
      { mimeType = "text/xhtml"; }
      else if (suffix == "wml")
      { mimeType = "text/vnd.wap.wml"; }
    }
    return mimeType;
  }

  private URL url;
  private String spec;
  private boolean javascript;

}
