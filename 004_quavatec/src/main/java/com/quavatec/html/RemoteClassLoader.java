/*
 * Loads classes for remote code by checking its own cache first, then the system loader, then
 * downloaded jar archives, and finally a single .class file fetched relative to the base URL.
 * setBaseUrl must be called before addArchive. It sets the protection domain that every class
 * defined here receives, and it resets the archive count to zero. Downloaded bytes are held whole
 * in memory. The shared field currentArchive carries one archive from downloadArchive to
 * addArchive, and from findInArchives to defineFromCurrentArchive. Every class defined here goes
 * into classCache, so later lookups for that name skip the network.
 */
package com.quavatec.html;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RemoteClassLoader extends ClassLoader {
  /**
   * Maps class names to the Class objects this loader defined; filled by fetchClass and
   * defineFromCurrentArchive.
   */
  Hashtable classCache = new Hashtable(16);
  /**
   * Consulted for a class's byte count when a zip entry reports no size of its own.
   */
  Hashtable classSizes = new Hashtable(4);
  long lastModified = -1;
  URL baseUrl;
  ProtectionDomain domain; // the remote code's source, granted no permissions
  /**
   * Raw bytes of each added jar, in the order addArchive succeeded; archiveCount tells how many
   * slots are filled.
   */
  byte[][] archives = new byte[8][];
  byte[] currentArchive;
  int archiveCount;

  public RemoteClassLoader() {
  }

  
  public void setBaseUrl(URL url) {
    this.baseUrl = url;
    this.domain = new ProtectionDomain(new CodeSource(url, (Certificate[]) null), new Permissions());
    // Archives added under an earlier base URL are forgotten by zeroing the count, though their
    // arrays stay in place.
    this.archiveCount = 0;
  }

  /**
   * Returns null rather than throwing when the class is neither cached nor a system class and no
   * base URL is set; failures while downloading or defining surface as ClassNotFoundException
   * carrying the original exception's text.
   */
  public Class loadClass(String name, boolean resolve)
    throws ClassNotFoundException {
    Class cl = null;
    if (cl == null)             // try class cache
      cl = (Class) classCache.get(name);
    if (cl == null) {           // try system class cache
      try {
        // Exceptions from the system lookup are swallowed so the search can continue to the remote
        // sources.
        cl = super.findSystemClass(name);
      } 
      catch (Exception ex) {}
    }
    if (cl == null) {
      try {
        cl = (Class) classCache.get(name);
        if (cl == null) {
          if (baseUrl != null) {
            if (archiveCount == 0) {
              cl = fetchClass(name);
            }
            else {
              // Archives are searched before the network; a direct fetch happens only when no
              // archive holds the name.
              cl = findInArchives(name);
              if (cl == null)
                cl = fetchClass(name);
            }
          }
        }
      }
      catch (Exception ex) {
        throw new ClassNotFoundException(ex.toString());
      }
    }
    
    if (cl != null && resolve) {
      resolveClass(cl);
    }
    return cl;
  }

  /** Load a class individually.
   */
  private Class fetchClass(String name) 
    throws ClassNotFoundException {
    Class clVal = null;
    try { 
      // The name a.b.C resolves to a/b/C.class relative to the base URL.
      URL url = new URL(baseUrl, name.replace('.', '/') + ".class");
      URLConnection conn = url.openConnection ();      
      conn.connect ();
      DataInputStream dis = 
        new DataInputStream(conn.getInputStream());
      int size = conn.getContentLength();
      int total = 0;
      int chunk = 0;
      
      byte[] classHex;
      // With no usable content length, the buffer starts at 4096 bytes and grows by 4096 whenever
      // fewer than 512 remain free: after 3600 bytes, 496 are free, so the buffer becomes 8192.
      if (size <= 0) {
        int dyn_size = 4096;
        classHex = new byte[dyn_size];
        while ((chunk = dis.read(classHex, total, dyn_size - total)) != 
               -1) {
          total = total + chunk;
          if(dyn_size - total < 512) {
            byte[] temp_hex = new byte[dyn_size+4096];
            System.arraycopy(classHex, 0, temp_hex, 0, total);
            classHex = temp_hex;
            dyn_size += 4096;
          }
        }
        size = total;
      }
      else {
        classHex = new byte[size];
        dis.readFully(classHex, 0, size);
      } 
      dis.close();
        
      // Only the first size bytes are used, since the growing buffer is usually larger than what
      // was read.
      clVal = defineClass(name, classHex, 0, size, domain);
      classCache.put(name, clVal);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new ClassNotFoundException(ex.toString());
    }
    return clVal;
  }
  
  /** Add a downloadable jar archive containing the classes. */
  public void addArchive(URL url) {

    try {
      downloadArchive(url);
      // A failed download is ignored and leaves the count unchanged.
      archives[archiveCount++] = currentArchive;
    }
    catch (Exception ex) {
    }
  }

  /** Download and store a jar archive containing required classes.
   */
  private void downloadArchive(URL url) 
    throws ClassNotFoundException { 
    try { 
      URLConnection conn = url.openConnection ();      
      conn.connect ();
      DataInputStream dis = new DataInputStream(conn.getInputStream());

      int size = conn.getContentLength();
      int total = 0;
      int chunk = 0;
      if (size <= 0) {
        // no Content-Length was given -- adjust buffer dynamically
        int dsize = 4096;
        byte[] buffer = new byte[dsize];
        while ((chunk = dis.read(buffer, total, 
                                 dsize - total)) != -1) {
          total = total + chunk;
          if (dsize - total < 512) {
            // Unlike fetchClass, this buffer doubles, 4096 to 8192 to 16384, so large jars need
            // fewer copies.
            byte[] newBuffer = new byte[(dsize << 1)];
            System.arraycopy(buffer, 0, newBuffer, 0, total);
            buffer = newBuffer;
            dsize <<= 1;
          }
        }
        // Trimmed to exactly the bytes read.
        currentArchive = new byte[total];
        System.arraycopy(buffer, 0, currentArchive, 0, total);
      }
      else {
        // length given -- read directly
        currentArchive = new byte[size];
        dis.readFully(currentArchive);
      }
      dis.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new ClassNotFoundException(ex.toString());
    }
  }

  /** Try to find requested class in all archives.
   */
  private Class findInArchives(String name) 
    throws ClassNotFoundException { 
    Class clVal = null;
    int i = 0;
    while (clVal == null && i < archiveCount) {
      // Each archive is put into the shared currentArchive field before being parsed; archives are
      // tried in the order they were added and the first match wins.
      currentArchive = archives[i];  
      clVal = defineFromCurrentArchive(name);
      i++;
    }
    return clVal;
  }
  
  private Class defineFromCurrentArchive(String name) 
    throws ClassNotFoundException {
    Class clVal = null;
    // the archive entry for java.applet.Applet is looked up as ExternalCode
    String entryClass = name.equals("java.applet.Applet")
      ? "com.quavatec.html.ExternalCode" : name;
    try {
      ByteArrayInputStream bis = 
        new ByteArrayInputStream(currentArchive);
      BufferedInputStream dis = 
        new BufferedInputStream(bis);
      ZipInputStream jis = new ZipInputStream(dis);
      ZipEntry e;
      // read the whole stream trying to match name
      while ((e = jis.getNextEntry()) != null) {
        // Stripping the last six characters removes the .class suffix, so entry a/b/C.class
        // becomes a.b.C.class and compares as a.b.C; the suffix itself is not checked, and names
        // shorter than seven characters are skipped.
        String entryname = e.getName().replace('/','.');
        // check for the name
        if (entryname.length() >= 7 && 
            entryname.substring
            (0, entryname.length() - 
             6).equals(entryClass)) {
          byte[] classHex = null;
          int size = (int)e.getSize();
          if (size <= 0) {
            Integer i = (Integer)classSizes.get(name);
            if (i != null)
              size = i.intValue();
          }
          // size comes either from the entry or from the size cache
          if (size > 0) {
            classHex = new byte[size];  
            int chunk = 0;
            int total = 0;
            // Reads in a loop because one read on a zip stream may return fewer bytes than asked;
            // an early end stops the loop and leaves the rest of the array zeroed.
            while (size - total > 0) {
              if ((chunk = jis.read(classHex, total, 
                                    size - total)) != -1) 
                total += chunk;
              else
                break;
            }
          }
          // read stream until end
          else {
            int dsize = 4096;
            int dynamicSize = 4096;
            byte[] newHex;
            int chunk = 0;
            int total = 0;
            classHex = new byte[dsize];
            // dynamicSize tracks the free space in classHex; when under 512 bytes remain, capacity
            // and free space both grow by 4096, e.g. 3700 bytes read leaves 396 free, so capacity
            // becomes 8192 with 4492 free.
            while ((chunk = jis.read(classHex, total, 
                                     dynamicSize)) != -1) {
              dynamicSize -= chunk;
              total = total + chunk;
              if(dynamicSize < 512) {
                dynamicSize += 4096;
                dsize += 4096;
                newHex = new byte[dsize];
                System.arraycopy(classHex, 0, newHex, 0,
                                 total);
                classHex = newHex;
              }
            }  
            size = total;   // here it's buffer length
          }
          // The class is defined under the requested name even when the entry matched the
          // substituted name.
          clVal = defineClass(name, classHex, 0, 
                              size, domain);
          classCache.put(name, clVal);
          // The first matching entry ends the scan; with no match, null is returned and the caller
          // falls back to a direct fetch.
          break;
        }
      }
      bis.close();      
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new ClassNotFoundException(ex.toString());
    }
    return clVal;
  }

}
