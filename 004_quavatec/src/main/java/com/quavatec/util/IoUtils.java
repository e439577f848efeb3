package com.quavatec.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * Input/output utility methods.
 */
public class IoUtils {

    /**
     * Get the mime-type of data from a particular URL.
     * <p>
     *
     * @param url The URL 
     */
    public static String getMimeType(URL url) {

        String mimeType = "text/html";
        String file = url.getFile();

        if (file != null) {
            String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
            if (ext.equals("xml"))
                mimeType = "text/xml";
            else if (ext.equals("svg"))
                mimeType = "image/svg+xml";
        }

        return mimeType;
    }
    
    /**
     * Parse an integer, but don't throw exceptions if there is an error!
     * <p>
     *
     * @param s The String containing the integer.
     * @return a zero result if the String provided does not contain an integer.
     */
    public static int parseIntSafe(String s) {

        int result = 0;

        try {
            result = Integer.parseInt(s);
        }
        catch (Exception e) {
        }

        return result;
    }

    /**
     * Read a resource from a specified URL.
     * <p> 
     * @param url
     */
    public static String readUrl(URL url) {

        String result = null;

        try {
            result = IoUtils.readString(new InputStreamReader(url.openStream()));
        }
        catch (IOException e) {
        }

        return result;
    }

    /**
     * Read an input source originated from an XML parsing library.
     * <p>
     *
     * @param source Input source.
     */   
    public static String readSource(InputSource source) {
        
        Reader reader = source.getCharacterStream();

        if (reader == null && source.getByteStream() != null) 
            reader = new InputStreamReader(source.getByteStream());

        if (reader != null)
            return IoUtils.readString(reader);
        else
            return null;
    }

    /**
     * Read a resource from an input stream.
     * <p>
     *
     * @param in The input stream.
     */
    public static byte[] readBytes(InputStream in) {

        byte[] result = null;
        byte[] tmp = new byte[4096];
        byte[] block;
        int n = 0;
        int len = 0;
        int blockSize = 1024;

        try {
            while ((n = in.read(tmp)) != -1) {

                // need to grow block
                if ((result == null)||(n+len > result.length)) {
                    block = new byte[Math.max(blockSize<<1, n+len)];
                    if (result != null)
                        System.arraycopy(result, 0, block, 0, len);
                    result = block;
                }

                // copy temp into main body
                System.arraycopy(tmp, 0, result, len, n);
                len += n;
            }
            // asked to open -0-byte long file?
            if (len == 0)
                result = null;
            else if (len < result.length) {
                block = new byte[len];
                System.arraycopy(result, 0, block, 0, len);
                result = block;
            }
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * Read a resource from an reader.
     * <p>
     *
     * @param reader The reader to read from.
     */
    static String readString(Reader reader) {

        String result = null;
        
        try {
           
            char c[] = new char[4096];
            int n = 0;
            StringBuffer buf = new StringBuffer();
            while ((n = reader.read(c, 0, 4096)) != -1)
                buf.append(c, 0, n);
            result = buf.toString();
        }
        catch (Exception e) {
        }
        finally {
            try { if (reader != null) reader.close(); } catch (Exception e) { }
        }

        return result;
    }

    /**
     * Does one String region match a character array region?
     * <p>
     * 
     * @param str
     * @param ca
     * @param start
     * @param len
     */
    public static boolean regionMatches(String str, 
    char[] ca, int start, int len) {

        if (str.length() != len) 
            return false;

        for (int i=0; i<len; i++) 
            if (str.charAt(i) != ca[start+i])
                return false;
        
        return true;
    }
}
