package classLoader;

import GUI.Main3;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import galbeRa.Plugin;

/**
 * This class enable loading plugin class at runtime. It is based on the
 * {@link java.lang.ClassLoader ClassLoader} class.
 * This class searches for class data (a class file) &quot<b>plugins</b>&quot
 * directory and then instantiate each plugin as a Class data factory. Each
 * Class instance represents a Plugin of the {@link GUI.Main3} framework.
 *
 */
public class MyClassLoader extends ClassLoader {
  private String location; ///< The directory where plugin files are searched.
  private Class clazz; ///< A Class instance to cast the plugin to.
  private URL url;
  private Package pluginsPackage = null;

  /**
   * Constructor of MyClassLoader. Receives 1/ the location of your plugins
   * directory, 2/ a class reference that represents the plugin specification,
   * 3/ a package; when it is null, a "plugins" package is defined.
   * Warning! All class files must be placed into the plugins directory WITHOUT
   * package structure, ie all class files are at the same place in the plugins
   * directory.
   *
   * @param location the plugins location
   * @param clazz the plugin specification class
   * @param pkg the plugins package, or null
   */
  public MyClassLoader(String location, Class clazz, Package pkg) {

    if(pkg == null) {
      try {
        pluginsPackage = definePackage("plugins","plugins","","","plugins","","",null);
      }
      catch (Exception e) {
        Main3.displayError(getClass(),"MyClassLoader() (I)" , e);
      }
    }

    this.location = new String(location);

    try {
      url = new URL(this.location);
    }
    catch (Exception e) {
      Main3.displayError(getClass(),"MyClassLoader() (II)" , e);
    }

    this.clazz = clazz;
  }

  public URL getURL() {
    return url;
  }

  /**
   * Searches plugins into the plugins directory.
   * @return An ArrayList containing objects that the plugins instantiate.
   */
  public ArrayList loadPlugins() {
    URL u = this.getResource(location);

    if(u != null) {
      return loadPluginsClassFromURL(u, location, clazz);
    }
    else {
      System.err.println("[ERR] R\u00e9pertoire de plugins specifi\u00e9 n'est pas correct "
                         + url);
      return new ArrayList();
    }
  }

  /**
   * Loads the plugins found at the URL given to the constructor, in the
   * "plugins" package.
   * @return the plugin instances, or null if the location is not a valid URL.
   */
  public ArrayList loadPlugins2() {

    if(url != null) {
      return loadPluginsClassFromURL(url, "plugins", clazz);
    }
    else {
      System.err.println("[ERR] Can't load classes, probably bad location: "+location);
      return null;
    }
  }

  /**
   *
   * @param url
   * @param dirPackageName
   * @param cls
   *
   * @return An ArrayList with instances of the plugins found in the
   *   directory; empty if the URL is not a directory.
   */
  private ArrayList loadPluginsClassFromURL(URL url, String dirPackageName,
                                            Class cls) {

    Plugin tmp   = null;
    ArrayList plugins = new ArrayList();
    File dir2read = new File(url.getFile());

    if((dir2read != null) && dir2read.isDirectory()) {
      System.out.println("[INFO] loading plugins from: <<"+url+">>");
    }
    else {
      System.err.println("[ERR] malformed URL: <<" + url +">>\n[---] Can't load plugins.");
      return plugins;
    }

    String[] compiledplugins = dir2read.list();
    Arrays.sort(compiledplugins);

    for(int i = 0; i < compiledplugins.length; i++) {

      if((compiledplugins[i].indexOf('$') == -1) &&
          compiledplugins[i].endsWith(".class")) {
        tmp = instanciateClass(
          loadClassDataAsByte(url+"/"+compiledplugins[i]),
          dirPackageName+"."+compiledplugins[i].substring(0,
                                                         compiledplugins[i].indexOf
                                                         ('.')));

        if(tmp != null) {
          plugins.add(tmp);
        }
      }
    }

    return plugins;
  }

  private byte[] loadClassDataAsByte(String name) {

    byte[] b = null;

    try {

      URL u  = new URL(name);

      URLConnection c   = u.openConnection();

      InputStream   in  = c.getInputStream();

      try {
        int length = c.getContentLength();
        b = length < 0 ? null : new byte[length];

        int off = 0;
        while(off < b.length) {
          int n = in.read(b, off, b.length - off);
          if(n < 0) break;
          off += n;
        }
      }
      finally {
        in.close();
      }
      return b;
    }
    catch (Exception e) {
      Main3.displayError(getClass(),"loadClassAsByte()" , e);
      return null;
    }
  }

  /**
   * Defines, resolves and instantiates a plugin class.
   *
   * @param b the class data
   * @param name the class name
   *
   * @return the plugin instance, or null
   */
  private Plugin instanciateClass(byte[] b, String name) {

    if(b == null) return null;

    Class  t   = defineClass(name,b,0,b.length);
    if(t == null) {
      System.out.println(">>> ClassFormatError!!! <<<");
      throw new ClassFormatError();
    }

    try {
      resolveClass(t);
    }
    catch (Exception e) {
      Main3.displayError(getClass(),"instanciateClass()" , e);
    }

    Plugin tmp = null;

    try {
      tmp = (Plugin) t.newInstance();
    }
    catch (Exception e) {
      Main3.displayError(getClass(),"instanciateClass()" , e);
    }

    return tmp;
  }
}
